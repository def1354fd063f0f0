package com.prirero.android.appscripts.core.context;

import com.prirero.android.models.Invitation;

import java.util.List;

/**
 * Script access to the invitations of the app (`ctx.app.invitations`).
 */
public class AsAppInvitations extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    public List<Invitation> getAppInvitations() throws Exception {
        throw new UnsupportedOperationException();
    }
}
