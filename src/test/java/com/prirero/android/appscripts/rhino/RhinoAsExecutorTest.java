/*
 * Runs scripts through ScriptedEvent and RhinoAsExecutor to check require, the module cache of
 * each event loop, Java values passed into Rhino, and the ctx object. Modules come from the same
 * written script tree as the main script: a plain name resolves to a top-level entry and a slash
 * path to an entry of a nested map. Several tests run code directly on event loops through
 * executeOnEventLoop or executeOnEachEventLoopSync, where getContext and getScope give that loop's
 * Rhino context and scope.
 */
package com.prirero.android.appscripts.rhino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.Replications;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.changetracker.AsChangesListenerFunction;
import com.prirero.android.appscripts.core.context.AsDevice;
import com.prirero.android.appscripts.rhino.context.RhinoAsDevice;
import com.prirero.android.models.MeDoc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Rhino engine inside the app: require of other app scripts, the module cache of every event loop, Java
 * objects and functions passed between Java and scripts, and the ctx scripts get.
 */
@RunWith(RobolectricTestRunner.class)
public class RhinoAsExecutorTest {

    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    /**
     * Calls greeting as a function and lib/text's exported shout, so the run fails unless both
     * module forms load.
     */
    private static final String USES_MODULES = "function(ctx, params, done) {"
            + " done(null, require('greeting')('Ada') + require('lib/text').shout('!')); }";

    @Test
    public void requireGivesAModuleValueAndALibExports() throws Throwable {
        scriptedEvent.writeScripts(ImmutableMap.of("main", USES_MODULES,
                "greeting", "function(name) { return 'Hi ' + name; }",
                "lib", ImmutableMap.of("text", "exports.shout = function(s) { return s + s; };")));

        // Hi Ada plus shout('!'), which doubles its argument, gives Hi Ada!!.
        assertEquals("Hi Ada!!", String.valueOf(scriptedEvent.run("main", null)));
    }

    @Test
    public void aNewRevisionIsRequiredOnceItIsStored() throws Throwable {
        scriptedEvent.writeScripts(ImmutableMap.of("main", USES_MODULES,
                "greeting", "function(name) { return 'Hi ' + name; }",
                "lib", ImmutableMap.of("text", "exports.shout = function(s) { return s; };")));
        // The first run loads the old modules and caches them.
        scriptedEvent.run("main", null);

        scriptedEvent.writeScripts(ImmutableMap.of("main", USES_MODULES,
                "greeting", "function(name) { return 'Bye ' + name; }",
                "lib", ImmutableMap.of("text", "exports.shout = function(s) { return s; };")));

        // The new revision reaches the loops asynchronously, so the test retries until a run gives
        // Bye Ada plus the unchanged '!'.
        Replications.await(() -> "Bye Ada!".equals(String.valueOf(
                AsExecutor.getInstance().performScript(USES_MODULES, null, "main").blockingGet())), "the new revision");
    }

    @Test
    public void cleanJsScriptsCacheReachesEveryEventLoop() throws Throwable {
        // the module counts its runs in the loop's global counter
        scriptedEvent.writeScripts(ImmutableMap.of("lib", ImmutableMap.of("count", "exports.runs = ++counter.n;")));
        // Loads lib/count once on each loop, so each loop's counter reaches 1.
        requireCountOnEachLoop();

        // The clear must reach every loop; a loop it missed would still return its cached 1.
        AsExecutor.getInstance().cleanJsScriptsCache();

        List<Object> runs = requireCountOnEachLoop();
        // One event loop is expected per available processor.
        assertEquals(Runtime.getRuntime().availableProcessors(), runs.size());
        // Each loop re-ran the module after the clear, so each counter is 2.0, a double as all
        // Rhino numbers are.
        assertEquals(Collections.nCopies(runs.size(), 2.0), runs);
    }

