package com.prirero.android.appscripts.core.context;

/**
 * Script access to the event's invitations (`ctx.event.invitations`).
 */
public class AsEventInvitations extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
