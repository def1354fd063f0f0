// Stand-in for MuPDF's MuPDFCore (com.artifex.mupdf), not served: only the members PrireRo calls; it reads page sizes and plain text runs from the PDF's uncompressed objects and renders nothing.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a PDF file: it checks the "%PDF-" header and takes the page objects in file order, each page's
 * MediaBox (else its Pages node's, else US Letter) and the text its uncompressed content shows with
 * "x y Td (text) Tj". Annotations added are kept per page, with the box they cover (y from the top).
 */
public class MuPDFCore {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]");
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern FONT_SIZE = Pattern.compile("/\\w+\\s+([\\d.]+)\\s+Tf");
    private static final Pattern TEXT = Pattern.compile("([-\\d.]+)\\s+([-\\d.]+)\\s+Td\\s*\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj");
    private static final PointF LETTER_SIZE = new PointF(612, 792);

    /**
     * A piece of text on a page and the box it covers (y from the page's top).
     */
    public static class TextRun {
        public final String text;
        public final RectF box;

        TextRun(String text, RectF box) {
            this.text = text;
            this.box = box;
        }
    }

    private final List<PointF> pageSizes = new ArrayList<>();
    private final List<List<TextRun>> pageTexts = new ArrayList<>();
    private final Map<Integer, List<Annotation>> annotations = new HashMap<>();

    public MuPDFCore(Context context, String filename) throws Exception {
        String text = new String(Files.readAllBytes(new File(filename).toPath()), StandardCharsets.ISO_8859_1);
        // This stub accepts only files with a PDF header. The library's MuPDFCore also opens other
        // formats it supports, such as XPS and CBZ.
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file: " + filename);
        }
        Map<String, String> objects = new HashMap<>();
        List<String> pages = new ArrayList<>();
        PointF defaultSize = LETTER_SIZE;
        for (Matcher object = OBJECT.matcher(text); object.find(); ) {
            String body = object.group(2);
            objects.put(object.group(1), body);
            if (PAGE.matcher(body).find()) {
                pages.add(body);
            } else if (PAGES.matcher(body).find()) {
                defaultSize = mediaBox(body, defaultSize);
            }
        }
        for (String page : pages) {
            PointF size = mediaBox(page, defaultSize);
            pageSizes.add(size);
            Matcher contents = CONTENTS.matcher(page);
            String stream = contents.find() ? objects.get(contents.group(1)) : null;
            // Content streams with a /Filter, i.e. compressed ones, yield no text runs here, while
            // the library decodes them and extracts their text.
            pageTexts.add(stream == null || stream.contains("/Filter") ? new ArrayList<>() : textRuns(stream, size.y));
        }
    }

    private static PointF mediaBox(String body, PointF otherwise) {
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find()) {
            return otherwise;
        }
        return new PointF(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
    }

    private static List<TextRun> textRuns(String stream, float pageHeight) {
        List<TextRun> runs = new ArrayList<>();
        Matcher font = FONT_SIZE.matcher(stream);
        float size = font.find() ? Float.parseFloat(font.group(1)) : 12;
        for (Matcher run = TEXT.matcher(stream); run.find(); ) {
            String shown = run.group(3).replaceAll("\\\\(.)", "$1");
            float x = Float.parseFloat(run.group(1));
            float top = pageHeight - Float.parseFloat(run.group(2)) - size;
            runs.add(new TextRun(shown, new RectF(x, top, x + shown.length() * size / 2, top + size)));
        }
        return runs;
    }

    public int countPages() {
        return pageSizes.size();
    }

    public PointF getPageSize(int page) {
        PointF size = pageSizes.get(page);
        return new PointF(size.x, size.y);
    }

    public List<TextRun> getTextRuns(int page) {
        return pageTexts.get(page);
    }

    public String fileFormat() {
        return "PDF";
    }

    /**
     * Empty here, whereas the library's onDestroy releases the native document.
     */
    public void onDestroy() {
    }

    public void addMarkupAnnotation(int page, PointF[] quadPoints, Annotation.Type type) {
        add(page, new PointF[][]{quadPoints}, type, 0);
    }

    public void addInkAnnotation(int page, PointF[][] arcs) {
        add(page, arcs, Annotation.Type.INK, 2);
    }

    private void add(int page, PointF[][] arcs, Annotation.Type type, float strokeWidth) {
        RectF box = null;
        for (PointF[] arc : arcs) {
            for (PointF point : arc) {
                if (box == null) {
                    box = new RectF(point.x, point.y, point.x, point.y);
                }
                box.union(point.x, point.y);
            }
        }
        if (box != null) {
            box.inset(-strokeWidth, -strokeWidth);
            annotations.computeIfAbsent(page, p -> new ArrayList<>()).add(new Annotation(box.left, box.top, box.right, box.bottom, type));
        }
    }

    public Annotation[] getAnnotations(int page) {
        List<Annotation> onPage = annotations.get(page);
        return onPage == null ? new Annotation[0] : onPage.toArray(new Annotation[0]);
    }

    public void deleteAnnotation(int page, int index) {
        annotations.get(page).remove(index);
    }
}
