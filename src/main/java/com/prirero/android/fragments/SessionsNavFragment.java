package com.prirero.android.fragments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.NavFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions screen: a pager of session lists, one page per SessionPage (e.g. per day).
 */
public class SessionsNavFragment extends NavFragment<SessionsNavDoc, NavFragmentView> {

    @Override
    protected void onReloadTriggered() {
        throw new UnsupportedOperationException();
    }

    /**
     * One page of sessions: its title and its rows. Pages with the same title are the same page.
     */
    public static class SessionPage {

        @JsonProperty("title")
        private String title;

        @JsonProperty("values")
        private List<BaseRowInfo> values = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<BaseRowInfo> getValues() {
            return values;
        }

        /**
         * Appends the other page's rows to this page's.
         */
        public void merge(SessionPage other) {
            if (other.values != null) {
                if (values == null) {
                    values = new ArrayList<>();
                }
                values.addAll(other.values);
            }
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj || (obj instanceof SessionPage && Objects.equal(title, ((SessionPage) obj).title));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(title);
        }
    }
}
