package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One page of the login screen, from the app's activation configuration: its type and the texts,
 * labels and settings that page shows and sends. JSON names are the field names.
 */
public class ActivationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of activation page.
     */
    public enum Type {
        Standard, StandardPlus, AccountLogin, ThirdPartyLogin, PublicLogin
    }

    @JsonProperty("type")
    private Type type;

    @JsonProperty("title")
    public String title;
    @JsonProperty("text")
    public String text;
    @JsonProperty("emailDescription")
    public String emailDescription;
    @JsonProperty("emailLabel")
    public String emailLabel;
    @JsonProperty("passwordLabel")
    public String passwordLabel;
    @JsonProperty("confirmPasswordLabel")
    public String confirmPasswordLabel;
    @JsonProperty("forgottenPasswordLabel")
    public String forgottenPasswordLabel;
    @JsonProperty("forgottenPasswordDescription")
    public String forgottenPasswordDescription;
    @JsonProperty("resendActivationLabel")
    public String resendActivationLabel;
    @JsonProperty("resendActivationDescription")
    public String resendActivationDescription;
    @JsonProperty("resendActivationConfirmationDescription")
    public String resendActivationConfirmationDescription;
    @JsonProperty("signInDescription")
    public String signInDescription;
    @JsonProperty("signUpDescription")
    public String signUpDescription;
    @JsonProperty("signupConfirmationLabel")
    public String signupConfirmationLabel;
    @JsonProperty("paxFieldLabel")
    public String paxFieldLabel;
    /**
     * The name of the extra (pax) field a StandardPlus page sends with the code.
     */
    @JsonProperty("paxField")
    public String paxField;
    /**
     * The endpoint a third-party or public login form posts to.
     */
    @JsonProperty("endpoint")
    public String endpoint;
    /**
     * The form description of a third-party or public login page.
     */
    @JsonProperty("form")
    public HashMap<String, Object> form;
    @JsonProperty("legacyMode")
    public boolean legacyMode;

    public Type getType() {
        return type;
    }
}
