package com.prirero.android.appscripts.core.context;

import com.prirero.android.fragments.NavFragment;

/**
 * Script access to one nav of the event (`ctx.event.ui.getNav(id)`).
 */
public class AsNav extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    private NavFragment navFragment;

    public void initialize(NavFragment navFragment) {
        this.navFragment = navFragment;
    }
}
