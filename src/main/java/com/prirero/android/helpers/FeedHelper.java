package com.prirero.android.helpers;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.block.BlockActionClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared pieces of the feed blocks: their image, their links, the appearance of inline replies.
 */
public final class FeedHelper {
    private static final String TAG = FeedHelper.class.getSimpleName();

    private static final long INLINE_FADE_IN_MILLIS = 300;

    private FeedHelper() {}

    /**
     * Shows the image at the URL in the image layout, sized to the parent's width and the image's aspect ratio
     * (width / height; 0 keeps the layout's height). The progress shows while it loads, the expand icon once it is
     * shown; without a URL the layout is hidden.
     */
    public static void placeImage(String url, double aspectRatio, int parentMeasuredWidth, View imageLayout,
                                  ImageView image, ImageView expandIcon, ProgressBar progress,
                                  ImageLoader imageLoader, DisplayImageOptions options) {
        if (Strings.isNullOrEmpty(url)) {
            imageLayout.setVisibility(View.GONE);
            return;
        }
        imageLayout.setVisibility(View.VISIBLE);
        if (aspectRatio > 0 && parentMeasuredWidth > 0) {
            ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            if (params != null) {
                params.height = (int) Math.round(parentMeasuredWidth / aspectRatio);
                imageLayout.setLayoutParams(params);
            }
        }
        if (expandIcon != null) {
            expandIcon.setVisibility(View.GONE);
        }
        imageLoader.displayImage(url, image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (expandIcon != null) {
                    expandIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Makes the text's links (each its "start" and "end" in the text) run the links action, with the link in its
     * params as "link". May throw IndexOutOfBoundsException when a link lies outside the text.
     */
    public static void applyFeedLinks(TextView textView, List<Map<String, Object>> links, AppScriptInfo linksAction) {
        if (links == null || links.isEmpty() || linksAction == null) {
            return;
        }
        SpannableString text = new SpannableString(textView.getText());
        for (Map<String, Object> link : links) {
            int start = CouchTyper.toInt(link.get("start"), 0);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppScriptInfo linkAction = new AppScriptInfo();
                    linkAction.setJsPath(linksAction.getJsPath());
                    Map<String, Object> params = new HashMap<>();
                    if (linksAction.getParams() != null) {
                        params.putAll(linksAction.getParams());
                    }
                    params.put("link", link);
                    linkAction.setParams(params);
                    new BlockActionClickListener(linkAction).onClick(widget);
                }
            }, start, CouchTyper.toInt(link.get("end"), start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fades a newly added inline reply in.
     */
    public static void animateInlineOnLoad(View blockView) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(INLINE_FADE_IN_MILLIS);
        blockView.startAnimation(fadeIn);
    }
}
