package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ActivationHelper;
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
    private final ArrayList<CheckBox> policyChecks = new ArrayList<>();

    /**
     * The page of that configuration's type, with its position in the pager and the app's policies.
     */
    public static ActivationPageFragment newInstance(ActivationInfo info, int index, ArrayList<LegalRequirement> policies, Bundle extraActivationBundle) {
        ActivationPageFragment page;
        switch (info.getType()) {
            case StandardPlus:
                page = new ActivationPageFragmentStandardPlus();
                break;
            case AccountLogin:
                page = new ActivationPageFragmentAccountLogin();
                break;
            case ThirdPartyLogin:
            case PublicLogin:
                page = new ActivationPageFragmentThirdPartyLogin();
                break;
            default:
                page = new ActivationPageFragmentStandard();
        }
        Bundle args = new Bundle();
        args.putSerializable("type", info);
        args.putInt("index", index);
        args.putSerializable("legal_requirements", policies);
        args.putBundle("extra_activation_bundle", extraActivationBundle);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (ActivationInfo) getArguments().getSerializable("type");
        index = getArguments().getInt("index");
        invalidatePrireRoPolicies();
    }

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
        ViewPager pager = getLoginViewPager();
        return isVisible() && (pager == null || pager.getCurrentItem() == index);
    }

    protected void expandConstraintLayout(ConstraintLayout layout, ActivationLayoutAnimation animation) {
        if (!isLayoutExpanded) {
            isLayoutExpanded = true;
            animation.onLayoutExpanding();
        }
    }

    protected void collapseConstraintLayout(ConstraintLayout layout, ActivationLayoutAnimation animation) {
        if (isLayoutExpanded) {
            isLayoutExpanded = false;
            animation.onLayoutCollapsing();
        }
    }

    protected void disableViewPager() {
        ViewPager pager = getLoginViewPager();
        if (pager instanceof LoginFragment.LoginViewPager) {
            ((LoginFragment.LoginViewPager) pager).setSwipeEnabled(false);
        }
    }

    protected void enableViewPager() {
        ViewPager pager = getLoginViewPager();
        if (pager instanceof LoginFragment.LoginViewPager) {
            ((LoginFragment.LoginViewPager) pager).setSwipeEnabled(true);
        }
    }

    /**
     * The login screen's pager, or null when there is no login screen.
     */
    protected ViewPager getLoginViewPager() {
        Fragment login = getLoginFragment();
        return login instanceof LoginFragment ? ((LoginFragment) login).getViewPager() : null;
    }

    /**
     * The fragment tagged "login", or null.
     */
    protected Fragment getLoginFragment() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
    }

    protected boolean hasPrireRoPolicies() {
        return legalRequirements != null && !legalRequirements.isEmpty();
    }

    protected boolean areAllPrireRoPolicesAccepted() {
        for (CheckBox check : policyChecks) {
            if (!check.isChecked()) {
                return false;
            }
        }
        return true;
    }

    protected void showPrireRoPolicies() {
        if (prireRoPolicyLayout != null) {
            prireRoPolicyLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePrireRoPolicies() {
        if (prireRoPolicyLayout != null) {
            prireRoPolicyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads which policies apply and which are accepted.
     */
    protected void invalidatePrireRoPolicies() {
        legalRequirements = (ArrayList<LegalRequirement>) getArguments().getSerializable("legal_requirements");
        if (prireRoPolicyLayout != null && prireRoPolicyLayout.getParent() == null) {
            prireRoPolicyLayout = null;
            policyChecks.clear();
        }
    }

    protected void createPrireRoPolicyViewIfNecessary() {
        if (prireRoPolicyLayout != null || !hasPrireRoPolicies()) {
            return;
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(View.generateViewId());
        for (LegalRequirement requirement : legalRequirements) {
            CheckBox check = new CheckBox(getActivity());
            check.setText(ActivationHelper.translateBranding(requirement.title));
            layout.addView(check);
            policyChecks.add(check);
        }
        prireRoPolicyLayout = layout;
    }
}
