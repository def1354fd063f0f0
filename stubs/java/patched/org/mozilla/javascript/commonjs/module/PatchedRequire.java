// Stand-in for the patched Rhino Require (patched.org.mozilla.javascript.commonjs.module), not served: Rhino's Require plus clean().
package patched.org.mozilla.javascript.commonjs.module;

import java.lang.reflect.Field;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.Require;

/**
 * Rhino's CommonJS {@code require} whose cache of exported modules can be dropped, so that the next
 * {@code require(id)} runs the module again.
 */
public class PatchedRequire extends Require {

    private static final long serialVersionUID = 1L;

    /**
     * The global name {@link #install(Scriptable)} puts this function under.
     */
    public static final String REQUIRE_FUNCTION_NAME = "require";

    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        super(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
    }

    /**
     * Drops every module exported so far. The scope is not used: Rhino's Require keeps its cache
     * in itself, not in a scope.
     */
    public void clean(Scriptable scope) {
        try {
            Field exportedModuleInterfaces = Require.class.getDeclaredField("exportedModuleInterfaces");
            exportedModuleInterfaces.setAccessible(true);
            ((Map<?, ?>) exportedModuleInterfaces.get(this)).clear();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Unable to drop the module cache of " + this, e);
        }
    }
}
