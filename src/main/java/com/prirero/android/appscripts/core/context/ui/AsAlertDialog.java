/*
 * Shows an alert dialog described by a map that a script supplies. initializeDialog stores the map
 * and creates a new dialog fragment. show turns each button's title and script action into an
 * entry for the fragment, then hands a task to the app-scripts workers; that task sets the title,
 * message and buttons and shows the fragment once an activity is visible. initializeDialog must
 * run before show or dismiss, because both use the fragment and map that only it assigns.
 */
package com.prirero.android.appscripts.core.context.ui;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsAlertDialog extends JsAwareObject {
    private static final long serialVersionUID = 6308487099722446879L;
    /**
     * Raw script map read through the keys "title", "message" and "buttons"; each button entry is
     * itself a map with "title" and "action".
     */
    private Map dialogData;
    private AlertDialogFragment adaptedAlertDialogFragment;

    public void initializeDialog(final Map _dialogData) {
        dialogData = _dialogData;
        // A new fragment is created on every call, so dismiss always targets the fragment from the
        // most recent initializeDialog.
        adaptedAlertDialogFragment = new AlertDialogFragment();
    }

    public void show() {
        // Each "action" becomes a pending function on the caller's loop, before the worker task.
        List<Map<String, Object>> buttons = new ArrayList<>();
        for (Map obj : CouchTyper.toList(dialogData.get("buttons"))) {
            Map<String, Object> button = new HashMap<>();
            button.put("title", CouchTyper.toString(obj.get("title")));
            Object jsFunction = obj.get("action");
            AsFunction asFunction = getJsEngine().toAsFunction(jsFunction);
            AsPendingFunction callBackFunction = toPendingFunction(asFunction);
            // The fragment receives the converted callback under "appscript_action", not the raw
            // script function stored under "action".
            button.put("appscript_action", callBackFunction);
            buttons.add(button);
        }
        // The lambda reads the dialogData and fragment fields when the worker runs it, not when
        // show is called.
        VoidCallable dialogCreator = () -> {
            String title = CouchTyper.toString(dialogData.get("title"));
            String message = CouchTyper.toString(dialogData.get("message"));

            adaptedAlertDialogFragment.setButtons(buttons);

            adaptedAlertDialogFragment.setTitle(title);
            adaptedAlertDialogFragment.setMessage(message);
            // Showing waits until an activity is visible and uses the fragment manager that is
            // current at that moment.
            AppHelper.onActivityVisible(currentFragmentManager -> {
                adaptedAlertDialogFragment.show(currentFragmentManager, "alert_dialog");
            });
        };
        executeAppScriptsWorkers(dialogCreator);

    }

    public void dismiss() {
        adaptedAlertDialogFragment.dismiss();
    }

}
