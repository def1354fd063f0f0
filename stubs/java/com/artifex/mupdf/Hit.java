// Stand-in for MuPDF's Hit (com.artifex.mupdf), not served: only the members PrireRo calls.
package com.artifex.mupdf;

/**
 * What a tap on a page hit.
 */
public enum Hit {
    Nothing, Widget, Annotation
}
