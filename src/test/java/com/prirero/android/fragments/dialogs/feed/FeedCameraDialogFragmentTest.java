/*
 * Checks the feed camera dialog on Robolectric's ShadowCamera, with two cameras whose facing
 * equals their id (0 back, 1 front), both at orientation 90. Setup shows the dialog with reveal
 * coordinates, then hands every registered surface callback a proxied SurfaceHolder, so the
 * fragment opens its camera and starts the preview. Tests read the fragment's private camera,
 * focusTarget and orientationListener fields by reflection. takePicture() clicks capture and feeds
 * JPEG bytes to the device's stored callback. The results are watched through the imagePreview
 * drawable and the "PrireRo#ImageResult" intents collected in results.
 */
package com.prirero.android.fragments.dialogs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.camera.FocusTarget;
import com.prirero.android.helpers.ImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed camera shown as the app shows it for "PrireRo#StartCameraIntent", on Robolectric's camera shadow: the
 * preview, focus and switch, and the capture, reject and accept path to "PrireRo#ImageResult".
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCameraDialogFragmentTest {

    private PrireRoActivity activity;
    private FeedCameraDialogFragment camera;
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void showTheCameraWithItsSurface() {
        // Registers cameras 0 and 1; facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // Declares a front camera on the package manager; the switch tests expect camera 1 to
        // open.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Collects every ImageResult broadcast; an accepted picture should add one, while reject
        // and Back add none.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("PrireRo#ImageResult"));

        camera = new FeedCameraDialogFragment();
        Bundle args = new Bundle();
        args.putInt(FeedCameraDialogFragment.REVEAL_FROM_X, 40);
        args.putInt(FeedCameraDialogFragment.REVEAL_FROM_Y, 300);
        camera.setArguments(args);
        camera.show(activity.getSupportFragmentManager(), "camera");
        // Runs the show transaction so that getView() is non-null below.
        idle();

        SurfaceView surfaceView = camera.getView().findViewById(R.id.cameraView);
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surfaceView).getFakeSurfaceHolder();
        // The proxy answers getSurface with this Surface and forwards every other call to the
        // shadow's fake holder.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, a) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, a));
        // Iterates a copy, so callbacks that register or unregister while they run do not disturb
        // the loop; the surface is reported at 320x470.
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 470);
        }
        surface.release();
        idle();
    }

    @Test
    public void capturedPictureIsPreviewedRejectedOrAcceptedIntoPicturesAndTheMediaStore() throws Exception {
        ShadowCamera device = shadowOf(openCamera());
        assertTrue(device.isPreviewing());
        assertEquals(View.VISIBLE, find(R.id.btnCapture).getVisibility());

        // Capturing releases the device and shows the accept button.
        takePicture();
        assertTrue(device.isReleased());
        assertEquals(View.VISIBLE, find(R.id.btnAcceptPreview).getVisibility());
        // Rejecting clears the preview and reopens the camera; openCamera() is read again because
        // the camera object is new.
        find(R.id.btnRejectPreview).performClick();
        idle();
        assertNull(previewed());
        assertTrue(shadowOf(openCamera()).isPreviewing());

        takePicture();
        find(R.id.btnAcceptPreview).performClick();
        idle();
        assertEquals(1, results.size());
        // The id segment is stripped, leaving the external images base URI of the media store.
        Uri image = results.get(0).getParcelableExtra(FeedCameraDialogFragment.EXTRA_IMAGE_URI);
        assertEquals("content://media/external/images/media", image.toString().replaceAll("/\\d+$", ""));
        Cursor row = activity.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The media row's file path must lie under the app's Pictures folder.
        assertTrue(row.moveToFirst() && row.getString(0).contains("/Pictures/PrireRo/"));
        Bitmap jpeg = ImageHelper.getImageFromUri(activity.getContentResolver(), image, true);
        // The stored image has width and height swapped against the 120x80 shot.
        assertEquals("80x120", jpeg.getWidth() + "x" + jpeg.getHeight());
        // Accepting also dismisses the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));
    }

    @Test
    public void tapFocusesThereSwitchTurnsToTheFrontCameraAndBackClosesWithNoResult() {
        Camera opened = openCamera();
        // Auto focus is both set and listed as supported before the tap.
        opened.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(opened.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        // A single ACTION_DOWN at (100, 200) on the preview is enough to request autofocus.
        camera.getView().findViewById(R.id.cameraView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(shadowOf(opened).hasRequestedAutoFocus());
        // While focusing, the focus target view is attached to a parent.
        FocusTarget target = ReflectionHelpers.getField(camera, "focusTarget");
        assertNotNull(target.getParent());
        // Completes the pending autofocus with success before switching.
        shadowOf(opened).invokeAutoFocusCallback(true, opened);

        // Switching opens camera 1, releases the old one and starts a preview on the new one.
        find(R.id.btnSwitchCameras).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(opened).isReleased());
        Camera front = openCamera();
        assertTrue(shadowOf(front).isPreviewing());

        // Back on the dialog closes it, releases the front camera and sends no result.
        camera.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));
        assertTrue(shadowOf(front).isReleased());
        assertTrue(results.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frontCameraShotInLandscapeIsMirroredAndUpright() throws Exception {
        find(R.id.btnSwitchCameras).performClick();
        // The display is turned to ROTATION_90 and the listener is told 270 degrees, which puts
        // the front camera in landscape.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ((OrientationEventListener) ReflectionHelpers.getField(camera, "orientationListener")).onOrientationChanged(270);
        // A white 120x80 shot with a 30x20 red block in its top-left corner.
        Bitmap shot = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        new Canvas(shot).drawRect(0, 0, 30, 20, paint(Color.RED));
        takePicture(shot);
        Bitmap shown = previewed();
        assertEquals("120x80", shown.getWidth() + "x" + shown.getHeight());
        // The pixel at (110, 5), near the top-right, must be red, so the block has moved across
        // while the size stays 120x80.
        int topRight = shown.getPixel(110, 5);
        assertTrue(Integer.toHexString(topRight), Color.red(topRight) > 200 && Color.green(topRight) < 80);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    private Camera openCamera() {
        return ReflectionHelpers.getField(camera, "camera");
    }

    private ImageView find(int id) {
        return camera.getView().findViewById(id);
    }

    /** Shoots a 120x80 picture (after the shutter's throttle): the JPEG the device hands to takePicture's callback. */
    private void takePicture() throws InterruptedException {
        takePicture(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
    }

    private void takePicture(Bitmap picture) throws InterruptedException {
        Camera device = openCamera();
        // Waits one rotation animation length before pressing capture.
        Thread.sleep(FeedCameraDialogFragment.ROTATION_ANIMATION_DURATION);
        find(R.id.btnCapture).performClick();
        // The shadow keeps the JPEG callback given to takePicture in mJpegCallback; the test calls
        // it with its own quality-90 JPEG.
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(device, "mJpegCallback");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), device);
        // Polls up to 500 times with 10 ms sleeps and idles each time, until the preview drawable
        // appears.
        for (int i = 0; i < 500 && previewed() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(previewed());
    }

    private Bitmap previewed() {
        BitmapDrawable shown = (BitmapDrawable) find(R.id.imagePreview).getDrawable();
        return shown == null ? null : shown.getBitmap();
    }

    private static void idle() {
        // Advances the main looper's clock by a second, so delayed posts such as animations also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
