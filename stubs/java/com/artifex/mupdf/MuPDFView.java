// Stand-in for MuPDF's MuPDFView (com.artifex.mupdf), not served: only the members PrireRo calls.
package com.artifex.mupdf;

/**
 * A page view of the reader.
 */
public interface MuPDFView {

    int getPage();

    boolean copySelection();

    void deleteSelectedAnnotation();

    void deselectAnnotation();
}
