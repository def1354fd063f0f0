package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * An app script to run: its path among the event's app scripts and the params it is given.
 */
public class AppScriptInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("js_path")
    private String jsPath;

    @JsonProperty("params")
    private Map<String, Object> params;

    public String getJsPath() {
        return jsPath;
    }

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    /**
     * Mutable: the executor adds its extra param to it.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "AppScriptInfo{jsPath='" + jsPath + "', params=" + params + "}";
    }
}
