/*
 * Fetches an event's legal requirements from the server's /api/legal_requirements endpoint, with
 * branding and short_code query parameters, in a SimpleTask. doInBackground downloads and parses
 * the JSON into a LegalRequirementsResponse kept in a field of the task, onSuccess turns it into
 * onDownloadSuccess or onDownloadMissing, and onError forwards the failure to onDownloadFailed.
 */
package com.prirero.android.legalrequirements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.AppConfig;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * The app's LegalRequirementsManager, which asks the server for an event's legal requirements.
 */
public class LegalRequirementsManagerImpl implements LegalRequirementsManager {

    private static final LegalRequirementsManagerImpl INSTANCE = new LegalRequirementsManagerImpl();

    private LegalRequirementsManagerImpl() {
    }

    public static LegalRequirementsManagerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void getLegalRequirementsForBrandAndShortCode(String brand, String shortCode, LoadLegalRequirementsCallback callback) {
        new SimpleTask() {
            private LegalRequirementsResponse answer;

            @Override
            protected void doInBackground() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("branding", brand);
                params.put("short_code", shortCode);
                // A response that is not 2xx becomes an IOException here instead of being parsed
                // as requirements.
                try (Response response = new RemoteUrlLoader(AppConfig.getServerUrl() + "/api/legal_requirements").get(params)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Legal requirements answered " + response.code());
                    }
                    answer = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), LegalRequirementsResponse.class);
                }
            }

            @Override
            protected void onSuccess() {
                // A missing or empty legal_requirements array both count as none, so
                // onDownloadSuccess only ever receives a non-empty list.
                if (answer.legalRequirements == null || answer.legalRequirements.isEmpty()) {
                    callback.onDownloadMissing();
                } else {
                    callback.onDownloadSuccess(answer.legalRequirements);
                }
            }

            @Override
            protected void onError(Throwable t) {
                callback.onDownloadFailed(t);
            }
        }.execute();
    }

    static class LegalRequirementsResponse {
        /**
         * Bound to the JSON key legal_requirements; when the key is absent the field stays null.
         */
        @JsonProperty("legal_requirements")
        ArrayList<LegalRequirement> legalRequirements;
    }
}
