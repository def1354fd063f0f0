/*
 * Runs the e-mail account page of the activation pager, where a user signs in or signs up against
 * the directory service. Focusing the e-mail field expands the page and adds the policy view. A
 * valid e-mail, with policies accepted, starts an existence check. Its answer, held in
 * accountExists, reveals the password field plus either the forgot/resend links (sign-in) or a
 * confirm field (sign-up). The password and confirm fields then start the sign-in or sign-up task.
 * A successful sign-in stores the token through MeDoc and swaps the login fragment for the event
 * list. Field text is kept in static strings between onDestroyView and the next onCreateView.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.PasswordCheckerHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.tasks.ResendEmailActivationTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

public class ActivationPageFragmentAccountLogin extends ActivationPageFragment implements ActivationPageFragment.ActivationLayoutAnimation {

    /**
     * Holds the most recent existence-check task, replaced on each check, so that onBackPressed
     * can cancel it; the sign-in and sign-up tasks are not kept here.
     */
    private SimpleTask checkAccountTask;
    /**
     * Set only by the e-mail editor action after the policy and format checks pass; every request
     * below (exists, sign-in, sign-up, reset, resend) sends this value rather than the field's
     * current text.
     */
    private String email;
    /**
     * Static, so shared by every instance of this class and kept after the view is gone; written
     * in onDestroyView and read back in onCreateView, like the two fields below.
     */
    private static String loginString;
    private static String passwordString;
    private static String confirmPasswordString;
    private TextInputLayout loginTextInputLayout;
    private TextInputLayout passwordTextInputLayout;
    private TextInputLayout signUpPasswordConfirmTextInputLayout;
    private TextView forgotPasswordTextView;
    private TextView resendActivationEmailTextView;
    private ConstraintLayout pageLayout;
    private ImageView accountLogoImageView;
    private TextView descriptionTextView;
    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    /**
     * Written by the existence check's background step and read on the UI thread to pick the
     * sign-in path (true) or the sign-up path (false); it starts false, so the password watcher
     * runs strength checks until a check says otherwise.
     */
    private boolean accountExists;
    /**
     * Blocks a second sign-in while one is in flight: set before the request, reset only on an
     * error response or a failed task, so it stays true after a successful sign-in.
     */
    private boolean signInRequestSend;
    /**
     * Created once per view, on the first non-empty keystroke in sign-up mode, from the password
     * layout of that moment. Every later check of this view reuses it; onCreateView drops it.
     */
    private PasswordCheckerHelper passwordCheckerHelper;

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    /**
     * Any pending existence check is cancelled on every back press, even when the page is not
     * expanded; returning true consumes the press only when an expanded, visible page was
     * collapsed, and false lets the back press go on.
     */
    @Override
    public boolean onBackPressed() {
        cancelPendingTasks();

        if (isLayoutExpanded && isCurrentFragmentVisible()) {
            clearFieldsAndFocus();
            collapseConstraintLayout(pageLayout, this);
            return true;
        }
        return false;
    }

    private void cancelPendingTasks() {
        if (checkAccountTask != null) {
            checkAccountTask.cancel(true);
        }
    }


    /**
     * Binds the views afresh on each call, fills labels from the branding-translated type texts,
     * restores the saved field text and attaches listeners; the page is inflated with no parent,
     * so it is laid out only when returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        pageLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_activation_page_account_login, null);

        accountLogoImageView = pageLayout.findViewById(R.id.accountLogo);
        descriptionTextView = pageLayout.findViewById(R.id.description);
        loginTextInputLayout = pageLayout.findViewById(R.id.login);
        passwordTextInputLayout = pageLayout.findViewById(R.id.password);
        // The previous helper was built around the old view's password layout, so it is dropped
        // here; checkPassword makes a new one bound to this view.
        passwordCheckerHelper = null;
        signUpPasswordConfirmTextInputLayout = pageLayout.findViewById(R.id.signup_password_confirm);
        forgotPasswordTextView = pageLayout.findViewById(R.id.forgot_password);
        resendActivationEmailTextView = pageLayout.findViewById(R.id.resendMail);
        loginTitleTextView = pageLayout.findViewById(R.id.title);
        loginDescriptionTextView = pageLayout.findViewById(R.id.text);

        loginTitleTextView.setText(ActivationHelper.translateBranding(type.title));
        loginDescriptionTextView.setText(ActivationHelper.translateBranding(type.emailDescription));
        loginTextInputLayout.setHint(ActivationHelper.translateBranding(type.emailLabel));
        passwordTextInputLayout.setHint(ActivationHelper.translateBranding(type.passwordLabel));
        signUpPasswordConfirmTextInputLayout.setHint(ActivationHelper.translateBranding(type.confirmPasswordLabel));
        forgotPasswordTextView.setText(ActivationHelper.translateBranding(type.forgottenPasswordLabel));
        resendActivationEmailTextView.setText(ActivationHelper.translateBranding(type.resendActivationLabel));

        mThemeHelper.setBackgroundImage("account_logo.png", accountLogoImageView);
        // On first creation the static strings are still null, which TextView.setText displays as
        // an empty field.
        loginTextInputLayout.getEditText().setText(loginString);
        passwordTextInputLayout.getEditText().setText(passwordString);
        signUpPasswordConfirmTextInputLayout.getEditText().setText(confirmPasswordString);

        // Focus is cleared before initListeners attaches the focus listener that would expand the
        // page.
        loginTextInputLayout.clearFocus();

        initListeners();

        return pageLayout;
    }

    /**
     * Adds the policy layout under the e-mail field and pins it: start to the title's start, top
     * to the e-mail field's bottom, end to the page's end, each with a 16dp margin converted to
     * pixels; with no policies nothing is added.
     */
    private void addPrireRoPolicyView() {
        if (!hasPrireRoPolicies()) {
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();

        // The view is added before clone so the copied constraint set includes it, and applyTo
        // then lays it out with the new connections.
        pageLayout.addView(prireRoPolicyLayout);
        constraintSet.clone(pageLayout);
        constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.START, loginTitleTextView.getId(), ConstraintSet.START, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
        constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.TOP, loginTextInputLayout.getId(), ConstraintSet.BOTTOM, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
        constraintSet.connect(prireRoPolicyLayout.getId(), ConstraintSet.END, pageLayout.getId(), ConstraintSet.END, ScreenUtils.pxFromDp(getPrireRoActivity(), 16));
        constraintSet.applyTo(pageLayout);
    }

    private void removePrireRoPolicyView() {
        // Paired with addPrireRoPolicyView and called from onLayoutCollapsing.
        pageLayout.removeView(prireRoPolicyLayout);
    }

    private void initListeners() {
        // Focusing the e-mail field stops pager swiping and expands the page; this is passed as
        // the ActivationLayoutAnimation, whose expanding and collapsing methods sit at the end of
        // this class.
        loginTextInputLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                disableViewPager();
                expandConstraintLayout(pageLayout, this);
            }
        });

        loginTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field removes any invalid-e-mail or policy error, including when
                // clearFieldsAndFocus sets the text to "".
                if (s.length() == 0) {
                    clearEmailFieldError();
                }
            }
        });

        loginTextInputLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = true;
            String input = loginTextInputLayout.getEditText().getText().toString();

            if (!areAllPrireRoPolicesAccepted()) {
                showPrireRoPolicies();
                showPrireRoPolicesError();
            } else {
                hidePrireRoPolicies();
                if (!isEmailValid(input)) {
                    showInvalidEmailError();
                    showPrireRoPolicies();
                } else {
                    clearEmailFieldError();
                    email = input;
                    handled = false;
                    // && binds tighter than ||, so this reads as (unspecified action with a
                    // key-down event) or IME_ACTION_NEXT; a hardware Enter therefore starts one
                    // check on key-down, not a second on key-up.
                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_NEXT) {
                        checkAccountExist();
                    }
                }
            }

            return handled;
        });

        // Uses the same action test as the e-mail field, with IME_ACTION_SEND in place of NEXT; a
        // known account signs in with the typed password, otherwise focus moves to the confirm
        // field. It always returns true, so the action is consumed.
        passwordTextInputLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            String input = passwordTextInputLayout.getEditText().getText().toString();

            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_SEND) {
                if (accountExists) {
                    signIn(input);
                } else {
                    signUpPasswordConfirmTextInputLayout.requestFocus();
                }
            }
            return true;
        });

        passwordTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Strength feedback is given only on the sign-up path; an existing account's
                // password is never rated.
                if (!accountExists) {
                    checkPassword(passwordTextInputLayout, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Checks in order: the confirm text must equal the password text, then the password
        // layout's password_strength tag, read through CouchTyper.toInt with fallback 0, must not
        // give 0; only then does a send or key-down action sign up. Example: password "abc",
        // confirm "abd" shows the match error and never calls signUp. The two errors appear on any
        // action, not only on send.
        signUpPasswordConfirmTextInputLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            String input = signUpPasswordConfirmTextInputLayout.getEditText().getText().toString();

            if (!input.equals(passwordTextInputLayout.getEditText().getText().toString())) {
                signUpPasswordConfirmTextInputLayout.setError(getTrHelper().findBundled("account.password_match"));
            } else if (CouchTyper.toInt(passwordTextInputLayout.getTag(R.id.password_strength), 0) == 0) {
                signUpPasswordConfirmTextInputLayout.setError(getTrHelper().findBundled("account.password_stronger"));
            } else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_SEND) {
                signUp(input);
            }
            return true;
        });

        forgotPasswordTextView.setOnClickListener(view -> {
            forgotPassword();
        });

        resendActivationEmailTextView.setOnClickListener(view -> {
            resendEmail();
        });

    }

    /**
     * Returns the page to its e-mail-only state: the e-mail field is re-enabled, all three fields
     * emptied, and every view revealed by the existence check hidden again. Used on back-collapse
     * and after a successful sign-in.
     */
    private void clearFieldsAndFocus() {
        loginTextInputLayout.setEnabled(true);
        loginTextInputLayout.getEditText().setText("");
        passwordTextInputLayout.getEditText().setText("");
        signUpPasswordConfirmTextInputLayout.getEditText().setText("");
        forgotPasswordTextView.setVisibility(View.GONE);
        resendActivationEmailTextView.setVisibility(View.GONE);
        passwordTextInputLayout.setVisibility(View.GONE);
        signUpPasswordConfirmTextInputLayout.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.GONE);
        clearFieldsFocus();
    }

    private void clearFieldsFocus() {
        loginTextInputLayout.clearFocus();
    }

    /**
     * Uses Android's built-in EMAIL_ADDRESS pattern, which must match the whole input, not just
     * part of it.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showInvalidEmailError() {
        loginTextInputLayout.setErrorEnabled(true);
        loginTextInputLayout.setError(getTrHelper().findBundled("account.email.invalid"));
    }

    private void showPrireRoPolicesError() {
        loginTextInputLayout.setErrorEnabled(true);
        loginTextInputLayout.setError(getTrHelper().findBundled("login.legal_requirements.error"));
    }

    /**
     * Turns off the error area as well as emptying the message, so the layout drops the space kept
     * for it.
     */
    private void clearEmailFieldError() {
        loginTextInputLayout.setErrorEnabled(false);
        loginTextInputLayout.setError("");
    }

    /**
     * Asks the directory service whether the validated e-mail has an account, for this app's
     * branding and scheme. The outcome arrives through accountExists, which onSuccess reads to
     * reveal the next fields.
     */
    private void checkAccountExist() {
        final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/exists");
        checkAccountTask = new SimpleTask() {

            @Override
            protected void doInBackground() throws Exception {
                final Map<String, String> queryParams = new HashMap<>();
                queryParams.put("email", email);
                queryParams.put("branding", PrireRoApplication.getInstance().getAppBranding());
                queryParams.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());

                Response response = remoteUrlLoader.get(queryParams);
                // Any exception from the request, the body read or the JSON parse leaves
                // doInBackground, so accountExists keeps its earlier value.
                final DsPrireRoAccountExistsResponse dsPrireRoAccountExistsResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsPrireRoAccountExistsResponse.class);
                accountExists = dsPrireRoAccountExistsResponse.exists;
            }

            @Override
            protected void onSuccess() {
                // A check cancelled by onBackPressed must not reveal fields on a page that was
                // just cleared and collapsed.
                if (!isCancelled()) {
                    // The e-mail field is locked so the address that was checked is the one later
                    // sent to sign-in or sign-up; clearFieldsAndFocus unlocks it.
                    loginTextInputLayout.setEnabled(false);
                    passwordTextInputLayout.setVisibility(View.VISIBLE);
                    passwordTextInputLayout.requestFocus();
                    DeviceHelper.showKeyboard(passwordTextInputLayout.getContext(), passwordTextInputLayout);
                    if (accountExists) {
                        descriptionTextView.setText(ActivationHelper.translateBranding(type.signInDescription));
                        forgotPasswordTextView.setVisibility(View.VISIBLE);
                        resendActivationEmailTextView.setVisibility(View.VISIBLE);
                    } else {
                        descriptionTextView.setText(ActivationHelper.translateBranding(type.signUpDescription));
                        signUpPasswordConfirmTextInputLayout.setVisibility(View.VISIBLE);
                    }
                    descriptionTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(Throwable t) {
                // The message goes on the e-mail field, which is still enabled at this point
                // because it is locked only on success.
                loginTextInputLayout.setError(getTrHelper().findBundled("account.no_connectivity"));
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        checkAccountTask.execute();
    }

    /**
     * Jackson maps the JSON "exists" boolean; if the key is absent the field stays false, and the
     * page takes the sign-up path.
     */
    public static class DsPrireRoAccountExistsResponse {
        @JsonProperty("exists")
        public boolean exists;
    }

    /**
     * Sends only when both e-mail and password are non-empty and no sign-in is in flight. The POST
     * carries e-mail, password, branding and scheme, and the response is parsed into token and
     * error. Success hands the token to MeDoc and then opens the event list.
     */
    private void signIn(final String password) {
        if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password) && !signInRequestSend) {
            signInRequestSend = true;
            final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/signin");

            new SimpleTask() {

                DsAccountLoginSignInResponse dsAccountLoginSignInResponse;

                @Override
                protected void doInBackground() throws Exception {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("password", password);
                    params.put("branding", PrireRoApplication.getInstance().getAppBranding());
                    params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());

                    Response response = remoteUrlLoader.post(params);

                    //parse JSON response
                    dsAccountLoginSignInResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginSignInResponse.class);
                }

                @Override
                protected void onSuccess() {
                    // Only the presence of an error string marks failure; any response without one
                    // goes down the success path.
                    if (dsAccountLoginSignInResponse.error != null) {
                        signInRequestSend = false;
                        trackAnalyticLoginEventFailed();
                        // The failure dialog is deferred until an activity is visible and is built
                        // on the JS activity context from mApp.
                        AppHelper.onActivityVisible((currentFragmentManager) -> {
                            new AlertDialog.Builder(mApp.getJsActivityContext())
                                    .setTitle(getTrHelper().findBundled("account.auth_failed.title"))
                                    .setMessage(getTrHelper().findBundled("account.auth_failed.text"))
                                    .setPositiveButton(getTrHelper().findBundled("account.auth_failed.button"), (dialog, which) -> {

                                    })
                                    .show();
                        });
                    } else {
                        // The e-mail and token are stored through MeDoc; the continuation runs on
                        // the main thread because it changes views and fragments, and a failed
                        // store is only logged through Timber.w.
                        MeDoc.get()
                                .flatMapCompletable(meDoc -> meDoc.storeEmailAccount(email, dsAccountLoginSignInResponse.token))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {

                                    // Continuation in App
                                    trackAnalyticLoginEventSuccess();
                                    AppHelper.onActivityVisible(currentFragmentManager -> {
                                        clearFieldsAndFocus();
                                        DeviceHelper.forceHideKeyboard(getActivity());

                                        // Clears the back stack first so the event list that
                                        // replaces the login fragment becomes the base screen; the
                                        // e-mail is passed to it under "new_account".
                                        FragmentHelper.clearFragmentsBackStack(currentFragmentManager);

                                        final EventListFragment eventListFragment = new EventListFragment();
                                        final Bundle args = new Bundle();

                                        args.putString("new_account", email);
                                        eventListFragment.setArguments(args);

                                        final FragmentTransaction transaction = currentFragmentManager.beginTransaction();
                                        if (getLoginFragment() != null) {
                                            transaction.remove(getLoginFragment());
                                        }
                                        transaction.add(R.id.fullscreen_container, eventListFragment, "events");
                                        transaction.commit();
                                    });

                                }, Timber::w);
                    }
                }

                @Override
                protected void onError(Throwable t) {
                    // Reset so the user can try again; no dialog is shown for a failed request,
                    // only for an error response.
                    signInRequestSend = false;
                }
            }.execute();
        }
    }

    /**
     * Sends the same POST fields as signIn to the sign-up endpoint once e-mail and password are
     * non-empty; unlike signIn there is no in-flight flag, so each accepted confirm action starts
     * a new request.
     */
    private void signUp(final String password) {

        if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password)) {
            final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/signup");

            new SimpleTask() {
                boolean accountCreated;

                @Override
                protected void doInBackground() throws Exception {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("password", password);
                    params.put("branding", PrireRoApplication.getInstance().getAppBranding());
                    params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());

                    Response response = remoteUrlLoader.post(params);
                    final DsAccountLoginSignUpResponse dsAccountLoginSignUpResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginSignUpResponse.class);
                    // A response without "ok" leaves false, which onSuccess treats as a failed
                    // sign-up.
                    accountCreated = dsAccountLoginSignUpResponse.ok;
                }

                @Override
                protected void onSuccess() {
                    // On success the user sees the branded sign-up confirmation text; the page
                    // stays as it is, with the fields filled.
                    if (accountCreated) {
                        // Continuation in App
                        trackAnalyticLoginEventSuccess();
                        AppHelper.onActivityVisible((currentFragmentManager) -> {
                            new AlertDialog.Builder(mApp.getJsActivityContext())
                                    .setMessage(ActivationHelper.translateBranding(type.signupConfirmationLabel))
                                    .setPositiveButton(getTrHelper().findBundled("account.refresh.button"), (dialog, which) -> {

                                    })
                                    .show();
                        });

                    } else {
                        trackAnalyticLoginEventFailed();
                        AppHelper.onActivityVisible((currentFragmentManager) -> {
                            new AlertDialog.Builder(mApp.getJsActivityContext())
                                    .setTitle(getTrHelper().findBundled("account.auth_failed.title"))
                                    .setMessage(getTrHelper().findBundled("account.auth_failed.text"))
                                    .setPositiveButton(getTrHelper().findBundled("account.auth_failed.button"), (dialog, which) -> {

                                    })
                                    .show();
                        });
                    }
                }
            }.execute();
        }
    }

    /**
     * Jackson target for the sign-up reply; only the "ok" boolean is read.
     */
    public static class DsAccountLoginSignUpResponse {
        @JsonProperty("ok")
        public boolean ok;
    }

    /**
     * Keeps the typed text in the static fields so the next onCreateView can refill the fields;
     * the views are still referenced here after super returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loginString = loginTextInputLayout.getEditText().getText().toString();
        passwordString = passwordTextInputLayout.getEditText().getText().toString();
        confirmPasswordString = signUpPasswordConfirmTextInputLayout.getEditText().getText().toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the switch to portrait is handled: an expanded page's pager is stretched to
        // MATCH_PARENT height, and landscape or a collapsed page leave its layout params as they
        // are.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isLayoutExpanded && getLoginViewPager() != null) {
            final ViewGroup.LayoutParams layoutParams = getLoginViewPager().getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getLoginViewPager().setLayoutParams(layoutParams);
        }
    }

    /**
     * Asks for confirmation, then posts a reset request for email. The link is shown only after an
     * existence check found the account, so email is the address that was checked. The reply is
     * parsed, but onSuccess shows nothing.
     */
    private void forgotPassword() {
        new AlertDialog.Builder(getActivity())
                .setTitle(ActivationHelper.translateBranding(type.forgottenPasswordLabel))
                .setMessage(ActivationHelper.translateBranding(type.forgottenPasswordDescription))
                .setNegativeButton(getTrHelper().findBundled("general.cancel"), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(getTrHelper().findBundled("general.ok"), (dialog, which) -> {

                    final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/reset");

                    new SimpleTask() {

                        DsAccountLoginPasswordRecoveryResponse dsAccountLoginPasswordRecoveryResponse;

                        @Override
                        protected void doInBackground() throws Exception {
                            Map<String, String> params = new HashMap<>();
                            params.put("email", email);
                            params.put("branding", PrireRoApplication.getInstance().getAppBranding());
                            params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());

                            Response response = remoteUrlLoader.post(params);
                            dsAccountLoginPasswordRecoveryResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginPasswordRecoveryResponse.class);
                        }

                        @Override
                        protected void onSuccess() {

                        }
                    }.execute();
                })
                .show();
    }

    /**
     * Asks for confirmation, then runs ResendEmailActivationTask with email and false. A success
     * shows a branded toast and a failure is passed to the task's own onError; both are recorded
     * as login events.
     */
    private void resendEmail() {
        new AlertDialog.Builder(getActivity())
                .setTitle(ActivationHelper.translateBranding(type.resendActivationLabel))
                .setMessage(ActivationHelper.translateBranding(type.resendActivationDescription))
                .setNegativeButton(getTrHelper().findBundled("general.cancel"), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(getTrHelper().findBundled("general.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ResendEmailActivationTask() {
                            @Override
                            protected void onSuccess(Void nothing) {
                                trackAnalyticLoginEventSuccess();
                                Toast.makeText(getActivity(), ActivationHelper.translateBranding(type.resendActivationConfirmationDescription), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onError(Throwable t) {
                                trackAnalyticLoginEventFailed();
                                super.onError(t);
                            }
                        }.execute(email, false);
                    }
                })
                .show();
    }

    /**
     * Jackson target for the sign-in reply; token is what MeDoc stores, and error alone decides
     * failure.
     */
    public static class DsAccountLoginSignInResponse {
        @JsonProperty("token")
        public String token;
        @JsonProperty("error")
        public String error;
    }

    public static class DsAccountLoginPasswordRecoveryResponse {
        @JsonProperty("ok")
        public boolean ok;
    }

    /**
     * Empty text clears the error without creating a helper; otherwise the helper made on the
     * first non-empty call keeps rating the layout it was built with, whatever layout later calls
     * pass.
     */
    private void checkPassword(TextInputLayout password, String nextString) {
        if (Strings.isNullOrEmpty(nextString)) {
            password.setError(null);
        } else {
            if (passwordCheckerHelper == null) {
                passwordCheckerHelper = new PasswordCheckerHelper(password);
            }
            passwordCheckerHelper.checkPassword(nextString);
        }
    }

    /**
     * Records a failed AccountLogin event with the app branding; called for rejected sign-ins and
     * sign-ups and failed resends.
     */
    private void trackAnalyticLoginEventFailed() {
        AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.AccountLogin, PrireRoApplication.getInstance().getAppBranding(), LoginProperty.State.Ko));
    }

    /**
     * Records a successful AccountLogin event; called after a stored sign-in, a created account
     * and a sent activation mail alike.
     */
    private void trackAnalyticLoginEventSuccess() {
        AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.AccountLogin, PrireRoApplication.getInstance().getAppBranding(), LoginProperty.State.Ok));
    }

    /**
     * The policies are invalidated and the policy view created if needed before it is added,
     * because addPrireRoPolicyView adds whatever prireRoPolicyLayout holds at that moment.
     */
    @Override
    public void onLayoutExpanding() {
        accountLogoImageView.setVisibility(View.VISIBLE);
        invalidatePrireRoPolicies();
        createPrireRoPolicyViewIfNecessary();
        addPrireRoPolicyView();
    }

    /**
     * Undoes onLayoutExpanding and re-enables the pager that the e-mail focus listener disabled.
     */
    @Override
    public void onLayoutCollapsing() {
        accountLogoImageView.setVisibility(View.GONE);
        removePrireRoPolicyView();
        enableViewPager();
    }

}
