package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.DataSource;

import java.io.Serializable;

/**
 * Nav document of the agenda (type "agenda"): its rows come from the nav's data source, its days
 * from the calendar source and its filters from the filters source. The title is a translation key.
 */
public class AgendaNavDoc extends NavDoc {

    @JsonProperty("calendar_ds")
    private DataSource calendarDs;

    @JsonProperty("filters_ds")
    private DataSource filtersDs;

    @JsonProperty("no_results")
    private EmptyStateData noResults;

    @JsonProperty("no_content")
    private EmptyStateData noContent;

    public DataSource getCalendarDs() {
        return calendarDs;
    }

    /**
     * @return the filters source, or null when the agenda has no filters
     */
    public DataSource getFiltersDs() {
        return filtersDs;
    }

    /**
     * @return what an empty day shows while filtered or searching
     */
    public EmptyStateData getNoResults() {
        return noResults;
    }

    /**
     * @return what an empty day shows otherwise
     */
    public EmptyStateData getNoContent() {
        return noContent;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        AgendaNavDoc other = (AgendaNavDoc) o;
        return Objects.equal(calendarDs, other.calendarDs)
                && Objects.equal(filtersDs, other.filtersDs)
                && Objects.equal(noResults, other.noResults)
                && Objects.equal(noContent, other.noContent);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), calendarDs, filtersDs, noResults, noContent);
    }

    /**
     * The text and image an agenda day shows when it has no rows.
     */
    public static class EmptyStateData implements Serializable {

        private static final long serialVersionUID = -2318094318735946412L;

        @JsonProperty("title")
        private String title;

        @JsonProperty("message")
        private String message;

        @JsonProperty("image_url")
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EmptyStateData)) {
                return false;
            }
            EmptyStateData other = (EmptyStateData) o;
            return Objects.equal(title, other.title)
                    && Objects.equal(message, other.message)
                    && Objects.equal(imageUrl, other.imageUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(title, message, imageUrl);
        }
    }
}
