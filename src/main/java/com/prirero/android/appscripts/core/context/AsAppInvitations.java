/*
 * Lists invitations for scripts: one is built from each event in the me document, followed by the
 * account's invitations from the directory service.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.api.DirectoryService;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Script access to the invitations of the app (`ctx.app.invitations`).
 */
public class AsAppInvitations extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    public List<Invitation> getAppInvitations() throws Exception {
        List<Invitation> invitations = new ArrayList<>();
        for (PrireRoEvent event : MeDoc.getMeDocSync().getEvents().values()) {
            // Each local event yields an invitation carrying its actcode, node URL, event id and
            // pid.
            Invitation invitation = new Invitation();
            invitation.actcode = event.getActcode();
            invitation.nodeUrl = event.getNodeUrl();
            invitation.eid = event.getEventId();
            invitation.pid = event.getPid();
            invitations.add(invitation);
        }
        // Account invitations are fetched only when the cached me document has an account token;
        // an IOException is logged and the local list is still returned, while other exceptions
        // propagate.
        String token = MeDoc.getCachedMeDocument().getAccountToken();
        if (token != null) {
            try {
                invitations.addAll(DirectoryService.getAccountInvitations(token));
            } catch (IOException e) {
                PrireRoLog.w(AsAppInvitations.class.getSimpleName(), "The account's invitations were not loaded", e);
            }
        }
        return invitations;
    }
}
