package com.prirero.android.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * A dialog that follows how the device is held while its activity's orientation stays locked: it
 * reports each new rotation through onRotation, so subclasses can turn their controls.
 */
public abstract class OrientationAwareDialogFragment extends DialogFragment {

    /**
     * The default display, for its rotation and size.
     */
    protected Display display;
    protected RotationListener orientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        orientationListener = new RotationListener(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    /**
     * Called with the rotation in degrees that the controls must take to stay upright.
     */
    public abstract void onRotation(int normalizedRotation);

    /**
     * The rotation in degrees that compensates a device rotation offset.
     */
    protected int getRotationCompensation(int rotationOffset) {
        return rotationOffset > 180 ? 360 - rotationOffset : -rotationOffset;
    }

    /**
     * Follows the device rotation in steps of 90 degrees; the offset at a moment (e.g. the shutter
     * press) can be saved and read back later.
     */
    protected class RotationListener extends OrientationEventListener {

        private int currentRotationOffset;
        private int savedRotationOffset;

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            int rotationOffset = (orientation + 45) / 90 * 90 % 360;
            if (rotationOffset != currentRotationOffset) {
                currentRotationOffset = rotationOffset;
                onRotation(getRotationCompensation(rotationOffset));
            }
        }

        public void saveRotationOffset() {
            savedRotationOffset = currentRotationOffset;
        }

        public int getSavedRotationOffset() {
            return savedRotationOffset;
        }

        public int getCurrentRotationOffset() {
            return currentRotationOffset;
        }
    }
}
