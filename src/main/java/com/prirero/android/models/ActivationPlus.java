package com.prirero.android.models;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * The extra field a StandardPlus activation sends with the code: the field's name and the value typed in.
 */
public class ActivationPlus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String field;
    private final String value;

    public ActivationPlus(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("field", field)
                .add("value", value)
                .toString();
    }
}
