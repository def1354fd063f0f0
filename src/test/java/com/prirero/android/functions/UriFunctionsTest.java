package com.prirero.android.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.util.Log;
import android.webkit.WebView;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.Replications;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.fragments.WebViewNavFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * The device, dialog, script and web-nav URIs, run from the running PrireRoActivity of an active event.
 */
@RunWith(RobolectricTestRunner.class)
public class UriFunctionsTest {

    /**
     * Lets a test write scripts for the event through writeScripts; the scripts test uses it for
     * its hello script.
     */
    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    private final PrireRoApplication app = PrireRoApplication.getInstance();
    private FragmentManager fm;

    @Before
    public void start() {
        fm = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getSupportFragmentManager();
    }

    /**
     * beforeStart goes to PrireRoUri.parse; the alert test passes true with a null fragment.
     */
    private void run(String uri, boolean beforeStart, Fragment fragment) {
        PrireRoUri.parse(uri, beforeStart).getFunction().execute(fragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Default form: not before start, executed on the fragment in the fullscreen container.
     */
    private void run(String uri) {
        run(uri, false, fm.findFragmentById(com.prirero.android.R.id.fullscreen_container));
    }

    /**
     * Pops the next activity the application was asked to start, so each check reads the intent of
     * the URI run just before it.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void systemAndDeviceFunctionsHandTheirParametersToTheSystem() throws Exception {
        // A plain https URI becomes a view intent that carries the URI unchanged as its data.
        run("https://example.org/a?b=1");
        assertEquals("https://example.org/a?b=1", next().getDataString());
        run("tel:+331234");
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        run("prirero://openappsettings");
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The text is percent-encoded into the intent's URI, so the space becomes %20.
        run("prirero://tweet?{\"text\":\"Hi all\"}");
        assertEquals("https://twitter.com/intent/tweet?text=Hi%20all", next().getDataString());
        // start and end are passed as long extras; only the end extra, 2000, is checked.
        run("prirero://nativecalendar?{\"title\":\"Keynote\",\"start\":1000,\"end\":2000}");
        Intent calendar = next();
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(2000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        run("prirero://nativeaddressbook?{\"name\":\"Ada\",\"email\":\"ada@example.org\"}");
        Intent contact = next();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("ada@example.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        run("prirero://vibrate?{\"duration\":300}");
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Both URIs queue a DownloadManager request; request index 1 is the second one, the
        // attachment.
        run("prirero://savephoto?{\"url\":\"https://example.org/p.jpg\"}");
        run("prirero://saveattach?{\"url\":\"https://example.org/a.pdf\",\"name\":\"doc.pdf\"}");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals("https://example.org/a.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());

        // A one-element array lets the listener lambda hand out the shadow of the player that the
        // function creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // Registers 1000 ms of media for the URL so the shadow player can load that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.org/ding.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        run("prirero://playsound?{\"url\":\"https://example.org/ding.mp3\"}");
        assertTrue(player[0].isReallyPlaying());
    }

    @Test
    public void alertButtonRunsItsTargetAndABeforeStartOneStartsTheEvent() {
        // Removing the event home fragment lets the final assertion show that the before-start
        // alert's button puts it back.
        fm.beginTransaction().remove(fm.findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG)).commitNow();
        // Runs with beforeStart true and no fragment; the button's target is itself a vibrate URI
        // with escaped JSON and a duration of 5.
        run("prirero://alert?{\"title\":\"Welcome\",\"buttons\":[{\"title\":\"Go\","
                + "\"target\":\"prirero://vibrate?{\\\"duration\\\":5}\"}]}", true, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
        // The dialog's only button is the negative one; clicking it must close the dialog, run the
        // target and start the event.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(5, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNotNull(fm.findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG));
    }

    @Test
    public void aParamAddedToARunscriptActionWithoutParamsGoesToTheScriptsParams() {
        // An action with a method and no params.
        Map<String, Object> action = new HashMap<>();
        action.put("method", "runscript");

        // For runscript the pair is placed one level deeper, in params.params, which is the map
        // the script receives, not directly in params.
        assertEquals(ImmutableMap.of("method", "runscript", "params", ImmutableMap.of("params", ImmutableMap.of("who", "Ada"))),
                PrireRoFunction.addParam(action, Pair.create("who", "Ada")));
    }

    @Test
    public void postnotificationReachesTheReloadReceiversOfItsName() {
        // Collects the notification data of each broadcast that is received.
        Map<String, Object> seen = new HashMap<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.putAll((Map<String, Object>) intent.getSerializableExtra(AppReloadFilter.EXTRA_NOTIFICATION_DATA));
            }
        };
        // Registers for the action that AppReloadFilter derives from the name news, the same name
        // the URI posts under.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(AppReloadFilter.getAction("news")));
        // The local broadcast is delivered while run drains the looper, before the receiver is
        // unregistered.
        run("prirero://postnotification?{\"name\":\"news\",\"data\":{\"id\":7}}");
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        assertEquals(ImmutableMap.of("id", 7), seen);
    }

    @Test
    public void scriptsRunInTheEngineAndAWebNavGetsEvalAndNativecallAnswers() throws Exception {
        // Makes debug-level logging under the PrireRo tag loggable, so ShadowLog records it.
        ShadowLog.setLoggable("PrireRo", Log.DEBUG);
        // A script is a function of context, params and a done callback; hello logs its who param
        // and then calls done.
        scriptedEvent.writeScripts(ImmutableMap.of("hello",
                "function(ctx, params, done) { console.log('hello', params.who); done(null); }"));
        run("prirero://runscript?{\"path\":\"hello\",\"params\":{\"who\":\"Ada\"}}");
        run("prirero://eval?{\"js\":\"console.log('evaluated')\"}");
        // The scripts finish off the main thread, so the test waits for two console lines, one
        // from each script.
        Replications.await(() -> ShadowLog.getLogsForTag(AsConsole.TAG).size() == 2, "both scripts");
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AsConsole.TAG)) {
            logs.append(item.msg).append(';');
        }
        // Each console line holds its arguments as quoted strings separated by spaces, so the
        // hello call logs "hello" followed by the quoted who value.
        assertTrue(logs.toString(), logs.toString().contains("\"hello\" \"Ada\";"));
        assertTrue(logs.toString(), logs.toString().contains("\"evaluated\";"));

        // A web nav is registered straight in the app's nav map under id w so that opennav can
        // find it.
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "w");
        nav.put("type", "web");
        nav.put("url", "about:blank");
        app.getAllNavs().put("w", nav);
        run("prirero://opennav?{\"_id\":\"w\"}");
        // The opened nav fragment is tagged with its id.
        WebViewNavFragment web = (WebViewNavFragment) fm.findFragmentByTag("w");
        WebView webView = web.getWebView();
        // eval on a web nav fragment is loaded into its WebView as a javascript: URL.
        run("prirero://eval?{\"js\":\"show(1)\"}", false, web);
        assertEquals("javascript:show(1)", shadowOf(webView).getLastLoadedUrl());
        // nativecall answers by calling the named callback in the page with the quoted result; for
        // eid the result is the event id.
        run("prirero://nativecall?{\"name\":\"eid\",\"callback\":\"cb\"}", false, web);
        assertEquals("javascript:cb('fair')", shadowOf(webView).getLastLoadedUrl());

        // A settings document giving the event's time zone, which the time conversions below read.
        Map<String, Object> settings = new HashMap<>();
        settings.put("_id", "settings");
        settings.put("timezone", "Asia/Tokyo");
        app.getActiveEvent().getEventDatabase().create(settings);
        // The device zone is set to UTC for the conversions and restored in finally so that the
        // default is unchanged afterwards.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            run("prirero://nativecall?{\"name\":\"todevicets\",\"callback\":\"ts\",\"ts\":[\"2026-03-01T10:00:00\"]}", false, web);
            // todevicets reads the time as event-zone time and returns it in device time: Tokyo is
            // UTC+9, so ten o'clock event time becomes one o'clock. The array comes back as a JSON
            // string with escaped quotes.
            assertEquals("javascript:ts('[\\\"2026-03-01T01:00:00\\\"]')", shadowOf(webView).getLastLoadedUrl());
            run("prirero://nativecall?{\"name\":\"tzoffsetsecs\",\"callback\":\"tz\"}", false, web);
            // tzoffsetsecs gives the event zone's offset in seconds: 9 × 3600 = 32400.
            assertEquals("javascript:tz('32400')", shadowOf(webView).getLastLoadedUrl());
        } finally {
            TimeZone.setDefault(deviceZone);
        }

        run("prirero://nativecall?{\"name\":\"couchbaseURL\",\"callback\":\"cb\"}", false, web);
        // The regex keeps only the quoted argument of cb, which is the local database URL.
        String url = shadowOf(webView).getLastLoadedUrl().replaceAll("javascript:cb\\('(.*)'\\)", "$1");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // The settings document just stored is fetched through that URL under the event's database
        // name and must carry the time zone.
        try (Response settingsDoc = new RemoteUrlLoader(url + "/event_fair/settings").get()) {
            assertTrue(settingsDoc.body().string().contains("\"Asia/Tokyo\""));
        }

        // flushwebviewspool clears the cache of the web nav's WebView.
        run("prirero://flushwebviewspool", false, web);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }
}
