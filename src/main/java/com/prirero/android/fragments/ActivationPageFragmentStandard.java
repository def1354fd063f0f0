/*
 * Shows a single-field activation page where the user types either an email address or an
 * activation code. Focusing the field locks the view pager and expands the page. Back or a
 * configuration change collapses it, and this fragment, passed as the ActivationLayoutAnimation,
 * shows or hides the logo, the instructions and the policy view. Submitting first checks that the
 * policies are accepted. Email input then goes to an email activation task; any other input goes
 * to a legal-requirements lookup keyed by brand and the input's first three characters. A code is
 * finally compared with the codes of events already stored, and the page either starts a sync or
 * asks whether to reopen the existing event.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ActivateByEmailTask;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class ActivationPageFragmentStandard extends ActivationPageFragment implements ActivationPageFragment.ActivationLayoutAnimation {

    private ConstraintLayout pageLayout;
    private ImageView accountLogoImageView;
    private TextView text;
    private TextInputLayout textInputLayout;
    /**
     * Read once when the fragment object is built and used only to tag the login analytics events
     * below.
     */
    private String appBranding = PrireRoApplication.getInstance().getAppBranding();
    private TrHelper trHelper = TrHelper.getInstance();

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflated without a parent. The returned layout is the fragment's root, and it is the
        // ConstraintLayout that expand, collapse and the policy constraints act on.
        pageLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_activation_page_standard, null);

        accountLogoImageView = pageLayout.findViewById(R.id.accountLogo);
        text = pageLayout.findViewById(R.id.text);
        textInputLayout = pageLayout.findViewById(R.id.textInput);

        mThemeHelper.setBackgroundImage("account_logo.png", accountLogoImageView);

        text.setText(ActivationHelper.translateBranding(type.text));

        // Visibility comes from the inflated layout, so the hint is applied only when that layout
        // shows the field.
        if (textInputLayout.getVisibility() == View.VISIBLE) {
            textInputLayout.setHint(ActivationHelper.translateBranding(type.title));
        }

        // The listeners use the views found above, so they are set after the lookups.
        initListeners();

        return pageLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, consuming the back press, only when this visible page is expanded; the
        // field is emptied and the page collapses instead of the screen being left. False lets the
        // back press go on.
        if (isLayoutExpanded && isCurrentFragmentVisible()) {
            clearFieldsAndFocus();
            collapseConstraintLayout(pageLayout, this);
            return true;
        }

        return false;
    }

    private void clearFieldsAndFocus() {
        // Puts the field back in its initial state: enabled, without error, with empty text and
        // unfocused.
        textInputLayout.setEnabled(true);
        textInputLayout.setErrorEnabled(false);
        textInputLayout.getEditText().setText("");
        clearFieldFocus();
    }

    private void clearFieldFocus() {
        textInputLayout.clearFocus();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation or a similar change, focus is dropped and an expanded page collapses; unlike
        // the back press, the typed text is kept.
        clearFieldFocus();
        if (isLayoutExpanded) {
            collapseConstraintLayout(pageLayout, this);
        }
    }

    /**
     * Submits the input either on the keyboard send action
     * or on the enter key.
     */
    private void initListeners() {
        // There are two submit paths. The soft keyboard's Send action arrives with a null event,
        // and a hardware Enter arrives as IME_NULL with a key event.
        textInputLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            String input = textInputLayout.getEditText().getText().toString();

            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Nothing is submitted until every shown policy is accepted; the error appears
                    // on the input layout instead.
                    if (!areAllPrireRoPolicesAccepted()) {
                        showPrireRoPolicesError();
                    } else {
                        hidePrireRoPolicies();
                        processSubmittedTextInput(textInputLayout.getEditText(), input);
                    }
                    handled = true;
                }
            } else if (actionId == EditorInfo.IME_NULL) {
                // Only the key-down submits, but handled is true for the key-up as well, so the
                // matching key-up is consumed too.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!areAllPrireRoPolicesAccepted()) {
                        showPrireRoPolicesError();
                    } else {
                        hidePrireRoPolicies();
                        processSubmittedTextInput(textInputLayout.getEditText(), input);
                    }
                }
                handled = true;
            }

            return handled;
        });

        textInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus locks the view pager and expands the page; onLayoutCollapsing
                // enables the pager again.
                if (hasFocus) {
                    disableViewPager();
                    expandConstraintLayout(pageLayout, ActivationPageFragmentStandard.this);
                }
            }
        });
    }

    /**
     * Based on current input field, check for email or activation code.
     */
    protected void processSubmittedTextInput(EditText textField, String input) {

        // Empty or null input only shows the field error. Otherwise the keyboard is hidden before
        // any activation work starts.
        if (Strings.isNullOrEmpty(input)) {
            showEmptyFieldError();
        } else {
            DeviceHelper.hideKeyboard(textField.getContext(), textField);
            if (isEmailValid(input)) {
                activateByEmail(input);
            } else {
                activateByCodeOrShowLegalRequirements(input);
            }
        }
    }

    private void showEmptyFieldError() {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError("This field cannot be empty");
    }

    private void showPrireRoPolicesError() {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(getTrHelper().findBundled("login.legal_requirements.error"));
    }

    private void activateByEmail(String input) {


        // The task receives the address and the page type's legacyMode flag. Success and failure
        // are each recorded as a login analytics event.
        new ActivateByEmailTask() {
            @Override
            protected void onSuccess(final Void result) {
                trackAnalyticLoginEventSuccess();
                // Shown in the visible activity: the user may have left this page meanwhile.
                AppHelper.onActivityVisible(fm -> new AlertDialog.Builder(mApp.getJsActivityContext())
                        .setTitle(trHelper.findBundled("account.refresh.title"))
                        .setMessage(trHelper.findBundled("account.refresh.text"))
                        .setPositiveButton(trHelper.findBundled("account.refresh.button"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .show());
            }

            @Override
            protected void onError(Throwable t) {
                // super.onError runs first, so the task's own error handling happens before the
                // failure is tracked.
                super.onError(t);
                trackAnalyticLoginEventFailed();
            }

        }.execute(input, type.legacyMode);
    }

    private void activateByCodeOrShowLegalRequirements(final String activationCode) {

        // The short code is the first three characters, so "ABC123" gives "ABC"; input shorter
        // than three characters, such as "AB", leaves it empty.
        String shortCode = "";
        if (!activationCode.isEmpty() && activationCode.length() >= 3) {
            shortCode = activationCode.substring(0, 3);
        }
        String brand = mApp.getAppBranding();
        // If requirements are found, activation waits for the dialog. If none exist, it activates
        // at once. On download failure nothing is activated and an error dialog tells the user.
        LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrandAndShortCode(brand, shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
            @Override
            public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                // Activation runs only from the dialog's callback, and it uses the code as typed.
                showPolicyDialog(activationCode, legalRequirements);
            }

            @Override
            public void onDownloadFailed(@NonNull Throwable error) {
                Timber.w(error.toString());
                new ErrorDialog().show(trHelper.findBundled("general.operation_failed"));
            }

            @Override
            public void onDownloadMissing() {
                activateByCode(activationCode);
            }
        });
    }

    private void showPolicyDialog(String activationCode, ArrayList<LegalRequirement> legalRequirements) {
        // The requirements reach the dialog as a serializable argument under "legal_requirements";
        // the callback given to newInstance starts activation.
        EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> activateByCode(activationCode));
        Bundle policyDialogBundle = new Bundle();
        policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
        eventPolicyDialog.setArguments(policyDialogBundle);
        eventPolicyDialog.show(getPrireRoActivity().getSupportFragmentManager(), "event_policy_dialog");
    }

    private void activateByCode(String activationCode) {
        // Only for the lookup, the code is upper-cased with the English locale so that the result
        // does not depend on the device locale; "abc12" becomes "ABC12". The sync still receives
        // the code as typed.
        hasEvent(activationCode.toUpperCase(Locale.ENGLISH))
                // A failed read of the stored events counts as not activated.
                .doOnError(Timber::e)
                .onErrorReturnItem(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((alreadyActive) -> {
                    // Results are delivered on the main thread because both branches open UI: a
                    // sync for a new code, or a yes/no dialog whose Yes starts the same sync for
                    // an event already stored.
                    if (!alreadyActive) {
                        SyncFragment.startSyncFragmentWithActCode(activationCode, false);
                    } else {
                        String eventActivated = trHelper.findBundled("instantiation.already_activated");
                        String reOpenEvent = trHelper.findBundled("instantiation.reopen_activated_event");
                        DialogInterface.OnClickListener onYesListener = (dialog, which) -> SyncFragment.startSyncFragmentWithActCode(activationCode, false);
                        new YesNoDialog().showSelf(eventActivated, reOpenEvent, onYesListener);
                    }
                });
    }

    private Single<Boolean> hasEvent(String activationCode) {
        // Emits true as soon as any stored event's actcode equals the code exactly, and false when
        // none does or when there are no events; with stored "ABC12" and "XYZ34", "ABC12" gives
        // true and "abc12" gives false.
        return MeDoc.get()
                .flatMapObservable((meDoc) -> Observable.fromIterable(meDoc.getEvents().values()))
                .map(PrireRoEvent::getActcode)
                .any(activationCode::equals);
    }

    private boolean isEmailValid(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void trackAnalyticLoginEventSuccess() {

        AnalyticManager.getInstance().add(new LoginEvent(
                ActivationInfo.Type.Standard,
                appBranding,
                LoginProperty.State.Ok));
    }

    private void trackAnalyticLoginEventFailed() {
        AnalyticManager.getInstance().add(new LoginEvent(
                ActivationInfo.Type.Standard,
                appBranding,
                LoginProperty.State.Ko));
    }

    /**
     * The policy view is added before the set is cloned so that the clone includes it. It is then
     * pinned 16dp from both sides of the page and 16dp below the input field.
     */
    private void addPrireRoPolicyViewIfNeeded() {
        if (hasPrireRoPolicies()) {
            ConstraintSet constraintSet = new ConstraintSet();
            pageLayout.addView(prireRoPolicyLayout);
            constraintSet.clone(pageLayout);
            constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.START, pageLayout.getId(), ConstraintSet.START, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
            constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.END, pageLayout.getId(), ConstraintSet.END, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
            constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.TOP, textInputLayout.getId(), ConstraintSet.BOTTOM, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
            constraintSet.applyTo(pageLayout);
        }
    }

    private void removePrireRoPolicyView() {
        // Removed on every collapse so the next expansion can add it again, since a view can have
        // only one parent.
        pageLayout.removeView(prireRoPolicyLayout);
    }

    @Override
    public void onLayoutExpanding() {
        // The order matters here: the policy view is reset and created if needed before
        // addPrireRoPolicyViewIfNeeded places it in the page.
        accountLogoImageView.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        invalidatePrireRoPolicies();
        createPrireRoPolicyViewIfNecessary();
        addPrireRoPolicyViewIfNeeded();
    }

    @Override
    public void onLayoutCollapsing() {
        // Mirrors onLayoutExpanding and enables the view pager again, which the field's focus
        // listener locked.
        accountLogoImageView.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        removePrireRoPolicyView();
        enableViewPager();
    }
}
