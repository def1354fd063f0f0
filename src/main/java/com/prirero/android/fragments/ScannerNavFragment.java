/*
 * Shows a camera scanner that runs the nav doc's scan app script on each new code and shows the
 * converted result in a bottom sheet. When the nav doc has its own QR, a two-page pager shows that
 * QR on page 0 and an empty page 1, and scanning only proceeds on page 1 while no scan is being
 * handled. The camera listener, the script callbacks and the sheet listener share skipScan,
 * lastScannedCode and scanResult. onPause records the sheet's state and dismisses the sheet, and
 * onResume reopens it in that state while a result is still held.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.scanner.ScanResult;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.fragments.scanner.ScannerCameraFragment;
import com.prirero.android.fragments.scanner.ScannerQrFragment;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.navdoc.ScannerNavDoc;
import com.prirero.android.ui.views.ScannerFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ScannerNavFragment extends NavFragment<ScannerNavDoc, ScannerFragmentView> {

    public static final String I18N_NAV_TITLE = "section_title.scan";
    public static final String I18N_MY_CODE = "scanner_nav.my_code";
    public static final String I18N_SCAN_CODE = "scanner_nav.scan_code";

    private ScannerBottomSheet bottomSheet;

    /**
     * Last converted script result; while non-null, onResume reopens a sheet for it, until the
     * sheet listener clears it.
     */
    private ScanResult scanResult;
    /**
     * Compared ignoring case, so repeated camera frames of the same code do not rerun the script
     * until the sheet listener resets this.
     */
    private String lastScannedCode;
    /**
     * True from the first frame of a new code until the script fails or the sheet listener runs;
     * shouldScan reads it only in pager mode.
     */
    private boolean skipScan;

    // bottom sheet state handed to the next sheet; -1 stops it from being reopened on resume
    private int lastBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * True while the pager shows any page but the empty one; it starts true, so in pager mode
     * scanning waits until the page callback reports page 1.
     */
    private boolean scannerOverlaid = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_dialog_scanner);
        view = new ScannerFragmentView(this, navDoc, inflatedView);

        // Pager mode only when the nav doc carries a non-empty QR value; otherwise the camera
        // scans unconditionally.
        if (hasSelfQr()) {
            view.showPager(new ViewPagerAdapter(getChildFragmentManager()),
                position -> scannerOverlaid = position != ViewPagerAdapter.PAGE_EMPTY_FRAGMENT);
        } else {
            view.hidePager();
        }
        addCameraFragment();
        return view.getView();
    }

    @Override
    protected void onReloadTriggered() {
    }

    @Override
    public void setTitle() {
        super.setTitle();
        setTitle(mTrHelper.find(I18N_NAV_TITLE));
    }

    private void addCameraFragment() {
        // A recreated view keeps the camera fragment already there (it gets the new listener below).
        ScannerCameraFragment scannerCameraFragment = (ScannerCameraFragment) getChildFragmentManager().findFragmentById(R.id.cameraContainer);
        if (scannerCameraFragment == null) {
            scannerCameraFragment = new ScannerCameraFragment();
            getChildFragmentManager().beginTransaction()
                .add(R.id.cameraContainer, scannerCameraFragment)
                .commit();
        }

        scannerCameraFragment.setListener(new ScannerCameraFragment.ScannerListener() {
            @Override
            public void onCodeScanned(String code) {
                // Null or empty codes are dropped, and so is a code equal to the previous one
                // ignoring case; for example "abc" after "ABC" does nothing.
                if (!Strings.isNullOrEmpty(code) && !code.equalsIgnoreCase(lastScannedCode)) {
                    // Set before the script runs so frames arriving meanwhile are skipped in pager
                    // mode; the bottom sheet listener or a failed scan clears it.
                    skipScan = true;
                    lastScannedCode = code;

                    AsExecutor executor = AsExecutor.getInstance();
                    AppScriptInfo appScript = navDoc.getActions().getScan();
                    try {
                        // A fresh map, so adding "data" leaves the app script's own params
                        // untouched, and "data" replaces any param of that name.
                        Map<String, Object> params = new HashMap<>();
                        if (appScript.getParams() != null) {
                            params.putAll(appScript.getParams());
                        }
                        params.put("data", code);

                        String scriptSource = AppScripts.getInstance().getJsSourceCode(appScript.getJsPath());
                        executor.runScript(
                            scriptSource,
                            params,
                            appScript.getJsPath(),
                            new OnScriptExecutedCallBack() {
                                @Override
                                public void onSuccessResult(Object result) {
                                    // skipScan stays true after success; only the sheet listener
                                    // set in openBottomSheet clears it.
                                    scanResult = ObjectMapperFactory.getObjectMapper()
                                        .convertValue(result, ScanResult.class);
                                    openBottomSheet(scanResult);
                                }

                                @Override
                                public void onErrorResult(Throwable error) {
                                    Timber.e("scanner_nav.scan result error: " + error);
                                    skipScan = false;
                                }
                            });
                    } catch (IOException e) {
                        // Thrown while loading the script source; clearing skipScan lets the next
                        // frame try again, but lastScannedCode still blocks the same code.
                        Timber.e(e, "Scan AS exception");
                        skipScan = false;
                    }
                }
            }

            @Override
            public boolean shouldScan() {
                // Without a self QR this is always true, so only lastScannedCode deduplication
                // limits scanning.
                return !hasSelfQr()
                    || (!skipScan && !scannerOverlaid);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 marks a closed sheet that must not come back; any other saved state reopens the sheet
        // with the held result.
        if (scanResult != null && lastBottomSheetState != -1) {
            openBottomSheet(scanResult);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bottomSheet != null && bottomSheet.getBottomSheetBehavior() != null) {
            // Saved before dismissing so the next sheet, on resume or a later scan, opens in the
            // same state, since the value is never reset.
            lastBottomSheetState = bottomSheet.getBottomSheetBehavior().getState();
            bottomSheet.dismiss();
        }
    }

    private boolean hasSelfQr() {
        return !Strings.isNullOrEmpty(navDoc.getQr());
    }

    private void openBottomSheet(ScanResult scanResult) {
        bottomSheet = new ScannerBottomSheet();
        Bundle bottomSheetArguments = new Bundle();
        // The result and the saved state travel as arguments, so the sheet gets them through its
        // arguments Bundle.
        bottomSheetArguments.putSerializable("ScannerBottomSheet#ScanResult", scanResult);
        bottomSheetArguments.putInt("ScannerBottomSheet#State", lastBottomSheetState);
        bottomSheet.setArguments(bottomSheetArguments);
        bottomSheet.setTargetFragment(this, 0);

        bottomSheet.show(getFragmentManager(), "ScannerDialogBottomSheet");

        // Clearing lastScannedCode lets the same code be scanned again once the sheet reports
        // being closed.
        bottomSheet.setListener(() -> {
            lastScannedCode = null;
            skipScan = false;
            // A closed sheet is not reopened on resume.
            this.scanResult = null;
        });
    }


    class ViewPagerAdapter extends FragmentPagerAdapter {

        static final int PAGE_EMPTY_FRAGMENT = 1;

        /**
         * One QR fragment, built with its arguments in the constructor, serves page 0 every time
         * getItem asks.
         */
        private ScannerQrFragment qrFragment = new ScannerQrFragment();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            //setup qr arguments
            Bundle qrFragmentArguments = new Bundle();
            // Page 0 gets the nav doc's QR data and image URL under the keys ScannerQrFragment
            // reads.
            qrFragmentArguments.putString("ScannerQrFragment#QRData", navDoc.getQr());
            qrFragmentArguments.putString("ScannerQrFragment#AvatarUrl", navDoc.getQrImageUrl());
            qrFragment.setArguments(qrFragmentArguments);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = qrFragment;
                    break;
                case PAGE_EMPTY_FRAGMENT:
                    // Page 1 is a blank fragment so the camera behind the pager is visible; the
                    // missing break is harmless as it is the last case.
                    fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get an empty title, matching getCount of 2.
            String title = "";
            switch (position) {
                case 0:
                    title = mTrHelper.find(I18N_MY_CODE);
                    break;
                case 1:
                    title = mTrHelper.find(I18N_SCAN_CODE);
                    break;
            }
            return title;
        }
    }
}
