/*
 * Builds a login form from fragment arguments: one text field per described field and one checkbox
 * per extra legal requirement, under a title and above a done button. Sending needs every checkbox
 * ticked. The values are then posted on a worker thread, and a returned activation code starts the
 * sync screen. Any failure shows a generic error dialog.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.AppConfig;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The form of a third-party or public login. Arguments: "index", "form", "endpoint", "title" and
 * "extra_privacy_bundle" (the page's legal requirements). The form's "fields" ({name, label}) are posted to the
 * endpoint on the server, whose answer's "actcode" is then activated.
 */
public class ActivationFormTplFragment extends Fragment {

    /**
     * Maps each field name to its input; the name is the key posted to the server.
     */
    private final Map<String, EditText> fields = new HashMap<>();
    private final List<CheckBox> policies = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(getArguments().getString("title"));
        root.addView(title);
        Map<String, Object> form = (Map<String, Object>) getArguments().getSerializable("form");
        // Each description is read as a map, and its label, after branding translation, becomes
        // the input's hint.
        for (Map<String, Object> description : CouchTyper.toList(form.get("fields"))) {
            EditText input = new EditText(inflater.getContext());
            input.setHint(ActivationHelper.translateBranding(CouchTyper.toString(description.get("label"))));
            // A repeated name replaces the earlier map entry, so both inputs are shown but only
            // the last one's text is posted.
            fields.put(CouchTyper.toString(description.get("name")), input);
            root.addView(input);
        }
        List<LegalRequirement> requirements = (List<LegalRequirement>) getArguments().getSerializable("extra_privacy_bundle");
        // A missing requirements argument gives no checkboxes, so sending then needs no ticks.
        for (LegalRequirement requirement : requirements == null ? new ArrayList<LegalRequirement>() : requirements) {
            CheckBox check = new CheckBox(inflater.getContext());
            check.setText(ActivationHelper.translateBranding(requirement.title));
            policies.add(check);
            root.addView(check);
        }
        Button send = new Button(inflater.getContext());
        send.setText(TrHelper.getInstance().findBundled("general.done"));
        send.setOnClickListener(v -> submit());
        root.addView(send);
        return root;
    }

    private void submit() {
        // Only the first unticked box gets the error, and sending stops there; the remaining
        // unticked boxes are marked on later tries.
        for (CheckBox policy : policies) {
            if (!policy.isChecked()) {
                policy.setError(TrHelper.getInstance().findBundled("login.legal_requirements.error"));
                return;
            }
        }
        // Texts are copied now, on the main thread, because the worker thread must not touch the
        // views.
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, EditText> field : fields.entrySet()) {
            values.put(field.getKey(), field.getValue().getText().toString());
        }
        // The endpoint is appended to the server URL as it stands, with no separator added.
        String url = AppConfig.getServerUrl() + getArguments().getString("endpoint");
        new SimpleTask() {
            private FormResponse answer;

            @Override
            protected void doInBackground() throws Exception {
                // Try-with-resources closes the response. A network or parse error thrown here
                // reaches onError.
                try (Response response = new RemoteUrlLoader(url).post(values)) {
                    answer = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), FormResponse.class);
                }
            }

            @Override
            protected void onSuccess() {
                // A parsed answer without "actcode" counts as a failure and shows the same error
                // as a thrown one.
                if (answer.actcode == null) {
                    onError(null);
                } else {
                    SyncFragment.startSyncFragmentWithActCode(answer.actcode, false);
                }
            }

            @Override
            protected void onError(Throwable t) {
                new ErrorDialog().show(TrHelper.getInstance().findBundled("general.operation_failed"));
            }
        }.execute();
    }

    /**
     * Only "actcode" is declared; whether other keys are accepted depends on the shared
     * ObjectMapper.
     */
    static class FormResponse {
        @JsonProperty("actcode")
        String actcode;
    }
}
