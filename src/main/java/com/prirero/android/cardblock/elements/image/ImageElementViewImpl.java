package com.prirero.android.cardblock.elements.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;

import static com.prirero.android.utils.ScreenUtils.pxFromDp;

/**
 * Card element showing an image from its URL, at its height (dp; 0 wraps it), cropped to fill the width.
 */
public class ImageElementViewImpl extends CardElementImpl<ImageElementViewImpl.ImageElementConfig> {

    private ImageView imageView;

    @Override
    public void setupView() {
        ImageElementConfig config = getCardElementConfig() != null ? getCardElementConfig() : new ImageElementConfig();
        imageView = new ImageView(PrireRoApplication.getInstance());
        config.show(imageView);
        imageView.setLayoutParams(config.getLayoutParams(imageView.getContext(),
                config.height > 0 ? pxFromDp(imageView.getContext(), config.height) : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return imageView;
    }

    /**
     * "config" of an image element (and of the image of a media-text element).
     */
    public static class ImageElementConfig extends CardElementConfig {

        @JsonProperty("url")
        String url;

        @JsonProperty("height")
        int height;

        public void show(ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            if (!Strings.isNullOrEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        }
    }
}
