/*
 * Applies theme JSON directives to views through static methods that look up an entry by key,
 * parse its colour strings through ThemeHelper.parseColor, and set only the values that are
 * present and parse. A missing entry, null directives or an unparsable colour leaves the view as
 * it was, so partial themes work. It also reads the app theme's primary colour and tints menu
 * icons white.
 */
package com.prirero.android.helpers;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;

/**
 * Applies theme directives (JSON) to views, and gives the theme's primary colour.
 */
public final class Themer {
    private static final String TAG = Themer.class.getSimpleName();

    /**
     * Returned by getColorPrimary when the app theme resolves no colorPrimary.
     */
    private static final int FALLBACK_COLOR_PRIMARY = 0xFF3F51B5;

    private Themer() {}

    /**
     * The font faces a theme names, with the weight each is drawn at.
     */
    public enum ThemeFontSelector {
        /**
         * Compared with ThemeHelper's bold threshold of 600: Bold at 700 is drawn bold, Regular
         * and Italic at 400 are not.
         */
        Regular(400),
        Bold(700),
        Italic(400);

        private final int weight;

        ThemeFontSelector(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }
    }

    /**
     * The app theme's colorPrimary.
     */
    public static int getColorPrimary() {
        // Only one attribute is asked for, so its value sits at index 0 of the array.
        TypedArray values = PrireRoApplication.getInstance().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        try {
            return values.getColor(0, FALLBACK_COLOR_PRIMARY);
        } finally {
            // A TypedArray must be recycled after use; finally does it even when getColor throws.
            values.recycle();
        }
    }

    /**
     * "background_color" of the directives.
     */
    public static void themeBackgroundView(View view, JsonNode directives) {
        Integer color = color(directives, "background_color");
        // A CardView paints its own card background, so its card colour is set instead of the
        // plain view background.
        if (view instanceof CardView && color != null) {
            ((CardView) view).setCardBackgroundColor(color);
        } else if (view != null && color != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void themeBackgroundView(String key, View view, JsonNode directives) {
        // An absent key gives a null entry, which themeBackgroundView treats as no colour.
        themeBackgroundView(view, directives != null ? directives.get(key) : null);
    }

    /**
     * "color", "font_size" (sp) and "background_color" of the directives' entry under the key.
     */
    public static void themeTextView(String key, TextView textView, JsonNode directives) {
        JsonNode textDirectives = directives != null ? directives.get(key) : null;
        if (textView == null || textDirectives == null) {
            return;
        }
        Integer color = color(textDirectives, "color");
        if (color != null) {
            textView.setTextColor(color);
        }
        if (textDirectives.has("font_size")) {
            // The size is read as a number and applied in sp, so {"font_size": 14} gives 14sp
            // text.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) textDirectives.get("font_size").asDouble());
        }
        themeBackgroundView(textView, textDirectives);
    }

    /**
     * "tint_color" and "background_color" of the directives' entry under the key.
     */
    public static void themeImageView(String key, ImageView imageView, JsonNode directives) {
        JsonNode imageDirectives = directives != null ? directives.get(key) : null;
        Integer color = color(imageDirectives, "tint_color");
        if (imageView != null && color != null) {
            // SRC_ATOP paints the colour only over the image's opaque pixels, keeping its shape.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        themeBackgroundView(imageView, imageDirectives);
    }

    /**
     * Colours the button from the directives' entry of that key: "background_color" and "color".
     */
    public static void themeButton(String key, Button button, JsonNode directives) {
        // A Button is a TextView, so it takes the same color, font_size and background_color keys.
        themeTextView(key, button, directives);
    }

    public static void themeScrollView(String key, ScrollView scrollView, JsonNode directives) {
        themeBackgroundView(key, scrollView, directives);
    }

    private static Integer color(JsonNode directives, String key) {
        // asText turns any JSON value into text first; a value that is no colour gives null from
        // parseColor, not an exception.
        return directives != null && directives.has(key)
                ? ThemeHelper.getInstance().parseColor(directives.get(key).asText())
                : null;
    }

    public static void themeRecyclerView(String key, RecyclerView recyclerView, JsonNode directives, boolean flag) {
        themeBackgroundView(key, recyclerView, directives);
    }

    public static void themeViewPager(String key, ViewPager viewPager, JsonNode directives) {
        // path() yields a missing node for an absent key, whose get() returns null, so the
        // background is skipped; the view pager itself must not be null.
        JsonNode color = directives != null ? directives.path(key).get("background_color") : null;
        Integer parsed = color != null ? ThemeHelper.getInstance().parseColor(color.asText()) : null;
        if (parsed != null) {
            viewPager.setBackgroundColor(parsed);
        }
    }

    public static void themeMenuIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            themeMenuItemIcon(menu.getItem(i));
        }
    }

    public static void themeMenuItemIcon(MenuItem menuItem) {
        if (menuItem.getIcon() != null) {
            // mutate() keeps the tint from reaching other users of the same drawable, and setting
            // the wrapped drawable back makes the next line tint what the item shows.
            menuItem.setIcon(DrawableCompat.wrap(menuItem.getIcon().mutate()));
            DrawableCompat.setTint(menuItem.getIcon(), Color.WHITE);
        }
    }
}
