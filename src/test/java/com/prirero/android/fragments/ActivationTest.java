package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.models.MeDoc;
import com.prirero.android.services.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start screen, the activation pages, sync and the events list, from PrireRoActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static final String SEED = "{\"accounts\": [{\"email\": \"ann@example.org\", \"password\": \"secret\"}],"
            + " \"codes\": {\"DEMO1\": \"Ev42\", \"POL77\": \"Ev42\"}, \"legal_requirements\": {\"POL\": [{\"id\": \"t\", \"title\": \"Terms\"}]},"
            + " \"events\": {\"Ev42\": {\"docs\": [{\"_id\": \"welcome\", \"fp_type\": \"nav\", \"type\": \"web\", \"top_level\": true,"
            + " \"url\": \"https://example.org/\"}, {\"_id\": \"p1\", \"fp_type\": \"pax\", \"email\": \"bob@example.org\", \"badge\": \"B7\"}]}}}";

    private StandInServer server;
    private PrireRoActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(SEED);
    }

    @After
    public void stopServer() {
        ServiceManager.getInstance().stopEventReplication();
        server.close();
    }

    @Test
    public void startWithoutEventShowsOneLoginPagePerConfiguredPage() {
        start();
        LoginFragment login = (LoginFragment) fm().findFragmentByTag("login");
        assertEquals(5, login.getViewPager().getAdapter().getCount());
        assertTrue(page(ActivationPageFragmentStandard.class) != null);
    }

    @Test
    public void standardCodeActivatesPullsAndOpensTheEventHome() throws Exception {
        start();
        send(page(ActivationPageFragmentStandard.class), R.id.textInput, "demo1");
        awaitEventHome();
        assertEquals("Ev42", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        assertNotNull(PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getProperties("welcome"));
        assertEquals("Ev42", MeDoc.getMeDocSync().getLandingEvent());
        assertTrue(fm().findFragmentByTag("login") == null);
    }

    private void start() {
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment page : fm().findFragmentByTag("login").getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    private static EditText send(Fragment page, int layoutId, String text) {
        EditText field = ((TextInputLayout) page.getView().findViewById(layoutId)).getEditText();
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        return field;
    }

    private void awaitEventHome() throws InterruptedException {
        Replications.await(() -> fm().findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG) != null, "the event home");
    }
}
