// Stand-in for the servers PrireRo talks to: the event databases, served over the CouchDB protocol that Couchbase Lite
// replicates with (express-pouchdb over in-memory PouchDB, under /couch), and the activation service (POST /api/activate).
// Usage: node server.js PORT [SEEDFILE]  (PORT 0 = any). Binds 127.0.0.1, prints "listening PORT" once ready, exits when
// its stdin closes. LOG_HTTP=1 logs each request to stderr. Seed (JSON, any part may be missing):
//   {"accounts":[{"email":..,"password":..,"name":..}], "codes":{"<ACTCODE>":"<eid>"},
//    "events":{"<eid>":{"docs":[{"_id":..,...}]}}}
const crypto = require('crypto');
const fs = require('fs');
const express = require('express');
const PouchDB = require('pouchdb-core').plugin(require('pouchdb-adapter-memory'));

const MemPouch = PouchDB.defaults({ adapter: 'memory' });
const port = +(process.argv[2] || 0);
const seed = process.argv[3] ? JSON.parse(fs.readFileSync(process.argv[3], 'utf8')) : {};

// The data the server holds.
const accounts = seed.accounts || [];         // directory accounts, for later routes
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

app.post('/api/activate', express.json(), (req, res) => {
    const found = codes.get(String((req.body || {}).code || '').toUpperCase());
    if (!found) return res.status(404).json({ error: 'unknown_code' });
    const authKey = crypto.randomBytes(16).toString('hex');
    authKeys.set(authKey, found.eid);
    res.json({
        eid: found.eid,
        actcode: found.code,
        node_url: baseUrl(req),
        db_url: baseUrl(req) + '/couch/' + dbName(found.eid),
        auth_key: authKey,
    });
});

// Live slides (issue 13): a document nav polls GET /api/live_slides/<id> for {"page", "mode": "slides"|"voting",
// "voting": {"vote_question_id"}}; the presenter's side PUTs the new state. Seed: "live_slides": {"<id>": {...}}.
const liveSlides = new Map(Object.entries(seed.live_slides || {}));
app.get('/api/live_slides/:id', (req, res) => liveSlides.has(req.params.id)
    ? res.json(liveSlides.get(req.params.id)) : res.status(404).json({ error: 'unknown_live_slides' }));
app.put('/api/live_slides/:id', express.json(), (req, res) => {
    liveSlides.set(req.params.id, req.body);
    res.json({ ok: true });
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
