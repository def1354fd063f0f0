package com.prirero.android.legalrequirements.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One legal requirement (a policy to accept) of an event, handed to EventPolicyDialog in a list.
 */
public class LegalRequirement implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    public String id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("url")
    public String url;
}
