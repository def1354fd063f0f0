package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A text note pinned at a point of a PDF page.
 */
public class TextAnnotation extends PdfAnnotation {

    private static final long serialVersionUID = -6997187553406385870L;

    @JsonProperty("x")
    private float x;

    // From the page's bottom edge.
    @JsonProperty("y")
    private float y;

    @JsonProperty("content")
    private String content;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    /**
     * @param y          from the page's top edge
     * @param pageHeight height of the page
     */
    public void setY(float y, float pageHeight) {
        this.y = pageHeight - y;
    }

    /**
     * Returns y from the page's top edge.
     */
    public float getY(float pageHeight) {
        return pageHeight - y;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return toStringHelper().add("x", x).add("y", y).add("content", content).toString();
    }
}
