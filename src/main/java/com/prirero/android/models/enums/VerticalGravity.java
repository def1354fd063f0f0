package com.prirero.android.models.enums;

import android.widget.RelativeLayout;

/**
 * Vertical alignment of a block's texts, from the theme's "alignment_vertical" directive.
 */
public enum VerticalGravity {
    TOP("top", RelativeLayout.ALIGN_PARENT_TOP),
    CENTER("center", RelativeLayout.CENTER_VERTICAL),
    BOTTOM("bottom", RelativeLayout.ALIGN_PARENT_BOTTOM);

    private final String dbValue;
    private final int alignmentRule;

    VerticalGravity(String dbValue, int alignmentRule) {
        this.dbValue = dbValue;
        this.alignmentRule = alignmentRule;
    }

    /**
     * The gravity the directive names (any case); TOP for anything else.
     */
    public static VerticalGravity fromDbStrig(String dbValue) {
        for (VerticalGravity gravity : values()) {
            if (gravity.dbValue.equalsIgnoreCase(dbValue)) {
                return gravity;
            }
        }
        return TOP;
    }

    /**
     * The RelativeLayout rule that places the texts.
     */
    public int getAlignmentRule() {
        return alignmentRule;
    }
}
