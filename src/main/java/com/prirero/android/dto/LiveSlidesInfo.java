/*
 * Jackson-mapped answer naming the slide page to show, the mode, and the question id when a vote
 * is open. Each field stays null when the JSON leaves it out.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * One answer of the live-slides endpoint: the page to show, and whether a vote is open.
 */
public class LiveSlidesInfo {

    public enum Mode {
        /**
         * The JSON strings "slides" and "voting" select these constants through their annotations,
         * not through the constant names.
         */
        @JsonProperty("slides")
        SLIDES,
        @JsonProperty("voting")
        Voting
    }

    /**
     * The open vote of a {@link Mode#Voting} answer.
     */
    public static class VotingInfo {
        @JsonProperty("vote_question_id")
        private String voteQuestionId;

        public String getVoteQuestionId() {
            return voteQuestionId;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("voteQuestionId", voteQuestionId)
                    .toString();
        }
    }

    @JsonProperty("page")
    private Integer pageToDisplay;

    @JsonProperty("mode")
    private Mode mode;

    @JsonProperty("voting")
    private VotingInfo votingInfo;

    public Integer getPageToDisplay() {
        return pageToDisplay;
    }

    public Mode getMode() {
        return mode;
    }

    public VotingInfo getVotingInfo() {
        return votingInfo;
    }

    @Override
    public String toString() {
        // Guava's helper gives a string such as LiveSlidesInfo{pageToDisplay=3, mode=SLIDES,
        // votingInfo=null}.
        return MoreObjects.toStringHelper(this)
                .add("pageToDisplay", pageToDisplay)
                .add("mode", mode)
                .add("votingInfo", votingInfo)
                .toString();
    }
}
