// Stand-in for MuPDF's page view (com.artifex.mupdf), not served: a page drawn as a plain placeholder (white page, its text runs, annotations, search hits and selection), with taps on annotations and text selection.
package com.artifex.mupdf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the reader, scaled to fit the view, its top left corner at the view's.
 */
public class MuPDFPageView extends View implements MuPDFView {

    protected final MuPDFCore core;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int page;
    private int selectedAnnotationIndex = -1;
    private RectF selection;

    public MuPDFPageView(Context context, MuPDFCore core) {
        super(context);
        this.core = core;
    }

    public void setPage(int page) {
        this.page = page;
        invalidate();
    }

    @Override
    public int getPage() {
        return page;
    }

    /**
     * View pixels per page unit.
     */
    protected float getScale() {
        PointF size = core.getPageSize(page);
        float scale = Math.min(getWidth() / size.x, getHeight() / size.y);
        return scale > 0 ? scale : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PointF size = core.getPageSize(page);
        canvas.scale(getScale(), getScale());
        draw(canvas, Color.WHITE, Paint.Style.FILL, new RectF(0, 0, size.x, size.y));
        for (MuPDFCore.TextRun run : core.getTextRuns(page)) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(run.box.height());
            canvas.drawText(run.text, run.box.left, run.box.bottom, paint);
        }
        for (Annotation annotation : core.getAnnotations(page)) {
            draw(canvas, annotation.type == Annotation.Type.HIGHLIGHT ? 0x66FFEB3B : Color.RED,
                    annotation.type == Annotation.Type.HIGHLIGHT ? Paint.Style.FILL : Paint.Style.STROKE, annotation);
        }
        SearchTaskResult found = SearchTaskResult.get();
        for (int i = 0; found != null && found.pageNumber == page && i < found.searchBoxes.length; i++) {
            draw(canvas, 0x6600C853, Paint.Style.FILL, found.searchBoxes[i]);
        }
        for (MuPDFCore.TextRun run : getSelectedRuns()) {
            draw(canvas, 0x662962FF, Paint.Style.FILL, run.box);
        }
    }

    private void draw(Canvas canvas, int color, Paint.Style style, RectF box) {
        paint.setColor(color);
        paint.setStyle(style);
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A tap at view coordinates: selects the annotation under it, if any.
     */
    public Hit passClickEvent(float x, float y) {
        // This stub hit-tests only annotations. The library's passClickEvent also checks form
        // widgets, which can give Hit.Widget.
        Annotation[] annotations = core.getAnnotations(page);
        selectedAnnotationIndex = -1;
        for (int i = annotations.length - 1; i >= 0 && selectedAnnotationIndex < 0; i--) {
            if (annotations[i].contains(x / getScale(), y / getScale())) {
                selectedAnnotationIndex = i;
            }
        }
        invalidate();
        return selectedAnnotationIndex >= 0 ? Hit.Annotation : Hit.Nothing;
    }

    protected Annotation selectedAnnotation() {
        return selectedAnnotationIndex >= 0 ? core.getAnnotations(page)[selectedAnnotationIndex] : null;
    }

    /**
     * Selects the text runs that meet the rectangle between two points in view coordinates.
     */
    public void selectText(float x0, float y0, float x1, float y1) {
        float scale = getScale();
        selection = new RectF(Math.min(x0, x1) / scale, Math.min(y0, y1) / scale, Math.max(x0, x1) / scale, Math.max(y0, y1) / scale);
        invalidate();
    }

    protected List<MuPDFCore.TextRun> getSelectedRuns() {
        List<MuPDFCore.TextRun> runs = new ArrayList<>();
        for (MuPDFCore.TextRun run : core.getTextRuns(page)) {
            if (selection != null && RectF.intersects(selection, run.box)) {
                runs.add(run);
            }
        }
        return runs;
    }

    protected String selectedText() {
        StringBuilder text = new StringBuilder();
        for (MuPDFCore.TextRun run : getSelectedRuns()) {
            text.append(text.length() > 0 ? " " : "").append(run.text);
        }
        return text.toString();
    }

    protected void deselectText() {
        selection = null;
        invalidate();
    }

    @Override
    public boolean copySelection() {
        String text = selectedText();
        deselectText();
        if (text.isEmpty()) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("PDF", text));
        return true;
    }

    @Override
    public void deleteSelectedAnnotation() {
        if (selectedAnnotationIndex >= 0) {
            core.deleteAnnotation(page, selectedAnnotationIndex);
        }
        deselectAnnotation();
    }

    @Override
    public void deselectAnnotation() {
        selectedAnnotationIndex = -1;
        invalidate();
    }
}
