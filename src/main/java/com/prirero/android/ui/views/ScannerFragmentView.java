package com.prirero.android.ui.views;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.fragments.ScannerNavFragment;
import com.prirero.android.models.navdoc.ScannerNavDoc;

/**
 * The scanner nav's view: the camera container and, when the user has an own QR code, a tabbed
 * pager over it ("My code" and an empty "Scan code" page).
 */
public class ScannerFragmentView extends NavFragmentView<ScannerNavDoc, ScannerNavFragment> {

    private final ViewPager pager;
    private final TabLayout tabs;

    public ScannerFragmentView(ScannerNavFragment frg, ScannerNavDoc navDoc, View root) {
        super(frg, navDoc, root);
        pager = root.findViewById(R.id.scannerPager);
        tabs = root.findViewById(R.id.scannerTabs);
    }

    /**
     * The views are found in the constructor; the pager is set up by showPager.
     */
    @Override
    public void setupViews() {
    }

    /**
     * Shows the pager with the adapter's pages and tells the listener each page selected.
     */
    public void showPager(PagerAdapter adapter, OnPageSelectedListener listener) {
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
        pager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
    }

    public void hidePager() {
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
    }

    /**
     * Told the position of each page the user selects.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
