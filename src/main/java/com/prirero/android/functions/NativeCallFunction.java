/*
 * Answers named native_call requests from the web page by calling a JavaScript function in the
 * fragment's WebView with a value from the app, device or active event. execute first picks up the
 * WebView from the three supported fragment types, then branches on the case-insensitive "name"
 * parameter. Each branch builds its value and passes it to invokeJsCallback, which builds a
 * javascript: URL and loads it. With quote false the value is inserted as a JS expression such as
 * JSON; with quote true it is escaped into a single-quoted string. setActivatedPerson is a
 * separate static entry point that updates the active event off the calling thread.
 */
package com.prirero.android.functions;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a native_call to the Java layer from the JS layer
 *
 */
public class NativeCallFunction extends PrireRoFunction {
    /**
     * Log tag used by every branch and by the background task in setActivatedPerson.
     */
    private static final String TAG = NativeCallFunction.class.getSimpleName();
    /**
     * Taken when the function is made (the host makes a new application per test run).
     */
    protected final PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * One shared mapper serialises the JSON that is passed unquoted to JS for the activated person
     * and both manifests.
     */
    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    /**
     * Set only by execute and only for the three WebView-backed fragment types; while it is null,
     * invokeJsCallback builds and logs the URL but loads nothing.
     */
    private WebView mCurrentWebView;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Fragment frg) {
        // Without parameters nothing runs and no callback is sent.
        Map<String, Object> queryParams = getParameters();

        if (queryParams != null) {
            if (frg instanceof WebViewNavFragment) {
                mCurrentWebView = ((WebViewNavFragment) frg).getWebView();
            } else if (frg instanceof ScanNavFragment) {
                mCurrentWebView = ((ScanNavFragment) frg).getWebView();
            } else if (frg instanceof VrNavFragment) {
                mCurrentWebView = ((VrNavFragment) frg).getWebView();
            }

            // May be null; invokeJsCallback ignores a null or empty function name, so branches
            // that answer through it send nothing without one.
            String callback = (String) queryParams.get("callback");
            if (queryParams.containsKey("name")) {
                String functionName = (String) queryParams.get("name");

                // The JS function called is named after the request itself ("activatedperson" or
                // "actpax"), not the callback parameter. Jackson writes a missing event as the
                // literal null, so the page receives null.
                if ("activatedperson".equalsIgnoreCase(functionName) || "actpax".equalsIgnoreCase(functionName)) {
                    // FIXME: Callback here will be ignored.
                    try {
                        invokeJsCallback(functionName, mMapper.writeValueAsString(
                                mApp.getActiveEvent() == null ? null : mApp.getActiveEvent().getActivatedPerson()), false);
                    } catch (Exception ex) {
                        PrireRoLog.e(TAG, "Unable to write activated person", ex);
                    }
                } else if ("logger".equalsIgnoreCase(functionName)) {
                    // Log-only request; no callback is made.
                    PrireRoLog.v(TAG, "[Native Log] " + queryParams.get("msg"));
                } else if ("eid".equalsIgnoreCase(functionName)) {
                    PrireRoEvent event = mApp.getActiveEvent();
                    // Stays empty when there is no active event, so the page receives '' rather
                    // than null.
                    String eid = "";
                    if (event != null) {
                        eid = event.getEventId();
                    }
                    if (!Strings.isNullOrEmpty(callback)) {
                        invokeJsCallback(callback, eid, true);
                    }
                } else if ("i18n".equalsIgnoreCase(functionName)) {
                    // Both language keys below hold the same ISO 639 value; the locale string and
                    // country come from the same default locale.
                    Locale locale = DeviceHelper.getSystemDefaultLocale();
                    Map<String, Object> cbMap = new HashMap<>();
                    TrHelper trHelper = TrHelper.getInstance();

                    cbMap.put("current_locale", locale.toString());
                    cbMap.put("current_locale_country_code", locale.getCountry());
                    cbMap.put("current_locale_language_code", DeviceHelper.getSystemIso639Language());
                    cbMap.put("system_language_code", DeviceHelper.getSystemIso639Language());
                    cbMap.put("i18n", trHelper.getGlobalTrDocument());

                    // The result is a JSON object passed unquoted, so the callback receives an
                    // object rather than a string.
                    ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                    try {
                        invokeJsCallback(callback, mapper.writeValueAsString(cbMap), false);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to execute callback!", e);
                    }
                } else if ("manifest".equalsIgnoreCase(functionName)) {
                    // FIXME: Callback will be ignored here.
                    try {
                        // As with the activated person, the JS function is named "manifest", and a
                        // missing event gives null.
                        invokeJsCallback(functionName, mMapper.writeValueAsString(
                                mApp.getActiveEvent() == null ? null : mApp.getActiveEvent().getEventManifest()), false);
                    } catch (Exception ex){
                        PrireRoLog.e(TAG, "Unable to write the event manifest", ex);
                    }
                } else if ("app_manifest".equalsIgnoreCase(functionName)) {
                    // FIXME: Callback will be ignored here.
                    try {
                        // Called as the function "app_manifest"; when serialisation fails the
                        // error is logged without the exception.
                        invokeJsCallback(functionName, mMapper.writeValueAsString(mApp.getAppManifest()), false);
                    } catch (Exception ex){
                        PrireRoLog.e(TAG, "Unable to write the application manifest");
                    }
                } else if ("todevicets".equalsIgnoreCase(functionName)) {
                    RenderValues rv = new RenderValues();
                    // "ts" may be one value or a list; each value is wrapped in a todevicets
                    // Mustache section and rendered.
                    Object timestamps = queryParams.get("ts");
                    String result;
                    if (timestamps instanceof List) {
                        // Unchecked cast: the list elements must be strings, since the loop reads
                        // each one as a String.
                        List<String> converted = (List<String>) timestamps;
                        List<String> results = new LinkedList<>();
                        for (String ts : converted) {
                            results.add(MustacheHelper.execute("{{#todevicets}}" + ts + "{{/todevicets}}", rv));
                        }
                        try {
                            // A list produces a JSON array string such as ["r1","r2"], which is
                            // then quoted, so the page receives it as a string to parse.
                            result = ObjectMapperFactory.getObjectMapper().writeValueAsString(results);
                        } catch (Exception e) {
                            // If serialisation fails the request ends with no callback at all.
                            return;
                        }
                    } else {
                        // A scalar is concatenated as is, so a missing ts renders the text null
                        // inside the section.
                        result = MustacheHelper.execute("{{#todevicets}}" + timestamps + "{{/todevicets}}", rv);
                    }
                    invokeJsCallback(callback, result, true);
                } else if ("tzoffsetsecs".equalsIgnoreCase(functionName)) {
                    if (queryParams.containsKey("callback")) {
                        // Each offset is divided by 1000 before subtraction, e.g. 7200000 and
                        // 3600000 give 7200 - 3600 = 3600.
                        long eventOffset = TimeZoneHelper.getEventTimeZoneOffset() / 1000;
                        long deviceOffset = TimeZoneHelper.getDeviceTimeZoneOffset() / 1000;
                        invokeJsCallback(callback, String.valueOf(eventOffset - deviceOffset), true);
                    }
                } else if ("udid".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, AndroidUDID.getUdid(), true);
                } else if ("mac".equalsIgnoreCase(functionName)) {
                    // A null address becomes "", and colons are removed, e.g. aa:bb:cc gives
                    // aabbcc.
                    String mac = Strings.nullToEmpty(NetworkHelper.getWifiMacAddress());
                    invokeJsCallback(callback, mac.replace(":", ""), true);
                } else if ("eventDatabaseName".equalsIgnoreCase(functionName)) {
                    String dbname = PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
                    invokeJsCallback(callback, dbname, true);
                } else if ("couchbaseURL".equalsIgnoreCase(functionName)) {
                    PrireRoServer conn = mApp.getDeviceServer();
                    // Joins scheme, host and port, with a colon before the port.
                    String uri = "http://" + conn.getHost() + ":" + String.valueOf(conn.getPort());
                    invokeJsCallback(callback, uri, true);
                } else if ("appversion".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, AppHelper.getAppVersion(), true);
                } else if ("os".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, "Android", true);
                } else if ("osVersion".equalsIgnoreCase(functionName)) {
                    // Sends the numeric API level as text, not the release name.
                    invokeJsCallback(callback, String.valueOf(Build.VERSION.SDK_INT), true);
                } else if ("platform".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, DeviceHelper.getDeviceLongName(), true);
                } else if ("platformCode".equalsIgnoreCase(functionName)) {
                    invokeJsCallback(callback, Build.DEVICE, true);
                } else if ("nav_id".equalsIgnoreCase(functionName)) {
                    // Always answers with an empty string.
                    invokeJsCallback(callback, "", true);
                } else {
                    // Unknown names answer "error" only when a callback key is present, and are
                    // always logged as a warning.
                    if (queryParams.containsKey("callback")) {
                        invokeJsCallback(callback, "error", true);
                    }
                    PrireRoLog.w(TAG, "No support for native call: " + functionName);
                }
            }
        }
    }

    /**
     * Sets the active event's activated person from its pax document of that id, in the background.
     */
    public static void setActivatedPerson(final String pid) {
        // On success the active event's activated person is replaced. Failures passed to onError
        // are only logged, and the current person is left as it was.
        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException {
                final PrireRoApplication application = PrireRoApplication.getInstance();
                // Needs an active event; without one the access throws inside the task and ends up
                // in onError.
                PrireRoDatabase db = application.getActiveEvent().getEventDatabase();
                ActivatedPerson activatedPerson = db.get(ActivatedPerson.class, pid);
                application.getActiveEvent().setActivatedPerson(activatedPerson);
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.w(TAG, "Failed to set activated person", throwable);
            }
        }.execute();
    }

    /**
     * Runs function(args) in the current WebView through a javascript: URL. With quote false, args
     * is inserted verbatim, its percent signs written as %25 for the URL, and must already be a
     * valid JS expression, such as JSON. With quote true, it is escaped into a single-quoted JS
     * string.
     */
    protected void invokeJsCallback(String function, String args, boolean quote) {
        // Without a function name nothing is built or logged.
        if (!Strings.isNullOrEmpty(function)) {
            StringBuilder callback = new StringBuilder("javascript:").append(function);
            if (!quote) {
                // Only % is rewritten here, because the javascript: URL is percent-decoded before
                // it runs; e.g. {"p":"5%"} becomes {"p":"5%25"}.
                callback.append('(').append(args.replace("%", "%25")).append(')');
            } else {
                // The value is wrapped in single quotes, so a null value becomes the JS string
                // 'null', not null.
                callback.append("('").append(toJsStringContent(args)).append("')");
            }

            String result = callback.toString();

            PrireRoLog.v(TAG, "invoking callback: " + result);

            if (mCurrentWebView != null) {
                // Loading the URL runs the call in the page's context.
                mCurrentWebView.loadUrl(result);
            }
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JS string that is embedded in a javascript:
     * URL, e.g. it's 5% becomes it\'s 5\x25.
     */
    private static String toJsStringContent(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Written as a JS hex escape so that no literal % reaches URL percent-decoding.
                case '%': sb.append("\\x25"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
