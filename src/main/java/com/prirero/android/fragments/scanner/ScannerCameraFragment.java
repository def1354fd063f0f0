/*
 * Shows the back camera's preview in a SurfaceView and decodes codes from the preview frames with
 * ZXing. The camera is opened and started when the surface is created and released when the
 * surface is destroyed, so its lifetime follows the preview surface. Each frame reaches
 * onPreviewFrame. Decoding happens only while the listener's shouldScan returns true, and each
 * decoded text goes to onCodeScanned.
 */
package com.prirero.android.fragments.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.prirero.android.helpers.CameraHelper;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 * The camera preview of the scanner nav. It decodes codes from the frames while its listener says
 * it should scan, and hands each decoded code to the listener.
 */
@SuppressWarnings("deprecation")
public class ScannerCameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private ScannerListener listener;
    /**
     * A single reader serves all frames and is reset after each one.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Null while no camera is open, including after a failed start.
     */
    private Camera camera;

    public void setListener(ScannerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        // This fragment is the surface callback, so the camera opens only once the surface exists.
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
            int displayRotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Turns the preview so it matches the screen. For example, with a sensor at 90 and the
            // display at rotation 0, (90 - 0 + 360) % 360 = 90. With the display at 90 the result
            // is 0. Adding 360 keeps the value non-negative.
            camera.setDisplayOrientation((cameraInfo.orientation - CameraHelper.surfaceOrientationToDegrees(displayRotation) + 360) % 360);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            PrireRoLog.e(getClass().getSimpleName(), "Unable to start the camera preview", e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // With no listener, or while scanning is off, the frame is dropped without decoding.
        if (listener == null || !listener.shouldScan()) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // The whole frame is read as luminance from the start of the preview buffer, with no crop
        // and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // Runs for every frame in which a code is found, so the same code can be reported
            // repeatedly while shouldScan stays true.
            listener.onCodeScanned(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state before the next frame, whether or not decoding succeeded.
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is detached first, so no frame is delivered for a camera that has been
            // released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Receives decoded codes and decides whether frames are decoded at all.
     */
    public interface ScannerListener {

        void onCodeScanned(String code);

        /**
         * Asked once per preview frame.
         */
        boolean shouldScan();
    }
}
