/*
 * Gives scripts access to the UI: it checks and wraps navigation fragments, starts share intents,
 * dispatches actions or events, builds alert dialogs and opens web pages in a custom tab. Nav
 * lookups go through findNav on the application's JS fragment manager, falling back from the
 * activity's fragments to the event home's tabs. They report false or null when no such manager
 * exists. Share methods start activities from the application, and the browser method uses the JS
 * activity context, while dispatchURL hands its work to an app-scripts worker. Nav and alert
 * wrappers are created by the JS engine so their adaptee can be initialized before it is returned.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class AsUi extends JsAwareObject {

    private static final long serialVersionUID = 9153048783583437987L;
    private static final String TAG = AsUi.class.getSimpleName();

    /**
     * True as soon as findNav locates a fragment with the tag, whether or not it is visible.
     */
    public boolean isNavAdded(String navId) {
        boolean result = false;
        FragmentManager jsFragmentManager = mApp.getJsFragmentManager();
        if (jsFragmentManager != null) {
            Fragment fragmentByTag = findNav(jsFragmentManager, navId);
            if (fragmentByTag != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A nav counts as displayed only when it is visible and either no fullscreen fragment exists
     * or the nav is that fullscreen fragment or one of its tabs. A nav covered by a fullscreen overlay returns false.
     */
    public boolean isNavDisplayed(String navId) {
        boolean result = false;
        FragmentManager jsFragmentManager = mApp.getJsFragmentManager();
        if (jsFragmentManager != null) {
            Fragment fragmentByTag = findNav(jsFragmentManager, navId);
            Fragment fullScreenFragment = jsFragmentManager.findFragmentById(R.id.fullscreen_container);
            // The parent check lets a tab inside the fullscreen fragment count as displayed.
            if (fragmentByTag != null && fragmentByTag.isVisible() &&
                    (fullScreenFragment == null || fragmentByTag.equals(fullScreenFragment)
                            || fullScreenFragment.equals(fragmentByTag.getParentFragment()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The fragment with this tag in the activity, else among the event home's tabs (its child fragments).
     */
    private static Fragment findNav(FragmentManager fragmentManager, String navId) {
        Fragment nav = fragmentManager.findFragmentByTag(navId);
        Fragment home = fragmentManager.findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG);
        // The home's child fragments are searched only when the activity has no fragment with that
        // tag and a home fragment exists.
        return nav != null || home == null ? nav : home.getChildFragmentManager().findFragmentByTag(navId);
    }

    /**
     * Returns null when there is no JS fragment manager. Otherwise it returns a new AsNav wrapper,
     * initialized with the found fragment if that is a NavFragment and with null otherwise.
     */
    public JsObjectAdapter<AsNav> getNav(String navId) throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        JsObjectAdapter<AsNav> adapter = null;

        Object navObject = null;
        FragmentManager jsFragmentManager = mApp.getJsFragmentManager();
        if (jsFragmentManager != null) {
            Fragment fragmentByTag = findNav(jsFragmentManager, navId);
            // A fragment of another type, or no fragment at all, leaves navObject null.
            if (fragmentByTag instanceof NavFragment) {
                navObject = fragmentByTag;
            }
            JsObjectAdapter<AsNav> navAdapter = getJsEngine().newObject(AsNav.class);
            AsNav nav = navAdapter.getAdaptee();
            nav.initialize((NavFragment) navObject);

            adapter = navAdapter;
        }

        return adapter;
    }

    /**
     * Allow to share text content like Intent.SEND
     *
     * @param textToShare (textual content and/or url)
     */
    @SuppressWarnings("rawtypes")
    public void shareText(String textToShare, Map extra) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        // NEW_TASK is required because mApp is the application, not an activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApp.startActivity(sendIntent);
    }

    /**
     * Allow to share a binary image content like Intent.SEND
     *
     * @param uriToShare (binary content)
     */
    @SuppressWarnings("rawtypes")
    public void shareBinary(String uriToShare, Map extra) throws IOException {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Shares the locally cached copy of the URI, exposed to other apps through a URI from
        // FileHelper.
        File cachedFile = UrlCacher.getCachedFile(uriToShare);
        Uri cachedFileUri = FileHelper.getUriFromFile(cachedFile);

        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, cachedFileUri);
        // setFlags clears all earlier flags, so it must come before addFlags for NEW_TASK to
        // survive.
        shareIntent.setFlags(FileHelper.getReadPermissionFlags());
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApp.startActivity(shareIntent);
    }

    @SuppressWarnings("rawtypes")
    public void dispatchURL(Object data) {

        // Runs on an app-scripts worker without a callback, so the script gets no result or error
        // back.
        VoidCallable urlDispatcher = () -> {
            // A string is run as an action with empty render values; any other value is converted
            // by Jackson into a HashMap and run as an event.
            if (data instanceof String) {
                String functionString = CouchTyper.toString(data);
                NavEventsUtils.runAction(functionString, new RenderValues());
            }
            else {
                HashMap hashMap = ObjectMapperFactory.getObjectMapper().convertValue(data, HashMap.class);
                NavEventsUtils.runEvent(hashMap);
            }
        };

        executeAppScriptsWorkers(urlDispatcher);
    }

    /**
     * @return  the new Alert Object
     */
    public JsObjectAdapter<AsAlertDialog> alert(Map dialogData)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {

        // Created through the JS engine so the script receives an adapter; the dialog is set up
        // from dialogData before it is returned.
        JsObjectAdapter<AsAlertDialog> asDialogAdapter = getJsEngine().newObject(AsAlertDialog.class);

        AsAlertDialog asDialog = asDialogAdapter.getAdaptee();
        asDialog.initializeDialog(dialogData);

        return asDialogAdapter;
    }

    /**
     * Present an external webpage in a custom tab
     * The toolbar will be themed with the navigation bar color of the event
     * @param params The Url or Map with "url"
     */
    public void presentSystemBrowser(Object params){
        Context context = PrireRoApplication.getInstance().getJsActivityContext();
        // Without a JS activity context, nothing is opened.
        if (context != null){
            String url;
            if (params instanceof String) {
                url = CouchTyper.toString(params);
            } else {
                // A non-string is read as a map whose "url" entry holds the address.
                url       = CouchTyper.toString(CouchTyper.toMap(params).get("url"));
            }

            Integer toolbarColor = null;
            final JsonNode navBar =
                    ThemeHelper.getInstance().getEventTheme().getDefault().get("navigation_bar");
            // The toolbar color comes from the event theme's default navigation_bar
            // background_color; if either is absent, the custom tab keeps its default toolbar.
            if (navBar != null && navBar.get("background_color") != null) {
                toolbarColor =
                        ThemeHelper.getInstance().parseColor(navBar.get("background_color").asText());
            }

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            if (toolbarColor != null) {
                builder.setToolbarColor(toolbarColor);
            }
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }

    }

}
