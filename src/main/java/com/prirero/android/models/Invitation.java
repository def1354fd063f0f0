package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An invitation to an event: its activation code, node, event and person, and the invitations nested in it.
 */
public class Invitation {

    @JsonProperty("actcode")
    public String actcode;

    @JsonProperty("node_url")
    public String nodeUrl;

    @JsonProperty("eid")
    public String eid;

    @JsonProperty("pid")
    public String pid;

    @JsonProperty("invitations")
    public List<Invitation> invitations;
}
