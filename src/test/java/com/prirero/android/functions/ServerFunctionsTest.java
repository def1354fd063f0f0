package com.prirero.android.functions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The URIs that talk to the stand-in server, run from the running PrireRoActivity of an activated event; each
 * outcome's "on" event vibrates for its own duration.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFunctionsTest {

    /**
     * The seed maps the code EXPO to event Expo25, whose database holds two pax documents, p1 and
     * p2; activate("EXPO") at setup looks up this code.
     */
    private static final String SEED = "{\"codes\": {\"EXPO\": \"Expo25\"}, \"events\": {\"Expo25\": {\"docs\": ["
            + "{\"_id\": \"p1\", \"fp_type\": \"pax\", \"name\": \"Ada\"},"
            + "{\"_id\": \"p2\", \"fp_type\": \"pax\", \"name\": \"Alan\"}]}}}";

    private StandInServer server;
    private PrireRoEvent event;
    /**
     * Fragment manager of the activity built in setup: run looks up the fullscreen container in
     * it, and the tests look up the "loading" fragment in it.
     */
    private FragmentManager fm;

    @Before
    public void activate() throws Exception {
        server = StandInServer.start(SEED);
        // The activated event's database URL points at the server, and the tests read its local
        // database to see what was pulled.
        event = PrireRoApi.activate("EXPO");
        PrireRoApplication.getInstance().setActiveEvent(event);
        fm = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getSupportFragmentManager();
    }

    @After
    public void stop() {
        ServiceManager.getInstance().stopEventReplication();
        server.close();
    }

    /**
     * Parses with beforeStart false, executes the function on the fullscreen fragment and drains
     * the main looper. Work on other threads may still be pending afterwards, which is why an
     * await follows each call.
     */
    private void run(String uri) {
        PrireRoUri.parse(uri, false).getFunction().execute(fm.findFragmentById(R.id.fullscreen_container));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the "on" member shared by the URIs: a Success vibrate of success ms and a Fail
     * vibrate of fail ms. For example, on(11, 22) makes a vibration of 11 mean success and 22 mean
     * failure.
     */
    private static String on(int success, int fail) {
        return "\"on\":[{\"type\":\"Success\",\"method\":\"vibrate\",\"params\":{\"duration\":" + success + "}},"
                + "{\"type\":\"Fail\",\"method\":\"vibrate\",\"params\":{\"duration\":" + fail + "}}]";
    }

    /**
     * Waits through Replications.await until the shadow Vibrator's last duration equals ms, so
     * consecutive checks within a test use different durations.
     */
    private void awaitVibration(long ms) throws InterruptedException {
        Vibrator vibrator = (Vibrator) PrireRoApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        Replications.await(() -> shadowOf(vibrator).getMilliseconds() == ms, "the " + ms + " ms event");
    }

    @Test
    public void singlereplPullsTheDocsUnderALoadingScreenThenRunsSuccess() throws Exception {
        // Only p2 is requested; no show_hud is given, and the loading fragment is awaited while
        // the pull runs.
        run("prirero://singlerepl?{\"document_ids\":[\"p2\"]," + on(11, 22) + "}");
        Replications.await(() -> fm.findFragmentByTag("loading") != null, "the loading screen");
        awaitVibration(11);
        // The pull is limited to the listed id: p2 is now local and p1 is not.
        assertNotNull(event.getEventDatabase().getProperties("p2"));
        assertNull(event.getEventDatabase().getProperties("p1"));
        // By the time the outcome has fired, the loading screen is gone.
        assertNull(fm.findFragmentByTag("loading"));

        // The same pull with show_hud false; only its Success vibration of 33 is checked.
        run("prirero://singlerepl?{\"document_ids\":[\"p2\"],\"show_hud\":false," + on(33, 44) + "}");
        awaitVibration(33);
    }

    @Test
    public void singlereplOfADocTheServerLacksRunsFail() throws Exception {
        // p9 is not in the seed, so the pull fails and the Fail vibration of 22 fires.
        run("prirero://singlerepl?{\"document_ids\":[\"p9\"]," + on(11, 22) + "}");
        awaitVibration(22);
    }

    @Test
    public void httpreqCachefileAndFlushreplicationsReachTheServer() throws Exception {
        // URL of the p1 document inside the event's database on the server.
        String p1 = event.getDbUrl() + "/p1";
        run("prirero://httpreq?{\"url\":\"" + p1 + "\"," + on(11, 22) + "}");
        awaitVibration(11);
        // Appending x names a document the seed lacks, so the request fails and 22 is awaited.
        run("prirero://httpreq?{\"url\":\"" + p1 + "x\"," + on(11, 22) + "}");
        awaitVibration(22);

        // Caches p1's response under a loading screen; 33 marks success.
        run("prirero://cachefile?{\"uri\":\"" + p1 + "\",\"show_loading_screen\":true," + on(33, 44) + "}");
        awaitVibration(33);
        // Reads the cache under the key UrlCacher derives from the same URL; the body holds p1's
        // name field.
        String cached = RxCache.Scripts.<String>getCacheProvider(UrlCacher.urlToCacheKey(p1)).read().blockingGet();
        assertTrue(cached, cached.contains("\"Ada\""));

        // The wait ends once the event's own pull has brought p2 into the local database.
        run("prirero://flushreplications");
        Replications.await(() -> event.getEventDatabase().getProperties("p2") != null, "the event's pull");
    }
}
