package com.prirero.android.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Text shown to the user, by dotted key ("general.try_again"): the event's translations (its "i18n" document), else
 * the defaults bundled with the app (res/raw/bundled_translations.json, a nested map), else the key itself.
 */
public class TrHelper {
    private static final String TAG = TrHelper.class.getSimpleName();

    private static final TrHelper instance = new TrHelper();

    /**
     * The id (and fp_type) of the event's translations document.
     */
    public static final String TRANSLATIONS_DOC_ID = "i18n";

    private Map<String, Object> bundledTranslations;

    public static TrHelper getInstance() {
        return instance;
    }

    /**
     * The text of the key: the active event's translations, else the bundled default. A key found nowhere is
     * returned as is, so titles that are plain text show unchanged.
     */
    public String find(String key) {
        String text = lookUp(getGlobalTrDocument(), key);
        return text != null ? text : findBundled(key);
    }

    /**
     * The bundled default of the key, or the key itself when there is none.
     */
    public String findBundled(String key) {
        String text = lookUp(getBundledTranslations(), key);
        return text != null ? text : key;
    }

    /**
     * The event's whole translation document (a nested map), as scripts and web navs receive it.
     */
    public Map<String, Object> getGlobalTrDocument() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Map<String, Object> document = null;
        try {
            document = event != null ? event.getEventDatabase().getProperties(TRANSLATIONS_DOC_ID) : null;
        } catch (RuntimeException e) {
            PrireRoLog.w(TAG, "Unable to read the event's translations", e);
        }
        if (document == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> translations = new HashMap<>(document);
        translations.keySet().removeAll(Arrays.asList("_id", "_rev", "fp_type"));
        return translations;
    }

    /**
     * Resolves "a.b.c" level by level in a nested map; a flat entry under the whole key also counts.
     */
    static String lookUp(Map<String, Object> translations, String key) {
        if (translations == null || key == null) {
            return null;
        }
        Object flat = translations.get(key);
        if (flat instanceof String) {
            return (String) flat;
        }
        Object node = translations;
        for (String part : key.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node instanceof String ? (String) node : null;
    }

    private synchronized Map<String, Object> getBundledTranslations() {
        if (bundledTranslations == null) {
            try (InputStream is = PrireRoApplication.getInstance().getResources().openRawResource(R.raw.bundled_translations)) {
                bundledTranslations = ObjectMapperFactory.getObjectMapper().readValue(is, new TypeReference<Map<String, Object>>() {});
            } catch (IOException | RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to read the bundled translations", e);
                bundledTranslations = Collections.emptyMap();
            }
        }
        return bundledTranslations;
    }
}
