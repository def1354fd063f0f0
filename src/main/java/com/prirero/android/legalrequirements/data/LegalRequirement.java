package com.prirero.android.legalrequirements.data;

import java.io.Serializable;

/**
 * One legal requirement (a policy to accept) of an event, handed to EventPolicyDialog in a list.
 */
public class LegalRequirement implements Serializable {

    private static final long serialVersionUID = 1L;
}
