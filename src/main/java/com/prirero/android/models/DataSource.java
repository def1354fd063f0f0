package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.Map;

/**
 * Where a nav or block gets its data ("ds"): a script, an enumeration, the event database or a URL, with the params it
 * is loaded with and the triggers that reload it.
 */
public class DataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of source; an unknown "type" reads as {@link #Unknown}.
     */
    public enum SourceType {
        JavaScript("javascript"),
        Enum("enum"),
        Couch("couch"),
        URL("url"),
        Unknown("unknown");

        private final String jsonValue;

        SourceType(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        @JsonValue
        public String getJsonValue() {
            return jsonValue;
        }

        @JsonCreator
        public static SourceType fromJson(String value) {
            for (SourceType type : values()) {
                if (type.jsonValue.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    @JsonProperty("type")
    private SourceType sourceType = SourceType.Unknown;

    @JsonProperty("js_path")
    private String jsPath;

    @JsonProperty("params")
    private Map<String, Object> params;

    @JsonProperty("reload_triggers")
    private ReloadTriggers reloadTriggers = new ReloadTriggers();

    @JsonProperty("raw_response")
    private boolean rawResponse;

    @JsonProperty("render_response")
    private boolean renderResponse = true;

    @JsonProperty("enabled")
    private boolean enabled = true;

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getJsPath() {
        return jsPath;
    }

    /**
     * The params the source is loaded with; may be null. Loaders pass this very map on, so callers that put paging
     * or search values in it change the next load.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public ReloadTriggers getReloadTriggers() {
        return reloadTriggers;
    }

    /**
     * True when the source's answer is used as is, not as rows.
     */
    public boolean isRawResponse() {
        return rawResponse;
    }

    /**
     * True when the loaded data goes through Mustache before use.
     */
    public boolean shouldRenderResponse() {
        return renderResponse;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataSource that = (DataSource) o;
        return rawResponse == that.rawResponse
                && renderResponse == that.renderResponse
                && enabled == that.enabled
                && sourceType == that.sourceType
                && Objects.equal(jsPath, that.jsPath)
                && Objects.equal(params, that.params)
                && Objects.equal(reloadTriggers, that.reloadTriggers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sourceType, jsPath, params, reloadTriggers, rawResponse, renderResponse, enabled);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sourceType", sourceType)
                .add("jsPath", jsPath)
                .add("params", params)
                .add("reloadTriggers", reloadTriggers)
                .add("rawResponse", rawResponse)
                .add("renderResponse", renderResponse)
                .add("enabled", enabled)
                .toString();
    }
}
