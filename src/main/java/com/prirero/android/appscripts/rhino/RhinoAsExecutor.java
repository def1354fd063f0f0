/*
 * Runs app scripts on Rhino and keeps one Rhino Context and one top-level scope per event-loop
 * thread in thread-locals. initializeJsEngine fills these on each loop and clearContext empties
 * them again. A script run compiles the source as a function and calls it with a fresh AsContext,
 * the parameters and a done callback that bridges back to Java. Failures go to the Java callback
 * and are then rethrown wrapped, so the logging decorator can report them with the script name.
 * The shared instance is created lazily, rebuilt by reInitInstance, or replaced by killInstance
 * with NullStateAsExecutor, whose overrides do nothing.
 */
package com.prirero.android.appscripts.rhino;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.couchbase.lite.javascript.wrapper.CustomWrapFactory;
import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.ErrorResultException;
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.appscripts.core.context.AsDatabase;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.RhinoLoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.ScopeFunctionsProvider;
import com.prirero.android.models.AppScripts;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

/**
 * Manage Javascript engine (Rhino) thread.
 * All javascript should be performed using {@link RhinoAsExecutor#getInstance()}
 */
public class RhinoAsExecutor extends BaseAsExecutor {
    protected static final String TAG = RhinoAsExecutor.class.getSimpleName();

    /**
     * getInstance and reInitInstance replace this under the class lock, while killInstance swaps
     * it for a NullStateAsExecutor.
     */
    protected static RhinoAsExecutor instance;

    /*Multi-threaded,  Js engine can have multiple Scope*/
    private ThreadLocal<Context> threadLocalContext;
    /**
     * Each event-loop thread holds its own context and scope here. A thread that never ran the
     * initializer sees null, which getContext and getScope turn into a Verify failure.
     */
    private ThreadLocal<ScriptableObject> threadLocalScope;

    public static synchronized RhinoAsExecutor getInstance() {
        if (instance == null) {
            instance = createAsExecutorInner();
        }
        return instance;
    }

    /**
     * Kill previous instance of {@link RhinoAsExecutor}
     * and create new one {@link #instance}
     */
    @WorkerThread
    public static synchronized void reInitInstance() {
        // The old instance is shut down before the replacement is created; when no instance exists
        // yet, a new one is simply built.
        if (instance != null) {
            instance.shutdown();
        }

        instance = createAsExecutorInner();
    }

    @NonNull
    private static RhinoAsExecutor createAsExecutorInner() {
        return new RhinoAsExecutor();
    }

    private RhinoAsExecutor() {
    }

    /**
     * @see #executeOnEachEventLoop(String, VoidCallable)
     */
    @Override
    protected synchronized void initializeJsEngine() {
        // New thread-locals are created on each initialization, so values set by an earlier
        // initialization are not reused.
        threadLocalContext = new ThreadLocal<>();
        threadLocalScope = new ThreadLocal<>();

        VoidCallable initializer = () -> {
            // Context.enter binds a Context to the current loop thread, and it stays entered until
            // clearContext calls Context.exit on that same thread.
            Context context = Context.enter();
            // Optimization level -1 makes Rhino interpret scripts instead of compiling them to JVM
            // bytecode.
            context.setOptimizationLevel(-1);

            // The safe standard objects provide the JS built-ins without Rhino's Java package
            // access objects.
            ScriptableObject scope = context.initSafeStandardObjects();
            threadLocalContext.set(context);
            threadLocalScope.set(scope);

            WrapFactory wrapFactory = new CustomWrapFactory();
            context.setWrapFactory(wrapFactory);

            // Scripts reach the AsConsole methods through this global "console" object.
            ScriptableObject.putProperty(scope, "console", Context.javaToJS(new AsConsole(), scope));

            // Registers TimeOutProvider, whose JSStaticFunction methods provide setTimeout and
            // clearTimeout to scripts.
            ScopeFunctionsProvider.register(scope, TimeOutProvider.class);

            // Module text comes from AppScripts, and the soft-caching provider keeps compiled
            // modules and revalidates them against the source revision.
            ModuleSourceProvider sourceProvider = new AppScriptsModuleProvider(AppScripts.getInstance());
            ModuleScriptProvider scriptProvider = new SoftCachingModuleScriptProvider(sourceProvider);
            RequireBuilder builder = new RequireBuilder();

            builder.setModuleScriptProvider(scriptProvider);

            PatchedRequire require = new PatchedRequire(context, scope, scriptProvider, null, null, true);

            // The require function gets the scope as both its parent and its prototype, and
            // install puts it into the scope as a global.
            require.setParentScope(scope);
            require.setPrototype(scope);
            require.install(scope);
        };

        // The initializer runs once on every event loop, so each loop thread gets its own entered
        // context, scope and require.
        executeOnEachEventLoop("initialize", initializer);
    }

