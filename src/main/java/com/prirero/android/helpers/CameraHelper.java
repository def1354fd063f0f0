package com.prirero.android.helpers;

import android.media.ExifInterface;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Conversions between display rotations, degrees and EXIF orientations, and the fade of the camera
 * screen's buttons.
 */
public final class CameraHelper {

    private static final long VIEW_STATE_ANIMATION_DURATION = 200;

    private CameraHelper() {
    }

    /**
     * A fade to the given visibility: VISIBLE fades in, GONE or INVISIBLE fades out. The view's
     * visibility is set when the fade starts (in) or ends (out).
     */
    public static Animation createViewStateAnimation(final View view, final int visibility) {
        final boolean show = visibility == View.VISIBLE;
        Animation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(VIEW_STATE_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (show) {
                    view.setVisibility(visibility);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (!show) {
                    view.setVisibility(visibility);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        return animation;
    }

    /**
     * Surface.ROTATION_0/90/180/270 to 0/90/180/270 degrees; any other value counts as 0.
     */
    public static int surfaceOrientationToDegrees(int surfaceRotation) {
        switch (surfaceRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Clockwise degrees (any multiple of 90, negatives allowed) to the ExifInterface orientation
     * constant that rotates the image upright.
     */
    public static int degreesToExifOrientation(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
