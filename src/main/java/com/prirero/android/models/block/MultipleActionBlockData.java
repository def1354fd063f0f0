/*
 * Block data whose action type is the nested Actions holder, filled from the JSON "actions"
 * object. Each field of Actions comes from one key: "block" for a tap on the whole block,
 * footer_left and footer_right for lists of footer actions, plus load_previous, profile,
 * autocomplete, toggle and links. Any field whose key is absent stays null, as does actions
 * itself. NewBlockCreator reads the block action to decide whether the block reacts to taps.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.actions.LoadPreviousAction;

import java.util.List;

public class MultipleActionBlockData<C extends BlockContent> extends BlockData<C, MultipleActionBlockData.Actions> {
    private static final long serialVersionUID = -646761104934668117L;
    @JsonProperty("actions")
    private Actions actions;

    @Override
    public Actions getActions() {
        return actions;
    }

    public class Actions {

        @JsonProperty("block")
        private AppScriptInfo blockAction;

        @JsonProperty("footer_left")
        private List<BlockAction> leftActions;

        @JsonProperty("footer_right")
        private List<BlockAction> rightActions;

        @JsonProperty("load_previous")
        private LoadPreviousAction loadPrevious;

        @JsonProperty("profile")
        private AppScriptInfo feedProfile;

        @JsonProperty("autocomplete")
        private AppScriptInfo autocomplete;

        @JsonProperty("toggle")
        private AppScriptInfo toggle;

        @JsonProperty("links")
        private AppScriptInfo links;

        public AppScriptInfo getBlockAction() {
            return blockAction;
        }

        public List<BlockAction> getLeftActions() {
            return leftActions;
        }

        public List<BlockAction> getRightActions() {
            return rightActions;
        }

        public LoadPreviousAction getLoadPrevious() {
            return loadPrevious;
        }

        public AppScriptInfo getFeedProfile() {
            return feedProfile;
        }

        public AppScriptInfo getAutocomplete() {
            return autocomplete;
        }

        public AppScriptInfo getToggle() {
            return toggle;
        }

        public AppScriptInfo getLinks() {
            return links;
        }
    }
}
