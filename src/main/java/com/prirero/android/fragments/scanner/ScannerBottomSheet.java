/*
 * Shows one scan result's title and text in a bottom sheet and tells an optional listener when the
 * user cancels it. Both argument keys are read from getArguments, so the sheet must be created
 * with arguments. The ScanResult argument must be present. The open state is applied in onStart,
 * because the sheet view is looked up through the dialog.
 */
package com.prirero.android.fragments.scanner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;

/**
 * Bottom sheet with a scan result. Arguments: "ScannerBottomSheet#ScanResult" (ScanResult) and
 * "ScannerBottomSheet#State" (the BottomSheetBehavior state to open in).
 */
public class ScannerBottomSheet extends BottomSheetDialogFragment {

    /**
     * Optional; it is set through setListener and is not kept in the arguments.
     */
    private OnClosedListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner_bottom_sheet, container, false);
        // A missing ScanResult argument fails here, because its getters are called right after.
        ScanResult scanResult = (ScanResult) getArguments().getSerializable("ScannerBottomSheet#ScanResult");
        ((TextView) view.findViewById(R.id.scanResultTitle)).setText(scanResult.getTitle());
        ((TextView) view.findViewById(R.id.scanResultText)).setText(scanResult.getText());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When no state was given, the sheet opens collapsed.
        getBottomSheetBehavior().setState(getArguments().getInt("ScannerBottomSheet#State", BottomSheetBehavior.STATE_COLLAPSED));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a cancel (back press or a touch outside) reaches this method. A call to dismiss()
        // does not, so the listener is not told then.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * The behaviour of the shown sheet, or null when it is not shown.
     */
    public BottomSheetBehavior<View> getBottomSheetBehavior() {
        // design_bottom_sheet is the support library's container that wraps the content of a
        // bottom sheet dialog.
        View sheet = getDialog() == null ? null : getDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        return sheet == null ? null : BottomSheetBehavior.from(sheet);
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
