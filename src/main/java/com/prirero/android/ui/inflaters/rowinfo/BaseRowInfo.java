package com.prirero.android.ui.inflaters.rowinfo;

import java.io.Serializable;

/**
 * Base of the models of list rows, such as the rows of a sessions page.
 */
public abstract class BaseRowInfo implements Serializable {
    private static final long serialVersionUID = -3108478082863803126L;
}
