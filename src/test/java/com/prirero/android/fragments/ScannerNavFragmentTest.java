package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.fragments.scanner.ScannerCameraFragment;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.api.PrireRoUri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The scanner nav opened with prirero://opennav: camera frames holding a QR code run the nav's scan script and the
 * sheet shows its result; with an own code, the "My code" page draws it and scanning waits for the "Scan code" page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerNavFragmentTest {

    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    /**
     * An error for 'VOID'; otherwise a result whose title adds the scanned data and whose text is
     * the greeting param. For example, "PAX-7" with greeting "Welcome" reads "Badge PAX-7 /
     * Welcome" through shown.
     */
    private static final Map<String, Object> SCRIPTS = ImmutableMap.of("scanner", ImmutableMap.of("scan",
            "function(ctx, params, done) { if (params.data == 'VOID') { done('unknown badge'); return; }"
                    + " done(null, {title: 'Badge ' + params.data, text: params.greeting}); }"));

    private FragmentManager fm;
    private ActivityController<PrireRoActivity> controller;

    @Before
    public void writeTheScanScript() throws Exception {
        scriptedEvent.writeScripts(SCRIPTS);
        // Robolectric reports no camera unless one is added; camera 0 gives the camera fragment
        // something to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Resetting on a fresh instance shows the last nav doc is kept outside any one instance,
        // so it is cleared between tests.
        new OpenNavFunction().setLastNavDoc(null);
    }

    private ScannerNavFragment open(String qr) throws Exception {
        // A mutable copy so "qr" can be added. With a qr the nav gets a "My code" page ahead of
        // the scan page.
        Map<String, Object> nav = new HashMap<>(ImmutableMap.of("fp_type", "nav", "type", "scanner", "actions",
                ImmutableMap.of("scan", ImmutableMap.of("js_path", "scanner/scan", "params", ImmutableMap.of("greeting", "Welcome")))));
        if (qr != null) {
            nav.put("qr", qr);
        }
        // The document id "scan" is both the id the opennav URI names and the tag the opened
        // fragment gets.
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("scan").putProperties(nav);
        controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        fm = controller.get().getSupportFragmentManager();
        // The function runs against the home fragment, and the nav fragment appears only later, so
        // its tag is polled for.
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"scan\"}", false).getFunction().execute(fm.findFragmentById(R.id.fullscreen_container));
        Replications.await(() -> fm.findFragmentByTag("scan") != null, "the scanner nav");
        ScannerNavFragment scanner = (ScannerNavFragment) fm.findFragmentByTag("scan");
        startPreview(scanner);
        return scanner;
    }

    /** The camera's preview surface is there. */
    private static void startPreview(ScannerNavFragment scanner) {
        // The camera fragment's view is a SurfaceView. Robolectric's fake holder only stores
        // callbacks, so surfaceCreated is called by hand to let the camera start its preview.
        SurfaceView preview = (SurfaceView) scanner.getChildFragmentManager().findFragmentById(R.id.cameraContainer).getView();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /** The camera hands the scanner a preview frame (NV21) that shows the code. */
    private void showCode(ScannerNavFragment scanner, String code) throws Exception {
        // The camera is a private field of the camera fragment, read by reflection, so the frame
        // matches its preview size.
        Camera camera = ReflectionHelpers.getField(scanner.getChildFragmentManager().findFragmentById(R.id.cameraContainer), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full luma plane of width×height bytes followed by half as many chroma bytes.
        // For a 4×2 preview that is 12 bytes: indexes 0–7 are luma, and index 5 is pixel (1,1),
        // black (0) where the QR module is set and white (255) elsewhere. Indexes 8–11 are chroma
        // set to 128, which means no colour.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = i >= size.width * size.height ? (byte) 128 : qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        // Delivers the frame to the registered preview callback; idle then runs whatever that
        // posted to the main thread.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScannerBottomSheet awaitSheet() throws InterruptedException {
        // The sheet appears only after the script has called done, so it is polled for.
        Replications.await(() -> fm.findFragmentByTag("ScannerDialogBottomSheet") != null, "the result sheet");
        return (ScannerBottomSheet) fm.findFragmentByTag("ScannerDialogBottomSheet");
    }

    private static String shown(ScannerBottomSheet sheet) {
        return ((TextView) sheet.getView().findViewById(R.id.scanResultTitle)).getText() + " / "
                + ((TextView) sheet.getView().findViewById(R.id.scanResultText)).getText();
    }

    /**
     * A second code while the sheet is open leaves the same sheet in place, even after 200 ms and
     * an idle. Only after cancelling can a code, here "pax-7", open a new sheet.
     */
    @Test
    public void scannedCodeRunsTheScanScriptOnceUntilTheUserClosesItsSheet() throws Exception {
        ScannerNavFragment scanner = open(null);
        showCode(scanner, "PAX-7");
        ScannerBottomSheet sheet = awaitSheet();
        assertEquals("Badge PAX-7 / Welcome", shown(sheet));

        showCode(scanner, "pax-7");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sheet, fm.findFragmentByTag("ScannerDialogBottomSheet"));

        sheet.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("ScannerDialogBottomSheet"));
        showCode(scanner, "pax-7");
        assertEquals("Badge pax-7 / Welcome", shown(awaitSheet()));
    }

    @Test
    public void openSheetComesBackAfterAPauseAndAClosedOneStaysClosed() throws Exception {
        showCode(open(null), "PAX-9");
        ScannerBottomSheet sheet = awaitSheet();
        // Pause and resume rebuild a sheet that was open, as a new instance with the same result.
        // A cancelled sheet is not rebuilt.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ScannerBottomSheet reopened = awaitSheet();
        assertNotSame(sheet, reopened);
        assertEquals("Badge PAX-9 / Welcome", shown(reopened));

        reopened.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("ScannerDialogBottomSheet"));
    }

    @Test
    public void scanningGoesOnAfterAMissingOrFailingScanScript() throws Exception {
        // No scan script at all. The nav has its own code, so the scan page is chosen first;
        // "PAX-1" finds no script, then "VOID" makes the restored script fail. Neither shows a
        // sheet, yet "PAX-2" afterwards still scans.
        scriptedEvent.writeScripts(ImmutableMap.of());
        ScannerNavFragment scanner = open("ME-1");
        ((ViewPager) scanner.getView().findViewById(R.id.scannerPager)).setCurrentItem(1);
        showCode(scanner, "PAX-1");
        scriptedEvent.writeScripts(SCRIPTS);
        showCode(scanner, "VOID");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("ScannerDialogBottomSheet"));
        showCode(scanner, "PAX-2");
        assertEquals("Badge PAX-2 / Welcome", shown(awaitSheet()));
    }

    @Test
    public void recreatedViewKeepsOneCameraThatStillScans() throws Exception {
        ScannerNavFragment scanner = open(null);
        // Detach and attach recreate the scanner's view. The child fragment manager must still
        // hold just one camera fragment, whose new surface needs startPreview again.
        fm.beginTransaction().detach(scanner).commitNow();
        fm.beginTransaction().attach(scanner).commitNow();
        assertEquals(1, scanner.getChildFragmentManager().getFragments().size());
        startPreview(scanner);
        showCode(scanner, "PAX-3");
        assertEquals("Badge PAX-3 / Welcome", shown(awaitSheet()));
    }

    @Test
    public void ownCodePageDrawsTheCodeAndScanningWaitsForTheScanPage() throws Exception {
        // With a qr, the first page draws it. Decoding that bitmap with ZXing must give back
        // "ME-1".
        ScannerNavFragment scanner = open("ME-1");
        TabLayout tabs = scanner.getView().findViewById(R.id.scannerTabs);
        assertEquals("My code", tabs.getTabAt(0).getText().toString());
        assertEquals("Scan code", tabs.getTabAt(1).getText().toString());
        Bitmap own = ((BitmapDrawable) ((ImageView) scanner.getView().findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[own.getWidth() * own.getHeight()];
        own.getPixels(pixels, 0, own.getWidth(), 0, 0, own.getWidth(), own.getHeight());
        assertEquals("ME-1", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(own.getWidth(), own.getHeight(), pixels)))).getText());

        // While the "My code" page is shown, frames are not scanned. Moving to page 1 lets the
        // same code open a sheet.
        showCode(scanner, "PAX-8");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("ScannerDialogBottomSheet"));

        ((ViewPager) scanner.getView().findViewById(R.id.scannerPager)).setCurrentItem(1);
        showCode(scanner, "PAX-8");
        assertEquals("Badge PAX-8 / Welcome", shown(awaitSheet()));
    }
}
