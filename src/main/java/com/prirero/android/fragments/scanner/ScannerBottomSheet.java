package com.prirero.android.fragments.scanner;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

/**
 * Bottom sheet with a scan result. Arguments: "ScannerBottomSheet#ScanResult" (ScanResult) and
 * "ScannerBottomSheet#State" (the BottomSheetBehavior state to open in).
 */
public class ScannerBottomSheet extends BottomSheetDialogFragment {

    private OnClosedListener listener;

    /**
     * The behaviour of the shown sheet, or null when it is not shown.
     */
    public BottomSheetBehavior<View> getBottomSheetBehavior() {
        throw new UnsupportedOperationException();
    }

    public void setListener(OnClosedListener listener) {
        this.listener = listener;
    }

    /**
     * Told when the user closes the sheet.
     */
    public interface OnClosedListener {
        void onClosed();
    }
}
