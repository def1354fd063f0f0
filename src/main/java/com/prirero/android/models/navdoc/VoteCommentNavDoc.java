package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Objects;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;

/**
 * Nav document of the live voting and comments screen (type "vote_comment"), a web nav showing the
 * page at its "url". A document nav holds one in its live voting settings, which may leave out the
 * type.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = NavDoc.NAV_TYPE_PROPERTY_NAME, visible = true, defaultImpl = VoteCommentNavDoc.class)
public class VoteCommentNavDoc extends NavDoc {

    @JsonProperty("live_slides_voting_settings")
    private LiveSlidesSettings liveSlidesVotingSettings;

    @JsonProperty("interactive_session_doc_id")
    private String interactiveSessionDocId;

    public void setLiveSlidesVotingSettings(LiveSlidesSettings liveSlidesVotingSettings) {
        this.liveSlidesVotingSettings = liveSlidesVotingSettings;
    }

    public void setInteractiveSessionDocId(String interactiveSessionDocId) {
        this.interactiveSessionDocId = interactiveSessionDocId;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        VoteCommentNavDoc other = (VoteCommentNavDoc) o;
        return Objects.equal(liveSlidesVotingSettings, other.liveSlidesVotingSettings)
                && Objects.equal(interactiveSessionDocId, other.interactiveSessionDocId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), liveSlidesVotingSettings, interactiveSessionDocId);
    }
}
