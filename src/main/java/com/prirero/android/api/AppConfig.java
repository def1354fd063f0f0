package com.prirero.android.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The app's configuration, bundled as assets/app_config.json (branding, scheme_id, build_date, server_url,
 * activation_pages); the setting {@value #SERVER_URL_SETTING} (default SharedPreferences) overrides its server URL.
 */
public final class AppConfig {

    public static final String ASSET_NAME = "app_config.json";
    public static final String SERVER_URL_SETTING = "server_url";

    private static Map<String, Object> config;

    private AppConfig() {
    }

    /**
     * The bundled configuration as read from the assets (read once).
     */
    public static synchronized Map<String, Object> get(Context context) {
        if (config == null) {
            try (InputStream in = context.getAssets().open(ASSET_NAME)) {
                config = Collections.unmodifiableMap(ObjectMapperFactory.getObjectMapper()
                        .readValue(in, new TypeReference<Map<String, Object>>() { }));
            } catch (IOException e) {
                throw new IllegalStateException("The app configuration " + ASSET_NAME + " can't be read", e);
            }
        }
        return config;
    }

    public static Map<String, Object> get() {
        return get(PrireRoApplication.getInstance());
    }

    public static String getString(String key) {
        Object value = get().get(key);
        return value == null ? null : value.toString();
    }

    /**
     * The base URL of the server (activation, directory, event databases), without a trailing slash: the
     * {@value #SERVER_URL_SETTING} setting when set, else the configuration's.
     */
    public static String getServerUrl() {
        Context context = PrireRoApplication.getInstance();
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_SETTING, null);
        if (url == null || url.isEmpty()) {
            url = getString(SERVER_URL_SETTING);
        }
        if (url == null) {
            throw new IllegalStateException("No server_url in " + ASSET_NAME);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Points the app at another server (stored in the {@value #SERVER_URL_SETTING} setting); null restores the
     * configuration's.
     */
    public static void setServerUrl(String url) {
        Context context = PrireRoApplication.getInstance();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SERVER_URL_SETTING, url).commit();
    }
}
