package com.prirero.android.helpers;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppConfig;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Single;

/**
 * The app's themes: the active event's theme and the container (app) theme, colours and fonts.
 */
public class ThemeHelper {
    private static final String TAG = ThemeHelper.class.getSimpleName();

    /**
     * Weights from this one up are drawn bold.
     */
    private static final int BOLD_WEIGHT = 600;

    private static final String THEME_DOC_ID = "theme";

    private static final ThemeHelper instance = new ThemeHelper();

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static ThemeHelper getInstance() {
        return instance;
    }

    /**
     * The active event's theme.
     */
    public Theme getEventTheme() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Map<String, Object> document = null;
        try {
            document = event != null ? event.getEventDatabase().getProperties(THEME_DOC_ID) : null;
        } catch (RuntimeException e) {
            PrireRoLog.w(TAG, "Unable to read the event's theme", e);
        }
        return new Theme(ObjectMapperFactory.getObjectMapper().valueToTree(document));
    }

    /**
     * The container (app) theme, once it is read.
     */
    public Single<Theme> getContainerTheme() {
        return Single.fromCallable(() -> new Theme(ObjectMapperFactory.getObjectMapper().valueToTree(AppConfig.get().get("theme"))));
    }

    /**
     * Shows a theme asset (e.g. "account_logo.png") in the image view.
     */
    public void setBackgroundImage(String assetFileName, ImageView imageView) {
        try (InputStream in = imageView.getContext().getAssets().open(assetFileName)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            PrireRoLog.w(TAG, "No theme asset " + assetFileName);
        }
    }

    /**
     * The colour of a "#RRGGBB" / "#AARRGGBB" / named colour, or null when it can't be parsed.
     */
    public Integer parseColor(String color) {
        if (Strings.isNullOrEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            PrireRoLog.w(TAG, "Unable to parse colour: " + color);
            return null;
        }
    }

    /**
     * The colour, or the fallback when it can't be parsed.
     */
    public int parseColor(String color, int fallbackColor) {
        Integer parsed = parseColor(color);
        return parsed != null ? parsed : fallbackColor;
    }

    /**
     * Sets the font file's typeface (the default one when the path is empty or unreadable) on every view, bold
     * from weight 600 up.
     */
    public void setFont(String fontFilePath, int weight, TextView... views) {
        Typeface typeface = getTypeface(fontFilePath);
        int style = weight >= BOLD_WEIGHT ? Typeface.BOLD : Typeface.NORMAL;
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface, style);
            }
        }
    }

    private synchronized Typeface getTypeface(String fontFilePath) {
        if (Strings.isNullOrEmpty(fontFilePath)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(fontFilePath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(new File(fontFilePath));
            } catch (RuntimeException e) {
                PrireRoLog.w(TAG, "Unable to load font: " + fontFilePath, e);
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(fontFilePath, typeface);
        }
        return typeface;
    }

    /**
     * A theme document: its default directives, the directives of navs and blocks, and its fonts.
     */
    public static class Theme {

        private final JsonNode document;

        public Theme(JsonNode document) {
            this.document = document != null ? document : MissingNode.getInstance();
        }

        /**
         * The theme's default directives.
         */
        public JsonNode getDefault() {
            return document.path("default");
        }

        /**
         * The directives of a nav (e.g. "instantiation_nav"), or null.
         */
        public JsonNode getNav(String navKey) {
            return document.path("navs").get(navKey);
        }

        /**
         * The directives of a block type ("blocks" by block_type), merged with the nav's "blocks" entry and the
         * block's own overrides; never null.
         */
        public JsonNode getBlock(BlockType blockType, JsonNode navThemeDirectives, JsonNode overrideDirectives) {
            ObjectNode directives = ObjectMapperFactory.getObjectMapper().createObjectNode();
            merge(directives, document.path("blocks").path(blockType.getTypeString()));
            if (navThemeDirectives != null) {
                merge(directives, navThemeDirectives.path("blocks").path(blockType.getTypeString()));
            }
            merge(directives, overrideDirectives);
            return directives;
        }

        /**
         * The path of the theme's font file of that face ("fonts": "regular", "bold", "italic"), or null for the
         * system font.
         */
        public String getFontFilePath(Themer.ThemeFontSelector fontSelector) {
            return document.path("fonts").path(fontSelector.name().toLowerCase(Locale.ROOT)).asText(null);
        }

        private static void merge(ObjectNode into, JsonNode from) {
            if (from == null || !from.isObject()) {
                return;
            }
            Iterator<Map.Entry<String, JsonNode>> fields = from.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                JsonNode existing = into.get(field.getKey());
                if (existing instanceof ObjectNode && field.getValue().isObject()) {
                    merge((ObjectNode) existing, field.getValue());
                } else {
                    into.set(field.getKey(), field.getValue().deepCopy());
                }
            }
        }
    }
}
