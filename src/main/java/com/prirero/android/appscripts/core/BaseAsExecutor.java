/*
 * Runs JavaScript app scripts on a set of single-threaded scheduled event loops, one per available
 * processor, plus a fixed pool of worker threads of the same size. Construction creates the
 * executors and then asks the subclass to start the JS engine. Shutdown stops the engine before
 * the executors. Each event-loop thread stores its own executor in a thread-local, so work started
 * on a loop can post results back to that same loop. All script entry points (callback, Rx Single
 * and blocking) funnel into the callback-based runScript(String, ...), which checks its input and
 * hands off to the subclass's runScriptInner.
 */
package com.prirero.android.appscripts.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.utils.CallableDecorator;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.helpers.ExecutorsHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.concurrent.ThrowingCountDownLatch;
import com.prirero.android.utils.concurrent.VoidCallable;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import java8.util.concurrent.ThreadLocalRandom;
import java8.util.function.Consumer;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.mozilla.javascript.ScriptRuntime;

import timber.log.Timber;

/**
 * Handles JS Engine and ThreadPool init for javascript execution.
 * <p>
 * It contains plenty of protected functions so that concrete implementations can expose only the needed APIs and
 * keep the rest of the essential logic intact.
 */
public abstract class BaseAsExecutor implements AsExecutor {

    /**
     * Filled once during initialization and emptied under the object lock at shutdown; the
     * synchronized selector then sees an empty list and fails its verification.
     */
    private List<ScheduledThreadPoolExecutor> eventLoopExecutorServices;

    private ExecutorService workersExecutorService;

    /**
     * Set only on event-loop threads, by a task queued on each loop at startup; on any other
     * thread get() returns null.
     */
    private ThreadLocal<ScheduledThreadPoolExecutor> threadLocalExecutor = new ThreadLocal<>();

    protected BaseAsExecutor() {
        // Called from the constructor, so a subclass's initializeJsEngine override runs before
        // that subclass's field initializers and constructor body.
        initialize();
    }

    protected void initialize() {
        // Executors are created before the engine so the engine's initialization can already
        // submit work to them.
        initializeExecutorServices();
        initializeJsEngine();
    }

    protected void initializeExecutorServices() {
        // On a 4-core device this yields four single-thread event loops and a 4-thread worker
        // pool.
        int threadsCount = Runtime.getRuntime().availableProcessors();
        eventLoopExecutorServices = new ArrayList<>();
        for (int i = 0; i < threadsCount; i++) {
            ScheduledThreadPoolExecutor ex = ExecutorsHelper.newSingleThreadScheduledExecutor(new EventLoopThreadFactory());
            eventLoopExecutorServices.add(ex);
            // Queued as the first task on each fresh single-thread loop, so the thread-local is
            // set before any task submitted later runs on that thread.
            executeOnEventLoop(ex, () -> {
                setThreadLocalExecutor(ex);
            });
        }

        workersExecutorService = Executors.newFixedThreadPool(threadsCount, new JsDefaultThreadFactory());

        Timber.w("Initializing ex-rs " + getStateInfo());
    }

    private void setThreadLocalExecutor(ScheduledThreadPoolExecutor ex) throws Exception {
        threadLocalExecutor.set(ex);
    }

    @WorkerThread
    protected void shutdown() {
        // The engine is stopped while the executors still accept tasks; executors go down
        // afterwards.
        shutdownJsEngine();

        shutdownExecutorServices();
    }

    private void shutdownExecutorServices() {
        Timber.w("Cleaning-up  ex-rs " + getStateInfo());

        // ThreadLocal.remove only affects the calling thread, so the clean-up must run on every
        // loop thread itself, before those loops are shut down and would reject the task.
        executeOnEachEventLoopSync("clean-up executors refs", () -> {
            clearThreadLocalExecutor();
        });

        // Workers are interrupted and their queued tasks dropped, whereas event loops below get
        // shutdown(), which lets already-queued tasks finish.
        workersExecutorService.shutdownNow();

        StreamSupport.stream(eventLoopExecutorServices).forEach(ExecutorService::shutdown);
        synchronized (this) {
            eventLoopExecutorServices.clear();
        }
    }


