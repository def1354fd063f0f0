// Stand-in for the servers PrireRo talks to: the event databases, served over the CouchDB protocol that Couchbase Lite
// replicates with (express-pouchdb over in-memory PouchDB, under /couch), the activation service (POST /api/activate),
// legal requirements (GET /api/legal_requirements) and the directory of email accounts (under /ds; mails go to an outbox).
// Usage: node server.js PORT [SEEDFILE]  (PORT 0 = any). Binds 127.0.0.1, prints "listening PORT" once ready, exits when
// its stdin closes. LOG_HTTP=1 logs each request to stderr. Seed (JSON, any part may be missing):
//   {"accounts":[{"email":..,"password":..,"name":..}], "codes":{"<ACTCODE>":"<eid>"},
//    "events":{"<eid>":{"docs":[{"_id":..,...}]}}, "legal_requirements":{"<SHORT CODE>":[{"id":..,"title":..,"url":..}]}}
const crypto = require('crypto');
const fs = require('fs');
const vm = require('vm');
const express = require('express');
const PouchDB = require('pouchdb-core').plugin(require('pouchdb-adapter-memory'));

const MemPouch = PouchDB.defaults({ adapter: 'memory' });
const port = +(process.argv[2] || 0);
const seed = process.argv[3] ? JSON.parse(fs.readFileSync(process.argv[3], 'utf8')) : {};

// The data the server holds.
const accounts = new Map();                   // directory accounts, by lower-cased email
const tokens = new Map();                     // account token -> email
const outbox = [];                            // mails "sent": { to, kind, codes? }
const legal = seed.legal_requirements || {};  // short code, upper-cased -> legal requirements
for (const a of seed.accounts || []) accounts.set(a.email.toLowerCase(), a);
const codes = new Map();                      // activation code, upper-cased -> { code, eid }
const authKeys = new Map();                   // auth key -> eid, one key per activation
for (const [code, eid] of Object.entries(seed.codes || {})) codes.set(code.toUpperCase(), { code, eid });

function dbName(eid) { return 'event_' + String(eid).toLowerCase(); }
function baseUrl(req) { return 'http://127.0.0.1:' + req.socket.localPort; }

const app = express();
if (process.env.LOG_HTTP) {
    app.use((req, res, next) => {
        res.on('finish', () => console.error(res.statusCode, req.method, req.originalUrl));
        next();
    });
}
app.use('/couch', require('express-pouchdb')(MemPouch, { mode: 'minimumForPouchDB', inMemoryConfig: true }));

app.post('/api/activate', express.json(), async (req, res) => {
    const body = req.body || {};
    const found = codes.get(String(body.code || '').toUpperCase());
    if (!found) return res.status(404).json({ error: 'unknown_code' });
    const pax = (await findPax(found.eid, body.pax_field || 'actcode', body.pax_field ? body.pax_value : found.code))[0];
    if (body.pax_field && !pax) {
        return res.status(404).json({ error: 'unknown_pax' });
    }
    const authKey = crypto.randomBytes(16).toString('hex');
    authKeys.set(authKey, found.eid);
    res.json({
        eid: found.eid,
        actcode: found.code,
        node_url: baseUrl(req),
        db_url: baseUrl(req) + '/couch/' + dbName(found.eid),
        auth_key: authKey,
        pid: pax && pax._id,
    });
});

app.get('/api/legal_requirements', (req, res) => {
    res.json({ legal_requirements: legal[String(req.query.short_code || '').toUpperCase()] || [] });
});

// The pax documents of an event whose field holds the value.
async function findPax(eid, field, value) {
    const all = await new MemPouch(dbName(eid)).allDocs({ include_docs: true });
    return all.rows.map(r => r.doc).filter(d => d.fp_type === 'pax' && value != null
        && String(d[field]).toLowerCase() === String(value).toLowerCase());
}

const ds = express.Router();
app.use('/ds', express.json(), ds);
function account(req) { return accounts.get(String(Object.assign({}, req.query, req.body).email || '').toLowerCase()); }
function mail(to, kind, extra) { outbox.push(Object.assign({ to, kind }, extra)); }

