package com.prirero.android.helpers;

import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.RenderValues;
import com.samskivert.mustache.Mustache;

/**
 * Renders Mustache templates ({{name}}, {{#section}}…{{/section}}) with render values. Missing names render empty;
 * nothing is HTML-escaped.
 */
public final class MustacheHelper {
    private static final String TAG = MustacheHelper.class.getSimpleName();

    private static final Mustache.Compiler compiler = Mustache.compiler().defaultValue("").escapeHTML(false);

    private MustacheHelper() {}

    /**
     * The rendered template; null stays null, and DoNotRenderValues leaves the template as it is.
     */
    public static String execute(String template, RenderValues renderValues) {
        if (template == null || renderValues instanceof DoNotRenderValues || template.indexOf("{{") < 0) {
            return template;
        }
        return compiler.compile(template).execute(renderValues);
    }
}