    private void clearThreadLocalExecutor() throws Exception {
        threadLocalExecutor.remove();
    }

    /**
     * Returns the first loop whose active count is 0, otherwise a random one. Example: loops [A
     * busy, B idle, C idle] returns B; if all three are busy, index 0, 1 or 2 is picked at random.
     * getActiveCount is approximate, so an idle-looking loop may just have received work.
     */
    protected synchronized ScheduledExecutorService getEventLoopExecutorService() {

        Verify.verify(!eventLoopExecutorServices.isEmpty(), "No event loops found: " + getStateInfo());

        ScheduledExecutorService executorService = null;
        for (ScheduledThreadPoolExecutor executor : eventLoopExecutorServices) {
            executorService = executor;
            int activeThreads = executor.getActiveCount();
            if (activeThreads == 0) {
                return executorService;
            }
        }
        //no free ex... take random
        int randomIndex = ThreadLocalRandom.current().nextInt(0, eventLoopExecutorServices.size());
        executorService = eventLoopExecutorServices.get(randomIndex);
        return executorService;
    }

    protected synchronized ExecutorService getWorkersExecutorService() {
        return workersExecutorService;
    }

    @Override
    public ScheduledExecutorService getCurrentEventLoopExecutorService() {
        // Non-null only when called on an event-loop thread; from the main or a worker thread the
        // verification throws.
        ScheduledExecutorService executorService = threadLocalExecutor.get();
        Verify.verifyNotNull(executorService, "No context found for thread: " + getDebugInfo());
        return executorService;
    }

    @NonNull
    protected JsEngine<Object> getJsEngine() {
        return JsEngine.getInstance();
    }

    @SuppressWarnings("Convert2MethodRef")
    @NonNull
    private OnScriptExecutedCallBack getEmitRxSingleCallBack(SingleEmitter<Object> emitter) {
        // Bridges the callback interface to an Rx emitter so a script result completes the Single
        // with success or error.
        return new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                emitter.onSuccess(resultObj);
            }

