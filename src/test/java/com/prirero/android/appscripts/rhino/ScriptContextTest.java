/*
 * Checks that app scripts run through AsExecutor get a working ctx (event database, listeners,
 * settings, signals, lifecycle hooks, app calls, requests, caches, ui, sharing, lock and access
 * revocation) while a real PrireRoActivity has an event activated from a StandInServer. Each test
 * calls activate with its own script sources, which seeds the server and activates code DEMO1
 * through the sync fragment, then waits for the event home. Scripts then run through run, which
 * blocks until the script calls done, or through runAsync, which completes a CompletableFuture
 * from the callbacks while the test polls. stop tears everything down after each test, so the next
 * activate starts from no active event and no engine.
 */
package com.prirero.android.appscripts.rhino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.lock.app.dialogs.AppLockDialog;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * ctx.event, ctx.app, ctx.device and ctx.request in scripts of an event activated from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptContextTest {

    /**
     * Map function of the _design/talks view by_room: each talk emits its room as key and its
     * title as value, so the single seeded talk t1 yields one row with key Hall and value Keynote.
     */
    private static final String TALK_MAP = "function(doc) { if (doc.fp_type == 'talk') emit(doc.room, doc.title); }";

    private StandInServer server;
    private ActivityController<PrireRoActivity> controller;
    private PrireRoActivity activity;

    /**
     * Builds the event's documents: any docs a test passes come first, then the fixed docs; the
     * scripts map becomes the sources of the app_scripts doc, where a nested map gives nested
     * paths such as remote/sum.
     */
    private void activate(Map<String, Object> scripts, Object... docs) throws Exception {
        // The settings doc supplies a, b and room.name for the settings test, and declares a talks
        // person extension run from script path talks and reloaded whenever a doc of fp_type talk
        // changes; the a.txt attachment on t1 is the binary the sharing test downloads.
        ImmutableList.Builder<Object> all = ImmutableList.builder().add(docs).add(
                ImmutableMap.of("_id", "app_scripts", "fp_type", "app_scripts", "sources", scripts),
                ImmutableMap.of("_id", "settings", "fp_type", "settings", "a", 1, "b", 2, "room", ImmutableMap.of("name", "Hall"),
                        "activated_person_extensions", ImmutableMap.of("talks", ImmutableMap.of("type", "javascript",
                                "js_path", "talks", "reload_triggers", ImmutableList.of("talk")))),
                ImmutableMap.of("_id", "t1", "fp_type", "talk", "room", "Hall", "title", "Keynote", "_attachments", ImmutableMap.of(
                        "a.txt", ImmutableMap.of("content_type", "text/plain", "data", "c2xpZGVz"))),
                ImmutableMap.of("_id", "_design/talks", "views", ImmutableMap.of("by_room", ImmutableMap.of("map", TALK_MAP))));
        // Seed: DEMO1 leads to Ev42, which carries all the docs above; DEMO2 leads to Ev43, which
        // has no docs and is the target of the activateEvent test; POL holds the legal
        // requirements read by the request test.
        server = StandInServer.start(ObjectMapperFactory.getObjectMapper().writeValueAsString(ImmutableMap.of(
                "codes", ImmutableMap.of("DEMO1", "Ev42", "DEMO2", "Ev43"), "legal_requirements",
                ImmutableMap.of("POL", ImmutableList.of(ImmutableMap.of("id", "t", "title", "Terms"))), "events", ImmutableMap.of("Ev42", ImmutableMap.of("docs", all.build())))));
        // setup drives the activity to its resumed state, so its fragment manager can host the
        // sync and event home fragments.
        controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        activity = controller.get();
        // The event home fragment is the sign that activation finished; every test reads scripts
        // and docs of Ev42 only after this wait returns.
        SyncFragment.startSyncFragmentWithActCode("DEMO1", true);
        Replications.await(() -> activity.getSupportFragmentManager().findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG) != null,
                "the event home");
    }

    /**
     * Source of the talks extension: it queries by_room and answers one {title} object per row, so
     * with only t1 the result is [{title: 'Keynote'}], and after t2 is added it has two entries.
     */
    private static final String TALKS = "function(ctx, params, done) { ctx.event.db.view('talks', 'by_room', function(err, res) {"
            + " var rows = []; for (var i = 0; i < res.rows.length; i++) rows.push({title: res.rows[i].value}); done(null, rows); }); }";

    /**
     * Order matters: replication stops before the engine is killed, and RhinoAsExecutor.instance
     * is cleared so the next test's first AsExecutor.getInstance() builds a new engine; the null
     * check covers a test that failed before activate started a server.
     */
    @After
    public void stop() {
        ServiceManager.getInstance().stopEventReplication();
        AsExecutor.killInstance();
        RhinoAsExecutor.instance = null;
        PrireRoApplication.getInstance().setActiveEvent(null);
        if (server != null) {
            server.close();
        }
    }

    /**
     * Reads the source for the path from the active event's app_scripts doc and waits for the
     * script's done, with 10 as the timeout argument; params may be null.
     */
    private static Object run(String path, Map<String, Object> params) throws Throwable {
        return AsExecutor.getInstance().runScriptSynchronously(AppScripts.getInstance().getJsSourceCode(path), params, path, 10);
    }

    /**
     * Runs the script without blocking the main looper, which the test then idles.
     */
    private static CompletableFuture<Object> runAsync(String path) throws Exception {
        // The script gets null params; whichever of the two callbacks fires settles the future,
        // which the caller polls with Replications.await.
        CompletableFuture<Object> result = new CompletableFuture<>();
        AsExecutor.getInstance().runScript(AppScripts.getInstance().getJsSourceCode(path), null, path, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                result.complete(resultObj);
            }

            @Override
            public void onErrorResult(Throwable error) {
                result.completeExceptionally(error);
            }
        });
        return result;
    }

    private static String json(Object value) throws Exception {
        return ObjectMapperFactory.getObjectMapper().writeValueAsString(value);
    }

    /**
     * Chains every db call inside the previous callback, so each step sees the one before it: the
     * view is filtered by key Hall, destroy needs the _rev read by get, and the second get gets
     * only an error object whose error is not_found.
     */
    @Test
    public void eventDbInsertsGetsQueriesAndDestroys() throws Throwable {
        activate(ImmutableMap.of("db", "function(ctx, params, done) { var db = ctx.event.db;"
                + " db.insert({_id: 'n1', fp_type: 'note', text: 'hi'}, function(err, ok) {"
                + "  db.get('n1', function(err, doc) {"
                + "   db.view('talks', 'by_room', {key: 'Hall'}, function(err, res) {"
                + "    db.destroy('n1', {rev: doc._rev}, function(err) {"
                + "     db.get('n1', function(gone) { db.request({path: 't1'}, function(err, t1) {"
                + "      done(null, [db.name, ok.id, doc.text, res.rows[0].value, gone.error, t1.statusCode, t1.body.title].join(' '));"
                + " }); }); }); }); }); }); }"));

        // Traced: db.name is event_ev42, ok.id is n1, the doc text is hi, the Hall row's value is
        // Keynote, then not_found, and db.request on path t1 answers status 200 with the parsed
        // talk, whose title is Keynote.
        assertEquals("event_ev42 n1 hi Keynote not_found 200 Keynote", String.valueOf(run("db", null)));
    }

    @Test
    public void dbDocAndFpTypeListenersHearChanges() throws Throwable {
        // Both listeners hear the insert of n2; the type listener waits 50 ms before reading
        // heard, giving the id listener time to push seen, then removes both listeners so neither
        // outlives the script.
        activate(ImmutableMap.of("listen", "function(ctx, params, done) { var db = ctx.event.db, heard = [];"
                + " var byId = db.addDocListener('n2', function(doc) { heard.push(doc.text); });"
                + " var byType = db.addFpTypeListener('note', function(doc) { setTimeout(function() {"
                + "  db.removeDocListener(byId); db.removeFpTypeListener(byType); done(null, heard.concat(doc._id).join(' ')); }, 50); });"
                + " db.insert({_id: 'n2', fp_type: 'note', text: 'seen'}, function() {}); }"));

        // run would block until done, but done comes only from a listener callback, so the script
        // is started without waiting.
        CompletableFuture<Object> result = runAsync("listen");

        Replications.await(result::isDone, "the listeners");
        assertEquals("seen n2", String.valueOf(result.get()));
    }

    @Test
    public void eventMembersSettingsSignalsAndSharedObject() throws Throwable {
        // The ping signal is answered by the script at path pong, which gets the signal's fields
        // as params, so res is pong x; every other value is read only after that answer arrives.
        activate(ImmutableMap.of("event", "function(ctx, params, done) { var e = ctx.event; e.shared.n = 7;"
                + " e.addSignalListener('ping', 'pong', function(err, res) {"
                + "  done(null, [e.eid, e.actcode, e.shortcode, e.settings.get('a.b'), e.settings.get('room').get('name'),"
                + "   e.track('opened', {x: 1}), ctx.event.shared.n, res, e.isParentEventActivated(), [ctx.device, e.lock, e.datetime, e.i18n,"
                + "   e.node, e.localNotifications, e.mustache, e.invitations, ctx.app.invitations, ctx.app.crypto].every(function(o) {"
                + "   return typeof o == 'object'; })].join(' ')); });"
                + " e.sendSignal({type: 'ping', v: 'x'}, function() {}); }",
                "pong", "function(ctx, params, done) { done(null, 'pong ' + params.v); }"));

        // Traced: eid Ev42, actcode DEMO1, shortcode DEM, settings.get('a.b') gives nothing
        // because a is the number 1 (hence the double space), room name Hall, track true, shared.n
        // 7, pong x, isParentEventActivated true, and all ten objects are of type object.
        assertEquals("Ev42 DEMO1 DEM  Hall true 7 pong x true true", String.valueOf(run("event", null)));
    }

    @Test
    public void lifecycleHooksRunOnLoadShowAndHide() throws Throwable {
        // Each hook writes a doc named after itself whose s field is one of its params: none for
        // the load hook, so s stays unset, and secondsInBackground for both show hooks.
        String record = "function(ctx, params, done) { ctx.event.db.insert({_id: '%s', s: params.%s}, done); }";
        // Scripts whose names end in _on_load and _on_show are picked up by the app on their own,
        // and both _on_show scripts must run.
        activate(ImmutableMap.of("a_on_load", String.format(record, "loaded", "none"),
                "b_on_show", String.format(record, "shown1", "secondsInBackground"),
                "c_on_show", String.format(record, "shown2", "secondsInBackground")));
        Replications.await(() -> doc("loaded") != null, "the _on_load script");

        // Spending 1.1 s paused makes secondsInBackground 1 on resume, which is what the
        // assertions on shown1 and shown2 expect.
        controller.pause();
        Thread.sleep(1100);
        controller.resume();

        Replications.await(() -> doc("shown1") != null && doc("shown2") != null, "the _on_show scripts");
        assertEquals(1, ((Number) doc("shown1").get("s")).intValue());
        assertEquals(1, ((Number) doc("shown2").get("s")).intValue());
    }

    /**
     * Returns null until the doc exists in the active event's local database, so it can be polled.
     */
    private static Map<String, Object> doc(String id) {
        return PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getProperties(id);
    }

    @Test
    public void appInfoRemoteScriptAndScriptInEvent() throws Throwable {
        // The remote/sum script runs in the event of DEMO1 and answers sum 2 + 3 = 5; mark writes
        // the doc marked; openLandingEvent succeeds with no error, and openApp fails for a package
        // that is not installed.
        activate(ImmutableMap.of("app", "function(ctx, params, done) { var app = ctx.app;"
                + " app.runRemoteAppScript({actcode: 'DEMO1', path: 'remote/sum', params: {a: 2, b: 3}}, function(err, res) {"
                + "  app.runAppScriptInEvent({actcode: 'DEMO1', path: 'mark'}, function() {"
                + "   app.openLandingEvent(function(landingErr) { app.openApp({android_package: 'org.example.none'}, function(appErr) {"
                + "    done(err, [app.scheme, app.type, app.visible, app.landingEvent, res.sum, landingErr, appErr].join(' '));"
                + " }); }); }); }); }",
                "remote", ImmutableMap.of("sum", "function(ctx, params, done) { done(null, {sum: params.a + params.b}); }"),
                "mark", "function(ctx, params, done) { ctx.event.db.insert({_id: 'marked'}, done); }"));

        // Traced: scheme prirero, type pod, visible true, landing event Ev42, sum 5, an empty
        // landingErr (hence the double space), then the openApp error text.
        assertEquals("prirero pod true Ev42 5  could not open app", String.valueOf(run("app", null)));
        Replications.await(() -> doc("marked") != null, "the script run in the event");
    }

    @Test
    public void requestAnswersStatusHeadersAndParsedBody() throws Throwable {
        // The response arrives with status, headers and a body already parsed from JSON, so the
        // script can index legal_requirements[0].title directly.
        activate(ImmutableMap.of("req", "function(ctx, params, done) {"
                + " ctx.request({url: params.url, query: {short_code: 'pol'}}, function(err, res) {"
                + "  done(err, [res.statusCode, res.headers['Content-Type'], res.body.legal_requirements[0].title].join(' ')); }); }"));
        String url = server.getBaseUrl() + "/api/legal_requirements";

        assertEquals("200 application/json; charset=utf-8 Terms",
                String.valueOf(run("req", ImmutableMap.of("url", url))));
    }

    @Test
    public void activateEventUnloadsTheEventAndSyncsTheNewOneWithAFreshEngine() throws Throwable {
        // The go script leaves traces of the old engine (shared.n, a required lib/fmt and a note
        // listener that would write heard), then switches to DEMO2; x_on_unload writes unloaded
        // into the event being left.
        activate(ImmutableMap.of("go", "function(ctx, params, done) { ctx.event.shared.n = 7; require('lib/fmt');"
                + " ctx.event.db.addFpTypeListener('note', function() { ctx.event.db.insert({_id: 'heard'}, function() {}); });"
                + " ctx.app.activateEvent('DEMO2'); done(null); }", "lib", ImmutableMap.of("fmt", "exports.f = 1;"),
                "x_on_unload", "function(ctx, params, done) { ctx.event.db.insert({_id: 'unloaded'}, done); }"));
        // Kept so the old event's database can still be read after Ev43 has replaced it.
        PrireRoEvent first = PrireRoApplication.getInstance().getActiveEvent();

        run("go", null);

        // DEMO2 leads to Ev43 in the seed.
        Replications.await(() -> "Ev43".equals(PrireRoApplication.getInstance().getActiveEvent().getEventId()), "Ev43 active");
        assertNotNull(first.getEventDatabase().getProperties("unloaded"));
        // the new event's listener hears its note; the old one's would have written "heard" by then
        Future<Object> fresh = AsExecutor.getInstance().performScript("function(ctx, params, done) { var db = ctx.event.db;"
                + " var fmt; try { fmt = require('lib/fmt'); } catch (e) { fmt = 'no lib/fmt'; }"
                + " db.addFpTypeListener('note', function() { setTimeout(function() { db.get('heard', function(err, heard) {"
                + "  done(null, [fmt, typeof ctx.event.shared.n, !!heard].join(' ')); }); }, 300); });"
                + " db.insert({_id: 'n1', fp_type: 'note'}, function() {}); }", null, "fresh").toFuture();
        // The inline script runs in the new engine: Ev43 has no app_scripts doc, so require
        // throws; shared is empty; and after 300 ms no heard doc exists, so the old note listener
        // is gone, giving no lib/fmt undefined false.
        Replications.await(fresh::isDone, "the new event's listener");
        assertEquals("no lib/fmt undefined false", String.valueOf(fresh.get()));
    }

    @Test
    public void actPaxIsTheActivatedPersonWithExtensionsThatReloadOnTheirTriggers() throws Throwable {
        // Person p9's actcode demo1 is what makes it the activated person of DEMO1;
        // pax.get('talks') is the talks extension's result attached to the person.
        activate(ImmutableMap.of("talks", TALKS, "pax", "function(ctx, params, done) { var pax = ctx.event.actPax;"
                + " done(null, [ctx.event.pid, pax.get('name'), pax.get('talks').length, pax.toObject().talks[0].title].join(' ')); }"),
                ImmutableMap.of("_id", "p9", "fp_type", "pax", "actcode", "demo1", "name", "Ann"));
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // Both the extension result in RenderValues and the activated person must be ready before
        // the script reads them.
        Replications.await(() -> new RenderValues().containsKey("talks") && event.getActivatedPerson() != null, "the person");
        assertEquals("p9 Ann 1 Keynote", String.valueOf(run("pax", null)));

        // Creating a talk fires the extension's talk trigger, and the update renames the person.
        event.getEventDatabase().create(ImmutableMap.of("_id", "t2", "fp_type", "talk", "room", "Hall", "title", "Closing"));
        // Copied into a HashMap so the name can be changed; the copy keeps _rev, which the update
        // needs.
        Map<String, Object> person = new HashMap<>(event.getEventDatabase().getProperties("p9"));
        person.put("name", "Ann B");
        event.getEventDatabase().update(person);

        Replications.await(() -> {
            // Each poll advances the main looper by a second, so the delayed extension reload gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the reload delay
            return ((List<?>) new RenderValues().get("talks")).size() == 2
                    && "Ann B".equals(event.getActivatedPerson().asMap().get("name"));
        }, "the reloaded extension and person");
        // After the reload there are two talks and the name is Ann B; the first title is still
        // Keynote.
        assertEquals("p9 Ann B 2 Keynote", String.valueOf(run("pax", null)));
    }

    @Test
    public void cachesPutGetAndRemove() throws Throwable {
        // put stores the JSON text, and get returns a wrapper whose object() parses it, giving n
        // 5; remove answers true, and get on the removed key returns a wrapper whose isNull() is
        // true.
        activate(ImmutableMap.of("cache", "function(ctx, params, done) { var data = ctx.event.caches.data;"
                + " data.put('k', JSON.stringify({n: 5}), function(err) { var got = data.get('k');"
                + "  var n = got.object().n; var removed = data.remove('k');"
                + "  done(err, [n, removed, data.get('k').isNull()].join(' ')); }); }"));

        assertEquals("5 true true", String.valueOf(run("cache", null)));
    }

    @Test
    public void putOfNullRemovesTheEntryAndCallsBack() throws Throwable {
        // A put of null removes k and still calls its callback, so done reports that k is gone.
        activate(ImmutableMap.of("uncache", "function(ctx, params, done) { var data = ctx.event.caches.data;"
                + " data.put('k', 'v', function() { data.put('k', null, function(err) { done(err, data.get('k').isNull()); }); }); }"));

        assertEquals("true", String.valueOf(run("uncache", null)));
    }

    @Test
    public void cacheUriAndDbUrlReachTheirServers() throws Throwable {
        // cacheUri fetches the given URI and wraps the result, and ctx.request against db.url plus
        // /t1 reaches the same talk, so both titles are Keynote.
        activate(ImmutableMap.of("uri", "function(ctx, params, done) { ctx.event.caches.data.cacheUri({uri: params.url},"
                + " function(err, res) { ctx.request(ctx.event.db.url + '/t1', function(e, t1) {"
                + "  done(err || e, [res.cacheResult.object().title, t1.body.title].join(' ')); }); }, function() {}); }"));

        // The URL names doc t1 in the server's event_ev42 database.
        assertEquals("Keynote Keynote", String.valueOf(run("uri", ImmutableMap.of("url", server.getBaseUrl() + "/couch/event_ev42/t1"))));
    }

    @Test
    public void uiAlertShowsAndItsButtonCallsTheScriptBack() throws Throwable {
        // done runs only from the OK button's action; the extra nav doc tab makes a second added
        // and displayed nav, and none is no nav at all, giving true true false true true.
        activate(ImmutableMap.of("ui", "function(ctx, params, done) { var ui = ctx.event.ui;"
                + " ui.alert({title: 'Hi', message: 'There', buttons: [{title: 'OK', action: function() {"
                + "  done(null, [ui.isNavAdded('event_home'), ui.isNavDisplayed('event_home'), ui.isNavAdded('none'),"
                + "   ui.isNavAdded('tab'), ui.isNavDisplayed('tab')].join(' ')); }}]}).show(); }"),
                ImmutableMap.of("_id", "tab", "fp_type", "nav", "type", "web", "url", "about:blank", "top_level", true));
        // done fires only when the button is clicked, so the script must not block the test
        // thread.
        CompletableFuture<Object> result = runAsync("ui");
        Replications.await(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null, "the alert");
        // The alert is shown as a DialogFragment tagged alert_dialog, and its message view holds
        // the message text.
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        assertEquals("There", ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) alert.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The script's one button was clicked as the dialog's negative button, which runs its
        // action and so settles the future.
        Replications.await(result::isDone, "the button's action");
        assertEquals("true true false true true", String.valueOf(result.get()));
    }

    @Test
    public void sharingSystemExportDownloadsTheBinaryAndOpensTheChooser() throws Throwable {
        // systemExport downloads binary_url, here t1's attachment a.txt, and opens a chooser
        // titled by export_dialog_title; res.exported reports success.
        activate(ImmutableMap.of("share", "function(ctx, params, done) {"
                + " ctx.event.sharing.systemExport({data: {binary_url: params.url}, export_dialog_title: 'Share'},"
                + " function(err, res) { done(err, res.exported); }); }"));

        Object result = run("share", ImmutableMap.of("url", server.getBaseUrl() + "/couch/event_ev42/t1/a.txt"));

        assertEquals("true", String.valueOf(result));
        // The chooser wraps the send intent in EXTRA_INTENT, and the send intent's EXTRA_STREAM is
        // a FileProvider URI for the downloaded file under cache/exported_files.
        Intent chooser = shadowOf(PrireRoApplication.getInstance()).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.prirero.android.fileprovider/cache/exported_files/a.txt", shared.toString());
    }

    @Test
    public void appLockShowsTheLockOnlyWhenOneIsSet() throws Throwable {
        // String(err) turns a null error into the text null, which lets both outcomes be compared
        // as strings.
        activate(ImmutableMap.of("lock", "function(ctx, params, done) { ctx.app.lock(function(err) { done(null, String(err)); }); }"));
        assertEquals("App lock is not enabled!", String.valueOf(run("lock", null)));
        // The lock preferences are committed before the second run, so the lock check now finds a
        // lock code set.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(AppLockManager.PREF_LOCK_ENABLED, true).putString(AppLockManager.PREF_LOCK_CODE, "1234").commit();

        assertEquals("null", String.valueOf(run("lock", null)));

        Replications.await(() -> activity.getSupportFragmentManager().findFragmentByTag(AppLockDialog.TAG) != null, "the lock");
    }

    @Test
    public void revokeAccessTellsWhyAndLeavesTheEventForTheLoginScreen() throws Throwable {
        // revokeAccess shows an alert with the given title and message, leaves the event and opens
        // the login screen; the assertions below check all three, plus the cleared landing event.
        activate(ImmutableMap.of("revoke", "function(ctx, params, done) {"
                + " ctx.event.revokeAccess({title: 'Access', message: 'Revoked'}); done(null); }"));

        run("revoke", null);

        Replications.await(() -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) != null, "the login screen");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alert_dialog"));
        assertEquals(null, PrireRoApplication.getInstance().getActiveEvent());
        assertEquals(null, MeDoc.getMeDocSync().getLandingEvent());
    }
}
