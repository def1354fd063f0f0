/*
 * Maps each block_type string to a plain layout, an elevated layout, an integer view type, a view
 * holder class and a default elevation flag. fromTypeString turns JSON strings into constants, and
 * fromViewType turns the integer back into its constant; both fall back to UNKNOWN.
 * createBlockViewHolder inflates the chosen layout and builds the holder reflectively.
 */
package com.prirero.android.models.block;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.common.AttachmentBlockCreator;
import com.prirero.android.models.block.common.HintEditTextBlockCreator;
import com.prirero.android.models.block.common.ListHeaderBlockCreator;
import com.prirero.android.models.block.common.SeparatorBlockCreator;
import com.prirero.android.models.block.common.ToggleBlockCreator;
import com.prirero.android.models.block.feed.CommentBlockCreator;
import com.prirero.android.models.block.feed.InlineBlockCreator;
import com.prirero.android.models.block.feed.TopicBlockCreator;

import java.lang.reflect.Constructor;

/**
 * Constructor arguments in order: type string, plain layout, elevated layout, view type, holder
 * class, default elevation. BANNER_IMAGE, FEED_INLINE, EMPTY_STATE, LIST_HEADER and SEPARATOR pass
 * the same layout twice, so elevation does not change how they look. BANNER_IMAGE reuses the
 * slider view holder.
 */
public enum BlockType {
    TEXT(Constants.BLOCK_TEXT, R.layout.block_text, R.layout.block_text_elevated, 1, TextBlockCreator.TextBlockViewHolder.class, true),
    IMAGE(Constants.BLOCK_IMAGE, R.layout.block_image, R.layout.block_image_elevated, 2, ImageBlockCreator.ImageBlockViewHolder.class, true),
    BANNER_IMAGE(Constants.BLOCK_BANNER, R.layout.block_banner, R.layout.block_banner, 3, SliderBlockCreator.SliderBlockViewHolder.class, false),
    LIST(Constants.BLOCK_LIST, R.layout.block_list, R.layout.block_list_elevated, 4, ListBlockCreator.ListBlockViewHolder.class, true),
    LIST_ROW(Constants.BLOCK_LIST_ROW, R.layout.block_list_row, R.layout.block_list_row_elevated, 5, ListRowBlockCreator.ListRowBlockViewHolder.class, false),
    SLIDER(Constants.BLOCK_SLIDER, R.layout.block_slider, R.layout.block_slider_elevated, 6, SliderBlockCreator.SliderBlockViewHolder.class, true),

    FEED_TOPIC(Constants.BLOCK_FEED_TOPIC, R.layout.block_feed_topic, R.layout.block_feed_topic_elevated, 7, TopicBlockCreator.FeedTopicViewHolder.class, true),
    FEED_COMMENT(Constants.BLOCK_FEED_COMMENT, R.layout.block_feed_comment, R.layout.block_feed_comment_elevated, 8, CommentBlockCreator.FeedCommentViewHolder.class, true),
    EDIT_TEXT(Constants.BLOCK_COMMON_EDIT_TEXT, R.layout.block_hint_edit_text, R.layout.block_hint_edit_text_elevated, 9, HintEditTextBlockCreator.HintEditTextViewHolder.class, false),
    TOGGLE(Constants.BLOCK_TOGGLE, R.layout.block_toggle, R.layout.block_toggle_elevated, 10, ToggleBlockCreator.ToggleViewHolder.class, false),
    ATTACHMENT(Constants.BLOCK_COMMON_ATTACH_IMAGE_PREVIEW, R.layout.block_attachment, R.layout.block_attachment_elevated, 11, AttachmentBlockCreator.AttachmentViewHolder.class, true),
    FEED_INLINE(Constants.BLOCK_FEED_INLINE, R.layout.block_feed_inline, R.layout.block_feed_inline, 12, InlineBlockCreator.InlineBlockViewHolder.class, false),
    EMPTY_STATE(Constants.BLOCK_EMPTY_STATE, R.layout.block_empty_state, R.layout.block_empty_state, 13, EmptyStateBlockCreator.EmptyStateBLockViewHolder.class, false),
    LIST_HEADER(Constants.BLOCK_LIST_HEADER, R.layout.block_list_header, R.layout.block_list_header, 14, ListHeaderBlockCreator.ListHeaderBlockViewHolder.class, false),
    SEPARATOR(Constants.BLOCK_SEPARATOR, R.layout.block_separator, R.layout.block_separator, 15, SeparatorBlockCreator.SeparatorBlockViewHolder.class, false),
    CARD(Constants.BLOCK_CARD, R.layout.block_card, R.layout.block_card_elevated, 16, CardBlockCreator.CardBlockViewHolder.class, true),
    /**
     * Fallback with an empty type string and view type 0, drawn with the text layouts and not
     * elevated by default.
     */
    UNKNOWN("", R.layout.block_text, R.layout.block_text_elevated, 0, TextBlockCreator.TextBlockViewHolder.class, false);
    public static final String ELEVATION_THEME_KEY = "card";

