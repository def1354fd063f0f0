/*
 * Builds a card element that puts an image and a text side by side, set up from a JSON-mapped
 * config. setupView fills the layout returned by config.createRow: it adds the image view first
 * and the text view second. getView returns that layout, which is null until setupView has run.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.image.ImageElementViewImpl.ImageElementConfig;
import com.prirero.android.cardblock.elements.text.TextElementViewImpl.TextElementConfig;

import static com.prirero.android.utils.ScreenUtils.pxFromDp;

/**
 * Card element showing a media (image, "media_size" dp square) beside a text.
 */
public class MediaTextElementViewImpl extends CardElementImpl<MediaTextElementViewImpl.MediaTextElementConfig> {

    /**
     * Set by setupView and returned by getView.
     */
    private LinearLayout mediaTextLayout;

    @Override
    public void setupView() {
        // With no config, the defaults apply: a 48 dp image, and no media or text settings, so
        // empty ImageElementConfig and TextElementConfig objects are used.
        MediaTextElementConfig config = getCardElementConfig() != null ? getCardElementConfig() : new MediaTextElementConfig();
        PrireRoApplication context = PrireRoApplication.getInstance();
        mediaTextLayout = config.createRow(context, Gravity.CENTER_VERTICAL);

        ImageView mediaView = new ImageView(context);
        // The dp size is converted to pixels, and the image uses it for both width and height, so
        // it stays square.
        int mediaSize = pxFromDp(context, config.mediaSize);
        mediaView.setLayoutParams(new LinearLayout.LayoutParams(mediaSize, mediaSize));
        (config.media != null ? config.media : new ImageElementConfig()).show(mediaView);
        mediaTextLayout.addView(mediaView);

        TextView textView = new TextView(context);
        (config.text != null ? config.text : new TextElementConfig()).apply(textView);
        // A width of 0 with weight 1 lets the text take all the width the image leaves.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Keeps 8 dp between the image and the text.
        textLayoutParams.leftMargin = pxFromDp(context, 8);
        textView.setLayoutParams(textLayoutParams);
        mediaTextLayout.addView(textView);
    }

    @Override
    public View getView() {
        return mediaTextLayout;
    }

    /**
     * "config" of a media-text element.
     */
    public static class MediaTextElementConfig extends CardElementConfig {

        @JsonProperty("media")
        ImageElementConfig media;

        @JsonProperty("media_size")
        int mediaSize = 48;

        @JsonProperty("text")
        TextElementConfig text;
    }
}
