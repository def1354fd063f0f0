/*
 * Hosts every screen of the app in one container and connects it to the local broadcasts and
 * services the screens rely on. onCreate registers the title callbacks and three local receivers,
 * opens the stored landing event when none is active, then adds the event home or the login
 * screen. onResume and onPause switch the foreground flag, run the event's show or hide scripts
 * and wake or sleep ServiceManager. Gallery picks return to the blocks by broadcast, and Back goes
 * to the registered listeners, newest first, before the default handling. onDestroy unregisters
 * the receivers that onCreate registered.
 */
package com.prirero.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.dialogs.feed.FeedCameraDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every screen in {@link R.id#fullscreen_container}.
 */
public class PrireRoActivity extends AppCompatActivity {

    private static final String TAG = PrireRoActivity.class.getSimpleName();

    /**
     * Static and shared by the whole process: onResume sets it, onPause clears it, and
     * PrireRoApplication.isVisible reports it.
     */
    public static boolean mIsAppForeground;

    /**
     * Tag of the event home (BottomNavigationNavFragment) in {@link R.id#fullscreen_container}.
     */
    public static final String EVENT_HOME_TAG = "event_home";

    /**
     * Local broadcast actions: imageRequestReceiver listens for the gallery and camera requests,
     * and onActivityResult sends IMAGE_RESULT; REQUEST_GALLERY_IMAGE tells the picker's result
     * apart in onActivityResult.
     */
    private static final String START_GALLERY_INTENT = "PrireRo#StartGalleryIntent";
    private static final String START_CAMERA_INTENT = "PrireRo#StartCameraIntent";
    private static final String IMAGE_RESULT = "PrireRo#ImageResult";
    private static final int REQUEST_GALLERY_IMAGE = 7101;

    /**
     * Kept in registration order; onBackPressed walks it from the end.
     */
    private final List<OnBackPressedListener> backPressedListeners = new ArrayList<>();

    /**
     * A before-start dialog ran a function without UI: the event starts, on its home.
     */
    private final BroadcastReceiver beforeStartExecutedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tag check keeps a second event home from being added when one is already in the
            // container, for example the one onCreate added.
            if (PrireRoApplication.getInstance().getActiveEvent() != null
                    && getSupportFragmentManager().findFragmentByTag(EVENT_HOME_TAG) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fullscreen_container, new BottomNavigationNavFragment(), EVENT_HOME_TAG)
                        .commit();
            }
        }
    };

    /**
     * Answers the blocks' image requests: the gallery with a picker, the camera with FeedCameraDialogFragment, whose
     * arguments are the request's extras.
     */
    private final BroadcastReceiver imageRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (START_GALLERY_INTENT.equals(intent.getAction())) {
                // The picked image comes back through onActivityResult under
                // REQUEST_GALLERY_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY_IMAGE);
            } else {
                FeedCameraDialogFragment camera = new FeedCameraDialogFragment();
                // The dialog gets an empty Bundle when the request carries no extras.
                camera.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
                camera.show(getSupportFragmentManager(), FeedCameraDialogFragment.class.getSimpleName());
            }
        }
    };

    /**
     * A screen (or a nav in the event home) that starts or stops changes the top screen: the title follows it.
     */
    private final FragmentManager.FragmentLifecycleCallbacks topScreenTitle = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            // Both start and stop update the title: when the top screen stops, the one beneath it
            // becomes the top.
            showTopScreenTitle();
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            showTopScreenTitle();
        }
    };

    /**
     * Holds this activity so it can request permissions; onRequestPermissionsResult forwards the
     * answers to it.
     */
    private final RequestPermissionsAndStartBeaconServiceReceiver beaconServiceReceiver =
            new RequestPermissionsAndStartBeaconServiceReceiver(this);

    public interface OnBackPressedListener {
        /**
         * @return true when the Back press was handled
         */
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prirero);
        // Passing true also reports child fragments, so a nav that changes inside the event home
        // updates the title too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(topScreenTitle, true);
        // Lets PrireRoApplication hand out this activity's fragment manager and context; onDestroy
        // clears it again.
        PrireRoApplication.getInstance().setJsActivity(this);
        AppHelper.setActivityExists(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(beaconServiceReceiver,
                new IntentFilter(RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE));
        // Only on a fresh start, since a restored activity gets its fragments back from
        // savedInstanceState. This must run before the check below, because openLandingEvent may
        // set the active event.
        if (savedInstanceState == null && PrireRoApplication.getInstance().getActiveEvent() == null) {
            PrireRoApplication.getInstance().openLandingEvent();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(beforeStartExecutedReceiver,
                new IntentFilter("before_start_executed"));
        IntentFilter imageRequests = new IntentFilter(START_GALLERY_INTENT);
        imageRequests.addAction(START_CAMERA_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(imageRequestReceiver, imageRequests);
        // Reads the active event again, so a landing event opened just above leads to the event
        // home.
        if (savedInstanceState == null && PrireRoApplication.getInstance().getActiveEvent() != null) {
            // The event home, under every nav opened later.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fullscreen_container, new BottomNavigationNavFragment(), EVENT_HOME_TAG)
                    .commit();
        } else if (savedInstanceState == null) {
            // No active event after the landing attempt, so the login screen is shown.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fullscreen_container, new LoginFragment(), LoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsAppForeground = true;
        if (PrireRoApplication.getInstance().getGlobalEventHandlers() != null) {
            PrireRoApplication.getInstance().getGlobalEventHandlers().executeOnShowScripts();
        }
        // A failed wake-up is only logged; the activity resumes anyway.
        try {
            ServiceManager.getInstance().wakeUp();
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to restart the event replication", e);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppHelper.notifyPostResume(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        // Cleared and the hide scripts run before super.onPause.
        mIsAppForeground = false;
        if (PrireRoApplication.getInstance().getGlobalEventHandlers() != null) {
            PrireRoApplication.getInstance().getGlobalEventHandlers().executeOnHideScripts();
        }
        ServiceManager.getInstance().sleep();
        super.onPause();
    }

    /**
     * A picked image goes back to the blocks that asked for it (AttachmentBlockCreator) as {@value #IMAGE_RESULT}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY_IMAGE) {
            // The result code is sent even when the pick was cancelled, but the URI only when data
            // is present, so receivers must handle a missing URI.
            Intent result = new Intent(IMAGE_RESULT).putExtra("resultCode", resultCode);
            if (data != null) {
                result.putExtra(FeedCameraDialogFragment.EXTRA_IMAGE_URI, data.getData());
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(beforeStartExecutedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconServiceReceiver);
        PrireRoApplication.getInstance().setJsActivity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded; the receiver ignores request codes other than its own.
        beaconServiceReceiver.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Shows the top screen's title: a nav's (the event home's shown nav), the app's label on the screens that are no
     * CoreFragment (login, sync, events list); the filter screen keeps its nav's. The toolbar holds only the top
     * screen's menu items (the event home's with its shown nav's).
     */
    private void showTopScreenTitle() {
        // The fragment this returns for the container is the top screen.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
        for (Fragment each : getSupportFragmentManager().getFragments()) {
            // Only the top screen and, inside an event home, its navs keep their menu items.
            each.setMenuVisibility(each == screen);
            if (each instanceof BottomNavigationNavFragment && each.isAdded()) {
                for (Fragment nav : each.getChildFragmentManager().getFragments()) {
                    nav.setMenuVisibility(each == screen);
                }
            }
        }
        Fragment top = screen;
        if (top instanceof BottomNavigationNavFragment && top.isAdded()) {
            // Takes the nav shown in the event home. If there is none, top becomes null, which is
            // neither a NavFragment nor a CoreFragment, so the app label is shown.
            top = top.getChildFragmentManager().findFragmentById(R.id.bottom_nav_content);
        }
        if (top instanceof NavFragment) {
            ((NavFragment<?, ?>) top).setTitle();
        } else if (!(top instanceof CoreFragment) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitle());
        }
    }

    /**
     * The latest registered listener gets Back first.
     */
    public void registerBackPressedListener(OnBackPressedListener listener) {
        // Removing first keeps a listener from being listed twice and moves one that registers
        // again to the end, where it gets Back first.
        backPressedListeners.remove(listener);
        backPressedListeners.add(listener);
    }

    public void unregisterBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // The first listener that returns true ends the walk; if none does, the default Back
        // handling runs.
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
