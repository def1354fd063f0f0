/*
 * Shows a full-screen camera dialog that previews the live camera, takes a photo, lets the user
 * accept or reject it, and on acceptance saves it as a JPEG in the public Pictures folder and
 * announces its MediaStore Uri through a local broadcast. The preview surface's callback drives
 * the camera's lifetime: it enters capture mode, which opens the camera, applies parameters and
 * starts the preview, and it releases the camera when the surface goes away. A capture click
 * decodes and rotates the JPEG on a worker thread, then posts the bitmap back to the main thread
 * for preview mode. Accepting saves the photo and closes the dialog with a circular conceal;
 * rejecting returns to capture mode. The fields camera, cameraParameters, cameraInfo,
 * previewStarted and mode are shared state, and the camera must be opened before
 * setCameraParameters reads from it.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding2.view.RxView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.camera.FocusTarget;
import com.prirero.android.fragments.dialogs.OrientationAwareDialogFragment;
import com.prirero.android.helpers.CameraHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Dialog fragment that switches between two modes: CAPTURE, with live preview, capture and switch
 * buttons, and PREVIEW, with the taken photo and accept and reject buttons.
 */
@SuppressWarnings("deprecation")
public class FeedCameraDialogFragment extends OrientationAwareDialogFragment {

    /**
     * Multiplied by 100 in focusAtTouchEvent, so the focus area gets weight 1000, the top of the
     * range Camera.Area accepts.
     */
    private static final int FOCUS_PRIORITY_MULTIPLIER = 10;
    /**
     * Milliseconds for both the circular reveal on opening and the conceal on dismissal.
     */
    public static final int REVEAL_CONCEAL_ANIMATION_DURATION = 600;
    /**
     * Extra key under which the saved image's MediaStore Uri is put in the result broadcast.
     */
    public static final String EXTRA_IMAGE_URI = "imageUri";
    /**
     * Argument keys for the reveal centre in view pixels; both must be present, or opening has no
     * reveal and closing has no conceal.
     */
    public static final String REVEAL_FROM_X = "FeedCameraDialogFragment#EVENT_X";
    public static final String REVEAL_FROM_Y = "FeedCameraDialogFragment#EVENT_Y";
    /**
     * Milliseconds for button rotations; also the throttle window for capture clicks.
     */
    public static final int ROTATION_ANIMATION_DURATION = 400;
    public static final int THROTTLE_DURATION = 2000;

