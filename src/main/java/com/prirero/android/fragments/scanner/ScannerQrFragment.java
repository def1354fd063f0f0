/*
 * Draws the QR code for the data argument and shows the avatar from the URL argument. The code is
 * sized at 240 dp, converted to pixels with the screen density. ZXing's QRCodeWriter encodes it
 * into a bit matrix, which is copied pixel by pixel, black on white, into an ARGB bitmap for the
 * image view.
 */
package com.prirero.android.fragments.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.utils.PrireRoLog;

/**
 * Shows the user's own QR code and avatar. Arguments: "ScannerQrFragment#QRData" and
 * "ScannerQrFragment#AvatarUrl".
 */
public class ScannerQrFragment extends Fragment {

    /**
     * Side length of the square QR code, in density-independent pixels.
     */
    private static final int QR_SIZE_DP = 240;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner_qr, container, false);
        String avatarUrl = getArguments().getString("ScannerQrFragment#AvatarUrl");
        // With no avatar URL, the avatar view keeps whatever the layout gives it.
        if (!Strings.isNullOrEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, (ImageView) view.findViewById(R.id.qrAvatar));
        }
        // For example, a density of 2.0 gives 480 px and 1.5 gives 360 px. The cast truncates any
        // fraction.
        int size = (int) (QR_SIZE_DP * getResources().getDisplayMetrics().density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getArguments().getString("ScannerQrFragment#QRData"), BarcodeFormat.QR_CODE, size, size);
            // Pixels are stored row by row, so (x, y) sits at index y * width + x.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Set modules are drawn black and the rest white.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap qr = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            ((ImageView) view.findViewById(R.id.qrCode)).setImageBitmap(qr);
        } catch (WriterException e) {
            PrireRoLog.e(getClass().getSimpleName(), "Unable to draw the QR code", e);
        }
        return view;
    }
}
