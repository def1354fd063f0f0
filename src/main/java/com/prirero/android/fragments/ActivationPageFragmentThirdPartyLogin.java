/*
 * Shows one activation page whose text and button label come from the page's type, passed through
 * branding translation. Clicking the button waits for AppHelper.onActivityVisible to supply a
 * fragment manager, then swaps the fragment tagged "login" for an ActivationFormTplFragment that
 * carries the type's form, endpoint, translated title and legal requirements. If the type has no
 * form, a bundled "operation failed" error is shown instead. Button theming arrives later from the
 * container theme, delivered on the main thread.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ActivationPageFragmentThirdPartyLogin extends ActivationPageFragment {

    /**
     * Kept as a field so themeViews can style it when the theme is emitted, which may be after
     * onCreateView returns.
     */
    protected Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pageLayout = inflater.inflate(R.layout.fragment_activation_page_tpl, null);

        TextView text = pageLayout.findViewById(R.id.text);
        button = pageLayout.findViewById(R.id.button);

        text.setText(ActivationHelper.translateBranding(type.text));
        button.setOnClickListener(v -> AppHelper.onActivityVisible(currentFragmentManager -> {
            // Without a form there is nothing for ActivationFormTplFragment to render, so the
            // click ends with an error dialog.
            if (type.form == null) {
                new ErrorDialog().show(TrHelper.getInstance().findBundled("general.operation_failed"));
                return;
            }

            // Replace the login fragment with the third party login form
            Bundle args = new Bundle();
            args.putInt("index", ActivationPageFragmentThirdPartyLogin.this.index);
            args.putSerializable("form", type.form);
            args.putString("endpoint", type.endpoint);
            args.putString("title", ActivationHelper.translateBranding(type.title));
            args.putSerializable("extra_privacy_bundle", legalRequirements);

            Fragment activationFormTplFragment = new ActivationFormTplFragment();
            activationFormTplFragment.setArguments(args);

            // Assumes a fragment tagged "login" is in this manager; it is removed in the same
            // transaction that adds the form.
            Fragment loginFragment = currentFragmentManager.findFragmentByTag("login");
            FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();
            fragmentTransaction.remove(loginFragment);
            // The tag follows the type: ThirdPartyLogin becomes "third_party_login" and
            // PublicLogin becomes "public_login". For any other type the transaction only removes
            // the login fragment.
            if (type.getType() == ActivationInfo.Type.ThirdPartyLogin) {
                fragmentTransaction.add(R.id.fullscreen_container, activationFormTplFragment, "third_party_login");
            } else if (type.getType() == ActivationInfo.Type.PublicLogin) {
                fragmentTransaction.add(R.id.fullscreen_container, activationFormTplFragment, "public_login");
            }
            // The back-stack entry is always named "third_party_login", so Back undoes both the
            // removal and the add.
            fragmentTransaction.addToBackStack("third_party_login");
            fragmentTransaction.commit();
        }));
        button.setText(ActivationHelper.translateBranding(type.title));
        // Called after button is assigned, because the theme subscription styles that field.
        themeViews();

        return pageLayout;
    }

    private void themeViews() {
        // Observed on the main thread because Themer changes views. The button is themed only when
        // the theme has an "instantiation_nav" section.
        ThemeHelper.getInstance().getContainerTheme().observeOn(AndroidSchedulers.mainThread()).subscribe(theme -> {
            JsonNode directives = theme.getNav("instantiation_nav");
            if (directives != null) {
                Themer.themeButton("button", button, directives);
            }
        });
    }
}
