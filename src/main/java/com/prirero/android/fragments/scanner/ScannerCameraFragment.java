package com.prirero.android.fragments.scanner;

import android.support.v4.app.Fragment;

/**
 * The camera preview of the scanner nav. It decodes codes from the frames while its listener says
 * it should scan, and hands each decoded code to the listener.
 */
public class ScannerCameraFragment extends Fragment {

    private ScannerListener listener;

    public void setListener(ScannerListener listener) {
        this.listener = listener;
    }

    /**
     * Receives decoded codes and decides whether frames are decoded at all.
     */
    public interface ScannerListener {

        void onCodeScanned(String code);

        boolean shouldScan();
    }
}
