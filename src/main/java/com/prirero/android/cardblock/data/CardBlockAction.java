package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Action of a card block: the app script path run on tap and its params, kept as JSON so that
 * toString() prints them as a JSON value.
 */
public class CardBlockAction implements Serializable {

    private static final long serialVersionUID = -1405734329466383580L;

    @JsonProperty("path")
    private String actionPath;

    @JsonProperty("params")
    private JsonNode actionParams;

    public String getActionPath() {
        return actionPath;
    }

    public JsonNode getActionParams() {
        return actionParams;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CardBlockAction)) {
            return false;
        } else {
            CardBlockAction that = (CardBlockAction) obj;
            return Objects.equal(this.actionPath, that.actionPath) && Objects.equal(this.actionParams, that.actionParams);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(actionPath, actionParams);
    }
}
