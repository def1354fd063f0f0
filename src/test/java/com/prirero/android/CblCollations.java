package com.prirero.android;

import android.icu.text.Collator;
import android.icu.util.ULocale;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * The SQLite collations Couchbase Lite's tables name, after CouchDB's view collation: JSON texts compared as values.
 * UNICODE (JSON): null, false, true, numbers, strings (ICU root order: a, A, b, B), arrays, objects. ASCII (JSON_ASCII):
 * the same with strings by code point. RAW (JSON_RAW): numbers, false, null, true, objects, arrays, strings (by code
 * point). Arrays compare item by item, then the shorter first; objects key, then value, pair by pair, then the
 * smaller first. REVID: "generation-suffix" by generation number, then suffix.
 */
public final class CblCollations {

    public static final int UNICODE = 0;
    public static final int ASCII = 1;
    public static final int RAW = 2;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Collator ICU_ROOT = Collator.getInstance(ULocale.ROOT).freeze();

    private CblCollations() {
    }

    public static int compareJson(String a, String b, int mode) {
        try {
            return compare(MAPPER.readTree(a), MAPPER.readTree(b), mode);
        } catch (IOException | RuntimeException e) {
            return Integer.signum(compareCodePoints(a, b));
        }
    }

    private static int compare(JsonNode a, JsonNode b, int mode) {
        int rank = Integer.compare(rank(a, mode), rank(b, mode));
        if (rank != 0) {
            return rank;
        }
        if (a.isNumber()) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        }
        if (a.isTextual()) {
            return compareStrings(a.textValue(), b.textValue(), mode);
        }
        if (a.isArray()) {
            for (int i = 0; i < a.size() && i < b.size(); i++) {
                int item = compare(a.get(i), b.get(i), mode);
                if (item != 0) {
                    return item;
                }
            }
            return Integer.compare(a.size(), b.size());
        }
        if (a.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> x = a.fields();
            Iterator<Map.Entry<String, JsonNode>> y = b.fields();
            while (x.hasNext() && y.hasNext()) {
                Map.Entry<String, JsonNode> p = x.next();
                Map.Entry<String, JsonNode> q = y.next();
                int pair = compareStrings(p.getKey(), q.getKey(), mode);
                if (pair == 0) {
                    pair = compare(p.getValue(), q.getValue(), mode);
                }
                if (pair != 0) {
                    return pair;
                }
            }
            return Integer.compare(a.size(), b.size());
        }
        return 0; // null, false, true: the rank says all
    }

    private static int rank(JsonNode node, int mode) {
        boolean raw = mode == RAW;
        if (node.isNull()) {
            return raw ? 2 : 0;
        } else if (node.isBoolean()) {
            return node.booleanValue() ? (raw ? 3 : 2) : 1;
        } else if (node.isNumber()) {
            return raw ? 0 : 3;
        } else if (node.isTextual()) {
            return raw ? 6 : 4;
        } else if (node.isArray()) {
            return 5;
        }
        return raw ? 4 : 6;
    }

    private static int compareStrings(String a, String b, int mode) {
        return Integer.signum(mode == UNICODE ? ICU_ROOT.compare(a, b) : compareCodePoints(a, b));
    }

    private static int compareCodePoints(String a, String b) {
        int i = 0;
        while (i < a.length() && i < b.length()) {
            int x = a.codePointAt(i);
            int y = b.codePointAt(i);
            if (x != y) {
                return Integer.compare(x, y);
            }
            i += Character.charCount(x);
        }
        return Integer.compare(a.length() - i, b.length() - i);
    }

    public static int compareRevIds(String a, String b) {
        int x = a.indexOf('-');
        int y = b.indexOf('-');
        try {
            int generation = Long.compare(Long.parseLong(a.substring(0, x)), Long.parseLong(b.substring(0, y)));
            if (generation != 0) {
                return generation;
            }
            return Integer.signum(a.substring(x + 1).compareTo(b.substring(y + 1)));
        } catch (RuntimeException e) {
            return Integer.signum(a.compareTo(b));
        }
    }
}
