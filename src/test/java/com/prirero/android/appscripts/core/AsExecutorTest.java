/*
 * Drives AsExecutor with app scripts that the ScriptedEvent rule writes into the active event.
 * Each test runs a script through one entry point (callback, blocking call, Single, or the rule's
 * run) and checks its result or error. Every script takes (ctx, params, done) and reports by
 * calling done(err, result), so a result arrives only once done is called. The last test kills the
 * executor, checks that its engine threads end, and checks that reInitInstance brings scripts
 * back.
 */
package com.prirero.android.appscripts.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.JavaScriptException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * App scripts of the active event run through AsExecutor: results, errors, the blocking and Single variants,
 * console, timers and the engine's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class AsExecutorTest {

    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    @Before
    public void writeScripts() throws Exception {
        // Four scripts sit under actions/: greet answers through done, refuse passes an error to
        // done, crash throws, and silent never calls done.
        Map<String, Object> sources = new HashMap<>();
        sources.put("greet", "function(ctx, params, done) { done(null, 'Hi ' + params.name); }");
        sources.put("refuse", "function(ctx, params, done) { done('refused ' + params.name); }");
        sources.put("crash", "function(ctx, params, done) { throw new Error('boom'); }");
        sources.put("silent", "function(ctx, params, done) { }");
        scriptedEvent.writeScripts(ImmutableMap.of("actions", sources));
    }

    /**
     * runScript(source, params, path, callback) as the app calls it; the outcome is completed by the callback.
     */
    private CompletableFuture<Object> runScript(String path, Map<String, Object> params) throws Exception {
        // The future turns the callback into something the test can wait on with a timeout.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        String source = AppScripts.getInstance().getJsSourceCode(path);
        AsExecutor.getInstance().runScript(source, params, path, completing(outcome));
        return outcome;
    }

    /**
     * Both callbacks complete the same future, the first with the result and the second
     * exceptionally. A get on the future therefore throws ExecutionException, whose cause is the
     * script's error.
     */
    private static OnScriptExecutedCallBack completing(CompletableFuture<Object> outcome) {
        return new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                outcome.complete(resultObj);
            }

            @Override
            public void onErrorResult(Throwable error) {
                outcome.completeExceptionally(error);
            }
        };
    }

    /**
     * Builds the AppScriptInfo for the overloads that take one; its params go into a mutable
     * HashMap holding name Ada.
     */
    private static AppScriptInfo info(String path) {
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath(path);
        info.setParams(new HashMap<>(ImmutableMap.of("name", "Ada")));
        return info;
    }

    @Test
    public void doneResultReachesOnSuccessResult() throws Exception {
        // The map arrives in the script as params, so params.name gives Ada.
        Object result = runScript("actions/greet", ImmutableMap.of("name", "Ada")).get(5, TimeUnit.SECONDS);

        assertEquals("Hi Ada", String.valueOf(result));
    }

    @Test
    public void doneErrorAndThrownErrorReachOnErrorResult() throws Exception {
        try {
            runScript("actions/refuse", ImmutableMap.of("name", "Ada")).get(5, TimeUnit.SECONDS);
            fail("done(err) succeeded");
        } catch (ExecutionException e) {
            // An error passed to done arrives as ErrorResultException carrying the script's
            // message.
            assertTrue(e.getCause() instanceof ErrorResultException);
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("refused Ada"));
        }
        try {
            // A thrown error surfaces instead as Rhino's JavaScriptException; null params are
            // enough, since crash never reads them.
            runScript("actions/crash", null).get(5, TimeUnit.SECONDS);
            fail("a thrown error succeeded");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof JavaScriptException);
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("boom"));
        }
    }

    @Test
    public void runScriptOfAnAppScriptInfo() throws Exception {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        // This overload takes the script path and the params from the AppScriptInfo.
        AsExecutor.getInstance().runScript(info("actions/greet"), completing(outcome));

        assertEquals("Hi Ada", String.valueOf(outcome.get(5, TimeUnit.SECONDS)));
    }

    @Test
    public void runScriptSynchronouslyWaitsForDoneUpToItsTimeout() throws Throwable {
        // The AppScriptInfo overload blocks until done is called and returns its result.
        assertEquals("Hi Ada", String.valueOf(AsExecutor.getInstance().runScriptSynchronously(info("actions/greet"))));

        String neverDone = AppScripts.getInstance().getJsSourceCode("actions/silent");
        try {
            // The last argument is the timeout; silent never calls done, so the call ends in
            // TimeoutException instead of blocking the test.
            AsExecutor.getInstance().runScriptSynchronously(neverDone, null, "actions/silent", 1);
            fail("a script that never calls done returned");
        } catch (TimeoutException expected) {
            // the latch ran out
        }
    }

    @Test
    public void performScriptIsASingle() {
        // blockingGet waits for the Single's one value.
        Object result = AsExecutor.getInstance().performScript(info("actions/greet")).blockingGet();

        assertEquals("Hi Ada", String.valueOf(result));
    }

    @Test
    public void consoleLogsToPrireRoLog() throws Throwable {
        // Robolectric's log shadow must let debug-level PrireRo messages through for them to be
        // recorded.
        ShadowLog.setLoggable("PrireRo", Log.DEBUG);
        scriptedEvent.writeScripts(ImmutableMap.of("log", "function(ctx, params, done) {"
                + " console.log('seen', {n: 1}); console.warn('careful', {n: 2}); console.error('failed'); done(null); }"));

        scriptedEvent.run("log", null);

        // console.log is expected at Log.INFO, console.warn at WARN and console.error at ERROR.
        // The number 1 prints as 1.0 because script numbers are doubles.
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AsConsole.TAG)) {
            logs.append(item.type).append(' ').append(item.msg).append('\n');
        }
        // arguments as RhinoUtils' JSON, joined by spaces
        assertEquals(Log.INFO + " \"seen\" {\n  \"n\": 1.0\n}\n" + Log.WARN + " \"careful\" {\n  \"n\": 2.0\n}\n"
                + Log.ERROR + " \"failed\"\n", logs.toString());
    }

    @Test
    public void setTimeoutRunsLaterAndClearTimeoutCancels() throws Throwable {
        // The first timeout is cleared before it can fire; had it run, done would have received an
        // error, so a result of later shows the timeout was cancelled.
        scriptedEvent.writeScripts(ImmutableMap.of("later", "function(ctx, params, done) {"
                + " var cleared = setTimeout(function() { done('cleared timeout ran'); }, 10);"
                + " clearTimeout(cleared);"
                + " setTimeout(function() { done(null, 'later'); }, 50); }"));

        assertEquals("later", String.valueOf(scriptedEvent.run("later", null)));
    }

    @Test
    public void killInstanceStopsScriptsUntilReInitInstance() throws Throwable {
        // After a kill, getInstance hands out a RhinoAsExecutor.NullStateAsExecutor.
        AsExecutor.killInstance();
        assertTrue(AsExecutor.getInstance() instanceof RhinoAsExecutor.NullStateAsExecutor);
        // No event-loop thread or worker thread may outlive the kill.
        assertEquals(0, engineThreadsAlive());

        // reInitInstance must be called before scripts can run again.
        AsExecutor.reInitInstance();

        assertEquals("Hi Ada", String.valueOf(scriptedEvent.run("actions/greet", ImmutableMap.of("name", "Ada"))));
    }

    /**
     * Engine threads still alive a second after a kill (event loops finish their queue first).
     */
    private static int engineThreadsAlive() throws InterruptedException {
        // Threads are matched by the name prefix of the event-loop pool or of the worker pool, and
        // each is joined before its liveness is counted.
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith(BaseAsExecutor.EventLoopThreadFactory.JS_EVENT_LOOP_THREAD_POOL_NAME)
                    || thread.getName().startsWith(JsDefaultThreadFactory.JS_WORKERS_THREAD_POOL_NAME)) {
                thread.join(1000);
                alive += thread.isAlive() ? 1 : 0;
            }
        }
        return alive;
    }
}
