/*
 * Activates an event and then replaces the whole screen with the outcome. The static starters put
 * the activation code and an optional ActivationPlus into the arguments, optionally attach an
 * already-known event, and show the fragment in place of every fullscreen screen. onCreate runs a
 * SimpleTask. In the background it unloads the current event, activates the code unless an event
 * was given, pulls the event database and stores the event. Success makes it the active event,
 * starts replication and shows the event home. Failure shows an error dialog and returns to login.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 * Activates an event at the server, pulls its database and makes it the active event (tag "sync").
 */
public class SyncFragment extends Fragment {

    /**
     * Also used as the fragment tag in show.
     */
    private static final String TAG = "sync";

    private PrireRoEvent pendingEvent;

    public static void startSyncFragmentWithActCode(String actcode, boolean fromAppScript) {
        show(newInstanceWithActivationPlus(actcode, null));
    }

    public static void startSyncFragmentWithPendingEvent(PrireRoEvent event) {
        SyncFragment fragment = newInstanceWithActivationPlus(event.getActcode(), null);
        // The pending event is held only on this instance, not in the arguments. The task reads it
        // in onCreate and then skips the server activation.
        fragment.pendingEvent = event;
        show(fragment);
    }

    public static SyncFragment newInstanceWithActivationPlus(String actcode, ActivationPlus activationPlus) {
        SyncFragment fragment = new SyncFragment();
        Bundle args = new Bundle();
        args.putString("actcode", actcode);
        // activationPlus may be null. It is stored as a Serializable and read back in onCreate.
        args.putSerializable("activation_plus", activationPlus);
        fragment.setArguments(args);
        return fragment;
    }

    private static void show(SyncFragment fragment) {
        // Hops to the UI thread. AppHelper.onActivityVisible then provides the fragment manager on
        // which the screen swap is done.
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fm -> replaceScreen(fm, fragment, TAG)));
    }

    /**
     * Clears the back stack and shows the fragment in place of every screen of the fullscreen container.
     */
    public static void replaceScreen(FragmentManager fragmentManager, Fragment fragment, String tag) {
        // The back stack is cleared first, so back cannot return to the screens being replaced.
        FragmentHelper.clearFragmentsBackStack(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only fragments in the fullscreen container are removed; fragments in other containers
        // stay.
        for (Fragment shown : fragmentManager.getFragments()) {
            if (shown.getId() == R.id.fullscreen_container) {
                transaction.remove(shown);
            }
        }
        // Removal and addition commit in one transaction, so the new screen appears as the old
        // ones go.
        transaction.add(R.id.fullscreen_container, fragment, tag).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String actcode = getArguments().getString("actcode");
        ActivationPlus activationPlus = (ActivationPlus) getArguments().getSerializable("activation_plus");
        new SimpleTask() {
            // Starts from the pending event, if any. The background step fills it when it has to
            // activate the code.
            private PrireRoEvent event = pendingEvent;

            @Override
            protected void doInBackground() throws Exception {
                // The previous event is unloaded before anything else, so it is no longer active
                // while the new one is pulled.
                PrireRoApplication.getInstance().unloadActiveEvent();
                if (event == null) {
                    event = PrireRoApi.activate(actcode, activationPlus);
                }
                ServiceManager.getInstance().pullEventDatabase(event);
                MeDoc meDoc = MeDoc.getMeDocSync();
                // blockingAwait holds the background thread until both the event and its landing
                // id are stored. A failure in either store reaches onError.
                meDoc.storeEvent(event).andThen(meDoc.storeLandingEvent(event.getEventId())).blockingAwait();
                // Clears the cached event list, so it is rebuilt with the new event.
                EventListFragment.clearCache();
            }

            @Override
            protected void onSuccess() {
                // The event becomes active only after every background step has succeeded.
                PrireRoApplication.getInstance().setActiveEvent(event);
                try {
                    // A replication start failure is only logged, and the user still goes on to
                    // the event home.
                    ServiceManager.getInstance().startEventReplication(event);
                } catch (IOException e) {
                    PrireRoLog.e(TAG, "Unable to start the event replication", e);
                }
                AppHelper.onActivityVisible(fm -> replaceScreen(fm, new BottomNavigationNavFragment(), PrireRoActivity.EVENT_HOME_TAG));
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "The activation of " + actcode + " failed", t);
                // Only an activation failure with HTTP 404 gets the unknown-code message; every
                // other error gets the generic one.
                boolean unknown = t instanceof PrireRoApi.ActivationException && ((PrireRoApi.ActivationException) t).getHttpCode() == 404;
                new ErrorDialog().show(TrHelper.getInstance().findBundled(unknown ? "instantiation.unknown_code" : "general.operation_failed"));
                Bundle extra = new Bundle();
                extra.putString("actcode", actcode);
                // Login receives the code and the ActivationPlus value (null when there was none),
                // so it can show them again.
                extra.putString("pax_field_value", activationPlus == null ? null : activationPlus.getValue());
                AppHelper.onActivityVisible(fm -> replaceScreen(fm, LoginFragment.newInstance(extra), LoginFragment.TAG));
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(inflater.getContext()));
        TextView text = new TextView(inflater.getContext());
        text.setText(TrHelper.getInstance().findBundled("general.loading_data"));
        root.addView(text);
        return root;
    }
}
