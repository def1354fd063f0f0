/*
 * Static app-wide utilities: permission checks, version and package info, view-layout callbacks,
 * and a UI-thread runner. It also tracks whether the activity exists and has post-resumed, through
 * lifecycle callbacks registered in its static initializer, setActivityExists and
 * notifyPostResume. onActivityVisible uses that state to run a callback at once or queue it, and
 * notifyPostResume drains the queue. Queued callbacks are dropped when the activity is destroyed.
 */
package com.prirero.android.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import java8.util.J8Arrays;

public final class AppHelper {
    private AppHelper(){}

    /**
     * Callbacks waiting for the next notifyPostResume; cleared when the activity is destroyed.
     */
    private static List<OnAppVisibleCallBack> appVisibleListeners = new LinkedList<>();
    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    protected static final String TAG = CouchTyper.class.getSimpleName();
    /**
     * Set from outside through setActivityExists and reset to false in onActivityDestroyed; while
     * false, onActivityVisible drops its callbacks.
     */
    private static boolean activityExists;

    /**
     * Set to true only by notifyPostResume; cleared when the activity stops or saves its state.
     */
    private static boolean postResumed;


    static {
        // Registered once when the class loads, and covers every activity of the application.
        app.registerActivityLifecycleCallbacks(new ActivityVisibleListener() {
            @Override
            public void onActivityStopped(Activity activity) {
                postResumed = false;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                postResumed = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityExists = false;
                appVisibleListeners.clear();
            }
        });

    }

    /**
     * A no-op adapter, so listeners override only the lifecycle events they need.
     */
    public static abstract class ActivityVisibleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(final String permissionToCheck) {
        // checkSelfPermission on a Context needs API level 23, hence the target annotation.
        return app.checkSelfPermission(permissionToCheck) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(final String... permissionsToCheck) {
        // Granted only if every permission is granted; an empty argument list gives true, because
        // allMatch holds on an empty stream.
        return J8Arrays.stream(permissionsToCheck).allMatch(AppHelper::hasPermission);
    }

    /**
     *
     * @return current app package's ID
     */
    public static String getAppId() {
        return app.getPackageName();
    }

    /**
     *
     * @return current app version
     * @see #getAppVersion()
     */
    public static String getAppVersionName() {
        // A fixed string rather than one read from the package, and identical to getAppVersion.
        return "1.31.5+1";
    }

    /**
     *
     * @return current app version
     * @see #getAppVersionName()
     */
    public static String getAppVersion() {
        return "1.31.5+1";
    }

    public interface OnViewCreatedCallBack {
        void onViewCreated(View view);
    }

    /**
     * Schedules some action after the view creation
     * @param view that'll be rendered
     * @param callBack callback
     */

    public static void schedule(View view, final OnViewCreatedCallBack callBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null");
        }
        else {
            // Captured before layout so the listener can tell when the height has changed.
            final int oldViewHeight = view.getHeight();

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int newViewHeight = view.getHeight();
                    // The callback fires once, on the first layout whose height differs from the
                    // captured one, and the listener then removes itself; if the height never
                    // changes, the callback never runs.
                    if (newViewHeight != oldViewHeight) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        callBack.onViewCreated(view);
                    }
                }
            });

        }
    }

    /**
     * Rendered view height callback
     */
    public interface OnHeightCalculatedCallBack {
        void onHeightCalculated(int height);
    }

    public static void waitViewHeight(final View view, final OnHeightCalculatedCallBack callBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null");
        }
        else {

            ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int newViewHeight = view.getHeight();
                    // Removed before the callback so the height is reported only once.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    callBack.onHeightCalculated(newViewHeight);
                    // Returning false cancels this particular draw pass.
                    return false;
                }
            };

            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     *
     * @return true if app is visible
     */

    public static boolean isVisible() {
        return app.isVisible();
    }

    public interface OnAppVisibleCallBack {
        void onAppVisible(FragmentManager fm);
    }

    @UiThread
    public static void onActivityVisible(OnAppVisibleCallBack callBack) {
        // When no activity exists, the callback is dropped without being queued.
        if (activityExists) {
            if (postResumed) {
                // Already post-resumed, so it runs immediately, with the fragment manager taken
                // from the application.
                runOnUiThread(() -> callBack.onAppVisible(app.getJsFragmentManager()));
            } else {
                // Otherwise it waits in the queue and receives the fragment manager that
                // notifyPostResume is given.
                appVisibleListeners.add(callBack);
            }
        }
    }


    public static void runOnUiThread(Runnable action) {
        // On the main thread the action runs synchronously; from any other thread it is posted and
        // runs later.
        if (isUiThread()) {
            action.run();
        }
        else {
            uiHandler.post(action);
        }
    }

    private static boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void setActivityExists(boolean activityExists) {
        AppHelper.activityExists = activityExists;
    }

    @UiThread
    public static void notifyPostResume(FragmentManager fm) {
        AppHelper.postResumed = true;
        // Each callback runs once, in insertion order, and is removed as it runs, leaving the
        // queue empty at the end.
        Iterator<OnAppVisibleCallBack> iterator = appVisibleListeners.iterator();
        while (iterator.hasNext()) {
            OnAppVisibleCallBack appVisibleListener = iterator.next();
            appVisibleListener.onAppVisible(fm);
            iterator.remove();
        }
    }
}
