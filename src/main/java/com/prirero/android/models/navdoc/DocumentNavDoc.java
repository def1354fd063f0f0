/*
 * Describes a PDF document screen as read from its nav JSON. Jackson fills each field from its
 * @JsonProperty key, and the getters hand the values to the viewer, swapping in empty collections
 * for a missing header map or button list. A flag whose key is absent keeps Java's default of
 * false, so every viewer tool stays off unless the JSON turns it on. equals extends NavDoc's
 * comparison with every field here, while hashCode mixes in only the location and the two ids.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.navdocsections.ActionBarButtonData;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Nav document of a PDF document (type "document"): where the file is, how it is fetched, and
 * which viewer tools, annotations, live slides and live voting it offers.
 */
public class DocumentNavDoc extends NavDoc {

    /**
     * A Mustache template of the file's URI (file://, http:// or https://).
     */
    @JsonProperty("doc_location")
    private String docLocation;

    @JsonProperty("cache")
    private boolean cache;

    /**
     * Values keep whatever JSON types Jackson read for them. A missing key leaves the field null,
     * which getRequestHeaders hides from callers.
     */
    @JsonProperty("request_headers")
    private Map<String, Object> requestHeaders;

    @JsonProperty("file_sharing_enabled")
    private boolean fileSharingEnabled;

    @JsonProperty("doc_id")
    private String docId;

    @JsonProperty("parent_doc_id")
    private String parentDocId;

    @JsonProperty("text_annotations_allowed")
    private boolean textAnnotationsAllowed;

    @JsonProperty("highlight_annotations_allowed")
    private boolean highlightAnnotationsAllowed;

    @JsonProperty("text_reflow_enabled")
    private boolean textReflowEnabled;

    @JsonProperty("select_and_copy_enabled")
    private boolean selectAndCopyEnabled;

    @JsonProperty("text_search_enabled")
    private boolean textSearchEnabled;

    @JsonProperty("page_bar_enabled")
    private boolean pageBarEnabled;

    @JsonProperty("document_links_enabled")
    private boolean documentLinksEnabled;

    /**
     * Enabling live slides and configuring them are separate keys, so this flag may be true while
     * liveSlidesSettings is null. No getter here checks one against the other.
     */
    @JsonProperty("live_slides_enabled")
    private boolean liveSlidesEnabled;

    @JsonProperty("live_slides")
    private LiveSlidesSettings liveSlidesSettings;

    /**
     * Same split as for live slides: the flag and its settings are read independently.
     */
    @JsonProperty("live_voting_enabled")
    private boolean liveVotingEnabled;

    @JsonProperty("live_voting")
    private LiveVotingSettings liveVotingSettings;

    @JsonProperty("action_bar_buttons")
    private List<ActionBarButtonData> actionBarButtons;

    public String getDocLocation() {
        return docLocation;
    }

    /**
     * @return true when an http(s) file is kept in the URL cache instead of a temporary file
     */
    public boolean shouldCache() {
        return cache;
    }

    /**
     * @return the headers (Mustache templates) of the file's download; never null
     */
    public Map<String, Object> getRequestHeaders() {
        // Collections.emptyMap is immutable and shared, so callers can iterate the result but must
        // not put into it. A map read from JSON is returned as is, not copied.
        return requestHeaders != null ? requestHeaders : Collections.<String, Object>emptyMap();
    }

    public boolean isFileSharingEnabled() {
        return fileSharingEnabled;
    }

    /**
     * @return the id of the document holding this file's annotations, or null
     */
    public String getDocId() {
        return docId;
    }

    public String getParentDocId() {
        return parentDocId;
    }

    /**
     * True when either kind is allowed. For example, text false and highlight true gives true;
     * only both false gives false.
     */
    public boolean isAnyAnnotationsAllowed() {
        return textAnnotationsAllowed || highlightAnnotationsAllowed;
    }

    public boolean isTextAnnotationsAllowed() {
        return textAnnotationsAllowed;
    }

    public boolean isHighlightAnnotationsAllowed() {
        return highlightAnnotationsAllowed;
    }

    public boolean isTextReflowEnabled() {
        return textReflowEnabled;
    }

    public boolean isSelectAndCopyEnabled() {
        return selectAndCopyEnabled;
    }

