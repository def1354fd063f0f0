package com.prirero.android.fragments;

import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.models.ActivationInfo;

import java.util.ArrayList;

/**
 * One page of the login screen's pager (the fragment tagged "login"), built from an ActivationInfo.
 * A page expands when its form gets focus and collapses on Back; while expanded, the pager does not
 * swipe and the page shows the app's policies (prireRoPolicyLayout), which must all be accepted
 * before the form is sent.
 */
public abstract class ActivationPageFragment extends CoreFragment {

    /**
     * The configuration of this page.
     */
    protected ActivationInfo type;
    /**
     * The position of this page in the login pager.
     */
    protected int index;
    protected ArrayList<LegalRequirement> legalRequirements;
    protected boolean isLayoutExpanded;
    /**
     * The policies view, with its own id; pages add it to their layout while expanded.
     */
    protected View prireRoPolicyLayout;
    protected PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected ThemeHelper mThemeHelper = ThemeHelper.getInstance();

    /**
     * Called when a page expands or collapses, so it can show or hide its own views.
     */
    public interface ActivationLayoutAnimation {

        void onLayoutExpanding();

        void onLayoutCollapsing();
    }

    protected TrHelper getTrHelper() {
        return TrHelper.getInstance();
    }

    /**
     * Whether this page is the one the login pager shows.
     */
    protected boolean isCurrentFragmentVisible() {
        throw new UnsupportedOperationException();
    }

    protected void expandConstraintLayout(ConstraintLayout layout, ActivationLayoutAnimation animation) {
        throw new UnsupportedOperationException();
    }

    protected void collapseConstraintLayout(ConstraintLayout layout, ActivationLayoutAnimation animation) {
        throw new UnsupportedOperationException();
    }

    protected void disableViewPager() {
        throw new UnsupportedOperationException();
    }

    protected void enableViewPager() {
        throw new UnsupportedOperationException();
    }

    /**
     * The login screen's pager, or null when there is no login screen.
     */
    protected ViewPager getLoginViewPager() {
        throw new UnsupportedOperationException();
    }

    /**
     * The fragment tagged "login", or null.
     */
    protected Fragment getLoginFragment() {
        throw new UnsupportedOperationException();
    }

    protected boolean hasPrireRoPolicies() {
        throw new UnsupportedOperationException();
    }

    protected boolean areAllPrireRoPolicesAccepted() {
        throw new UnsupportedOperationException();
    }

    protected void showPrireRoPolicies() {
        throw new UnsupportedOperationException();
    }

    protected void hidePrireRoPolicies() {
        throw new UnsupportedOperationException();
    }

    /**
     * Re-reads which policies apply and which are accepted.
     */
    protected void invalidatePrireRoPolicies() {
        throw new UnsupportedOperationException();
    }

    protected void createPrireRoPolicyViewIfNecessary() {
        throw new UnsupportedOperationException();
    }
}