    /**
     * Passed to Camera.open; switchCameras treats it as a facing constant and toggles it between
     * back and front.
     */
    private int cameraId;
    /**
     * Focus indicator currently added to the root view; it is removed before a new one is added,
     * so at most one is shown.
     */
    private FocusTarget focusTarget;
    /**
     * Read from the camera in openCamera, changed in setCameraParameters and applied to the camera
     * there.
     */
    private Camera.Parameters cameraParameters;
    private ViewGroup view;
    private FrameLayout cameraFrame;
    private SurfaceView cameraPreviewSurface;
    private Camera camera;
    private ProgressBar progressBar;
    /**
     * True only after startPreview succeeded; stopCameraPreview and releaseCamera reset it, and
     * openCamera reopens the camera when it is false.
     */
    private boolean previewStarted;
    /**
     * Filled by openCamera; its facing and orientation feed every rotation calculation.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Null until enterCaptureMode first runs; surfaceChanged treats null as neither mode and
     * enters capture mode.
     */
    private Mode mode;
    private ImageView captureButton;
    private ImageView switchCameraButton;
    /**
     * The rotated photo shown in PREVIEW mode, kept so surfaceChanged can restore preview mode
     * after the surface is recreated.
     */
    private Bitmap previewBitmap;
    private ImageView imagePreview;
    private ImageView acceptPreviewButton;
    private ImageView rejectPreviewButton;
    /**
     * One interpolator shared by the rotation animations of all four buttons.
     */
    private TimeInterpolator rotateInterpolator = new AnticipateOvershootInterpolator();
    /**
     * True while a picture is being taken, so touches on the preview do not start focusing.
     */
    private boolean disableAutofocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so the full-screen theme without a frame
        // applies to it.
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // A background bitmap passed in the arguments is used once, then removed so the arguments
        // no longer hold it.
        if (getArguments() != null && getArguments().get("BaseDialogFragment#ClippingBackground") != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new BitmapDrawable(getResources(), (Bitmap) getArguments().get("BaseDialogFragment#ClippingBackground")));
            getArguments().remove("BaseDialogFragment#ClippingBackground");
        } else {
            // Without that bitmap the window is filled with the theme's primary colour.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Themer.getColorPrimary()));
        }

        // The back key runs the conceal animation toward the reveal point instead of closing at
        // once; returning true consumes the key.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            boolean handled = false;

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissWithAnimation(true);
                handled = true;
            }

            return handled;
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the inflater returns container itself when it is not null, so
        // view is that parent; the focus indicator is later added to it, and its size drives the
        // scaling and reveal radius.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_feed_camera, container, true);
        // Starts on camera 0, which switchCameras treats as the back camera.
        cameraId = 0;

        cameraPreviewSurface = (SurfaceView) view.findViewById(R.id.cameraView);
        cameraFrame = (FrameLayout) view.findViewById(R.id.cameraPreviewFrame);
        acceptPreviewButton = (ImageView) view.findViewById(R.id.btnAcceptPreview);
        rejectPreviewButton = (ImageView) view.findViewById(R.id.btnRejectPreview);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_IN);

        // Opening and releasing the camera follow the surface's lifetime through this callback.
        cameraPreviewSurface.getHolder().addCallback(cameraSurfaceCallback);
        // Push-buffer surfaces are needed for camera previews on older platform versions; later
        // versions set this type themselves.
        cameraPreviewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Every touch event, not only the press, reaches focusAtTouchEvent; returning false leaves
        // the event unconsumed.
        cameraPreviewSurface.setOnTouchListener((v, event) -> {
            if (!disableAutofocus && mode == Mode.CAPTURE) {
                focusAtTouchEvent(event);
            }
            return false;
        });

        imagePreview = (ImageView) view.findViewById(R.id.imagePreview);

        captureButton = (ImageView) view.findViewById(R.id.btnCapture);

        // One-element array so the lambdas can change it; it blocks a second takePicture while one
        // is pending and is cleared on the main thread once the photo is decoded.
        final boolean[] cameraWorking = {false};

        // The subscription ends when the button is detached, and throttleFirst drops clicks
        // arriving within 400 ms of one that passed.
        RxView.clicks(captureButton)
                .takeUntil(RxView.detaches(captureButton))
                .throttleFirst(ROTATION_ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                .subscribe(click -> {
                    if (!cameraWorking[0]) {
                        // Stores the device rotation at the moment of capture, so the front-camera
                        // flip and the saved orientation use it rather than the rotation at save
                        // time.
                        orientationListener.saveRotationOffset();
                        // Only the JPEG callback is given; decoding and rotating the large image
                        // happen on a new thread to keep the main thread free.
                        camera.takePicture(null, null, null, (data, takenCamera) -> new Thread(() -> {

                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            // A bounds-only decode reads the photo's dimensions without allocating
                            // its pixels.
                            bitmapOptions.inJustDecodeBounds = true;

                            BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);

                            // Longer side is compared with longer side, so the ratio works whether
                            // the photo and the view are portrait or landscape.
                            int bitmapLongerSide = bitmapOptions.outWidth > bitmapOptions.outHeight ? bitmapOptions.outWidth : bitmapOptions.outHeight;
                            int bitmapShorterSide = bitmapOptions.outWidth > bitmapOptions.outHeight ? bitmapOptions.outHeight : bitmapOptions.outWidth;

                            int viewLongerSide = view.getMeasuredWidth() > view.getMeasuredHeight() ? view.getMeasuredWidth() : view.getMeasuredHeight();
                            int viewShorterSide = view.getMeasuredWidth() > view.getMeasuredHeight() ? view.getMeasuredHeight() : view.getMeasuredWidth();

                            // Example: a 4000x3000 photo and a 1080x1920 view give min(4000/1920,
                            // 3000/1080) = min(2, 2) = 2, so it decodes at 2000x1500. A photo
                            // smaller than the view gives 0, which BitmapFactory treats like 1.
                            int scale = Math.min(bitmapLongerSide / viewLongerSide,
                                                 bitmapShorterSide / viewShorterSide);

                            bitmapOptions.inJustDecodeBounds = false;
                            bitmapOptions.inSampleSize = scale;

                            Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
                            Matrix matrix = new Matrix();
                            int rotation = getRotationAngle();
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                // Front cameras are mirrored, we need to flip the image; 180 more when the
                                // device and the display are turned alike or opposite (degrees apart by 0 or ±180)
                                rotation = (rotation + ((orientationListener.getSavedRotationOffset()
                                        - CameraHelper.surfaceOrientationToDegrees(display.getRotation())) % 180 == 0 ? 180 : 0)) % 360;
                                // Mirroring is posted before the rotation, so the flip happens in
                                // the image's own axes and the rotation is applied after it.
                                matrix.postScale(-1, 1);
                            }
                            // Example: a back camera with orientation 90 and display rotation 0
                            // gives getRotationAngle 90, turning the landscape sensor image
                            // upright.
                            matrix.postRotate(rotation);

                            // With filtering on, createBitmap may return the source itself when
                            // the matrix changes nothing.
                            Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

                            // The decoded bitmap is recycled only when a new one was made;
                            // otherwise recycling would destroy the image passed on to preview.
                            if (!original.equals(rotated)) {
                                original.recycle();
                            }

                            // View changes must run on the main thread; the bitmap goes in a
                            // one-element array whose slot the reject handler later clears.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                disableAutofocus = false;
                                progressBar.setVisibility(View.GONE);
                                cameraWorking[0] = false;
                                enterPreviewMode(new Bitmap[]{rotated});
                            });
                        }).start());

                        // These run right after takePicture is called, before the callback: they
                        // stop autofocus, block further captures, blank the preview, show the
                        // spinner and hide the capture buttons.
                        disableAutofocus = true;
                        cameraWorking[0] = true;
                        cameraPreviewSurface.setBackgroundColor(Color.BLACK);
                        progressBar.setVisibility(View.VISIBLE);
                        animateButtonState(View.GONE, captureButton, switchCameraButton);
                    }
                });
        switchCameraButton = (ImageView) view.findViewById(R.id.btnSwitchCameras);

        // The reveal runs only when both coordinates were passed.
        if (getArguments() != null
            && getArguments().get(REVEAL_FROM_X) != null
            && getArguments().get(REVEAL_FROM_Y) != null) {

            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself so the reveal runs once, on the first layout,
                    // when the view has its size.
                    v.removeOnLayoutChangeListener(this);

                    int cx = getArguments().getInt(REVEAL_FROM_X);
                    int cy = getArguments().getInt(REVEAL_FROM_Y);

                    // The radius is the view's diagonal, so the circle covers the whole view from
                    // any centre inside it; 1080x1920 gives about 2203.
                    float finalRadius = (float) Math.sqrt(
                            ((view.getMeasuredWidth() * view.getMeasuredWidth()) + (view.getMeasuredHeight() * view.getMeasuredHeight())));
                    Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius)
                            .setDuration(REVEAL_CONCEAL_ANIMATION_DURATION);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.start();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Orientation is locked while the dialog is visible so rotating does not recreate the
        // activity; onRotation turns the buttons instead, and the screen stays on during capture.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released on pause, then orientation and the screen-on flag are restored;
        // getActivity is checked because the fragment may already be detached.
        releaseCamera();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onRotation(int normalizedRotation) {
        rotateButtons(normalizedRotation);
    }

    /**
     * Reopens when there is no camera, no running preview, or a different id. A RuntimeException
     * from open is logged and the fields keep their old values, so camera may stay null;
     * setCameraParameters then does nothing.
     */
    private void openCamera(int cameraId) {
        if (camera == null || !previewStarted || this.cameraId != cameraId) {
            this.cameraId = cameraId;

            try {
                camera = Camera.open(cameraId);
                Camera.getCameraInfo(cameraId, cameraInfo);
                cameraParameters = camera.getParameters();
            } catch (RuntimeException e) {
                PrireRoLog.e(getClass().getCanonicalName(), "Error while creating camera: " + e.getMessage());
            }
        }
    }

    /**
     * Order matters: open, then set parameters, then attach the surface and start. Any exception,
     * including one from a null camera, is logged and leaves previewStarted false.
     */
    private void startCameraPreview() {
        openCamera(cameraId);
        setCameraParameters();

        try {
            camera.setPreviewDisplay(cameraPreviewSurface.getHolder());
            camera.startPreview();
            previewStarted = true;
        } catch (Exception e) {
            previewStarted = false;
            PrireRoLog.e(getClass().getCanonicalName(), "Unable to start camera preview: " + e.getMessage());
        }
    }

    /**
     * From back it switches to front only when the device reports a front camera; from front it
     * goes to back, and other ids stay. The old camera is stopped and released before the new one
     * is opened.
     */
    private void switchCameras() {
        switch (cameraId) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                break;
        }

        stopCameraPreview();
        releaseCamera();
        startCameraPreview();
    }

    /**
     * On failure the error is logged and previewStarted keeps its old value.
     */
    private void stopCameraPreview() {
        try {
            camera.stopPreview();
            previewStarted = false;
        } catch (Exception e) {
            PrireRoLog.e(getClass().getCanonicalName(), "Unable to stop camera preview: " + e.getMessage());
        }
    }

    /**
     * Calling it again is harmless: with no camera it does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewStarted = false;
        }
    }

    /**
     * Sets orientation and sizes for the open camera; nothing takes effect until setParameters at
     * the end. Example: a 1080x1920 portrait display with rotationAngle 90 asks for a picture
     * ratio of 1920/1080, about 1.78, because sensor sizes are listed landscape.
     */
    private void setCameraParameters() {
        if (camera != null && cameraParameters != null) {
            int rotationAngle = getRotationAngle();

            // See Android documentation about Camera.setDisplayOrientation
            camera.setDisplayOrientation(rotationAngle);
            cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            cameraParameters.setPreviewFrameRate(20);

            Point point = new Point();
            display.getSize(point);

            Camera.Size captureSize = getOptimalCaptureSize(rotationAngle == 0 || rotationAngle == 180 ?
                    (float) point.x / (float) point.y :
                    (float) point.y / (float) point.x);

            cameraParameters.setPictureSize(captureSize.width, captureSize.height);

            // The preview size is matched to the chosen picture's ratio, not the screen's, so
            // preview and photo show the same framing.
            Camera.Size previewSize = getOptimalPreviewSize((float) captureSize.width / (float) captureSize.height);
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            double previewAspectRatio = (double) previewSize.width / (double) previewSize.height;

            RelativeLayout.LayoutParams cameraFrameParams = (RelativeLayout.LayoutParams) cameraFrame.getLayoutParams();
            cameraFrameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // In portrait the landscape preview width runs along the screen height, so the frame
            // height is view width times width/height; a 1920x1080 preview on a 1080-wide view
            // gives 1920.
            cameraFrameParams.height = (int) (view.getWidth() * previewAspectRatio);
            cameraFrame.setLayoutParams(cameraFrameParams);

            camera.setParameters(cameraParameters);
        }
    }

    @SuppressLint("NewApi")
    private void dismissWithAnimation(boolean toStartPoint) {
        // Without arguments, reveal coordinates or a view, the dialog closes at once.
        if (getArguments() == null
            || getArguments().get(REVEAL_FROM_X) == null
            || getArguments().get(REVEAL_FROM_Y) == null
            || getView() == null) {
            dismiss();
        } else {
            // toStartPoint true shrinks the circle toward the reveal point, as with the back key;
            // false shrinks it toward the view's centre, as after saving.
            int cx = toStartPoint ? getArguments().getInt(REVEAL_FROM_X) : getView().getMeasuredWidth() / 2;
            int cy = toStartPoint ? getArguments().getInt(REVEAL_FROM_Y) : getView().getMeasuredHeight() / 2;

            float finalRadius = (float) Math.sqrt(
                    ((getView().getMeasuredWidth() * getView().getMeasuredWidth())
                     + (getView().getMeasuredHeight() * getView().getMeasuredHeight())));
            // The circle shrinks from the diagonal to 0, and dismiss runs only when the animation
            // ends.
            Animator anim = ViewAnimationUtils.createCircularReveal(getView(), cx, cy, finalRadius, 0)
                    .setDuration(REVEAL_CONCEAL_ANIMATION_DURATION);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dismiss();
                }
            });
            anim.start();
        }
    }

    /**
     * Skipped when already capturing. Starts the preview, swaps to the capture buttons and brings
     * them in front of the surface, clears the black background set during capture, and hides the
     * switch button on devices with fewer than two cameras.
     */
    private void enterCaptureMode() {
        if (mode != Mode.CAPTURE) {
            startCameraPreview();

            animateButtonState(View.VISIBLE, switchCameraButton, captureButton);
            animateButtonState(View.GONE, rejectPreviewButton, acceptPreviewButton);

            switchCameraButton.bringToFront();
            captureButton.bringToFront();

            cameraPreviewSurface.setBackgroundColor(Color.TRANSPARENT);
            if (Camera.getNumberOfCameras() < 2) {
                switchCameraButton.setVisibility(View.GONE);
            } else {
                switchCameraButton.setOnClickListener((v) -> switchCameras());
            }

            mode = Mode.CAPTURE;
        }
    }

    /**
     * Views already in the target visibility are skipped, so repeated calls do not replay the
     * animation.
     */
    private void animateButtonState(int state, View... views) {
        for (View view : views) {
            if (view.getVisibility() != state) {
                Animation animation = CameraHelper.createViewStateAnimation(view, state);
                view.startAnimation(animation);
            }
        }
    }

    /**
     * A null slot sends the dialog back to capture mode. Otherwise the bitmap is stored; only on
     * first entry are the camera stopped and released, the buttons swapped and the accept and
     * reject handlers wired, so a repeat call from surfaceChanged just updates previewBitmap.
     */
    private void enterPreviewMode(Bitmap[] bitmap) {
        if (bitmap[0] == null) {
            enterCaptureMode();
        } else {
            previewBitmap = bitmap[0];

            if (mode != Mode.PREVIEW) {
                stopCameraPreview();
                releaseCamera();
                animateButtonState(View.GONE, switchCameraButton, captureButton);
                animateButtonState(View.VISIBLE, rejectPreviewButton, acceptPreviewButton);
                acceptPreviewButton.bringToFront();
                rejectPreviewButton.bringToFront();

                imagePreview.setImageBitmap(previewBitmap);

                acceptPreviewButton.setOnClickListener((v) -> saveImageAndReturnResult(bitmap[0]));
                // Rejecting frees the photo's memory, clears the shared array slot and the image
                // view, then reopens the camera in capture mode.
                rejectPreviewButton.setOnClickListener((v) -> {
                    bitmap[0].recycle();
                    bitmap[0] = null;

                    previewBitmap.recycle();
                    previewBitmap = null;
                    System.gc();

                    imagePreview.setImageBitmap(null);

                    enterCaptureMode();
                });

                mode = Mode.PREVIEW;
            }
        }
    }

    /**
     * Cancels any running focus and removes the old indicator, then focuses on the touch only if
     * the camera supports auto focus. Parameters are read fresh from the camera here rather than
     * from cameraParameters.
     */
    private void focusAtTouchEvent(MotionEvent touchEvent) {
        if (camera != null) {
            camera.cancelAutoFocus();

            if (focusTarget != null) {
                view.removeView(focusTarget);
                focusTarget = null;
            }

            // Ensure we have at least autofocus support and set proper focus mode
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

                if (!parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // Set focus areas only if supported
                if (parameters.getMaxNumFocusAreas() > 0) {
                    // A half side of 75 px gives a 150x150 px box centred on the touch.
                    Rect touchCoordinates = calculateTapArea(touchEvent, 75);
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(touchCoordinates, FOCUS_PRIORITY_MULTIPLIER * 100));
                    parameters.setFocusAreas(focusAreas);
                }

                try {
                    // Now set camera parameters and show a focus indicator on the surface
                    camera.setParameters(parameters);
                    // The preview is started again with the new parameters before autoFocus, and
                    // the new indicator is passed as the autofocus callback.
                    camera.startPreview();

                    focusTarget = animateFocusTarget(new Point((int) touchEvent.getX(), (int) touchEvent.getY()));
                    camera.autoFocus(focusTarget);

                } catch (Exception e) {
                    PrireRoLog.e(getClass().getName(), "Unable to set camera parameters: ", e);
                }
            }
        }
    }

    /**
     * Writes the photo to Pictures/PrireRo, registers it in MediaStore, sets its EXIF orientation,
     * broadcasts its Uri and closes the dialog. An I/O failure is only logged, so the dialog stays
     * open in preview mode.
     */
    private void saveImageAndReturnResult(Bitmap bitmap) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getSaveDirectory());
        storageDir.mkdirs();

        FileOutputStream fos = null;
        try {
            String imageFileName = new SimpleDateFormat("yyyy.MM.dd HH-mm- ss").format(new Date());
            File photoFile = new File(storageDir, imageFileName + ".jpg");

            // Example: a saved offset of 90 with display rotation 0 gives 90; an offset of 270
            // with display rotation 90 gives 0.
            int degreesRotationFromDefault = (orientationListener.getSavedRotationOffset() + CameraHelper.surfaceOrientationToDegrees(display.getRotation())) % 360;

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.ORIENTATION, degreesRotationFromDefault);
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.Images.Media.TITLE, imageFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // From Android 10 the MediaStore entry names the file's place and picks its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getSaveDirectory());
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile.getName());
            } else {
                contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
            }

            Uri savedImageUri = PrireRoApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and up, MediaStore picks the file path, so it is read back from
                // the DATA column and its folder is created before writing.
                try (Cursor cursor = PrireRoApplication.getInstance().getContentResolver().query(savedImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                    cursor.moveToFirst();
                    photoFile = new File(cursor.getString(0));
                    photoFile.getParentFile().mkdirs();
                }
            }

            fos = new FileOutputStream(photoFile);

            // Quality 100 keeps as much detail as JPEG allows; the EXIF tag is written into the
            // same file afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ExifInterface exifInterface = new ExifInterface(photoFile.getAbsolutePath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(CameraHelper.degreesToExifOrientation(degreesRotationFromDefault)));
            exifInterface.saveAttributes();

            // The result goes out as a local broadcast, so only receivers in this process get it.
            Intent resultIntent = new Intent("PrireRo#ImageResult");
            resultIntent.putExtra("resultCode", Activity.RESULT_OK);
            resultIntent.putExtra(EXTRA_IMAGE_URI, savedImageUri);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(resultIntent);

            dismissWithAnimation(false);

        } catch (FileNotFoundException e) {
            PrireRoLog.e(getClass().getName(), "Could not open file: ", e);
        } catch (IOException e) {
            PrireRoLog.e(getClass().getName(), "Error while I/O on file: ", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    PrireRoLog.e(getClass().getName(), "Could not close FileOutputStream: ", e);
                }
            }
        }
    }

    /**
     * Creates the animated indicator at the touch point and turns it by the base class's rotation
     * compensation minus the display rotation in degrees, so it lines up with the rotated buttons.
     */
    private FocusTarget animateFocusTarget(Point target) {
        FocusTarget focusTarget = new FocusTarget.Animator(getActivity(), target).animate();
        focusTarget.setRotation(getRotationCompensation(orientationListener.getCurrentRotationOffset()) - CameraHelper.surfaceOrientationToDegrees(display.getRotation()));
        view.addView(focusTarget);

        return focusTarget;
    }

    private void startFaceDetection() {
    }

    /**
     * Maps a box around a press onto the camera's -1000..1000 focus space; any other action gives
     * an empty rect. Example: a 1080x1920 surface, a touch at (540, 960) and size 75 give (-139,
     * -79, 138, 78) after integer division.
     */
    private Rect calculateTapArea(MotionEvent event, @IntRange(from = 1, to = 500) int size) {
        Rect rect;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            Rect touchRect = new Rect(
                    (int) (x - size), (int) (y - size),
                    (int) (x + size), (int) (y + size));

            // Map view coordinates to the camera's -1000..1000 focus area space
            rect = new Rect(

                    touchRect.left * 2000 / cameraPreviewSurface.getWidth() - 1000,
                    touchRect.top * 2000 / cameraPreviewSurface.getHeight() - 1000,
                    touchRect.right * 2000 / cameraPreviewSurface.getWidth() - 1000,
                    touchRect.bottom * 2000 / cameraPreviewSurface.getHeight() - 1000
            );
        } else {
            rect = new Rect(0, 0, 0, 0);
        }

        return rect;
    }

    /**
     * surfaceCreated sets the button rotations at once, without animation; surfaceChanged restores
     * the current mode; surfaceDestroyed releases the camera.
     */
    private SurfaceHolder.Callback cameraSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            captureButton.setRotation(orientationListener.getCurrentRotationOffset());
            switchCameraButton.setRotation(orientationListener.getCurrentRotationOffset());
            rejectPreviewButton.setRotation(orientationListener.getCurrentRotationOffset());
            acceptPreviewButton.setRotation(orientationListener.getCurrentRotationOffset());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (holder.getSurface() == null) {
                return;
            }

            // A kept photo restores preview mode; in capture mode the preview restarts only if it
            // isn't running; with no mode yet, capture mode is entered.
            if (mode == Mode.PREVIEW && previewBitmap != null) {
                enterPreviewMode(new Bitmap[]{previewBitmap});
            } else if (mode == Mode.CAPTURE) {
                if (!previewStarted) {
                    startCameraPreview();
                }
            } else {
                enterCaptureMode();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    };

    /**
     * ViewPropertyAnimator starts on its own, so no start call is needed; a new call replaces the
     * running rotation.
     */
    private void rotateButtons(int rotationToCompensate) {
        captureButton.animate()
                .rotation(rotationToCompensate)
                .setDuration(ROTATION_ANIMATION_DURATION)
                .setInterpolator(rotateInterpolator);
        switchCameraButton.animate()
                .rotation(rotationToCompensate)
                .setDuration(ROTATION_ANIMATION_DURATION)
                .setInterpolator(rotateInterpolator);
        rejectPreviewButton.animate()
                .rotation(rotationToCompensate)
                .setDuration(ROTATION_ANIMATION_DURATION)
                .setInterpolator(rotateInterpolator);
        acceptPreviewButton.animate()
                .rotation(rotationToCompensate)
                .setDuration(ROTATION_ANIMATION_DURATION)
                .setInterpolator(rotateInterpolator);
    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor orientation.
     * Example: a back camera at 90 with display 0 gives 90; a front camera at 270 with display 0
     * gives 270, mirrored to (360-270)%360 = 90.
     */
    private int getRotationAngle() {
        int rotation;
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }

        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, we need to flip the image
            result = (cameraInfo.orientation + rotation) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - rotation + 360) % 360;
        }

        return result;
    }

    /**
     * Returns the first supported preview size whose ratio equals the target exactly, else the one
     * with the smallest difference, the earliest on ties; an empty list gives null.
     */
    private Camera.Size getOptimalPreviewSize(float displayCompensatedAspectRatio) {
        Camera.Size optimalSize = null;

        List<Camera.Size> availablePreviewSizes = cameraParameters.getSupportedPreviewSizes();
        if (availablePreviewSizes == null) {
            throw new RuntimeException("According to docs at least one size must be provided");
        }

        float aspectDifference = Float.MAX_VALUE;
        for (Camera.Size size : availablePreviewSizes) {
            float previewSizeAspectRatio = (float) size.width / (float) size.height;

            if (previewSizeAspectRatio == displayCompensatedAspectRatio) {
                optimalSize = size;
                break;
            }

            if (Math.abs(displayCompensatedAspectRatio - previewSizeAspectRatio) < aspectDifference) {
                aspectDifference = Math.abs(displayCompensatedAspectRatio - previewSizeAspectRatio);
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * Same selection as getOptimalPreviewSize, applied to the supported picture sizes.
     */
    private Camera.Size getOptimalCaptureSize(float displayCompensatedAspectRatio) {
        Camera.Size optimalSize = null;

        List<Camera.Size> availableCaptureSizes = cameraParameters.getSupportedPictureSizes();
        if (availableCaptureSizes == null) {
            throw new RuntimeException("According to docs at least one size must be provided");
        }

        float aspectDifference = Float.MAX_VALUE;
        for (Camera.Size size : availableCaptureSizes) {
            float captureSizeAspectRatio = (float) size.width / (float) size.height;

            if (captureSizeAspectRatio == displayCompensatedAspectRatio) {
                optimalSize = size;
                break;
            }

            if (Math.abs(displayCompensatedAspectRatio - captureSizeAspectRatio) < aspectDifference) {
                aspectDifference = Math.abs(displayCompensatedAspectRatio - captureSizeAspectRatio);
                optimalSize = size;
            }
        }

        return optimalSize;
    }

    /**
     * Subfolder under Pictures, used both for the file path and for MediaStore's RELATIVE_PATH on
     * Android 10 and up.
     */
    @NonNull
    private String getSaveDirectory() {
        return "PrireRo";
    }

    /**
     * CAPTURE shows the live camera; PREVIEW shows the taken photo with accept and reject buttons.
     */
    private enum Mode {
        CAPTURE, PREVIEW
    }
}
