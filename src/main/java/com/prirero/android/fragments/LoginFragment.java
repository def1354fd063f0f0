/*
 * Builds the login pager from two lists read off the app config, the pages and the policies, each
 * converted by Jackson to a typed list. Each pager position gets a fresh ActivationPageFragment
 * made from its page, its position, the full policy list and the bundle of a failed activation, if
 * there is one. The pages live in the child fragment manager, and LoginViewPager lets a page turn
 * swiping off.
 */
package com.prirero.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.api.AppConfig;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The login screen (tag "login"): a pager of one ActivationPageFragment per page of the app's activation
 * configuration ("activation_pages"), with the app's policies ("legal_requirements"). Argument
 * "extra_activation_bundle": the values of a failed activation, handed to the pages.
 */
public class LoginFragment extends Fragment {

    public static final String TAG = "login";

    private LoginViewPager viewPager;

    public static LoginFragment newInstance(Bundle extraActivationBundle) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBundle("extra_activation_bundle", extraActivationBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are read each time the view is created. A missing key yields an empty list,
        // so the pager then has no pages.
        List<ActivationInfo> pages = readConfig("activation_pages", new TypeReference<List<ActivationInfo>>() { });
        ArrayList<LegalRequirement> policies = readConfig("legal_requirements", new TypeReference<ArrayList<LegalRequirement>>() { });
        Bundle extra = getArguments() == null ? null : getArguments().getBundle("extra_activation_bundle");
        viewPager = new LoginViewPager(inflater.getContext());
        // FragmentStatePagerAdapter adds page fragments into the container with this id, so the
        // pager needs an id before the adapter is set.
        viewPager.setId(R.id.login_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // These values are captured by the adapter, so every page shares the same policy
                // list and the same extra bundle.
                return ActivationPageFragment.newInstance(pages.get(position), position, policies, extra);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        return viewPager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private static <T> T readConfig(String key, TypeReference<T> type) {
        Object value = AppConfig.get().get(key);
        // A null value is swapped for an empty list before conversion, so the list types used here
        // come back empty rather than null.
        return ObjectMapperFactory.getObjectMapper().convertValue(value == null ? Collections.emptyList() : value, type);
    }

    /**
     * The login pager, whose swiping a page turns off while its form is open.
     */
    public static class LoginViewPager extends ViewPager {

        private boolean swipeEnabled = true;

        public LoginViewPager(Context context) {
            super(context);
        }

        public void setSwipeEnabled(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
        }

        /**
         * When swiping is off, both handlers return false without calling super. The pager then
         * neither takes touches away from its page nor scrolls, so drags go to the page's own
         * views.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return swipeEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return swipeEnabled && super.onTouchEvent(event);
        }
    }
}
