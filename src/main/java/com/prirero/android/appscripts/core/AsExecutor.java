package com.prirero.android.appscripts.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.concurrent.VoidCallable;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import java8.util.function.Supplier;

/**
 * Runs app scripts through callbacks, blocking calls, Single results or event-loop futures. The
 * blocking variants declare Throwable, so callers must catch script errors themselves.
 */
public interface AsExecutor {

    /**
     * Static entry points for the shared executor. The instance comes from the JsEngine singleton,
     * while kill and re-init go through RhinoAsExecutor.
     */
    static AsExecutor getInstance() {
        return JsEngine.getInstance().getAsExecutor();
    }

    static void killInstance() {
        RhinoAsExecutor.killInstance();
    }

    static void reInitInstance() {
        RhinoAsExecutor.reInitInstance();
    }

    /**
     * Meant for tests. taskName labels the work run through fn.
     */
    @VisibleForTesting
    void executeOnEachEventLoopSync(String taskName, VoidCallable fn);

    /**
     * @return {@link String} - debug info
     */
    @NonNull
    String getDebugInfo();

    /**
     * Run script.
     *
     * @param scriptInfo - source
     * @param callBack   - handle result
     */
    void runScript(@Nullable AppScriptInfo scriptInfo, OnScriptExecutedCallBack callBack);

    /**
     * Run script synchronously.
     *
     * @param scriptInfo - source
     * @return Object result
     * @throws java.lang.Throwable the error
     */
    Object runScriptSynchronously(AppScriptInfo scriptInfo) throws Throwable;


    /**
     * Run more than one script.
     *
     * @param appScriptsSources - sources
     * @param functionName      - script function's name
     * @param callBack          - handle result
     */
    void runScript(@Nullable AppScriptInfo appScriptsSources, String functionName, Object params, OnScriptExecutedCallBack callBack);

    /**
     * Run more than one script with no callback (in this case all the exceptions will leak)
     *
     * @param appScriptsSources - sources
     * @param functionName      - script function's name
     * @param params            - parameters
     */
    void runScript(@Nullable AppScriptInfo appScriptsSources, String functionName, Object params);


    /**
     * Run more than one script synchronously
     *
     * @param appScriptsSources - sources
     * @param params            - parameters
     * @param functionName      - script function's name
     * @return {@link Object}
     * @throws {@link Throwable}
     */
    Object runScriptSynchronously(AppScriptInfo appScriptsSources, String functionName, Object params) throws Throwable;


    /**
     * Run script.
     *
     * @param script       - script
     * @param parameters   - list of arguments passed to script
     * @param functionName - script function's name
     * @param callBack     - handle result
     */
    void runScript(String script, Map<String, Object> parameters, String functionName, final OnScriptExecutedCallBack callBack);

    /**
     * Run script synchronously.
     *
     * @param script       - script
     * @param parameters   - list of arguments passed to script
     * @param functionName - script function's name
     * @return {@link Object}
     * @throws {@link Throwable} or {@link InterruptedException}
     */
    Object runScriptSynchronously(String script, Map<String, Object> parameters, String functionName) throws Throwable;

    /**
     * Run script synchronously.
     *
     * @param script          - the script
     * @param parameters      - list of arguments passed to script
     * @param functionName    - script function's name
     * @param secondsToOutput - how much seconds to wait for output
     * @return {@link Object} - the result
     */
    Object runScriptSynchronously(String script, Map<String, Object> parameters, String functionName, int secondsToOutput) throws InterruptedException, Throwable, ErrorResultException;


    /**
     * Execute Scripts with scheduler.
     *
     * @param taskToRun -  task for execution.
     * @param onOutput  - callback will be executed after performing script.
     * @param delay     - the schedule delay
     */
    ScheduledFuture<?> scheduleInGlobalScope(final AsFunction taskToRun, final Callback onOutput, long delay);


    /**
     * Execute tasks on event loop.
     *
     * @param task executed task
     * @param <T>  type of task result.
     * @return {@link Future}
     */
    <T> Future<T> executeOnEventLoop(Callable<T> task);

    /**
     * Runs taskToRun with args on an event loop. The returned Future tracks that run.
     */
    Future<?> executeFunctionOnEventLoop(AsFunction taskToRun, Object[] args);

    /**
     * Hands the callable to the app scripts worker.
     */
    void executeAppScriptsWorker(VoidCallable voidCallable);

    /**
     * The supplier provides the argument array for asFunction. asFunction must not be null.
     */
    void executeAppScriptsWorker(Supplier<Object[]> workerThreadTask, @NonNull AsFunction asFunction);

    <T> ScheduledFuture<T> scheduleOnCurrentEventLoop(Callable<T> task, long delay);


    /**
     * Get executor service for current thread (only for JS engine thread).
     *
     * @return executor service or null.
     */
    ScheduledExecutorService getCurrentEventLoopExecutorService();

    /**
     * Like executeFunctionOnEventLoop, but for the calling thread's loop.
     * getCurrentEventLoopExecutorService may return null off the JS engine thread.
     */
    Future<?> executeFunctionOnCurrentEventLoop(AsFunction taskToRun, Object[] args);


    /**
     * Targets an explicitly given event loop. Every argument and the returned Future are annotated
     * non-null.
     */
    @NonNull
    Future<?> executeFunctionOnEventLoop(@NonNull ScheduledExecutorService eventLoop,
                                         @NonNull final AsFunction asFunction, @NonNull final Object[] args);

    /**
     * Run appScript with given params and given function name
     *
     * @param appScriptInfo - the app script info
     * @param functionName  - the function name
     * @param params        - the params
     * @return {@link Single<Object>} - the promise with result
     */
    Single<Object> performScript(@Nullable AppScriptInfo appScriptInfo, String functionName, final Object params);


    /**
     * Single-returning counterpart of runScript(String, Map, String, callback).
     */
    Single<Object> performScript(String script, Map<String, Object> parameters, String functionName);


    /**
     * Single-returning run of a whole script info with no function name or params. The info may be
     * null.
     */
    Single<Object> performScript(@Nullable AppScriptInfo appScriptInfo);

    /**
     * Annotated for worker threads only, not the main thread.
     */
    @WorkerThread
    void cleanJsScriptsCache();
}
