// Stand-in for MuPDF's Annotation (com.artifex.mupdf), not served: only the members PrireRo calls.
package com.artifex.mupdf;

import android.graphics.RectF;

/**
 * An annotation's rectangle on a page, and its type.
 */
public class Annotation extends RectF {

    public enum Type {
        TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY, STRIKEOUT, STAMP, CARET, INK, POPUP, FILEATTACHMENT, SOUND, MOVIE, WIDGET, SCREEN, PRINTERMARK, TRAPNET, WATERMARK, A3D, UNKNOWN
    }

    public final Type type;

    public Annotation(float x0, float y0, float x1, float y1, Type type) {
        super(x0, y0, x1, y1);
        this.type = type;
    }
}
