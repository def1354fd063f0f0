// Stand-in for MuPDF's MuPDFCore (com.artifex.mupdf), not served: only the members PrireRo calls; it reads no page content and renders nothing.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a PDF file: it checks the "%PDF-" header and counts the page objects; every page has the
 * US Letter size (612 x 792 points). Annotations added are counted, not drawn.
 */
public class MuPDFCore {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final PointF LETTER_SIZE = new PointF(612, 792);

    private final int pageCount;
    private int annotationCount;

    public MuPDFCore(Context context, String filename) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(filename).toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file: " + filename);
        }
        int pages = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        pageCount = pages;
    }

    public int countPages() {
        return pageCount;
    }

    public PointF getPageSize(int page) {
        return new PointF(LETTER_SIZE.x, LETTER_SIZE.y);
    }

    public String fileFormat() {
        return "PDF";
    }

    public void onDestroy() {
    }

    public void addMarkupAnnotation(int page, PointF[] quadPoints, Annotation.Type type) {
        annotationCount++;
    }

    public void addInkAnnotation(int page, PointF[][] arcs) {
        annotationCount++;
    }
}
