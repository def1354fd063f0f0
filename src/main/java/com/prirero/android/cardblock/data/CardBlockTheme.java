package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Theme of a card block: its background colour as a colour string (may be null or empty).
 */
public class CardBlockTheme implements Serializable {

    private static final long serialVersionUID = 4731790346311527306L;

    @JsonProperty("background_color")
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof CardBlockTheme && Objects.equal(backgroundColor, ((CardBlockTheme) obj).backgroundColor));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(backgroundColor);
    }
}
