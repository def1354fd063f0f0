package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.block.BlockContent;

import java.util.List;
import java.util.Map;

/**
 * Content shared by feed blocks: the time text, the links inside the text, the nested reply blocks
 * and the page to ask for when loading earlier replies. Subclasses compare these fields in their
 * own equals.
 */
public abstract class BaseFeedContent extends BlockContent {
    private static final long serialVersionUID = -4561354762132204739L;

    @JsonProperty("time")
    private String time;

    /**
     * Each link is a map of its own keys, such as the range of text it covers; FeedHelper reads
     * them. Null when absent.
     */
    @JsonProperty("links")
    private List<Map<String, Object>> links;

    /**
     * Mutable: earlier replies are inserted at its start. Null when absent.
     */
    @JsonProperty("inline_blocks")
    private List<InlineBlockInfo> inlineBlocks;

    /**
     * Sent as "page" to the load-previous action. Null when there is no earlier page, as after
     * that page's blocks have been loaded.
     */
    @JsonProperty("previous_page")
    private Object previousPage;

    public String getTime() {
        return time;
    }

    public List<Map<String, Object>> getLinks() {
        return links;
    }

    public List<InlineBlockInfo> getInlineBlocks() {
        return inlineBlocks;
    }

    public Object getPreviousPage() {
        return previousPage;
    }

    public void setPreviousPage(Object previousPage) {
        this.previousPage = previousPage;
    }
}