    private static List<Object> requireCountOnEachLoop() {
        List<Object> runs = Collections.synchronizedList(new ArrayList<>());
        RhinoAsExecutor executor = RhinoAsExecutor.getInstance();
        // The counter lives on the loop's own scope, is created on the first run and is kept
        // across requires.
        executor.executeOnEachEventLoopSync("require lib/count", () -> runs.add(executor.getContext()
                .evaluateString(executor.getScope(), "this.counter = this.counter || {n: 0};"
                        + " require('lib/count').runs", "test", 1, null)));
        return runs;
    }

    @Test
    public void javaObjectsAndFunctionsCrossToScripts() throws Exception {
        RhinoAsExecutor executor = RhinoAsExecutor.getInstance();
        Set<String> triggeredOn = ConcurrentHashMap.newKeySet();
        // Each of the three triggers below counts the latch down once.
        CountDownLatch triggered = new CountDownLatch(3);
        Runnable task = () -> {
            triggeredOn.add(Thread.currentThread().getName());
            triggered.countDown();
        };
        // Everything is created on one event loop, whose thread name is recorded so the trigger
        // threads can be compared with it.
        List<Object> made = executor.executeOnEventLoop(() -> {
            JsEngine<Object> engine = JsEngine.getInstance();
            JsObjectAdapter<AsDevice> device = engine.newObject(AsDevice.class);
            Function increment = executor.getContext().compileFunction(executor.getScope(),
                    "function(n) { return n + 1; }", "test", 1, null);
            AsFunction countDown = engine.toAsFunction(executor.getContext().compileFunction(executor.getScope(),
                    "function(task) { task.run(); }", "test", 1, null));
            triggeredOn.add(Thread.currentThread().getName());
            // The wrapped increment called with 2.0 gives 3.0. The other three entries wrap the
            // same task-running function as a pending function, a listener function and a
            // changes-listener function.
            return Arrays.asList(device, engine.toAsFunction(increment).call(2.0),
                    engine.toPendingFunction(countDown), engine.toListenerFunction(countDown),
                    engine.toChangesListener(countDown, "settings"));
        }).get(5, TimeUnit.SECONDS);

        // newObject for AsDevice is expected to build a RhinoAsDevice.
        assertTrue(made.get(0) instanceof RhinoAsDevice);
        assertEquals(3.0, made.get(1));
        ((AsPendingFunction) made.get(2)).trigger(task);
        ((AsListenerFunction) made.get(3)).trigger(task);
        ((AsChangesListenerFunction) made.get(4)).trigger(task);
        // The test waits on the latch until all three triggered runs have happened.
        assertTrue(triggered.await(5, TimeUnit.SECONDS));
        // each ran on the loop it was made on, not on this thread
        assertEquals(1, triggeredOn.size());
        assertNotEquals(Thread.currentThread().getName(), triggeredOn.iterator().next());
    }

    @Test
    public void ctxHasTheEnvAndTheEventAppAndDeviceAdapters() throws Throwable {
        scriptedEvent.writeScripts(ImmutableMap.of("ctx", "function(ctx, params, done) {"
                + " done(null, [ctx.env, ctx.event, ctx.app, ctx.device].join(' ')); }"));

        // ctx.env is the plain string mobileapp; the adapters print as Rhino's [object ClassName].
        assertEquals("mobileapp [object RhinoAsEvent] [object RhinoAsApp] [object RhinoAsDevice]",
                String.valueOf(scriptedEvent.run("ctx", null)));
    }

    @Test
    public void ctxAppLandingEventIsNullBeforeTheAccountDocumentIsRead() throws Throwable {
        // The static account-document cache is emptied by reflection, because earlier code in the
        // same process may have filled it.
        Field cachedMeDocument = MeDoc.class.getDeclaredField("cachedMeDocument");
        cachedMeDocument.setAccessible(true);
        cachedMeDocument.set(null, null); // as at the app's start: no account document read yet
        scriptedEvent.writeScripts(ImmutableMap.of("landing", "function(ctx, params, done) { done(null, String(ctx.app.landingEvent)); }"));

        // String(null) in the script yields the text null.
        assertEquals("null", String.valueOf(scriptedEvent.run("landing", null)));
    }
}
