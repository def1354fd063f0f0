package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Base of the annotations stored for a PDF page. Page numbers are zero-based; y values are kept
 * from the page's bottom edge, as the PDF does.
 */
public abstract class PdfAnnotation implements Serializable {

    private static final long serialVersionUID = 5014726127730358102L;

    @JsonProperty("page")
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("page", page);
    }

    @Override
    public String toString() {
        return toStringHelper().toString();
    }
}
