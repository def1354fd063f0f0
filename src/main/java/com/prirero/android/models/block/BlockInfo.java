/*
 * Describes one block read by Jackson from JSON. The block_type property picks the concrete
 * subclass, and it is also passed to setBlockTypePersistent so the instance stores its BlockType.
 * Subclasses supply the embedded data, a lazy data type and a creator. getNewBlockCreator binds
 * that creator to this info, and getSourceLoader pairs the data source with the block id. When the
 * JSON has no id, one is derived from a hash of type, layout, data source and embedded data, and
 * equals and hashCode are built on that id.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.block.common.AttachmentBlockInfo;
import com.prirero.android.models.block.common.HintEditTextBlockInfo;
import com.prirero.android.models.block.common.ListHeaderBlockInfo;
import com.prirero.android.models.block.common.SeparatorBlockInfo;
import com.prirero.android.models.block.common.ToggleBlockInfo;
import com.prirero.android.models.block.feed.CommentBlockInfo;
import com.prirero.android.models.block.feed.InlineBlockInfo;
import com.prirero.android.models.block.feed.TopicBlockInfo;
import com.prirero.android.models.ds.SourceLoader;

import java.io.Serializable;
import java.util.Map;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({
        // Each name is a block_type string from BlockType.Constants. Only the strings listed here
        // have a subclass to deserialize into. Because visible is true on the type info, the same
        // property also reaches setBlockTypePersistent.
        @JsonSubTypes.Type(value = TextBlockInfo.class, name = BlockType.Constants.BLOCK_TEXT),
        @JsonSubTypes.Type(value = ImageBlockInfo.class, name = BlockType.Constants.BLOCK_IMAGE),
        @JsonSubTypes.Type(value = BannerBlockInfo.class, name = BlockType.Constants.BLOCK_BANNER),
        @JsonSubTypes.Type(value = ListBlockInfo.class, name = BlockType.Constants.BLOCK_LIST),
        @JsonSubTypes.Type(value = ListRowBlockInfo.class, name = BlockType.Constants.BLOCK_LIST_ROW),

        @JsonSubTypes.Type(value = TopicBlockInfo.class, name = BlockType.Constants.BLOCK_FEED_TOPIC),
        @JsonSubTypes.Type(value = CommentBlockInfo.class, name = BlockType.Constants.BLOCK_FEED_COMMENT),
        @JsonSubTypes.Type(value = InlineBlockInfo.class, name = BlockType.Constants.BLOCK_FEED_INLINE),

        @JsonSubTypes.Type(value = HintEditTextBlockInfo.class, name = BlockType.Constants.BLOCK_COMMON_EDIT_TEXT),
        @JsonSubTypes.Type(value = ToggleBlockInfo.class, name = BlockType.Constants.BLOCK_TOGGLE),
        @JsonSubTypes.Type(value = ListHeaderBlockInfo.class, name = BlockType.Constants.BLOCK_LIST_HEADER),
        @JsonSubTypes.Type(value = SeparatorBlockInfo.class, name = BlockType.Constants.BLOCK_SEPARATOR),
        @JsonSubTypes.Type(value = AttachmentBlockInfo.class, name = BlockType.Constants.BLOCK_COMMON_ATTACH_IMAGE_PREVIEW),
        @JsonSubTypes.Type(value = EmptyStateBlockInfo.class, name = BlockType.Constants.BLOCK_EMPTY_STATE),
        @JsonSubTypes.Type(value = SliderBlockInfo.class, name = BlockType.Constants.BLOCK_SLIDER),
        @JsonSubTypes.Type(value = CardBlockInfo.class, name = BlockType.Constants.BLOCK_CARD),
})
@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,
        property = BlockInfo.BLOCK_TYPE_PROPERTY_NAME, use = JsonTypeInfo.Id.NAME, visible = true)
public abstract class BlockInfo<C extends BlockContent, A> implements Serializable {

    private static final long serialVersionUID = -7494836538367480332L;
    protected static final String TAG = BlockInfo.class.getSimpleName();
    // This one constant names the property in both @JsonTypeInfo and the setter, so choosing the
    // subclass and storing the BlockType always read the same key.
    @SuppressWarnings("WeakerAccess")
    static final String BLOCK_TYPE_PROPERTY_NAME = "block_type";

    // Null until the JSON "id" sets it, or until getId derives and caches a value.
    private String id;
    // Set only through setBlockTypePersistent; any unmatched string leaves it as
    // BlockType.UNKNOWN.
    private BlockType blockType;
    private DataSource dataSource;
    private UiInfo uiInfo;

    private String mBlockInputKey;

    // Filled straight into the field, because an annotated field is still mapped when
    // auto-detection is off; stays null when the key is absent.
    @JsonProperty("reload_on")
    private Map<String, Object> reloadOn;
    @JsonProperty("next_page")
    private Map<String, Object> mNextPage;

    // Its equals and hashCode feed the derived id and this class's equals and hashCode.
    public abstract BlockData<C, A> getEmbeddedBlockData();

    public abstract TypeReference<? extends BlockData<C, A>> getLazyDataType();

    // Returns a creator that has not been bound to any info yet; getNewBlockCreator performs the
    // binding.
    protected abstract BlockCreator<C, A, ?> getBlockCreatorInner();

    // Binds the creator from getBlockCreatorInner to this info via initInfo and returns the
    // result.
    public BlockCreator<C, A, ?> getNewBlockCreator() {
        return getBlockCreatorInner().initInfo(this);
    }

    // Goes through getId, so calling it can trigger the id derivation and caching.
    public SourceLoader getSourceLoader() {
        return SourceLoader.forDataSource(getDataSource(), getId());
    }

    public String getId() {
        // The derived id is the decimal string of a combined hash, for example "-1523" or "88104".
        // Two blocks with equal type, layout, data source and embedded data get the same id. Once
        // cached, it does not follow later changes to uiInfo or dataSource.
        if (id == null) {
            int uniquePerTypeUiInfoAndDsCode = Objects.hashCode(blockType, getUiInfo(), dataSource, getEmbeddedBlockData());
            id = String.valueOf(uniquePerTypeUiInfoAndDsCode);
        }
        return id;
    }

    public UiInfo getUiInfo() {
        return uiInfo;
    }

    @JsonProperty("id")
    void setId(String id) {
        this.id = id;
    }

    // The JSON key "layout" fills the UiInfo holder.
    @JsonProperty("layout")
    void setUiInfo(UiInfo uiInfo) {
        this.uiInfo = uiInfo;
    }


    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    // @JsonIgnore keeps this getter out of the mapping; blockType is read from input only through
    // setBlockTypePersistent.
    @JsonIgnore
    public BlockType getBlockType() {
        return blockType;
    }

    public String getBlockInputKey() {
        return mBlockInputKey;
    }

    public Map<String, Object> getReloadOn() {
        return reloadOn;
    }

    @JsonProperty("input_key")
    public void setBlockInputKey(String blockInputKey) {
        mBlockInputKey = blockInputKey;
    }

    public Map<String, Object> getNextPage() {
        return mNextPage;
    }

    // A null or unknown string resolves to UNKNOWN. An empty string also resolves to UNKNOWN,
    // since that is UNKNOWN's own type string.
    @SuppressWarnings("unused")
    @JsonProperty(BLOCK_TYPE_PROPERTY_NAME)
    void setBlockTypePersistent(String typeString) {
        blockType = BlockType.fromTypeString(typeString);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BlockInfo)) {
            return false;
        } else {
            BlockInfo that = (BlockInfo) obj;
            // Compares the id, deriving it if needed, plus embedded data, type and layout. The
            // data source counts only through a derived id. Because the check is instanceof
            // BlockInfo, instances of different subclasses can compare equal.
            return Objects.equal(this.getId(), that.getId())
                    && Objects.equal(this.getEmbeddedBlockData(), that.getEmbeddedBlockData())
                    && Objects.equal(this.blockType, that.blockType)
                    && Objects.equal(this.uiInfo, that.uiInfo);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four values as equals, so equal blocks hash alike.
        return Objects.hashCode(getId(), getEmbeddedBlockData(), blockType, uiInfo);
    }

    @Override
    public String toString() {
        // Reads the id field directly, so it prints null instead of deriving an id.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("blockType", blockType)
                .add("uiInfo", uiInfo)
                .add("nextPage", mNextPage)
                .toString();
    }

    // Holds layout hints from the "layout" object; as in the outer class, only annotated members
    // are mapped.
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class UiInfo implements Serializable {
        private static final long serialVersionUID = 8300585176718348173L;
        /**
         * Comes from group_with_next and stays false when the key is absent.
         */
        boolean nextBlockBelowRequired;
        /**
         * Height and width stay null when their keys are absent, because the setters run only for
         * keys that are present. A key that is present but unrecognized gets the enum's fallback
         * value.
         */
        Height height;
        Width width;

        public boolean isNextBlockBelowRequired() {
            return nextBlockBelowRequired;
        }

        public Height getHeight() {
            return height;
        }

        public Width getWidth() {
            return width;
        }

        @JsonProperty("group_with_next")
        @SuppressWarnings("unused")
        void setNextBlockBelowRequired(boolean nextBlockBelowRequired) {
            this.nextBlockBelowRequired = nextBlockBelowRequired;
        }

        @SuppressWarnings("unused")
        @JsonProperty("height")
        void setHeightPersistent(String heightString) {
            height = Height.fromHeightString(heightString);
        }

        @SuppressWarnings("unused")
        @JsonProperty("width")
        void setWidthPersistent(String widthString) {
            width = Width.fromWidthString(widthString);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof UiInfo)) {
                return false;
            } else {
                UiInfo that = (UiInfo) obj;
                return Objects.equal(this.height, that.height)
                        && Objects.equal(this.width, that.width)
                        && Objects.equal(this.nextBlockBelowRequired, that.nextBlockBelowRequired);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(height, width, nextBlockBelowRequired);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("height", height)
                    .add("width", width)
                    .add("nextBlockBelowRequired", nextBlockBelowRequired)
                    .toString();
        }

        /**
         * The multiplier scales a block's height; for example "triple" gives 3. BANNER shares the
         * multiplier 1 with SINGLE.
         */
        public enum Height {
            SINGLE("single", 1),
            DOUBLE("double", 2),
            TRIPLE("triple", 3),
            BANNER("banner", 1);

            private final String heightString;
            private final int heightMultiplier;

            Height(String heightString, int heightMultiplier) {
                this.heightString = heightString;
                this.heightMultiplier = heightMultiplier;
            }

            /**
             * Scans the constants in order; a null or unmatched string returns SINGLE instead of
             * failing.
             */
            public static Height fromHeightString(String heightString) {
                for (Height height : values()) {
                    if (height.heightString.equals(heightString)) {
                        return height;
                    }
                }
                return SINGLE;
            }

            public int getHeightMultiplier() {
                return heightMultiplier;
            }
        }

        public enum Width {
            HALF("half"),
            FULL("full");

            private final String widthString;

            Width(String widthString) {
                this.widthString = widthString;
            }

            /**
             * Scans the constants in order; a null or unmatched string returns FULL.
             */
            public static Width fromWidthString(String widthString) {
                for (Width width : values()) {
                    if (width.widthString.equals(widthString)) {
                        return width;
                    }
                }
                return FULL;
            }
        }
    }
}