    /**
     * Shutdown Rhino Engine and clear related resources
     */
    @Override
    protected void shutdownJsEngine() {
        // Require and contexts are cleared first, while every loop still holds its context and
        // scope, because clearing require reads both.
        clearRequireCacheAndContext();
        AsEvent.cleanShared();
        TimeOutProvider.getInstance().clearAll();
        AsDatabase.removeAllListeners();
        AsActPax.clearExtensions();
    }

    @Override
    public void cleanJsScriptsCache() {
        // Only the require cache is dropped; the contexts and scopes of the loops stay in place.
        clearRequire();
    }

    /**
     * @see #getContextInner()
     */
    public Context getContext() {
        Context context = getContextInner();

        // Calling this from a thread without an initialized engine fails the Verify check, and the
        // message includes the thread, context and scope summary.
        Verify.verifyNotNull(context, "No context found for thread: " + getDebugInfo());

        return context;
    }

    /**
     * @see #getScopeInner()
     */
    public ScriptableObject getScope() {

        ScriptableObject scope = getScopeInner();

        Verify.verifyNotNull(scope, "No scope found for thread: " + getDebugInfo());

        return scope;
    }

    private Context getContextInner() {
        return threadLocalContext.get();
    }

    private ScriptableObject getScopeInner() {
        return threadLocalScope.get();
    }

    /**
     * @see #clearRequire()
     * @see #clearContext()
     */
    @WorkerThread
    protected void clearRequireCacheAndContext() {
        // Order matters: clearRequire looks up the context and scope that clearContext removes, so
        // swapping the two calls would fail the Verify checks.
        clearRequire();
        clearContext();
    }

    private void clearRequire() {
        // Runs synchronously on every event loop because each loop thread holds its own scope and
        // its own require function.
        executeOnEachEventLoopSync("clean Require", () -> {
            Scriptable removeScope = new ImporterTopLevel(getContext());
            // The initializer installed require in the scope under this name, and clean receives a
            // new ImporterTopLevel scope built on the current context.
            PatchedRequire requireFunction = (PatchedRequire) getScope().get(PatchedRequire.REQUIRE_FUNCTION_NAME, getScope());

            requireFunction.clean(removeScope);
        });
    }

    private void clearContext() {
        executeOnEachEventLoopSync("clean-up context/scope", () -> {
            threadLocalContext.remove();
            threadLocalScope.remove();
            // Context.exit must run on the thread that entered the context, which is why this
            // cleanup also runs on every event loop.
            Context.exit();
        });
    }

    /**
     * Execute top JS on appscript engine thread
     */
    @Override
    protected void runScriptInner(String scriptSource, Map<String, Object> params, String jsSourceName,
                                  JsDoneToJavaCallBack callbackFunction) {

        VoidCallable topScriptRunner = () -> {
            try {
                // The compiled function gets three arguments: a new AsContext, the params as a JS
                // object, and the done callback wrapped as a Rhino function. A null or empty
                // params map gives an empty NativeObject, so scripts always receive an object.
                Object[] functionParams = {
                        getJsEngine().newObject(AsContext.class),
                        params == null || params.isEmpty() ? new NativeObject() : Context.javaToJS(params, getScope()),
                        new CallBackWrapper(callbackFunction)
                };

                // The source must be a single function expression; it is compiled against this
                // thread's scope with jsSourceName as its source name and line numbering starting
                // at 1.
                Function fct = getContext().compileFunction(getScope(), scriptSource, jsSourceName, 1, null);

                // The thread's scope serves as both the call scope and the this object.
                fct.call(getContext(), getScope(), getScope(), functionParams);
            } catch (Exception e) {
                //fail safe in case handleErrorResult() throws errors, to keep the original exception as root cause
                try {
                    callbackFunction.handleErrorResult(e);
                } catch (Throwable handlingError) {
                    PrireRoLog.w(TAG, "Unable to handle AS errors", handlingError);
                }

                //need to wrap JS error for it can be logged by the CallableDecorator
                throw new SentryAppScriptsReporter.TopLevelAppScriptCallException("As failed", e, jsSourceName, params);
            }
        };
        // The runner is queued on an event loop, and the returned future is not kept; results
        // reach Java only through the callback.
        executeOnEventLoop(topScriptRunner);
    }

    @Override
    protected JsDoneToJavaCallBack asJsToJavaCallBack(OnScriptExecutedCallBack javaCallbackFunction) {
        return new RhinoJsDoneToJavaCallBack(javaCallbackFunction);
    }

