package com.prirero.android.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.exception.BitmapDecoderException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps: decoding images, drawing views, image-loading listeners.
 */
public final class ImageHelper {
    private static final String TAG = ImageHelper.class.getSimpleName();

    private ImageHelper() {}

    /**
     * Decodes the image at the URI; when scaleToScreen is set, it is sampled down to about the screen's size.
     */
    public static Bitmap getImageFromUri(ContentResolver contentResolver, Uri uri, boolean scaleToScreen) throws BitmapDecoderException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scaleToScreen) {
            options.inJustDecodeBounds = true;
            decode(contentResolver, uri, options);
            DisplayMetrics metrics = PrireRoApplication.getInstance().getResources().getDisplayMetrics();
            int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            int sampleSize = 1;
            while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        Bitmap bitmap = decode(contentResolver, uri, options);
        if (bitmap == null) {
            throw new BitmapDecoderException("Unable to decode image: " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(ContentResolver contentResolver, Uri uri, BitmapFactory.Options options) throws BitmapDecoderException {
        try (InputStream is = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException | RuntimeException e) {
            throw new BitmapDecoderException("Unable to read image: " + uri, e);
        }
    }

    /**
     * What the view shows, drawn into a bitmap of its size.
     */
    public static Bitmap createBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Hides the image view when its image fails to load.
     */
    public static ImageLoadingListener getHideOnFailImageListener() {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        };
    }
}
