package com.prirero.android.fragments.dialogs;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.OrientationEventListener;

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

    /**
     * Called with the rotation in degrees that the controls must take to stay upright.
     */
    public abstract void onRotation(int normalizedRotation);

    /**
     * The rotation in degrees that compensates a device rotation offset.
     */
    protected int getRotationCompensation(int rotationOffset) {
        throw new UnsupportedOperationException();
    }

    /**
     * Follows the device rotation in steps of 90 degrees; the offset at a moment (e.g. the shutter
     * press) can be saved and read back later.
     */
    protected class RotationListener extends OrientationEventListener {

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            throw new UnsupportedOperationException();
        }

        public void saveRotationOffset() {
            throw new UnsupportedOperationException();
        }

        public int getSavedRotationOffset() {
            throw new UnsupportedOperationException();
        }

        public int getCurrentRotationOffset() {
            throw new UnsupportedOperationException();
        }
    }
}
