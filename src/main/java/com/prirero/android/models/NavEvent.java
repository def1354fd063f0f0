package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Map;

/**
 * One entry of a function's "on" list: what to run when the function ends with a given outcome, an
 * action as {@code {"type": "Success", "method": "<prirero:// authority>", "params": {...}}}.
 */
public class NavEvent {

    /**
     * The outcome an event answers to.
     */
    public enum NavEventType {
        Success,
        Fail
    }

    @JsonProperty("type")
    private NavEventType type;

    @JsonProperty("method")
    private String method;

    @JsonProperty("params")
    private Map<String, Object> params;

    public NavEventType getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("method", method)
                .add("params", params)
                .toString();
    }
}
