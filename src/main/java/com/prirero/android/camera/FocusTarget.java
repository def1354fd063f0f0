package com.prirero.android.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

/**
 * The focus indicator drawn where the user tapped the camera preview. It is also the autofocus
 * callback of that tap, and shows whether focusing succeeded.
 */
@SuppressWarnings("deprecation")
public class FocusTarget extends View implements Camera.AutoFocusCallback {

    private static final int SIZE_DP = 72;
    private static final long ANIMATION_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusTarget(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        paint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        animate().alpha(0f).setStartDelay(ANIMATION_DURATION).setDuration(ANIMATION_DURATION);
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
            FocusTarget focusTarget = new FocusTarget(context);
            int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
            focusTarget.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            focusTarget.setX(target.x - size / 2f);
            focusTarget.setY(target.y - size / 2f);
            focusTarget.setScaleX(1.5f);
            focusTarget.setScaleY(1.5f);
            focusTarget.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION);
            return focusTarget;
        }
    }
}
