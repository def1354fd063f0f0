package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.utils.ReloadTriggers;

/**
 * A nav document: one screen of the event. Its "type" picks the NavDoc subclass; a type without a
 * subclass of its own (or no type) gives a plain NavDoc.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = NavDoc.NAV_TYPE_PROPERTY_NAME, visible = true, defaultImpl = NavDoc.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = AgendaNavDoc.class, name = NavDoc.TYPE_AGENDA),
        @JsonSubTypes.Type(value = BlocksListNavDoc.class, name = NavDoc.TYPE_BLOCKS_LIST),
        @JsonSubTypes.Type(value = DocumentNavDoc.class, name = NavDoc.TYPE_DOCUMENT),
        @JsonSubTypes.Type(value = ScannerNavDoc.class, name = NavDoc.TYPE_SCANNER),
        @JsonSubTypes.Type(value = SessionsNavDoc.class, name = NavDoc.TYPE_SESSIONS),
        @JsonSubTypes.Type(value = VoteCommentNavDoc.class, name = NavDoc.TYPE_VOTE_COMMENT),
})
public class NavDoc {

    public static final String NAV_TYPE_PROPERTY_NAME = "type";

    public static final String TYPE_AGENDA = "agenda";
    public static final String TYPE_BLOCKS = "blocks";
    public static final String TYPE_BLOCKS_LIST = "blocks_list";
    public static final String TYPE_DOCUMENT = "document";
    public static final String TYPE_SCANNER = "scanner";
    public static final String TYPE_SESSIONS = "sessions";
    public static final String TYPE_VOTE_COMMENT = "vote_comment";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_SCAN = "scan";
    public static final String TYPE_VR = "vr";

    @JsonProperty("_id")
    private String id;

    @JsonProperty(NAV_TYPE_PROPERTY_NAME)
    private String type;

    @JsonProperty("title")
    private String title;

    @JsonProperty("ds")
    private DataSource dataSource;

    @JsonProperty("fullscreen")
    private boolean fullscreen;

    @JsonProperty("theme")
    private JsonNode themeDirectives;

    @JsonProperty("url")
    private String url;

    @JsonProperty("top_level")
    private boolean topLevel;

    @JsonProperty("order")
    private int order;

    public String getId() {
        return id;
    }

    /**
     * @return the nav type the document was read with, e.g. {@link #TYPE_DOCUMENT}
     */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * @return a new loader for this nav's data source; throws IllegalStateException without one
     */
    public SourceLoader getSourceLoader() {
        return SourceLoader.forDataSource(getDataSource(), getId());
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * @return the page a web nav shows, or null
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return true when the nav is one of the event home's tabs
     */
    public boolean isTopLevel() {
        return topLevel;
    }

    /**
     * @return the nav's place among the event home's tabs, lowest first
     */
    public int getOrder() {
        return order;
    }

    /**
     * @return the reload triggers of the nav's data source, or null without one
     */
    public ReloadTriggers getReloadTriggers() {
        return dataSource != null ? dataSource.getReloadTriggers() : null;
    }

    /**
     * @return the nav's theme directives, or null
     */
    public JsonNode getThemeDirectives() {
        return themeDirectives;
    }

    /**
     * @return how the crash-report breadcrumbs name this nav: its type ("nav" without one) and id
     */
    public String getBreadcrumbName() {
        return MoreObjects.firstNonNull(type, "nav") + " " + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NavDoc navDoc = (NavDoc) o;
        return fullscreen == navDoc.fullscreen
                && topLevel == navDoc.topLevel
                && order == navDoc.order
                && Objects.equal(url, navDoc.url)
                && Objects.equal(id, navDoc.id)
                && Objects.equal(type, navDoc.type)
                && Objects.equal(title, navDoc.title)
                && Objects.equal(dataSource, navDoc.dataSource)
                && Objects.equal(themeDirectives, navDoc.themeDirectives);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, type, title, dataSource, fullscreen, themeDirectives, url, topLevel, order);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("type", type)
                .add("title", title)
                .add("fullscreen", fullscreen)
                .add("url", url)
                .add("dataSource", dataSource)
                .toString();
    }
}
