package com.prirero.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.Invitation;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The directory service, where email accounts live.
 */
public final class DirectoryService {

    private DirectoryService() {
    }

    /**
     * The service's base URL; "/account/exists", "/account/signin" and others are appended to it.
     */
    public static String getDirectoryServiceUrl() {
        return AppConfig.getServerUrl() + "/ds";
    }

    /**
     * Posts the email with the app's branding and scheme to the service's path; fails unless the answer is ok.
     */
    public static void postEmail(String path, String email, Map<String, Object> extra) throws IOException {
        Map<String, Object> params = new HashMap<>(extra);
        params.put("email", email);
        params.put("branding", PrireRoApplication.getInstance().getAppBranding());
        params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
        try (Response response = new RemoteUrlLoader(getDirectoryServiceUrl() + path).post(params)) {
            OkResponse answer = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), OkResponse.class);
            if (!answer.ok) {
                throw new IOException(path + " refused: " + answer.error);
            }
        }
    }

    /**
     * The invitations of the account signed in with the token (from "/account/signin"); fails when the token is refused.
     */
    public static List<Invitation> getAccountInvitations(String token) throws IOException {
        RemoteUrlLoader loader = new RemoteUrlLoader(getDirectoryServiceUrl() + "/account/invitations");
        try (Response response = loader.get(Collections.singletonMap("token", token))) {
            if (!response.isSuccessful()) {
                throw new IOException("/account/invitations refused: " + response.code());
            }
            return Arrays.asList(ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), Invitation[].class));
        }
    }

    static class OkResponse {
        @JsonProperty("ok")
        boolean ok;
        @JsonProperty("error")
        String error;
    }
}
