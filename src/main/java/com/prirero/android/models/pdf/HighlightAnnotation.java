package com.prirero.android.models.pdf;

import android.graphics.PointF;

import com.artifex.mupdf.Annotation;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A highlighted text selection of a PDF page: its selection points, its text and the area a tap
 * selects it by.
 */
public class HighlightAnnotation extends PdfAnnotation {

    private static final long serialVersionUID = 1925378466214375629L;

    // From the page's bottom edge.
    @JsonProperty("selection_points")
    private List<Point> selectionPoints = new ArrayList<>();

    @JsonProperty("highlighted_text")
    private String highlightedText;

    // Left, top, right, bottom; y from the page's bottom edge.
    @JsonProperty("click_area")
    private float[] selectableOnClickArea;

    /**
     * @param points     y from the page's top edge
     * @param pageHeight height of the page
     */
    public void setSelectionPoints(ArrayList<PointF> points, float pageHeight) {
        selectionPoints = new ArrayList<>(points.size());
        for (PointF point : points) {
            selectionPoints.add(new Point(point.x, pageHeight - point.y));
        }
    }

    /**
     * Returns the selection points with y from the page's top edge; empty when there are none.
     */
    public PointF[] getSelectionPoints(float pageHeight) {
        if (selectionPoints == null) {
            return new PointF[0];
        }
        PointF[] points = new PointF[selectionPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(selectionPoints.get(i).x, pageHeight - selectionPoints.get(i).y);
        }
        return points;
    }

    public void setHighlightedText(String highlightedText) {
        this.highlightedText = highlightedText;
    }

    public void setSelectableOnClickArea(Annotation annotation, float pageHeight) {
        selectableOnClickArea = new float[]{annotation.left, pageHeight - annotation.top, annotation.right, pageHeight - annotation.bottom};
    }

    @Override
    public String toString() {
        return toStringHelper().add("selectionPoints", selectionPoints).add("highlightedText", highlightedText).toString();
    }

    /**
     * One stored point.
     */
    public static class Point implements Serializable {
        private static final long serialVersionUID = -2651593542003622931L;

        @JsonProperty("x")
        float x;
        @JsonProperty("y")
        float y;

        public Point() {
        }

        Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + x + ", " + y + ")";
        }
    }
}
