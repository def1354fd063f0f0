package com.prirero.android;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.LoginFragment;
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

    public static boolean mIsAppForeground;

    /**
     * Tag of the event home (BottomNavigationNavFragment) in {@link R.id#fullscreen_container}.
     */
    public static final String EVENT_HOME_TAG = "event_home";

    private final List<OnBackPressedListener> backPressedListeners = new ArrayList<>();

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
        PrireRoApplication.getInstance().setJsActivity(this);
        AppHelper.setActivityExists(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(beaconServiceReceiver,
                new IntentFilter(RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE));
        if (savedInstanceState == null && PrireRoApplication.getInstance().getActiveEvent() == null) {
            PrireRoApplication.getInstance().openLandingEvent();
        }
        if (savedInstanceState == null && PrireRoApplication.getInstance().getActiveEvent() != null) {
            // The event home, under every nav opened later.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fullscreen_container, new BottomNavigationNavFragment(), EVENT_HOME_TAG)
                    .commit();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fullscreen_container, new LoginFragment(), LoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsAppForeground = true;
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
        mIsAppForeground = false;
        ServiceManager.getInstance().sleep();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconServiceReceiver);
        PrireRoApplication.getInstance().setJsActivity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        beaconServiceReceiver.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * The latest registered listener gets Back first.
     */
    public void registerBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
        backPressedListeners.add(listener);
    }

    public void unregisterBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
