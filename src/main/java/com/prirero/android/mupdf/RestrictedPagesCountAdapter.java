package com.prirero.android.mupdf;

/**
 * A page adapter that can show only the first pages of the document (live slides).
 */
public interface RestrictedPagesCountAdapter {

    void setMaxVisiblePagesCount(int maxVisiblePagesCount);
}