ds.get('/account/exists', (req, res) => res.json({ exists: !!account(req) }));
ds.post('/account/signin', (req, res) => {
    const a = account(req);
    if (!a || a.password !== req.body.password) return res.status(401).json({ error: 'auth_failed' });
    const token = crypto.randomBytes(16).toString('hex');
    tokens.set(token, a.email);
    res.json({ token });
});
ds.post('/account/signup', (req, res) => {
    const { email, password } = req.body;
    if (account(req) || !email || !password) return res.status(400).json({ ok: false });
    accounts.set(email.toLowerCase(), { email, password });
    mail(email, 'activation');
    res.json({ ok: true });
});
ds.post('/account/password/reset', (req, res) => {
    const a = account(req);
    if (a) mail(a.email, 'password_reset');
    res.json({ ok: !!a });
});
ds.post('/account/activation_mail', (req, res) => {
    const a = account(req);
    if (!a) return res.status(404).json({ ok: false, error: 'unknown_account' });
    mail(a.email, 'activation');
    res.json({ ok: true });
});
// The activation codes ({ code, eid, pid }) of the events where a pax document (pid) has this email.
async function codesByEmail(email) {
    const found = [];
    for (const c of codes.values()) {
        const pax = await findPax(c.eid, 'email', email);
        if (pax.length) found.push(Object.assign({ pid: pax[0]._id }, c));
    }
    return found;
}
// Mails the activation codes of the events where a pax document has this email.
ds.post('/activate_by_email', async (req, res) => {
    const found = (await codesByEmail(req.body.email)).map(c => c.code);
    if (!found.length) return res.status(404).json({ ok: false, error: 'unknown_email' });
    mail(req.body.email, 'activation_codes', { codes: found });
    res.json({ ok: true });
});
// The invitations of the account signed in with this token: its codes by email, as the app's Invitation.
ds.get('/account/invitations', async (req, res) => {
    const email = tokens.get(String(req.query.token));
    if (!email) return res.status(401).json({ error: 'unknown_token' });
    res.json((await codesByEmail(email)).map(c => ({ actcode: c.code, eid: c.eid, node_url: baseUrl(req), pid: c.pid })));
});
ds.get('/mails', (req, res) => res.json(outbox.filter(m => !req.query.email || m.to === req.query.email)));

// Live slides: a document nav polls GET /api/live_slides/<id> for {"page", "mode": "slides"|"voting",
// "voting": {"vote_question_id"}}; the presenter's side PUTs the new state. Seed: "live_slides": {"<id>": {...}}.
const liveSlides = new Map(Object.entries(seed.live_slides || {}));
app.get('/api/live_slides/:id', (req, res) => liveSlides.has(req.params.id)
    ? res.json(liveSlides.get(req.params.id)) : res.status(404).json({ error: 'unknown_live_slides' }));
app.put('/api/live_slides/:id', express.json(), (req, res) => {
    liveSlides.set(req.params.id, req.body);
    res.json({ ok: true });
});

// The node's app-script endpoint: runs the event's app script at the path (from its app_scripts document) with the
// posted params, for a request carrying an auth key of that event: its result as JSON, 500 {error} on failure.
app.post('/api/events/:eid/appscripts/*', express.json(), async (req, res) => {
    const key = String(req.headers.authorization || '').replace(/^Bearer /, '');
    if (authKeys.get(key) !== req.params.eid) return res.status(401).json({ error: 'unauthorized' });
    const scripts = await new MemPouch(dbName(req.params.eid)).get('app_scripts').catch(() => ({}));
    const source = req.params[0].split('/').reduce((node, name) => node && node[name], scripts.sources);
    if (typeof source !== 'string') return res.status(404).json({ error: 'unknown_script' });
    try {
        vm.runInNewContext('(' + source + ')', {})({ env: 'node' }, (req.body || {}).params || {}, (err, result) =>
            err != null ? res.status(500).json({ error: String(err) }) : res.json(result === undefined ? null : result));
    } catch (e) {
        res.status(500).json({ error: e.message });
    }
});

async function loadEvents() {
    const events = seed.events || {};
    const eids = new Set([...Object.keys(events), ...[...codes.values()].map(c => c.eid)]);
    for (const eid of eids) {
        const db = new MemPouch(dbName(eid));
        await db.info(); // creates it, so an event without docs is still there to pull
        const results = await db.bulkDocs((events[eid] && events[eid].docs) || []);
        const failed = results.filter(r => r.error).map(r => r.id + ': ' + r.message);
        if (failed.length) throw new Error('seed ' + dbName(eid) + ': ' + failed.join(', '));
    }
}

loadEvents().then(() => {
    const server = app.listen(port, '127.0.0.1', () => console.log('listening ' + server.address().port));
    process.stdin.on('end', () => process.exit(0)).resume(); // ends with whoever started it
    for (const s of ['SIGTERM', 'SIGINT']) process.on(s, () => process.exit(0));
}, err => {
    console.error(err.message);
    process.exit(1);
});
