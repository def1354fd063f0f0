package com.prirero.android.mupdf;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.artifex.mupdf.Annotation;
import com.artifex.mupdf.MuPDFView;

import java.util.ArrayList;

/**
 * Page view of the reader with text selection, markup of the selection and annotation selection.
 */
public class PrireRoMuPDFPageView extends View implements MuPDFView {

    public PrireRoMuPDFPageView(Context context) {
        super(context);
    }

    @Override
    public int getPage() {
        throw new UnsupportedOperationException();
    }

    public String getSelectionText() {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a markup annotation of the given type over the selected text and tells the listener.
     */
    public void markupSelection(Annotation.Type type, OnAnnotationAddedListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns a view x coordinate into the page's coordinates.
     */
    public float matchDocumentRelativeX(float x) {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns a view y coordinate into the page's coordinates.
     */
    public float matchDocumentRelativeY(float y) {
        throw new UnsupportedOperationException();
    }

    public Annotation getSelectedAnnotation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean copySelection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteSelectedAnnotation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deselectAnnotation() {
        throw new UnsupportedOperationException();
    }

    /**
     * Told when markupSelection ends: the added annotation (null when none could be added) and the
     * selected text's points (empty when no text was selected).
     */
    public interface OnAnnotationAddedListener {
        void onAnnotationAdded(Annotation addedAnnotation, ArrayList<PointF> textSelectionPoints);
    }
}
