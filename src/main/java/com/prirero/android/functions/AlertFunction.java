/*
 * Builds an AlertDialogFragment from the parameters and shows it on the UI thread once the
 * activity is visible.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://alert: shows an alert dialog described by the parameters.
 */
public class AlertFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTitle(CouchTyper.toString(params.get("title"), null));
        dialog.setMessage(CouchTyper.toString(params.get("message"), null));
        // Buttons are set only when the parameter exists, so an absent "buttons" leaves the
        // dialog's own default.
        if (params.get("buttons") != null) {
            dialog.setButtons(CouchTyper.toList(params.get("buttons")));
        }
        // The dialog receives the URI's before-start flag and the calling fragment as its parent
        // nav.
        dialog.setBeforeStart(mUri.isBeforeStart());
        dialog.setParentNavFragment(mFrg);
        // Both waits are needed: showing needs the UI thread and the FragmentManager of a visible
        // activity.
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fm -> dialog.show(fm, "alert_dialog")));
    }
}
