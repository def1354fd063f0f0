package com.prirero.android.utils;

import java.util.ArrayList;

/**
 * The reload triggers of a data source, as listed in its JSON: each entry names a trigger whose
 * reload broadcast makes the source load again. Empty when the source lists none.
 */
public class ReloadTriggers extends ArrayList<String> {

    private static final long serialVersionUID = 4630207733145927713L;

    public ReloadTriggers() {
        super();
    }
}