    private final String typeString;
    private final int blockLayout;
    private final int elevatedBlockLayout;
    /**
     * Distinct across all constants (0 through 16), which lets fromViewType map each number back
     * to exactly one type.
     */
    private final int viewType;
    private final Class<? extends BlockCreator.BlockViewHolder> viewHolderClass;
    private final boolean defaultElevation;

    public static final int ELEVATION_MAGIC_NUMBER = 1000;

    BlockType(String typeString, int blockLayout, int elevatedBlockLayout, int viewType, Class<? extends BlockCreator.BlockViewHolder> viewHolderClass, boolean defaultElevation) {
        this.typeString = typeString;
        this.blockLayout = blockLayout;
        this.elevatedBlockLayout = elevatedBlockLayout;
        this.viewType = viewType;
        this.viewHolderClass = viewHolderClass;
        this.defaultElevation = defaultElevation;
    }

    public String getTypeString() {
        return typeString;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isDefaultElevation() {
        return defaultElevation;
    }

    /**
     * Compares each constant's string with the argument; null or anything unmatched returns
     * UNKNOWN.
     */
    public static BlockType fromTypeString(String typeString) {
        for (BlockType type : values()) {
            if (type.typeString.equals(typeString)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static BlockType fromViewType(int viewType) {
        for (BlockType type : values()) {
            if (type.viewType == viewType) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public BlockCreator.BlockViewHolder createBlockViewHolder(ViewGroup parent, boolean elevated) {
        // Inflates without attaching, so the caller's container adds the view. The cast needs the
        // layout root to be a ViewGroup.
        final ViewGroup blockView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(elevated ? elevatedBlockLayout : blockLayout, parent, false);
        BlockCreator.BlockViewHolder viewHolder = null;
        try {
            // The holder class needs a public constructor taking a ViewGroup. On any reflective
            // failure the stack trace is printed and null is returned.
            Constructor<? extends BlockCreator.BlockViewHolder> constructor = viewHolderClass.getConstructor(ViewGroup.class);
            viewHolder = constructor.newInstance(blockView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    /**
     * These are compile-time constants, which is why BlockInfo's subtype annotations can use them.
     * BLOCK_FEED_INLINE maps to "block_feed_reply".
     */
    public static class Constants {
        static final String BLOCK_TEXT = "block_text";
        static final String BLOCK_IMAGE = "block_image";
        static final String BLOCK_BANNER = "block_banner";
        static final String BLOCK_LIST = "block_list";
        static final String BLOCK_LIST_ROW = "block_list_row";

        static final String BLOCK_FEED_TOPIC = "block_feed_topic";
        static final String BLOCK_FEED_COMMENT = "block_feed_comment";
        static final String BLOCK_FEED_INLINE = "block_feed_reply";

        static final String BLOCK_COMMON_EDIT_TEXT = "block_common_edit_text";
        static final String BLOCK_TOGGLE = "block_toggle";
        static final String BLOCK_LIST_HEADER = "block_list_header";
        static final String BLOCK_SEPARATOR = "block_separator";
        static final String BLOCK_COMMON_ATTACH_IMAGE_PREVIEW = "block_common_attach_image_preview";
        static final String BLOCK_EMPTY_STATE = "block_empty_state";
        static final String BLOCK_SLIDER = "block_slider";
        static final String BLOCK_CARD = "block_card";
    }
}
