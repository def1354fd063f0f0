package com.prirero.android.fragments.scanner;

import android.support.v4.app.Fragment;

/**
 * Shows the user's own QR code and avatar. Arguments: "ScannerQrFragment#QRData" and
 * "ScannerQrFragment#AvatarUrl".
 */
public class ScannerQrFragment extends Fragment {
}
