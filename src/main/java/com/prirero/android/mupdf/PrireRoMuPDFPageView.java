package com.prirero.android.mupdf;

import android.content.Context;
import android.graphics.PointF;

import com.artifex.mupdf.Annotation;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageView;

import java.util.ArrayList;

/**
 * Page view of the reader with text selection, markup of the selection and annotation selection.
 */
public class PrireRoMuPDFPageView extends MuPDFPageView {

    public PrireRoMuPDFPageView(Context context, MuPDFCore core) {
        super(context, core);
    }

    public String getSelectionText() {
        return selectedText();
    }

    /**
     * Adds a markup annotation of the given type over the selected text and tells the listener.
     */
    public void markupSelection(Annotation.Type type, OnAnnotationAddedListener listener) {
        ArrayList<PointF> points = new ArrayList<>();
        for (MuPDFCore.TextRun run : getSelectedRuns()) {
            points.add(new PointF(run.box.left, run.box.bottom));
            points.add(new PointF(run.box.right, run.box.bottom));
            points.add(new PointF(run.box.right, run.box.top));
            points.add(new PointF(run.box.left, run.box.top));
        }
        Annotation added = null;
        if (!points.isEmpty()) {
            core.addMarkupAnnotation(getPage(), points.toArray(new PointF[0]), type);
            Annotation[] annotations = core.getAnnotations(getPage());
            added = annotations[annotations.length - 1];
        }
        deselectText();
        listener.onAnnotationAdded(added, points);
    }

    /**
     * Turns a view x coordinate into the page's coordinates.
     */
    public float matchDocumentRelativeX(float x) {
        return x / getScale();
    }

    /**
     * Turns a view y coordinate into the page's coordinates.
     */
    public float matchDocumentRelativeY(float y) {
        return y / getScale();
    }

    public Annotation getSelectedAnnotation() {
        return selectedAnnotation();
    }

    /**
     * Told when markupSelection ends: the added annotation (null when none could be added) and the
     * selected text's points (empty when no text was selected).
     */
    public interface OnAnnotationAddedListener {
        void onAnnotationAdded(Annotation addedAnnotation, ArrayList<PointF> textSelectionPoints);
    }
}
