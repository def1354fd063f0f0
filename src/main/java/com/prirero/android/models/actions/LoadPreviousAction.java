package com.prirero.android.models.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

/**
 * The script that loads earlier replies of a feed block, with the label of its button.
 */
public class LoadPreviousAction extends AppScriptInfo {
    private static final long serialVersionUID = 6192455058197248175L;

    @JsonProperty("label")
    private String label;

    public String getLabel() {
        return label;
    }
}
