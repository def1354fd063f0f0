package com.prirero.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;

/**
 * The focus indicator drawn where the user tapped the camera preview. It is also the autofocus
 * callback of that tap, and shows whether focusing succeeded.
 */
@SuppressWarnings("deprecation")
public class FocusTarget extends View implements Camera.AutoFocusCallback {

    public FocusTarget(Context context) {
        super(context);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a FocusTarget centred on a point of the preview and starts its appearing animation.
     */
    public static class Animator {

        private final Context context;
        private final Point target;

        public Animator(Context context, Point target) {
            this.context = context;
            this.target = target;
        }

        public FocusTarget animate() {
            throw new UnsupportedOperationException();
        }
    }
}
