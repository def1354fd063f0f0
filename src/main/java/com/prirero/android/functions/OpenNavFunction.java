/*
 * Resolves a nav document from the request and opens it as the top fragment. A request without _id
 * is used as the document itself. nav_home and nav_home1 clear the fragment and bottom-navigation
 * back stacks and return. Otherwise a cached nav is merged with the request parameters, or the
 * document is loaded from the event database in the background, again with the parameters taking
 * priority. loadNavDocument converts the map to a NavDoc and drops a repeat of the same document
 * within one second. Otherwise it creates the fragment and passes it to addTopFragment.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.reporting.CrittercismSentry;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the creation of the fragments from a nav document.
 *
 */
public class OpenNavFunction extends UIPrireRoFunction {
    protected static final String TAG = OpenNavFunction.class.getSimpleName();

    /**
     * Debounce window in milliseconds used by loadNavDocument.
     */
    private static final int TIME_BETWEEN_EXECUTION = 1000;
    private static final boolean HAS_OWN_TOOLBAR = true;

    /**
     * Static, so the debounce state is shared by every instance, including subclasses.
     */
    private static long lastExecutionTime = 0;
    private static NavDoc lastNavDoc;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    @Override
    public void execute(Fragment root) {
        Map<String, Object> queryParams = this.getParameters();
        // Check to see if we have a cached nav document.
        String navDocId = queryParams == null ? null : (String) queryParams.get("_id");
        // Cached nav documents keyed by id.
        final Map<String, Map<String, Object>> allNavs = prireRoApplication.getAllNavs();
        // With no _id the request parameters are the document; a null request leads to an
        // exception that loadNavDocument catches and logs.
        if (Strings.isNullOrEmpty(navDocId)) {
            loadNavDocument(queryParams);
        } else {
            // home1 is special nav, that will pop backstack and return to starting entry
            if (navDocId.equals("nav_home1") || navDocId.equals("nav_home")) {
                try {
                    // Uses root's fragment manager, so root must be non-null here.
                    FragmentHelper.clearFragmentsBackStack(root.getFragmentManager(), "shownav 'home'");
                    //IMPORTANT: clear backstack for bottom navigation
                    BottomNavigationNavFragment.navBackstack.clear();
                    // Tells bottom-navigation listeners that its back stack was cleared.
                    LocalBroadcastManager.getInstance(prireRoApplication).sendBroadcast(new Intent(BottomNavigationNavFragment.NAV_EVENT_ACTION));
                    BottomNavUtils.onNavigationUpdated(root.getFragmentManager());
                    return;
                } catch (Exception e) {
                    // If clearing fails, the id falls through and is opened like any other nav.
                    PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
                }
            }

            if (allNavs.containsKey(navDocId)) {
                // Load the cached version of the doc.
                final Map<String, Object> cachedNavDoc = allNavs.get(navDocId);
                final Map<String, Object> navDoc = new HashMap<>();

                // put the cached doc contents FIRST, so that arguments can override attributes from the cached doc, if needed.
                navDoc.putAll(cachedNavDoc);
                // Request values override the cached ones, e.g. cached title A with request title
                // B opens with title B.
                navDoc.putAll(queryParams);

                loadNavDocument(navDoc);
            } else {
                AsyncTask<Void, Void, Map<String, Object>> task = new AsyncTask<Void, Void, Map<String, Object>>() {
                    @Override
                    protected Map<String, Object> doInBackground(Void... unused) throws Exception {
                        PrireRoDatabase db = prireRoApplication.getActiveEvent().getEventDatabase();
                        // Read as a raw map so that the request parameters can be merged before
                        // conversion.
                        Map<String, Object> value = db.get(Map.class, navDocId);

                        // The query params override attributes of the loaded doc.
                        value.putAll(queryParams);

                        return value;
                    }

                    @Override
                    protected void onError(Throwable e) {
                        // On a load failure nothing is opened.
                        PrireRoLog.e(TAG, "Unable to load nav with the id: " + navDocId, e);
                    }

                    @Override
                    protected void onSuccess(Map<String, Object> result) {
                        loadNavDocument(result);
                    }
                };

                task.execute();
            }
        }
    }

    @VisibleForTesting
    public void setPrireRoUri(PrireRoUri prireRoUri) {
        // Lets tests supply the URI that loadNavDocument reads through mUri.
        super.setUri(prireRoUri);
    }

    @VisibleForTesting
    /**
     * Used for JUnit.
     */
    public void setLastNavDoc(NavDoc navDoc) {
        // Sets the static field, so it affects the debounce in every instance.
        lastNavDoc = navDoc;
    }

    /**
     * Loads a map into a nav doc.
     *
     * @param info Map with properties
     */
    @VisibleForTesting
    public void loadNavDocument(Map<String, Object> info) {
        try {
            final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            // Throws for maps that do not fit NavDoc; the outer catch logs it.
            final NavDoc navDocument = mapper.convertValue(info, NavDoc.class);

            // Uses NavDoc equality and the monotonic clock. When the same document arrives at 5000
            // and again at 5600 ms, the second is dropped. lastExecutionTime is not updated on a
            // drop, so a third at 6100 ms (1100 later) opens.
            if (navDocument.equals(lastNavDoc) && (SystemClock.elapsedRealtime() - lastExecutionTime) < TIME_BETWEEN_EXECUTION) {
                return;
            } else {
                // Updated before the fragment is created, so if creation fails, a retry of the
                // same document within a second is dropped.
                lastExecutionTime = SystemClock.elapsedRealtime();
                lastNavDoc = navDocument;
            }

            // Fullscreen is honoured only on tablets.
            final boolean isFullscreen = prireRoApplication.isTablet() && navDocument.isFullscreen();
            CrittercismSentry.leaveBreadcrumb("opening screen " + navDocument.getBreadcrumbName());

            final NavFragment<?, ?> navFragment;
            try {
                navFragment = NavFragment.createNavFragment(navDocument, mUri.isBeforeStart(), HAS_OWN_TOOLBAR);

            } catch (IllegalStateException e) {
                PrireRoLog.e(TAG, "Unable to create fragment", e);
                return;
            }
            // The fragment is tagged with the nav id; subclasses can override addTopFragment, as
            // PresentNavFunction does to clear the back stack first.
            addTopFragment(navFragment, navDocument.getId(), isFullscreen);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute fragment transaction!", e);
        }
    }

}
