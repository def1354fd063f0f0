/*
 * Carries a PDF's annotation lists for storage in the event database. Both lists start empty, and
 * their getters return the stored lists themselves, so callers change the document by adding to or
 * removing from those lists.
 */
package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Event database document holding a PDF's text and highlight annotations.
 */
public class AnnotationsDocument extends PrireRoDocument {

    private static final long serialVersionUID = -4208311569637617235L;

    @JsonProperty("parent_doc_id")
    private String parentDocId;

    @JsonProperty("text_annotations")
    private List<TextAnnotation> textAnnotations = new ArrayList<>();

    @JsonProperty("highlight_annotations")
    private List<HighlightAnnotation> highlightAnnotations = new ArrayList<>();

    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
    }

    /**
     * The live, mutable list.
     */
    public List<TextAnnotation> getTextAnnotations() {
        // An explicit JSON null can overwrite the initial list. The getter then stores a fresh
        // list, so later additions stay in the document instead of landing in a throwaway list.
        if (textAnnotations == null) {
            textAnnotations = new ArrayList<>();
        }
        return textAnnotations;
    }

    /**
     * The live, mutable list.
     */
    public List<HighlightAnnotation> getHighlightAnnotations() {
        if (highlightAnnotations == null) {
            highlightAnnotations = new ArrayList<>();
        }
        return highlightAnnotations;
    }
}
