/*
 * Shows a two-field activation page, with an activation code and a pax field whose label and key
 * come from the page type. Values passed in a nested "extra_activation_bundle" argument prefill
 * both fields. Focusing either field expands the page with a policy view. Sending from the code
 * field checks policy acceptance, then looks up legal requirements by brand and the code's first
 * three characters, and either shows them or goes straight to processing. Processing reads the
 * stored events synchronously. It then commits a sync fragment carrying the code and the pax value
 * once an activity is visible and the device is online, or offers to reopen an existing event.
 */
package com.prirero.android.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class ActivationPageFragmentStandardPlus extends ActivationPageFragment implements ActivationPageFragment.ActivationLayoutAnimation {

    private ConstraintLayout pageLayout;
    private ImageView accountLogoImageView;
    private TextInputLayout paxFieldTextInputLayout;
    private TextInputLayout activationTextInputLayout;
    private TextView instructionsTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        pageLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_activation_page_standard_plus, null);

        accountLogoImageView = pageLayout.findViewById(R.id.accountLogo);
        paxFieldTextInputLayout = pageLayout.findViewById(R.id.paxFieldTextInputLayout);
        activationTextInputLayout = pageLayout.findViewById(R.id.activationTextInputLayout);
        instructionsTextView = pageLayout.findViewById(R.id.instructionsTextView);

        mThemeHelper.setBackgroundImage("account_logo.png", accountLogoImageView);

        // Runs after the fields are found, so the restored values land in the inflated views.
        checkExtraActivationBundle();
        return pageLayout;
    }

    private void checkExtraActivationBundle() {
        // The arguments or the nested bundle may be absent, and each key is copied only when
        // present; a bundle holding only "actcode" fills the code field and leaves the pax field
        // untouched.
        if (getArguments() != null && getArguments().getBundle("extra_activation_bundle") != null) {
            Bundle extraActivationBundle = getArguments().getBundle("extra_activation_bundle");

            String recoverActivationValue = extraActivationBundle.getString("actcode");
            String recoverPaxValue = extraActivationBundle.getString("pax_field_value");

            if (recoverActivationValue != null) {
                activationTextInputLayout.getEditText().setText(recoverActivationValue);
            }

            if (recoverPaxValue != null) {
                paxFieldTextInputLayout.getEditText().setText(recoverPaxValue);
            }
        }
    }

    private void addPrireRoPolicyView() {
        if (hasPrireRoPolicies()) {
            ConstraintSet constraintSet = new ConstraintSet();
            // Added before cloning so that the constraint set knows the new child. It is then
            // pinned 16dp from the page's sides and 16dp below the activation code field.
            pageLayout.addView(prireRoPolicyLayout);
            constraintSet.clone(pageLayout);
            constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.START, pageLayout.getId(), ConstraintSet.START, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
            constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.END, pageLayout.getId(), ConstraintSet.END, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
            constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.TOP, activationTextInputLayout.getId(), ConstraintSet.BOTTOM, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
            constraintSet.applyTo(pageLayout);
        }
    }

    private void removePrireRoPolicyView() {
        // Removed on every collapse so the next expansion can add the view again, since a view can
        // have only one parent.
        pageLayout.removeView(prireRoPolicyLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public void onResume() {
        // Hints, instructions and listeners are set again on each resume; each setter replaces the
        // previous listener, so repeated resumes do not stack handlers.
        super.onResume();
        setEditTextHints();
        setInstructionsText();
        setListeners();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while this visible page is expanded, emptying both fields
        // and collapsing; otherwise false lets the back press go on.
        if (isLayoutExpanded && isCurrentFragmentVisible()) {
            clearFieldsAndFocus();
            collapseConstraintLayout(pageLayout, this);
            return true;
        }
        return false;
    }

    private void clearFieldsAndFocus() {
        // Enables and empties both fields. The error is turned off only on the pax layout, which
        // is where showPrireRoPolicesError puts its message.
        paxFieldTextInputLayout.setEnabled(true);
        paxFieldTextInputLayout.setErrorEnabled(false);
        paxFieldTextInputLayout.getEditText().setText("");
        activationTextInputLayout.setEnabled(true);
        activationTextInputLayout.getEditText().setText("");

    }

    private void clearFieldsFocus() {
        paxFieldTextInputLayout.clearFocus();
        activationTextInputLayout.clearFocus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation or a similar change, both fields lose focus and an expanded page collapses;
        // the typed values are kept.
        clearFieldsFocus();
        if (isLayoutExpanded) {
            collapseConstraintLayout(pageLayout, this);
        }

    }

    private void setEditTextHints() {
        activationTextInputLayout.setHint(ActivationHelper.translateBranding(type.title));
        paxFieldTextInputLayout.setHint(ActivationHelper.translateBranding(type.paxFieldLabel));
    }

    private void setInstructionsText() {
        instructionsTextView.setText(ActivationHelper.translateBranding(type.text));
    }

    private void setListeners() {
        // Only the Send action submits. The keyboard is hidden before the policy check, so it also
        // closes when the policy error appears.
        activationTextInputLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_SEND) {
                DeviceHelper.hideKeyboard(v.getContext(), v);

                // Nothing is submitted until every shown policy is accepted.
                if (!areAllPrireRoPolicesAccepted()) {
                    showPrireRoPolicesError();
                } else {
                    hidePrireRoPolicies();
                    String activationCode = activationTextInputLayout.getEditText().getText().toString();
                    processDataFieldsOrShowLegalRequirements(activationCode);
                }

                handled = true;
            }

            return handled;
        });

        activationTextInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    disableViewPager();
                    expandConstraintLayout(pageLayout, ActivationPageFragmentStandardPlus.this);
                }
            }
        });

        // Both fields expand the page on focus, so the policy view appears whichever field is
        // touched first.
        paxFieldTextInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    disableViewPager();
                    expandConstraintLayout(pageLayout, ActivationPageFragmentStandardPlus.this);
                }
            }
        });
    }

    private void showPrireRoPolicesError() {
        // The policy error goes on the pax field layout, not on the code field that was submitted.
        paxFieldTextInputLayout.setErrorEnabled(true);
        paxFieldTextInputLayout.setError(getTrHelper().findBundled("login.legal_requirements.error"));
    }

    private void processDataFieldsOrShowLegalRequirements(String activationCode) {

        String shortCode = getShortCode(activationCode);
        String brand = mApp.getAppBranding();

        // On success, processing waits for the policy dialog; when there are no requirements, it
        // goes straight to processing.
        LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrandAndShortCode(brand, shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
            @Override
            public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                showPolicyDialog(activationCode, legalRequirements);
            }

            @Override
            public void onDownloadFailed(@NonNull Throwable error) {
                // Nothing is activated: an error dialog tells the user, who may submit again.
                Timber.w(error.toString());
                new ErrorDialog().show(getTrHelper().findBundled("general.operation_failed"));
            }

            @Override
            public void onDownloadMissing() {
                processDataFields(activationCode);
            }
        });
    }

    @NonNull
    private String getShortCode(String activationCode) {
        String shortCode = "";
        // "XYZ789" gives "XYZ", while input of fewer than three characters, such as "XY", gives
        // the empty string.
        if (!activationCode.isEmpty() && activationCode.length() >= 3) {
            shortCode = activationCode.substring(0, 3);
        }
        return shortCode;
    }

    private void showPolicyDialog(String activationCode, ArrayList<LegalRequirement> legalRequirements) {
        // The dialog's callback runs processDataFields, which reads the pax field only then, so a
        // value edited while the dialog is open is the one sent.
        EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> processDataFields(activationCode));
        Bundle policyDialogBundle = new Bundle();
        policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
        eventPolicyDialog.setArguments(policyDialogBundle);
        eventPolicyDialog.show(getPrireRoActivity().getSupportFragmentManager(), "event_policy_dialog");
    }

    private void processDataFields(String activationCode) {
        // Checked synchronously on the calling thread before any fragment is built.
        if (!isEventAlreadyActivated(activationCode)) {
            // When the page type has no paxField, nothing is sent; only a warning is logged and
            // the page stays as it is.
            if (type.paxField != null && paxFieldTextInputLayout.getEditText().getText() != null) {
                ActivationPlus activationPlus = new ActivationPlus(type.paxField, paxFieldTextInputLayout.getEditText().getText().toString());
                SyncFragment syncFragment = SyncFragment.newInstanceWithActivationPlus(activationCode, activationPlus);
                commitSyncFragmentOnAppVisible(syncFragment);
            } else {
                Timber.w("Unable to process result field or value is null");
            }
        } else {
            String eventActivated = getTrHelper().findBundled("instantiation.already_activated");
            String reOpenEvent = getTrHelper().findBundled("instantiation.reopen_activated_event");
            // Reopening an existing event starts the sync with the code alone, without the pax
            // value.
            DialogInterface.OnClickListener onYesListener = (dialog, which) -> SyncFragment.startSyncFragmentWithActCode(activationCode, false);
            new YesNoDialog().showSelf(eventActivated, reOpenEvent, onYesListener);
        }
    }

    private boolean isEventAlreadyActivated(String activationCode) {
        try {
            // The comparison ignores case, so typed "abc12" matches a stored "ABC12". A failed
            // local read is logged and counts as not activated, and the new activation goes ahead.
            for (PrireRoEvent prireRoEvent : MeDoc.getMeDocSync().getEvents().values()) {
                if (activationCode.equalsIgnoreCase(prireRoEvent.getActcode()))
                    return true;
            }
        } catch (LocalDbTask.LocalDbException e) {
            Timber.e(e);
        }
        return false;
    }

    private void commitSyncFragmentOnAppVisible(SyncFragment syncFragment) {
        // The commit is deferred until an activity is visible and then runs with that activity's
        // fragment manager.
        AppHelper.onActivityVisible((fragmentManager) -> {
            // When offline, the no-internet dialog is shown and nothing is committed; the user can
            // send again later.
            if (!internetDialogIsShown(fragmentManager)) {
                // The back stack is cleared and any fragment tagged "login" is removed, so the
                // fragment tagged "sync" is added in the fullscreen container.
                FragmentHelper.clearFragmentsBackStack(fragmentManager);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment previousFragment = fragmentManager.findFragmentByTag("login");
                if (previousFragment != null) {
                    transaction.remove(previousFragment);
                }
                transaction.add(R.id.fullscreen_container, syncFragment, "sync");
                transaction.commit();
            }
        });
    }

    private boolean internetDialogIsShown(FragmentManager fragmentManager) {
        // Shows the no-internet dialog itself and returns true when offline; when online it
        // returns false and shows nothing.
        if (!NetworkHelper.isOnline()) {
            new NoInternetDialog().show(fragmentManager, "no_internet_dialog");
            return true;
        }
        return false;
    }

    @Override
    public void onLayoutExpanding() {
        // The policy view is reset and created if needed before addPrireRoPolicyView places it, so
        // that it exists when it is added.
        accountLogoImageView.setVisibility(View.VISIBLE);
        instructionsTextView.setVisibility(View.GONE);
        invalidatePrireRoPolicies();
        createPrireRoPolicyViewIfNecessary();
        addPrireRoPolicyView();
    }

    @Override
    public void onLayoutCollapsing() {
        // Mirrors onLayoutExpanding and enables the view pager again, which the focus listeners
        // locked.
        accountLogoImageView.setVisibility(View.GONE);
        instructionsTextView.setVisibility(View.VISIBLE);
        removePrireRoPolicyView();
        enableViewPager();
    }

}
