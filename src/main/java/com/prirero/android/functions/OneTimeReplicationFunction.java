/*
 * Copies a set of documents from the server into the active event's local database, then runs the
 * request's Success or Fail nav events. execute can skip replication: when success_on_exists is
 * set (the default), it first tries to read every document locally in a background task. If that
 * succeeds, Success events run at once; if it fails, replication starts. The static replicate
 * method uses a replication tracker keyed by the set of document ids so that a set already being
 * replicated does not start a second run. It then runs the replication on an RxJava I/O thread,
 * polling once a second, and finally checks that the documents can be read.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.OneTimeReplicationTracker;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Downloads specified CouchDB documents.
 */
class OneTimeReplicationFunction extends UIPrireRoFunction {
    /**
     * Shared JSON mapper.
     */
    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    private static final String TAG = OneTimeReplicationFunction.class.getSimpleName();

    PrireRoApplication mApp = PrireRoApplication.getInstance();

    @Override
    public void execute(final Fragment root) {
        // Returns null when the parameters cannot be read as ReplicateParams, and then nothing
        // happens.
        final ReplicateParams replicateParams = this.getParameters(ReplicateParams.class);
        if (replicateParams != null) {
            // document_ids is required: the set is built straight from the list, and duplicate ids
            // collapse into one.
            final HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
            final List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
            final boolean alwaysConsiderAsSuccessIfDocsPresent = replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent();

            final SimpleTask checkDocsExistenceTask = new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    // Throws on the first document that cannot be read, which sends control to
                    // onError and so to replication.
                    validateDocsExistence(uniqueDocIds);
                }

                @Override
                protected void onError(Throwable throwable) {
                    //continue with replication
                    replicate(root, replicateParams);
                }

                @Override
                protected void onSuccess() {
                    final RenderValues renderValues = new RenderValues();
                    // Every document is already present, so Success events run with no replication
                    // and no loading HUD.
                    NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, renderValues, mApp);
                }
            };

            if (alwaysConsiderAsSuccessIfDocsPresent) {
                checkDocsExistenceTask.execute();
            } else {
                replicate(root, replicateParams);
            }
        }
    }

    private void replicate(Fragment root, ReplicateParams replicateParams) {
        replicate(replicateParams);
    }

    /**
     * Class-level lock: concurrent calls run the running check, HUD setup and chain start one at a
     * time.
     */
    public static synchronized void replicate(final ReplicateParams replicateParams) {
        final HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
        final List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
        final boolean showLoadingIndicator = replicateParams.getShowLoadingIndicator();
        final String loadingTitle = replicateParams.getLoadingTitle();
        final OneTimeReplicationTracker<LoadingFragment> oneTimeReplicationTracker = OneTimeReplicationTracker.getFragmentBasedReplicationTracker();

        // Checked before a dispatcher is requested for the same id set below, so it reflects a run
        // started by an earlier call.
        final boolean replicationAlreadyRunning = oneTimeReplicationTracker.isLoadingDispatcherExists(uniqueDocIds);
        final UrlCacher.LoadingStatusDispatcher<LoadingFragment> cancellationDispatcher;

        // A loading fragment is added even when a run is in progress; in that case only the HUD
        // appears and no second chain starts.
        if (showLoadingIndicator) {
            final LoadingFragment loadingFragment = LoadingFragment.newInstance(true, loadingTitle);
            //add another fragment anyway
            FragmentHelper.addLoadingFragment(loadingFragment);
            cancellationDispatcher = oneTimeReplicationTracker.getLoadingDispatcher(uniqueDocIds, loadingFragment);
        } else {
            // Without a HUD, an empty dispatcher is used.
            cancellationDispatcher = UrlCacher.LoadingStatusDispatcher.getEmpty();
        }

        if (!replicationAlreadyRunning) {
            final UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher = cancellationDispatcher;
            // Both steps run on an I/O thread; an exception from either one skips the success
            // consumer and reaches the error consumer.
            Single.just(uniqueDocIds)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(docIds -> replicateAndWait(docIds, dispatcher, replicateParams))
                .doOnSuccess(OneTimeReplicationFunction::validateDocsExistence)
                .subscribe(
                    docIds -> {
                        // The tracker entry is removed before events run, so a new request for the
                        // same ids can start again.
                        oneTimeReplicationTracker.removeDispatcher(docIds);

                        // Events run only when the dispatcher reports that its loading fragment is
                        // still active, and only once an activity is visible.
                        final boolean loadingFragmentIsActive = dispatcher.onLoadingComplete();
                        if (loadingFragmentIsActive) {
                            AppHelper.onActivityVisible(fm -> NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues()));
                        }
                    },
                    throwable -> {
                        PrireRoLog.e(TAG, "documents not replicated: " + uniqueDocIds, throwable);
                        // Failure clears the tracker entry the same way as success, then runs Fail
                        // events under the same loading-fragment check.
                        oneTimeReplicationTracker.removeDispatcher(uniqueDocIds);
                        boolean loadingFragmentIsActive = dispatcher != null && dispatcher.onLoadingComplete();
                        if (loadingFragmentIsActive) {
                            AppHelper.onActivityVisible(fm -> NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, new RenderValues()));
                        }
                    }
                );
        }
    }

    private static void replicateAndWait(HashSet<String> uniqueDocIds, UrlCacher.LoadingStatusDispatcher<LoadingFragment> cancellationDispatcher, ReplicateParams replicateParams) throws CouchbaseLiteException, InterruptedException, IOException {
        // Polls once a second while the replication runs, and stops it when the device goes
        // offline or the HUD asks for cancellation.
        final Replication replicator = ServiceManager.getInstance().startDocsReplication(uniqueDocIds);

        while (replicator.isRunning()) {
            if (!NetworkHelper.isOnline() || cancellationDispatcher.isCancellationRequested()) {
                replicator.stop();
                break;
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
        }

        // && binds tighter than ||: failure means (last error set or offline) and
        // success_on_exists false. With the flag true this never throws, so only the existence
        // check that follows can fail the run.
        if (replicator.getLastError() == null && NetworkHelper.isOnline() || replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent()) {
            //success
        } else {
            throw new IOException("One Time Replication failed", replicator.getLastError());
        }
    }

    /**
     * A document counts as present when get does not throw; the loaded documents are discarded.
     * Needs an active event.
     */
    private static void validateDocsExistence(HashSet<String> uniqueDocIds) throws IOException {
        final PrireRoApplication mApp = PrireRoApplication.getInstance();
        final PrireRoDatabase database = mApp.getActiveEvent().getEventDatabase();
        for (String docId : uniqueDocIds) {
            database.get(PrireRoDocument.class, docId);
        }
    }

    /**
     * Jackson-bound request parameters; show_hud and success_on_exists keep their true defaults
     * when the keys are absent.
     */
    public static class ReplicateParams {
        @JsonProperty("document_ids")
        List<String> mDocIds;
        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;
        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;
        @JsonProperty("loading_title")
        String loadingTitle;
        @JsonProperty("success_on_exists")
        boolean alwaysConsiderAsSuccessIfDocsPresent = true;

        public List<String> getDocIds() {
            return mDocIds;
        }

        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        public List<NavEvent> getNavEventSpecs() {
            // A missing "on" list becomes an empty list, so no events run and there are no null
            // checks.
            return MoreObjects.firstNonNull(mNavEventSpecs, ImmutableList.of());
        }

        public String getLoadingTitle() {
            return loadingTitle;
        }

        public boolean isAlwaysConsiderAsSuccessIfDocsPresent() {
            return alwaysConsiderAsSuccessIfDocsPresent;
        }
    }
}
