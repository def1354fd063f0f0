/*
 * Builds the TextView of a text card element from its JSON config. setupView takes the parsed
 * config, or defaults when there is none, and lets the config apply text, colour, size, style and
 * background. It then gives the view layout params from the config. getView hands out that view
 * afterwards, so setupView must run first.
 */
package com.prirero.android.cardblock.elements.text;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.ThemeHelper;

/**
 * Card element showing a text, in its colour, size (sp) and style.
 */
public class TextElementViewImpl extends CardElementImpl<TextElementViewImpl.TextElementConfig> {

    private TextView textView;

    @Override
    public void setupView() {
        // With no config the defaults hold: null text, 14 sp, NORMAL style, and the black and
        // transparent colour fallbacks passed in apply.
        TextElementConfig config = getCardElementConfig() != null ? getCardElementConfig() : new TextElementConfig();
        // Built on the application context, not on an activity's.
        textView = new TextView(PrireRoApplication.getInstance());
        config.apply(textView);
        textView.setLayoutParams(config.getLayoutParams(textView.getContext(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return textView;
    }

    /**
     * "config" of a text element (and of the texts of a media-text element).
     */
    public static class TextElementConfig extends CardElementConfig {

        @JsonProperty("text")
        String text;

        @JsonProperty("color")
        String color;

        @JsonProperty("font_size")
        int fontSize = 14;

        @JsonProperty("style")
        TextElementStyleType style = TextElementStyleType.NORMAL;

        public String getText() {
            return text;
        }

        public int getColor(int fallbackColor) {
            return ThemeHelper.getInstance().parseColor(color, fallbackColor);
        }

        public int getFontSize() {
            return fontSize;
        }

        public TextElementStyleType getStyle() {
            return style;
        }

        public void apply(TextView textView) {
            textView.setText(text);
            textView.setTextColor(getColor(Color.BLACK));
            // setTextSize(float) reads the value in sp, so the default 14 means 14 sp.
            textView.setTextSize(fontSize);
            // A null family keeps the default typeface, in the bold or italic variant the style
            // asks for.
            textView.setTypeface(null, style.getTypefaceStyle());
            textView.setBackgroundColor(getBackgroundColor(Color.TRANSPARENT));
        }
    }
}
