package com.prirero.android.fragments;

/**
 * A web nav whose page scans codes through the device (not the native ScannerNavFragment).
 */
public class ScanNavFragment extends WebViewNavFragment {
}
