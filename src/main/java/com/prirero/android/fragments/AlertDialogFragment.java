/*
 * Builds an AlertDialog from values set through the setters before the dialog is created: a title,
 * a message, and either up to three button maps, a single dismiss button, or a default dismiss
 * button. Each button map's "title" and "target" are Mustache templates rendered against
 * mMappings. A click first calls an overridable hook, then runs the map's "appscript_action" if
 * one is present. Otherwise it parses the rendered target as a PrireRoUri and executes its
 * function against the parent nav fragment, or this dialog when there is none. The instance is
 * retained, so the setter values survive configuration changes.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

public class AlertDialogFragment extends DialogFragment {

    protected static final String TAG = AlertDialogFragment.class.getSimpleName();
    /**
     * Values for the Mustache templates in button titles and targets. The field starts as an empty
     * RenderValues, and no setter here changes it.
     */
    protected RenderValues mMappings = new RenderValues();
    protected String mTitle;
    protected String mMessage;
    protected String mSingleButtonText;
    protected List<Map<String, Object>> mButtons;
    /**
     * Passed to PrireRoUri.parse, and it also makes the dialog non-cancelable.
     */
    protected boolean mBeforeStart;
    private Fragment parentNavFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps the setter-supplied fields, which are never written to a
        // Bundle, when the activity is recreated.
        setRetainInstance(true);
        ButtonClickListener listener = new ButtonClickListener();
        RenderValues rv = mMappings;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (!Strings.isNullOrEmpty(mTitle))
            builder.setTitle(mTitle);
        if (!Strings.isNullOrEmpty(mMessage))
            builder.setMessage(mMessage);

        // Precedence is mButtons, then the single button, then the default dismiss. The default is
        // added only when the message is empty, so a dialog with a message and neither button
        // setting has no buttons.
        if (mButtons != null) {
            try {
                // Index 0 becomes the negative button, 1 the positive and 2 the neutral.
                // ButtonClickListener maps back with the same indices, and entries past the third
                // are ignored.
                if (mButtons.size() > 0)
                    builder.setNegativeButton(MustacheHelper.execute(CouchTyper.toString(mButtons.get(0).get("title")), rv), listener);
                if (mButtons.size() > 1)
                    builder.setPositiveButton(MustacheHelper.execute(CouchTyper.toString(mButtons.get(1).get("title")), rv), listener);
                if (mButtons.size() > 2)
                    builder.setNeutralButton(MustacheHelper.execute(CouchTyper.toString(mButtons.get(2).get("title")), rv), listener);
            }
            catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to add buttons to dialog", e);
            }
        }
        else if (mSingleButtonText != null) {
            builder.setPositiveButton(mSingleButtonText, (dialog, which) -> {
                dialog.dismiss();
            });
        } else if (Strings.isNullOrEmpty(mMessage)) {
            // Add default close button
            builder.setNegativeButton(TrHelper.getInstance().find("general.dismiss"), (dialog, which) -> {
                dialog.dismiss();
            });
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * The three hooks run before the button's own action. Subclasses can override them; here they
     * do nothing.
     */
    protected void onPositiveButtonClick(DialogInterface dialog) {
        //for extensions
    }

    protected void onNegativeButtonClick(DialogInterface dialog) {
        //for extensions
    }

    protected void onNeutralButtonClick(DialogInterface dialog) {
        //for extensions
    }

    public void setButtons(List<Map<String, Object>> buttons) {
        this.mButtons = buttons;
    }


    /**
     * A before-start dialog cannot be dismissed with Back or an outside touch, so the user has to
     * press one of its buttons. Passing false does not turn cancelable back on.
     */
    public void setBeforeStart(boolean isBeforeStart) {
        this.mBeforeStart = isBeforeStart;

        if(isBeforeStart) {
            setCancelable(false);
        }
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setSingleButton(String text) {
        this.mSingleButtonText = text;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * When set, button functions run against this fragment instead of the dialog.
     */
    public void setParentNavFragment(Fragment parentNavFragment) {
        this.parentNavFragment = parentNavFragment;
    }

    public Fragment getParentNavFragment() {
        return parentNavFragment;
    }

    /**
     * Attached only to the buttons built from mButtons, so mButtons is non-null whenever onClick
     * runs.
     */
    class ButtonClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String, Object> button = null;
            // Maps the pressed button back to its mButtons index, mirroring onCreateDialog:
            // negative is 0, positive is 1, neutral is 2.
            switch (which) {
                case AlertDialog.BUTTON_NEUTRAL:
                    onNeutralButtonClick(dialog);
                    button = mButtons.get(2);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    onNegativeButtonClick(dialog);
                    button = mButtons.get(0);
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    onPositiveButtonClick(dialog);
                    button = mButtons.get(1);
                    break;
            }
            if (button != null) {
                try {
                    // An app-script action takes precedence, and the "target" URI is used only
                    // when there is none.
                    AsPendingFunction callBackFunction = (AsPendingFunction) button.get("appscript_action");

                    if (callBackFunction != null) {
                        callBackFunction.trigger();
                    } else {
                        String uri = MustacheHelper.execute(CouchTyper.toString(button.get("target")), mMappings);

                        PrireRoFunction function = PrireRoUri.parse(uri, mBeforeStart).getFunction();

                        function.execute(parentNavFragment != null ? parentNavFragment : AlertDialogFragment.this);

                        // After a before-start function that has no UI, a local
                        // "before_start_executed" broadcast tells listeners it has run.
                        if(function.isBeforeStartFunctionWithoutUi()) {
                            Intent intent = new Intent("before_start_executed");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in casting, rendering, parsing or executing is logged, and the
                    // dialog is still dismissed below.
                    PrireRoLog.e(TAG, "Unable to execute button template!", e);
                }
            }
            dialog.dismiss();
        }

    }
}