            @Override
            public void onErrorResult(Throwable error) {
                emitter.onError(error);
            }
        };
    }

    private Single<Object> createSingle(Consumer<OnScriptExecutedCallBack> scriptRunner) {
        // Single.create runs this lambda per subscription, so the script starts only on subscribe
        // and runs again for each subscriber.
        return Single.create(emitter -> {
            OnScriptExecutedCallBack emitRxSingleCallBack = getEmitRxSingleCallBack(emitter);

            scriptRunner.accept(emitRxSingleCallBack);
        });
    }

    @Override
    public void runScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callbackFunction) {

        // Converted before the checks so that the null-source and disabled cases are reported
        // through the same subclass callback path as real script errors.
        JsDoneToJavaCallBack jsToJavaCallBack = asJsToJavaCallBack(callbackFunction);

        if (scriptSource == null) {
            //protects from exception on js invocation when no js source is available
            jsToJavaCallBack.handleErrorResult("Unable to execute null script for path: " + jsSourceName);

        } else if (!AppScripts.appScriptsEnabled()) {
            jsToJavaCallBack.handleErrorResult("App Script is not enabled");

        } else {
            runScriptInner(scriptSource, params, jsSourceName, jsToJavaCallBack);
        }
    }

    @Override
    public Single<Object> performScript(String scriptSource, Map<String, Object> params, String jsSourceName) {
        return createSingle(emitSingleCallBack -> runScript(scriptSource, params, jsSourceName, emitSingleCallBack));
    }

    @Override
    public void runScript(@Nullable final AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue, OnScriptExecutedCallBack callbackFunction) {

        // A null script info is reported straight to the caller's callback, not through the
        // subclass conversion.
        if (scriptInfo == null) {
            //protects from exception on js invocation when no js source is available
            callbackFunction.onErrorResult(new IllegalArgumentException("Nothing to execute, script info is null"));

        } else {
            try {
                // Only an IOException from reading the source is caught and routed to the
                // callback; other exceptions propagate to the caller.
                String jsSourceCode = getJsSourceCode(scriptInfo);

                Map<String, Object> paramsWithExtra = withExtra(scriptInfo, paramsExtraKey, paramsExtraValue);

                runScript(jsSourceCode, paramsWithExtra, scriptInfo.getJsPath(), callbackFunction);

            } catch (IOException e) {
                callbackFunction.onErrorResult(e);
            }
        }
    }

    @Override
    public Single<Object> performScript(@Nullable final AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) {
        return createSingle(emitSingleCallBack -> runScript(scriptInfo, paramsExtraKey, paramsExtraValue, emitSingleCallBack));
    }

    @NonNull
    private String getJsSourceCode(@Nullable AppScriptInfo scriptInfo) throws IOException {
        return AppScripts.getInstance().getJsSourceCode(scriptInfo.getJsPath());
    }

    /**
     * When either the extra key or value is null, the script's own params are returned untouched,
     * possibly null. Otherwise the pair is put into the map that getParams returns, or into a
     * fresh one when that is null. Example: key "id", value 5, getParams null yields {id=5}.
     */
    protected Map<String, Object> withExtra(AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) {
        Map<String, Object> params;
        if (paramsExtraKey == null || paramsExtraValue == null) {
            params = scriptInfo.getParams();

        } else {
            // Capacity 1 with load factor 1 holds the single extra entry without resizing.
            Map<String, Object> emptyParams = new HashMap<>(1, 1);
            params = MoreObjects.firstNonNull(scriptInfo.getParams(), emptyParams);
            params.put(paramsExtraKey, paramsExtraValue);
        }
        return params;
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scriptInfo, OnScriptExecutedCallBack callbackFunction) {
        runScript(scriptInfo, null, null, callbackFunction);
    }

    @Override
    public Single<Object> performScript(@Nullable AppScriptInfo scriptInfo) {
        return createSingle(emitSingleCallBack -> runScript(scriptInfo, emitSingleCallBack));
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) {
        // Fire-and-forget variant: a success result is discarded and an error is only logged with
        // the script path.
        runScript(scriptInfo, paramsExtraKey, paramsExtraValue, new OnScriptExecutedCallBack() {

            @Override
            public void onSuccessResult(Object resultObj) {
                //do nothing
            }

            @Override
            public void onErrorResult(Throwable error) {
                //log at least some info
                Timber.e(error, "Error at execution of AppScript: " + (scriptInfo != null ? scriptInfo.getJsPath() : "null"));
            }
        });
    }

    @Override
    public Object runScriptSynchronously(String scriptSource, Map<String, Object> params, String jsSourceName, int maxSecondsToWaitJsExecution) throws InterruptedException, Throwable, ErrorResultException {

        // A single count: whichever callback fires first releases the waiting caller.
        final ThrowingCountDownLatch jsFinishedLatch = new ThrowingCountDownLatch(1, "JS (" + jsSourceName + ")");
        // The result and error are written on the script's executing thread and read by the caller
        // only after the latch wait.
        AtomicReference<Object> resultReference = new AtomicReference<>();
        AtomicReference<Throwable> errorReference = new AtomicReference<>();

        OnScriptExecutedCallBack callBack = new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                resultReference.set(resultObj);
                jsFinishedLatch.countDown();
            }

            @Override
            public void onErrorResult(Throwable error) {
                errorReference.set(error);
                jsFinishedLatch.countDown();
            }
        };

        // start the script
        runScript(scriptSource, params, jsSourceName, callBack);

        // wait for js execution by js thread
        jsFinishedLatch.awaitThrowing(maxSecondsToWaitJsExecution, TimeUnit.SECONDS);

        // Rethrows the error reported by the AppScript
        Throwable errorFromJs = errorReference.get();
        // An error reported through onErrorResult is rethrown unchanged and takes precedence over
        // any stored result.
        if (errorFromJs != null) {
            throw errorFromJs;
        }

        return resultReference.get();
    }

    @Override
    public Object runScriptSynchronously(String scriptSource, Map<String, Object> params, String jsSourceName) throws Throwable {
        // Default wait of 30 seconds for scripts run synchronously.
        final int maxSecondsToWaitJsExecution = 30;
        return runScriptSynchronously(scriptSource, params, jsSourceName, maxSecondsToWaitJsExecution);
    }

    @Override
    public Object runScriptSynchronously(AppScriptInfo scriptInfo, String paramsExtraKey, Object paramsExtraValue) throws Throwable {
        // An IOException while reading the source propagates to the caller here rather than being
        // turned into a callback error.
        String jsSourceCode = getJsSourceCode(scriptInfo);

        Map<String, Object> paramsWithExtra = withExtra(scriptInfo, paramsExtraKey, paramsExtraValue);

        return runScriptSynchronously(jsSourceCode, paramsWithExtra, scriptInfo.getJsPath());
    }

    @Override
    public Object runScriptSynchronously(AppScriptInfo scriptInfo) throws Throwable {
        return runScriptSynchronously(scriptInfo, null, null);
    }

    @NonNull
    protected <V> Future<V> executeOnEventLoop(ScheduledExecutorService eventLoopExecutor, Callable<V> callable) {
        Future<V> instance;
        // A shut-down loop gets the shared placeholder future, whose get returns null at once,
        // instead of a rejected submission.
        if (eventLoopExecutor.isShutdown()) {
            Timber.v("Unable to run on " + eventLoopExecutor + " after shut-down. Skipping. " + getDebugInfo());
            instance = (Future<V>) NullStateScheduledFuture.instance;
        } else {
            // Every event-loop task is wrapped by the subclass's logging decorator.
            instance = eventLoopExecutor.submit(decorateWithLogging(callable));
        }
        return instance;
    }

    protected List<Future<Void>> executeOnEachEventLoop(String logTag, VoidCallable callable) {
        // The same decorated callable is submitted to every loop, so it runs once per loop, each
        // time on that loop's own thread.
        CallableDecorator<Void> callableDecorator = new CallableDecorator<>(callable, () -> Timber.v(logTag + " completed " + getDebugInfo()));
        return StreamSupport.stream(eventLoopExecutorServices)
                        .map(ex -> executeOnEventLoop(ex, callableDecorator))
                        .collect(Collectors.toList());
    }

    protected Future<Void> executeOnEventLoop(ScheduledExecutorService eventLoopExecutor, VoidCallable callable) {
        // The cast makes the VoidCallable overload inapplicable, so this call reaches the generic
        // Callable overload instead of calling itself.
        return executeOnEventLoop(eventLoopExecutor, (Callable<Void>) callable);
    }

    protected Future<Void> executeOnEventLoop(VoidCallable callable) {
        // Same cast trick: it selects the generic overload that picks a loop via
        // getEventLoopExecutorService.
        return executeOnEventLoop((Callable<Void>) callable);
    }

    protected void executeOnEventLoopSync(String logTag, VoidCallable callable) {
        Future<Void> future = executeOnEventLoop(callable);
        // Blocks the caller for at most 5 seconds; failures are logged, not thrown.
        wait(logTag, future);
    }

    @Override
    @VisibleForTesting
    public void executeOnEachEventLoopSync(String logTag, VoidCallable voidCallable) {
        List<Future<Void>> futures = executeOnEachEventLoop(logTag, voidCallable);
        // Futures are awaited one after another, each up to 5 seconds; with four stuck loops the
        // caller can block about 20 seconds.
        wait(logTag, futures);
    }

    private void wait(String logTag, List<Future<Void>> futures) {
        for (Future<Void> f : futures) {
            wait(logTag, f);
        }
    }

    /**
     * Waits at most 5 seconds. Interruption, timeout and task failure are all logged and
     * swallowed; an interruption restores the interrupt flag.
     */
    private void wait(String logTag, Future f) {
        try {
            // The placeholder future from a shut-down loop returns null here immediately.
            f.get(5, TimeUnit.SECONDS);

        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            Timber.e(e, "Unable to " + logTag + ". Leak might occur...");
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag cleared by the exception so callers further up can
                // still observe it.
                Thread.currentThread().interrupt();
            }
        } finally {
            Timber.v("Finished " + logTag + " (single thread future).");
        }

    }

    @Override
    public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
        return executeOnEventLoop(getEventLoopExecutorService(), callable);
    }

    @Override
    public Future<?> executeFunctionOnCurrentEventLoop(AsFunction function, Object[] functionParams) {
        // The function runs on the caller's own loop, so this must be called from an event-loop
        // thread.
        ScheduledExecutorService currentEventLoopExecutor = getCurrentEventLoopExecutorService();
        return executeFunctionOnEventLoop(currentEventLoopExecutor, function, functionParams);
    }

    // when supplier of params created on another thread one should use this method instead of
    // plain executeFunctionOnCurrentEventLoop(function, supplier.get())
    @Override
    @NonNull
    public Future<?> executeFunctionOnEventLoop(ScheduledExecutorService eventLoopExecutor, @NonNull AsFunction function, Object[] functionParams) {
        Verify.verifyNotNull(function, "Nothing to execute, function is null");
        // Params are bound now and the function is invoked later on the loop thread, with the same
        // array reference.
        Callable<?> funcBasedCallable = asCallable(function, functionParams);
        return executeOnEventLoop(eventLoopExecutor, funcBasedCallable);
    }

    protected Callable<?> asCallable(AsFunction function, Object[] functionParams) {
        return () -> function.call(functionParams);
    }

    @Override
    public Future<?> executeFunctionOnEventLoop(AsFunction function, Object... functionParams) {
        // Despite the variable name, the loop is chosen by the idle-first selector, not taken from
        // the current thread.
        ScheduledExecutorService currentEventLoopExecutor = getEventLoopExecutorService();
        return executeFunctionOnEventLoop(currentEventLoopExecutor, function, functionParams);
    }

    @Override
    public ScheduledFuture<?> scheduleInGlobalScope(AsFunction function, Callback onTimeOut, long delayMillis) {
        Verify.verifyNotNull(function, "Nothing to execute, function is null");

        // The pending function is called with no arguments, using Rhino's shared empty argument
        // array.
        Callable<?> pendingFunc = asCallable(function, ScriptRuntime.emptyArgs);

        CallableDecorator<?> callable = new CallableDecorator<>(onTimeOut, pendingFunc);

        // Scheduled on the caller's own loop, so this too requires an event-loop thread.
        return scheduleOnCurrentEventLoop(callable, delayMillis);
    }

    @Override
    public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> callable, long delayMillis) {
        // The delay is in milliseconds and the callable is wrapped by the subclass logging
        // decorator before scheduling.
        return getCurrentEventLoopExecutorService()
                .schedule(decorateWithLogging(callable), delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void executeAppScriptsWorker(VoidCallable callable) {
        ExecutorService workersExecutor = getWorkersExecutorService();
        // After shutdown the task is silently dropped with a warning; unlike the event-loop path,
        // no future is returned either way.
        if (workersExecutor.isShutdown()) {
            Timber.w("Unable to run on " + workersExecutor + " after shut-down. Skipping. " + getDebugInfo());
        } else {
            workersExecutor.submit(decorateWithLogging(callable));
        }
    }

    @Override
    public void executeAppScriptsWorker(Supplier<Object[]> workerThreadTask, @NonNull AsFunction eventLoopCallback) {
        // Captured on the calling loop before the hop, because the worker thread has no
        // thread-local loop; the worker's output is then delivered back to this same loop.
        ScheduledExecutorService eventLoopExecutor = getCurrentEventLoopExecutorService();
        executeAppScriptsWorker(() -> {
            // The supplier runs on a worker thread, and its array becomes the argument list of the
            // event-loop callback.
            final Object[] callBackArgs = workerThreadTask.get();
            executeFunctionOnEventLoop(eventLoopExecutor, eventLoopCallback, callBackArgs);
        });
    }

    @NonNull
    private String getStateInfo() {
        // Builds a diagnostic string with each loop's hash and running state plus the worker
        // pool's hash, state and size.
        List<String> eventLoops =
                StreamSupport.stream(eventLoopExecutorServices).map(this::getShortExecutorInfo).collect(Collectors.toList());
        String workersInfo =
                getShortExecutorInfo(workersExecutorService) + getPoolSize(workersExecutorService);

        return MoreObjects.toStringHelper(this)
                .add("id", hashCode())
                .add("eventLoops", eventLoops)
                .add("workers", workersInfo)
                .toString();
    }

    @Override
    public String toString() {
        return getStateInfo();
    }

    @NonNull
    protected String getShortExecutorInfo(ExecutorService ex) {
        return new StringBuilder()
                .append("ex{")
                .append(ex.hashCode())
                .append(", active: ")
                .append(!ex.isShutdown())
                .append("}")
                .toString();
    }

    @NonNull
    protected String getPoolSize(ExecutorService workersExecutorService) {
        // Only a ThreadPoolExecutor exposes a pool size, which Executors.newFixedThreadPool
        // returns; for four threads this appends "#4".
        return workersExecutorService instanceof ThreadPoolExecutor ? "#" + ((ThreadPoolExecutor) workersExecutorService).getPoolSize() : "#unknown";
    }

    /**
     * Subclass hook that adapts the caller's callback into the form the JS side reports completion
     * through.
     */
    protected abstract JsDoneToJavaCallBack asJsToJavaCallBack(OnScriptExecutedCallBack callbackFunction);

    @NonNull
    protected abstract <V> LoggingCallableDecorator<V> decorateWithLogging(Callable<V> callable);

    protected abstract void initializeJsEngine();

    /**
     * Called only after the source is non-null and app scripts are enabled; it must eventually
     * invoke the given callback exactly once for the synchronous variants to return.
     */
    protected abstract void runScriptInner(String scriptSource, Map<String, Object> params, String jsSourceName, JsDoneToJavaCallBack jsToJavaCallBack);

    protected abstract void shutdownJsEngine();


    /**
     * Gives event-loop threads their own pool name so they can be told apart from worker threads.
     */
    public static class EventLoopThreadFactory extends JsDefaultThreadFactory {

        public static final String JS_EVENT_LOOP_THREAD_POOL_NAME = "event-loop-pool";

        @Override
        protected String getThreadPoolName() {
            return JS_EVENT_LOOP_THREAD_POOL_NAME;
        }
    }

    /**
     * Placeholder future returned for submissions to a shut-down loop: get never blocks and
     * returns null, while isDone and cancel both return false.
     */
    public static class NullStateScheduledFuture<V> implements ScheduledFuture<V> {

        /**
         * A single raw-typed instance is shared and cast to the caller's type parameter, which is
         * possible because it never holds a value.
         */
        public static final NullStateScheduledFuture instance = new NullStateScheduledFuture();

        private NullStateScheduledFuture() {
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public int compareTo(@NonNull Delayed o) {
            return 0;
        }

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            return 0L;
        }
    }
}
