/*
 * Turns a URI into an executable action. The nested enum maps the URI's scheme and authority to a
 * handler subclass, create instantiates that subclass reflectively and stores the URI on it, and
 * the subclass's execute later reads its arguments back through getParameters. Arguments come
 * either from the URI's structured params map or from a URL-encoded JSON query string, and the map
 * wins when both exist. The static addParam and addParams helpers edit action maps in place,
 * nesting values one level deeper when the action's method is runscript.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PrireRoFunction {

    protected static final String TAG = PrireRoFunction.class.getSimpleName();

    /**
     * Specifies type of a prirero function
     */
    public enum PrireRoFunctionType implements Serializable {
        /**
         * Declaration order matters: fromUri takes the first constant whose string matches, so
         * SystemFunction's empty string is reached before UnknownFunction's and an empty authority
         * resolves to SystemFunction.
         */
        Alert("alert", AlertFunction.class),
        CloseFullScreen("closefullscreennav", CloseFullScreenNavFunction.class),
        CloseLastNav("closeLastNav", CloseLastNavFunction.class),
        Eval("eval", EvalFunction.class),
        FlushReplications("flushreplications", FlushReplicationsFunction.class),
        FlushWebViewsPool("flushwebviewspool", FlushWebViewsPoolFunction.class),
        HideSpotman("hidespotman", HideSpotmanFunction.class),
        HttpReq("httpreq", HttpReqFunction.class),
        NativeCall("nativecall", NativeCallFunction.class),
        CacheFile("cachefile", CacheFileFunction.class),
        OneTimeReplication("singlerepl", OneTimeReplicationFunction.class),
        OpenNav("opennav", OpenNavFunction.class),
        OpenOrUpdateNav("openorupdatenav", OpenOrUpdateNavFunction.class),
        PresentNav("presentnav", PresentNavFunction.class),
        OpenEventsList("openeventslist", OpenEventsListFunction.class),
        OpenAppSettingsFunction("openappsettings", OpenAppSettingsFunction.class),
        PlaySound("playsound", PlaySoundFunction.class),
        SaveAttach("saveattach", SaveAttachFunction.class),
        SavePhoto("savephoto", SavePhotoFunction.class),
        ShowNav("shownav", ShowNavFunction.class),
        SystemFunction("", SystemFunction.class),
        Vibrate("vibrate", VibrateFunction.class),
        Tweet("tweet", TweetFunction.class),
        AddToCalendarFunction("nativecalendar", AddToCalendarFunction.class),
        AddContactFunction("nativeaddressbook", AddContactFunction.class),
        RunScriptFunction("runscript", RunScriptFunction.class),
        PostInAppNotificationFunction("postnotification", PostInAppNotificationFunction.class),
        ResetNavigation("resetnavigation", ResetNavigationFunction.class),
        UnknownFunction("", EmptyFunction.class)
        ;

        /**
         * Compared case-insensitively against the URI authority, so "OpenNav" and "opennav" select
         * the same constant.
         */
        final String stringValue;
        /**
         * Must have an accessible no-argument constructor, because create instantiates it
         * reflectively.
         */
        final Class<? extends PrireRoFunction> handlerClass;

        PrireRoFunctionType(String functionType, Class<? extends PrireRoFunction> klass) {
            stringValue = functionType;
            handlerClass = klass;
        }

        /**
         * Returns PrireRoFunctionType from the given prirero uri
         *
         * @param uri
         *         prirero uri
         * @return prirero function type or <code>PrireRoFunctionType.UnknownFunction</code> if unrecognized function specified
         */
        protected static PrireRoFunctionType fromUri(PrireRoUri uri) {
            PrireRoFunctionType type = UnknownFunction;
            // A null URI or a URI without a scheme cannot be classified and falls back to
            // UnknownFunction.
            if (uri == null || uri.getScheme() == null) {
                return type;
            }
            if (uri.getScheme().equalsIgnoreCase("prirero")) {
                String authority = uri.getAuthority();
                for (PrireRoFunctionType prireRoFunctionType : values()) {
                    // A null authority never matches here, so the type stays UnknownFunction.
                    if (prireRoFunctionType.stringValue.equalsIgnoreCase(authority)) {
                        type = prireRoFunctionType;
                        break;
                    }
                }
            }
            else {
                type = SystemFunction;
            }
            return type;
        }

        public String getStringValue() {
            return stringValue;
        }
    }

    /**
     * Set by create right after instantiation; stays null on the EmptyFunction fallback and when
     * create was given a null URI.
     */
    protected PrireRoUri mUri;

    /**
     * Creates prirero function depending on the given uri.
     *
     * @param uri
     *         Input uri
     * @return func prirero function
     */
    public static PrireRoFunction create(PrireRoUri uri) {
        PrireRoFunction func;
        try {
            PrireRoFunctionType type = PrireRoFunctionType.fromUri(uri);
            // Any reflective failure, such as a missing or inaccessible no-argument constructor,
            // lands in the catch below.
            func = type.handlerClass.newInstance();
            func.setUri(uri);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to instantiate class from the uri: " + uri);
            // The fallback never receives the URI, so its mUri stays null.
            func = new EmptyFunction();
        }
        return func;
    }

    /**
     * Executes function.
     *
     * @param mFrg
     */
    public abstract void execute(Fragment mFrg);

    /**
     * Add single or multiple parameter to a PrireRo Action. Cover up normal and runScript
     * <p> */
    public static Map<String, Object> addParam(Map<String, Object> action, Pair<String, Object> additionalParam) {

        // Wraps the single pair so both entry points share one code path.
        return addParams(action, Collections.singletonList(additionalParam));
    }

    /**
     * Add single or multiple parameter to a PrireRo Action. Cover up normal and runScript
     * <p> */
    public static Map<String, Object> addParams(Map<String, Object> action, List<Pair<String, Object>> additionalParams) {
        // A null action, or a null or empty list, returns the action untouched.
        if (action != null && additionalParams != null && !additionalParams.isEmpty()) {
            boolean runScript = false;
            // A present method value must be a String, because it is cast before the
            // case-insensitive comparison.
            if (action.get("method") != null && ((String) action.get("method")).equalsIgnoreCase("runscript")) {
                runScript = true;
                if (action.get("params") == null) {
                    action.put("params", new HashMap<String, Object>());
                }
                // These casts require the stored maps to be HashMap instances.
                HashMap actionParams = (HashMap) ((HashMap) action.get("params")).get("params");
                // Creates the inner params map so the loop below can write into it without further
                // null checks.
                if (actionParams == null) {
                    actionParams = new HashMap();
                    ((HashMap) (action.get("params"))).put("params", actionParams);
                }
            }
            else if (action.get("params") == null) {
                action.put("params", new HashMap<String, Object>());
            }

            // Example: {method: "runscript"} plus ("x", 1) becomes {method, params: {params: {x:
            // 1}}}, while any other method gets {params: {x: 1}}; an existing key is overwritten.
            for (Pair<String, Object> param : additionalParams) {
                if (runScript) {
                    ((HashMap) ((HashMap) (action.get("params"))).get("params")).put(param.first, param.second);
                }
                else {
                    ((HashMap) (action.get("params"))).put(param.first, param.second);
                }
            }
        }
        // Returns the same map that was passed in, now mutated.
        return action;
    }
    /**
     * Returns deserialized parameters from the mUri as a specified object
     *
     * @param classConvertTo
     *         class used for deserialization
     * @param <T>
     *         deserialized object type
     * @return parsed parameters as a specified object, a new empty instance if unable to parse, or null if there are no parameters.
     */
    public <T> T getParameters(Class<T> classConvertTo) {
        T obj = null;
        // Without a URI or any parameter source, this returns null and does not try to build a
        // default instance.
        if (mUri != null && (mUri.getParams() != null || mUri.getQueryParams() != null)) {
            try {
                ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                if (mUri.getParams() != null) {
                    // The structured map is converted directly, so a query string present
                    // alongside it is ignored.
                    obj = mapper.convertValue(mUri.getParams(), classConvertTo);

                } else {
                    // The query string is URL-decoded as UTF-8 and then parsed as JSON text.
                    String param = URLDecoder.decode(mUri.getQueryParams(), "UTF-8");
                    obj = mapper.readValue(param, classConvertTo);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to parse: " + mUri.getQueryParams(), e);
                try {
                    // On any parse failure this falls back to a default instance, and stays null
                    // if the class cannot be instantiated.
                    obj = classConvertTo.newInstance();
                } catch (InstantiationException | IllegalAccessException ignored) { /* DO NOTHING */ }
            }
        }
        return obj;
    }

    /**
     * Returns deserialized parameters from mUri as a map.
     *
     * @return map containing parsed string parameters.
     */
    public Map<String, Object> getParameters() {
        // Prefers the URI's structured map; otherwise parses the query string into a Map, which
        // gives null when neither source exists.
        if (mUri != null && mUri.getParams() != null) {
            return mUri.getParams();
        }
        else {
            return getParameters(Map.class);
        }
    }

    /**
     * The events of the "on" parameter, empty when there are none.
     */
    protected List<NavEvent> getNavEvents() {
        Map<String, Object> params = getParameters();
        // A null parameter map or a missing "on" key both yield an empty list rather than null.
        Object on = params == null ? null : params.get("on");
        return on == null ? Collections.<NavEvent>emptyList()
                : ObjectMapperFactory.getObjectMapper().convertValue(on, new TypeReference<List<NavEvent>>() {});
    }

    public PrireRoUri getUri() {
        return mUri;
    }

    protected void setUri(PrireRoUri uri) {
        mUri = uri;
    }

    public boolean isBeforeStartFunctionWithoutUi() {
        // instanceof also excludes subclasses of OpenNavFunction and AlertFunction, and a null URI
        // gives false.
        return !(this instanceof OpenNavFunction) &&
               !(this instanceof AlertFunction) &&
               mUri != null && mUri.isBeforeStart();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                      .add("uri", mUri)
                      .toString();
    }
}