    public boolean isTextSearchEnabled() {
        return textSearchEnabled;
    }

    public boolean isPageBarEnabled() {
        return pageBarEnabled;
    }

    public boolean isDocumentLinksEnabled() {
        return documentLinksEnabled;
    }

    public boolean isLiveSlidesEnabled() {
        return liveSlidesEnabled;
    }

    public LiveSlidesSettings getLiveSlidesSettings() {
        return liveSlidesSettings;
    }

    public boolean isLiveVotingEnabled() {
        return liveVotingEnabled;
    }

    public LiveVotingSettings getLiveVotingSettings() {
        return liveVotingSettings;
    }

    /**
     * @return the action bar's extra buttons; never null
     */
    public List<ActionBarButtonData> getActionBarButtons() {
        // As in getRequestHeaders, an absent list becomes the immutable empty list. Entries are
        // returned unfiltered; ActionBarButtonData.isValid tells which ones have a title and
        // events.
        return actionBarButtons != null ? actionBarButtons : Collections.<ActionBarButtonData>emptyList();
    }

    @Override
    public boolean equals(Object o) {
        // NavDoc.equals already returns false for null, for another runtime class or for differing
        // base fields, so the cast below cannot throw a ClassCastException.
        if (!super.equals(o)) {
            return false;
        }
        DocumentNavDoc other = (DocumentNavDoc) o;
        // The primitive flags are compared first, so a mismatch stops before the Objects.equal
        // calls. Objects.equal counts two nulls as equal.
        return cache == other.cache
                && fileSharingEnabled == other.fileSharingEnabled
                && textAnnotationsAllowed == other.textAnnotationsAllowed
                && highlightAnnotationsAllowed == other.highlightAnnotationsAllowed
                && textReflowEnabled == other.textReflowEnabled
                && selectAndCopyEnabled == other.selectAndCopyEnabled
                && textSearchEnabled == other.textSearchEnabled
                && pageBarEnabled == other.pageBarEnabled
                && documentLinksEnabled == other.documentLinksEnabled
                && liveSlidesEnabled == other.liveSlidesEnabled
                && liveVotingEnabled == other.liveVotingEnabled
                && Objects.equal(docLocation, other.docLocation)
                && Objects.equal(requestHeaders, other.requestHeaders)
                && Objects.equal(docId, other.docId)
                && Objects.equal(parentDocId, other.parentDocId)
                && Objects.equal(liveSlidesSettings, other.liveSlidesSettings)
                && Objects.equal(liveVotingSettings, other.liveVotingSettings)
                && Objects.equal(actionBarButtons, other.actionBarButtons);
    }

    @Override
    public int hashCode() {
        // Only a subset of the compared fields goes into the hash. Documents that are equal share
        // these values, so the hash stays consistent with equals. Documents that differ only in
        // flags or settings share a hash but still compare unequal.
        return Objects.hashCode(super.hashCode(), docLocation, docId, parentDocId);
    }

    /**
     * The voting screen a document nav opens when its live slides ask for a vote.
     */
    public static class LiveVotingSettings {

        /**
         * VoteCommentNavDoc names itself as its own default type, so this nested object is read as
         * one even when its JSON has no "type".
         */
        @JsonProperty("vote_comment_nav")
        private VoteCommentNavDoc voteCommentNavDoc;

        @JsonProperty("default_session_id")
        private String defaultSessionId;

        /**
         * An absent key leaves false.
         */
        @JsonProperty("show_voting_button")
        private boolean showVotingButton;

        public VoteCommentNavDoc getVoteCommentNavDoc() {
            return voteCommentNavDoc;
        }

        public String getDefaultSessionId() {
            return defaultSessionId;
        }

        public boolean isShowVotingButton() {
            return showVotingButton;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects null, so no separate null check is needed.
            if (!(o instanceof LiveVotingSettings)) {
                return false;
            }
            LiveVotingSettings other = (LiveVotingSettings) o;
            return showVotingButton == other.showVotingButton
                    && Objects.equal(voteCommentNavDoc, other.voteCommentNavDoc)
                    && Objects.equal(defaultSessionId, other.defaultSessionId);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares; Objects.hashCode's varargs box
            // the boolean.
            return Objects.hashCode(voteCommentNavDoc, defaultSessionId, showVotingButton);
        }
    }
}
