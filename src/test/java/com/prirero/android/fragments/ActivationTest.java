/*
 * Drives PrireRoActivity's start screen, activation pages, account login and events list against a
 * StandInServer seeded with SEED. Each test builds the activity, types into a page's field and
 * fires the editor action the keyboard would send, then polls with Replications.await for the
 * fragment, dialog, toast or stored value the flow should end in. Helpers find login pages by
 * class among the login fragment's children, install an event straight through the API for tests
 * that need one on the device beforehand, and read the mails the server recorded. The server is
 * started before each test and closed after it, once event replication has stopped.
 */
package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Response;

/**
 * The start screen, the activation pages, sync and the events list, from PrireRoActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Two accounts with the same password; DEMO1 and POL77 both lead to Ev42 and EV7AB to Ev7.
     * Ev42 holds a top-level web nav named welcome and a person with badge B7, and Ev7 holds a
     * person with the same email as that one, so the second account is invited to both events.
     */
    private static final String SEED = "{\"accounts\": [{\"email\": \"ann@example.org\", \"password\": \"secret\"},"
            + " {\"email\": \"bob@example.org\", \"password\": \"secret\"}], \"codes\": {\"DEMO1\": \"Ev42\", \"POL77\": \"Ev42\", \"EV7AB\": \"Ev7\"},"
            + " \"legal_requirements\": {\"POL\": [{\"id\": \"t\", \"title\": \"Terms\"}]},"
            + " \"events\": {\"Ev42\": {\"docs\": [{\"_id\": \"welcome\", \"fp_type\": \"nav\", \"type\": \"web\", \"top_level\": true,"
            + " \"url\": \"https://example.org/\"}, {\"_id\": \"p1\", \"fp_type\": \"pax\", \"email\": \"bob@example.org\", \"badge\": \"B7\"}]},"
            + " \"Ev7\": {\"docs\": [{\"_id\": \"p7\", \"fp_type\": \"pax\", \"email\": \"bob@example.org\"}]}}}";

    private StandInServer server;
    private PrireRoActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(SEED);
    }

    /**
     * Replication is stopped before the server closes, so no pull is left running against a closed
     * server.
     */
    @After
    public void stopServer() {
        ServiceManager.getInstance().stopEventReplication();
        server.close();
    }

    @Test
    public void startWithoutEventShowsOneLoginPagePerConfiguredPage() {
        start();
        LoginFragment login = (LoginFragment) fm().findFragmentByTag("login");
        // The login pager has five pages, the standard activation page among them.
        assertEquals(5, login.getViewPager().getAdapter().getCount());
        assertTrue(page(ActivationPageFragmentStandard.class) != null);
    }

    @Test
    public void standardCodeActivatesPullsAndOpensTheEventHome() throws Exception {
        start();
        // The lower-case code still activates Ev42.
        send(page(ActivationPageFragmentStandard.class), R.id.textInput, "demo1");
        awaitEventHome();
        assertEquals("Ev42", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        // The welcome doc proves the event's database was pulled, and Ev42 is stored as the
        // landing event for the next start.
        assertNotNull(PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getProperties("welcome"));
        assertEquals("Ev42", MeDoc.getMeDocSync().getLandingEvent());
        assertTrue(fm().findFragmentByTag("login") == null);
    }

    @Test
    public void standardPageShowsItsErrorsAndDialogs() throws Exception {
        // With Ev42 already installed, sending DEMO1 later asks Open it again? instead of
        // activating again.
        installEvent();
        start();
        ActivationPageFragmentStandard page = page(ActivationPageFragmentStandard.class);
        // An empty entry is rejected on the field itself, with no dialog, while an email address,
        // a known code and an unknown code each end in their own dialog.
        send(page, R.id.textInput, "");
        assertEquals("This field cannot be empty", ((TextInputLayout) page.getView().findViewById(R.id.textInput)).getError());
        send(page, R.id.textInput, "bob@example.org");
        awaitDialog("We have sent you an e-mail. Open the link in it to go on.");
        send(page, R.id.textInput, "DEMO1");
        awaitDialog("Open it again?");
        send(page, R.id.textInput, "NOPE9");
        awaitDialog("This activation code is not known");
        assertTrue(fm().findFragmentByTag("login") != page.getParentFragment());
    }

    @Test
    public void legalRequirementsAreAcceptedBeforeTheActivation() throws Exception {
        start();
        // POL77 has legal requirements, so the policy dialog must be accepted with its positive
        // button before the event home opens.
        send(page(ActivationPageFragmentStandard.class), R.id.textInput, "POL77");
        Replications.await(() -> fm().findFragmentByTag("event_policy_dialog") != null, "the policy dialog");
        DialogFragment policies = (DialogFragment) fm().findFragmentByTag("event_policy_dialog");
        ((AlertDialog) policies.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEventHome();
    }

    @Test
    public void storedEventWithoutCodeStillLetsACodeActivate() throws Exception {
        // A stored event holding only an eid, with no activation code, must not block activating
        // DEMO1.
        MeDoc.getMeDocSync().storeEvent(ObjectMapperFactory.getObjectMapper()
                .convertValue(ImmutableMap.of("eid", "Ev7"), PrireRoEvent.class)).blockingAwait();
        start();
        send(page(ActivationPageFragmentStandard.class), R.id.textInput, "DEMO1");
        awaitEventHome();
    }

    @Test
    public void activationMailIsConfirmedWhenTheScreenTurnedDuringTheRequest() throws Exception {
        // The test keeps its own controller so it can recreate the activity while the mail request
        // is in flight; activity is reassigned so fm() reads the new instance.
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        activity = controller.get();
        send(page(ActivationPageFragmentStandard.class), R.id.textInput, "bob@example.org");
        activity = controller.recreate().get();
        awaitDialog("We have sent you an e-mail. Open the link in it to go on.");
    }

    @Test
    public void failedLegalRequirementsLookupShowsAnError() throws Exception {
        // Closing the server after start makes the StandardPlus page's legal requirements lookup
        // fail, which must show the generic failure dialog.
        start();
        server.close();
        send(page(ActivationPageFragmentStandardPlus.class), R.id.activationTextInputLayout, "DEMO1");
        awaitDialog("The operation failed");
    }

    @Test
    public void standardPlusActivatesWithTheAttendeesField() throws Exception {
        start();
        ActivationPageFragmentStandardPlus page = page(ActivationPageFragmentStandardPlus.class);
        // IME_ACTION_NEXT only moves on from the attendee field; the activation is sent from the
        // code field, and the typed b7 finds the person whose badge is B7.
        type(page, R.id.paxFieldTextInputLayout, "b7", EditorInfo.IME_ACTION_NEXT);
        send(page, R.id.activationTextInputLayout, "DEMO1");
        awaitEventHome();
        Replications.await(() -> PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson() != null, "the person");
        WebViewNavFragment welcome = (WebViewNavFragment) fm().findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG)
                .getChildFragmentManager().findFragmentByTag("welcome");
        // Runs the actpax native call against the welcome web view; the answer is loaded into it
        // as a javascript:actpax call carrying the activated person, which must be p1 with badge
        // B7.
        PrireRoUri.parse("prirero://nativecall?{\"name\":\"actpax\"}", false).getFunction().execute(welcome);
        String answer = shadowOf(welcome.getWebView()).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:actpax({") && answer.contains("\"_id\":\"p1\"")
                && answer.contains("\"badge\":\"B7\""));
    }

    @Test
    public void thirdPartyLoginOpensItsFormWhichActivates() throws Exception {
        start();
        ((LoginFragment) fm().findFragmentByTag("login")).getViewPager().setCurrentItem(3);
        // The third-party page's button opens a form whose child at index 1 is the code field and
        // child at index 2 is the submit control.
        page(ActivationPageFragmentThirdPartyLogin.class).getView().findViewById(R.id.button).performClick();
        Replications.await(() -> fm().findFragmentByTag("third_party_login") != null, "the form");
        ViewGroup form = (ViewGroup) fm().findFragmentByTag("third_party_login").getView();
        ((EditText) form.getChildAt(1)).setText("DEMO1");
        form.getChildAt(2).performClick();
        awaitEventHome();
    }

    @Test
    public void wrongPasswordAndOfflineShowTheirDialogs() throws Exception {
        // A wrong password ends in the Sign-in failed dialog, which is recognised by its title.
        signIn("ann@example.org", "wrong");
        Replications.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Sign-in failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), "auth_failed");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sending a code shows the no-internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(page(ActivationPageFragmentStandardPlus.class), R.id.activationTextInputLayout, "DEMO1");
        Replications.await(() -> fm().findFragmentByTag("no_internet_dialog") != null, "the no-internet dialog");
    }

    @Test
    public void startWithALandingEventOpensItsHomeAndResumesItsReplication() throws Exception {
        // With a landing event stored, the start skips the login screen, opens the event's bottom
        // navigation home and resumes its replication.
        PrireRoEvent event = installEvent();
        MeDoc.getMeDocSync().storeLandingEvent("Ev42").blockingAwait();
        start();
        assertTrue(fm().findFragmentById(R.id.fullscreen_container) instanceof BottomNavigationNavFragment);
        assertEquals(event, PrireRoApplication.getInstance().getActiveEvent());
        assertNotNull(ServiceManager.getInstance().getEventReplication());
    }

    @Test
    public void accountSignsUpThenSignsInAndLandsOnTheEventsList() throws Exception {
        start();
        ((LoginFragment) fm().findFragmentByTag("login")).getViewPager().setCurrentItem(2);
        ActivationPageFragmentAccountLogin page = page(ActivationPageFragmentAccountLogin.class);
        View confirm = page.getView().findViewById(R.id.signup_password_confirm);
        // An unknown address turns the page into sign-up mode, which is shown by the password
        // confirmation field becoming visible.
        checkAccount(page, "new@example.org", confirm);
        type(page, R.id.password, "tulip-42-river", EditorInfo.IME_ACTION_NEXT);
        type(page, R.id.signup_password_confirm, "tulip-42-river", EditorInfo.IME_ACTION_SEND);
        Replications.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the sign-up dialog");
        assertEquals("Your account is created: check your mail to activate it.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back dismisses the sign-up dialog; checking the same address again now shows the
        // forgot-password link, so the account exists and a password sign-in leads to the events
        // list and stores its email and token.
        activity.onBackPressed();
        checkAccount(page, "new@example.org", page.getView().findViewById(R.id.forgot_password));
        type(page, R.id.password, "tulip-42-river", EditorInfo.IME_ACTION_SEND);
        Replications.await(() -> fm().findFragmentByTag("events") != null, "the events list");
        assertEquals("new@example.org", MeDoc.getMeDocSync().getAccountEmail());
        assertNotNull(MeDoc.getMeDocSync().getAccountToken());
        assertTrue(fm().findFragmentByTag("login") == null);
    }

    @Test
    public void signUpRatesThePasswordOnThePagesRecreatedView() throws Exception {
        start();
        ViewPager pager = ((LoginFragment) fm().findFragmentByTag("login")).getViewPager();
        pager.setCurrentItem(2);
        ActivationPageFragmentAccountLogin page = page(ActivationPageFragmentAccountLogin.class);
        checkAccount(page, "new@example.org", page.getView().findViewById(R.id.signup_password_confirm));
        // The password is typed once, then the view is destroyed by moving to another page and
        // opening the third-party form; after popping back, typing into the same page must work on
        // its recreated view.
        type(page, R.id.password, "tulip", EditorInfo.IME_ACTION_NEXT);
        pager.setCurrentItem(3);
        page(ActivationPageFragmentThirdPartyLogin.class).getView().findViewById(R.id.button).performClick();
        Replications.await(() -> fm().findFragmentByTag("third_party_login") != null, "the form");
        fm().popBackStackImmediate();
        type(page, R.id.password, "tulip-42-river", EditorInfo.IME_ACTION_NEXT);
        type(page, R.id.signup_password_confirm, "tulip-42-river", EditorInfo.IME_ACTION_SEND);
        Replications.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the sign-up dialog");
    }

    @Test
    public void forgottenPasswordAndActivationMailAreSent() throws Exception {
        start();
        ((LoginFragment) fm().findFragmentByTag("login")).getViewPager().setCurrentItem(2);
        ActivationPageFragmentAccountLogin page = page(ActivationPageFragmentAccountLogin.class);
        // Each link asks for confirmation with a positive button; the resend ends in a toast, and
        // the server must have recorded both a password reset mail and an activation mail.
        checkAccount(page, "ann@example.org", page.getView().findViewById(R.id.forgot_password));
        page.getView().findViewById(R.id.forgot_password).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.getView().findViewById(R.id.resendMail).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Replications.await(() -> "The activation mail is on its way.".equals(ShadowToast.getTextOfLatestToast()), "the toast");
        Replications.await(() -> mails().contains("password_reset") && mails().contains("\"activation\""), "both mails");
    }

    /**
     * Returns the raw JSON of the mails the server recorded for the first account, and turns
     * IOException into AssertionError so callers need not handle it.
     */
    private String mails() {
        try (Response mails = new RemoteUrlLoader(server.getBaseUrl() + "/ds/mails?email=ann@example.org").get()) {
            return mails.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eventsListOpensTheChosenEvent() throws Exception {
        installEvent();
        start();
        // Opens the events list through its prirero URI from the login fragment; with Ev42
        // installed the list has two rows and Ev42 sits at position 1.
        PrireRoUri.parse("prirero://openeventslist", false).getFunction().execute(fm().findFragmentByTag("login"));
        Replications.await(() -> fm().findFragmentByTag("events") != null && list().getCount() == 2, "the events list");
        list().performItemClick(null, 1, 0);
        awaitEventHome();
        assertEquals("Ev42", PrireRoApplication.getInstance().getActiveEvent().getEventId());
    }

    @Test
    public void signedInAccountListsItsInvitedEventsBesideTheInstalledOnes() throws Exception {
        // The signed-in account is invited to both seeded events, so the list has three rows.
        signIn("bob@example.org", "secret");
        Replications.await(() -> fm().findFragmentByTag("events") != null && list().getCount() == 3, "both invited events");
        list().performItemClick(null, 1, 0);
        awaitEventHome();
        assertNotNull(PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getProperties("welcome"));

        // With a wrong password stored, the invitations request fails with 401, which is logged
        // under AsAppInvitations; the list then falls back to two rows, with the installed Ev42 at
        // position 1.
        MeDoc.getMeDocSync().storeEmailAccount("bob@example.org", "wrong").blockingAwait();
        PrireRoUri.parse("prirero://openeventslist", false).getFunction().execute(null);
        Replications.await(() -> fm().findFragmentByTag("events") != null && list().getCount() == 2, "the installed event");
        assertEquals("Ev42", ((Invitation) list().getItemAtPosition(1)).eid);
        assertTrue(ShadowLog.getLogsForTag("AsAppInvitations").get(0).throwable.getMessage().contains("401"));
    }

    private static void awaitDialog(String message) throws InterruptedException {
        // Matches only the latest alert dialog's message, so an earlier dialog with another text
        // keeps the wait polling.
        Replications.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), message);
    }

    private ListView list() {
        Fragment events = fm().findFragmentByTag("events");
        // Until the events fragment has a view, an empty new ListView is returned, whose count of
        // 0 keeps a count check polling instead of failing on null.
        return events.getView() == null ? new ListView(activity) : (ListView) events.getView();
    }

    /**
     * Activates DEMO1 through the API, pulls its database and stores it on the device, then clears
     * the events list cache so the list shows it.
     */
    private PrireRoEvent installEvent() throws Exception {
        PrireRoEvent event = PrireRoApi.activate("DEMO1");
        ServiceManager.getInstance().pullEventDatabase(event);
        MeDoc.getMeDocSync().storeEvent(event).blockingAwait();
        EventListFragment.clearCache();
        return event;
    }

    private void signIn(String email, String password) throws InterruptedException {
        start();
        ((LoginFragment) fm().findFragmentByTag("login")).getViewPager().setCurrentItem(2);
        ActivationPageFragmentAccountLogin page = page(ActivationPageFragmentAccountLogin.class);
        checkAccount(page, email, page.getView().findViewById(R.id.forgot_password));
        type(page, R.id.password, password, EditorInfo.IME_ACTION_SEND);
    }

    /**
     * IME_ACTION_NEXT on the login field triggers the account lookup; the given view is the one
     * expected to become visible for the result: the confirmation field for a new account, or the
     * forgot-password link for an existing one.
     */
    private static void checkAccount(Fragment page, String email, View shownWhenChecked) throws InterruptedException {
        type(page, R.id.login, email, EditorInfo.IME_ACTION_NEXT);
        Replications.await(() -> shownWhenChecked.getVisibility() == View.VISIBLE, "the account check");
    }

    /**
     * Focuses the field, sets its text and fires the action the keyboard would send, which is what
     * starts the page's work.
     */
    private static void type(Fragment page, int layoutId, String text, int action) {
        EditText field = ((TextInputLayout) page.getView().findViewById(layoutId)).getEditText();
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(action);
    }

    private void start() {
        // setup drives the activity to its resumed state, so its login fragment and pages exist
        // when this returns.
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first child of the login fragment that is of the given class, or null when
        // the pager has not created that page.
        for (Fragment page : fm().findFragmentByTag("login").getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    private static void send(Fragment page, int layoutId, String text) {
        type(page, layoutId, text, EditorInfo.IME_ACTION_SEND);
    }

    private void awaitEventHome() throws InterruptedException {
        // The event home fragment appears only once an activation has finished.
        Replications.await(() -> fm().findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG) != null, "the event home");
    }
}