    @Override
    @NonNull
    protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
        // Callables wrapped here fail through LoggingCallableDecorator, which unwraps the
        // TopLevelAppScriptCallException thrown by runScriptInner.
        return new RhinoLoggingCallableDecorator<>(callable);
    }

    @WorkerThread
    public static void killInstance() {
        if (instance != null) {
            instance.shutdown();
        }
        // Unlike reInitInstance, this installs NullStateAsExecutor, so later getInstance calls
        // return an executor whose overridden methods do nothing.
        instance = new NullStateAsExecutor();
    }

    /*Override BaseAsExecutor.getDebugInfo() because of Js engine too has thread, context and scope*/
    @Override
    @NonNull
    public String getDebugInfo() {
        // From a thread without an engine, this reads like "(thread: worker {42}, context-null,
        // scope-null)"; on a loop thread, the hash codes show which context and scope that thread
        // holds.
        return "(" + getCurrentThreadDebugInfo() + ", " + getContextDebugInfo() + ", " + getScopeDebugInfo() + ")";
    }

    @NonNull
    private String getCurrentThreadDebugInfo() {
        Thread thread = Thread.currentThread();
        return "thread: " + thread.getName() + " {" + thread.getId() + "}";
    }

    @NonNull
    private String getScopeDebugInfo() {
        ScriptableObject scope = getScopeInner();

        return scope != null ? "scope-" + scope.hashCode() : "scope-null";
    }

    @NonNull
    private String getContextDebugInfo() {
        Context context = getContextInner();

        return context != null ? "context-" + context.hashCode() : "context-null";
    }

    /**
     * Installed by killInstance: initialization, shutdown, script runs and require cleanup do
     * nothing, and both executeOnEventLoop and scheduleOnCurrentEventLoop return the shared
     * NullStateScheduledFuture.
     */
    public static class NullStateAsExecutor extends RhinoAsExecutor {
        @Override
        protected void initialize() {
            //do nothing
        }

        @Override
        public void executeAppScriptsWorker(VoidCallable callable) {
            //do nothing
        }

        @Override
        public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
            return NullStateScheduledFuture.instance;
        }

        @Override
        protected void shutdown() {
            //do nothing
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void runScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callbackFunction) {
            //do nothing for NullState
        }

        @Override
        protected void clearRequireCacheAndContext() {
            //do nothing
        }

        @Override
        public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> callable, long delayMillis) {
            return NullStateScheduledFuture.instance;
        }
    }

    /**
     * This class is responsible for converting {@link JsDoneToJavaCallBack}
     * to rhino function instance.
     * <p>
     * So that we can pass it to JS script (JS doesn't recognize Java types)
     */
    private class CallBackWrapper extends BaseFunction {

        private static final long serialVersionUID = 7774618789289040750L;
        private final JsDoneToJavaCallBack callback;

        public CallBackWrapper(JsDoneToJavaCallBack callback) {
            this.callback = callback;
        }

        /**
         * Handle returned json object
         */
        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] callBackData) {
            // Every argument the script passes to its done function reaches onDone unchanged, and
            // JS receives undefined as the call's result. As an inner class, the wrapper uses the
            // outer executor's getJsEngine.
            callback.onDone(callBackData);
            return getJsEngine().getUndefined();
        }

    }

    /**
     * Adapts a Java OnScriptExecutedCallBack to the JS done callback and uses the global JsEngine
     * to test for undefined.
     */
    public static class RhinoJsDoneToJavaCallBack extends JsDoneToJavaCallBack {
        public RhinoJsDoneToJavaCallBack(OnScriptExecutedCallBack adapteeCallBack) {
            super(adapteeCallBack);
        }

        @NonNull
        protected JsEngine<Object> getJsEngine() {
            return JsEngine.getInstance();
        }

        @Override
        protected boolean isUndefined(Object callBack1stArg) {
            return getJsEngine().isUndefined(callBack1stArg);
        }

        @Override
        public void handleErrorResult(Object jsErrorObj) {
            Throwable jsError;

            // A RhinoException or any other Throwable is passed on as is, while any other value is
            // wrapped in ErrorResultException, so the Java side always gets a Throwable.
            if (jsErrorObj instanceof RhinoException) {
                jsError = (RhinoException) jsErrorObj;
            } else if ((jsErrorObj instanceof Throwable)) {
                jsError = (Throwable) jsErrorObj;
            } else {
                jsError = new ErrorResultException(jsErrorObj);
            }

            final Throwable e = jsError;

            Runnable onErrorResult = new Runnable() {
                @Override
                public void run() {
                    adapteeCallBack.onErrorResult(e);
                }
            };

            // The Java error handler runs through the inherited threader instead of on the calling
            // thread.
            threader.execute(onErrorResult);
        }
    }
}
