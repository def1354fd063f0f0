/*
 * Shows a bottom sheet listing the agenda's filter categories, each drawn either as wrapping tag
 * chips or as a checkable list, and writes every tap straight into the FilterOption objects
 * returned by the provider before asking it to re-filter. The provider must be set before
 * onCreateView runs, because the rows are built once from it there; with no provider the list
 * stays empty. Tapping a category header collapses or expands its options, and "clear all"
 * deselects every option in both the model and the views. On dismiss, an analytics event records
 * whether any filter changed while the sheet was open.
 */
package com.prirero.android.fragments.agenda;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.FilterEvent;

import java.util.List;

public class AgendaFilterDialogFragment extends BottomSheetDialogFragment {
    private AgendaProvider agendaProvider;
    private LinearLayout list;
    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    /**
     * Set only by updateAgendaFilters and never reset, so once any option is toggled or cleared it
     * stays true for this fragment instance and is reported on dismiss.
     */
    private boolean isAFilterModified;

    /**
     * Tint for list-mode check marks: unchecked uses black at alpha 138 of 255 (about 54%
     * opacity), checked uses the theme primary color, read once when the fragment is constructed.
     */
    private ColorStateList defaultColors = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    ColorUtils.setAlphaComponent(Color.BLACK, 138),
                    Themer.getColorPrimary()
            }
    );

    /**
     * Read only when the view is created, so setting a provider after onCreateView does not
     * rebuild the rows.
     */
    public void setAgendaProvider(AgendaProvider agendaProvider) {
        this.agendaProvider = agendaProvider;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_fragment_agenda_filter, container, true);

        list = (LinearLayout) view.findViewById(R.id.filtersList);

        TrHelper trHelper = TrHelper.getInstance();
        TextView title = (TextView) view.findViewById(R.id.title);

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), title);
        title.setText(trHelper.find("agenda_nav.filters.title"));

        TextView clearAll = (TextView) view.findViewById(R.id.clearAll);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), clearAll);
        clearAll.setText(trHelper.find("agenda_nav.filters.clear_all"));
        // Clearing comes before the notification so the provider sees every option already
        // deselected when it re-filters.
        clearAll.setOnClickListener(v -> {
            clearAll();
            updateAgendaFilters();
        });

        setList();

        return view;
    }

    /**
     * Resets the model options first, then walks every category row's options container to reset
     * the views, since views and model are only kept in step by the click listeners.
     */
    private void clearAll() {
        if (agendaProvider != null) {
            List<AgendaNavFragment.FilterCategory> filterCategories = agendaProvider.getFilters();
            if (filterCategories != null && !filterCategories.isEmpty()) {
                for (AgendaNavFragment.FilterCategory filterCategory : filterCategories) {
                    if (filterCategory.getOptions() != null && !filterCategory.getOptions().isEmpty()) {
                        for (AgendaNavFragment.FilterCategory.FilterOption filterOption : filterCategory.getOptions()) {
                            filterOption.setSelected(false);
                        }
                    }
                }

                for (int i = 0; i < list.getChildCount(); i++) {
                    // Every child of list is a holder's itemView added by showFilterOptions, so
                    // each one has an options container to search.
                    ViewGroup viewGroup = (ViewGroup) list.getChildAt(i).findViewById(R.id.options);
                    for (int j = 0; j < viewGroup.getChildCount(); j++) {
                        View view = viewGroup.getChildAt(j);
                        // List items are AppCompatCheckedTextView and implement Checkable; tag
                        // chips are plain TextViews whose look follows the selected state instead.
                        if(view instanceof Checkable){
                            ((Checkable)view).setChecked(false);
                        }else {
                            view.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    private void setList() {
        if (agendaProvider != null) {
            // Clearing first keeps a repeated call from adding a second copy of every category
            // row.
            list.removeAllViews();

            showFilterOptions(agendaProvider.getFilters());
        }
    }

    private void showFilterOptions(List<AgendaNavFragment.FilterCategory> filterCategories) {
        if (filterCategories != null && !filterCategories.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            BaseFilterCategoryViewHolder holder;

            for (AgendaNavFragment.FilterCategory filterCategory : filterCategories) {
                // Categories with null or empty options are skipped, so no header appears without
                // options under it.
                if (filterCategory.getOptions() != null && !filterCategory.getOptions().isEmpty()) {
                    // The mode match ignores case; any other mode, including null, falls through
                    // to the list layout.
                    if (AgendaNavFragment.FilterCategory.MODE_TAGS.equalsIgnoreCase(filterCategory.getMode())) {
                        holder = new TagsFilterCategoryViewHolder(inflater.inflate(R.layout.row_agenda_filter_category_tags, list, false));
                    } else {
                        holder = new ListFilterCategoryViewHolder(inflater.inflate(R.layout.row_agenda_filter_category_list, list, false));
                    }

                    holder.title.setText(filterCategory.getLabel());
                    themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), holder.title);
                    holder.addOptions(filterCategory.getOptions());

                    list.addView(holder.itemView);
                }
            }
        }
    }

    /**
     * Finds the views shared by both row layouts and starts each category expanded, with its arrow
     * turned 180 degrees.
     */
    abstract class BaseFilterCategoryViewHolder<VG extends ViewGroup> {
        private boolean expanded = true;
        View itemView;
        TextView title;
        ImageView expandCollapse;
        VG optionsLayout;
        RelativeLayout headerLayout;

        BaseFilterCategoryViewHolder(View itemView) {
            this.itemView = itemView;

            title = (TextView) itemView.findViewById(R.id.title);
            expandCollapse = (ImageView) itemView.findViewById(R.id.expandCollapse);
            optionsLayout = (VG) itemView.findViewById(R.id.options);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.headerLayout);
            expandCollapse.setRotation(180);
            headerLayout.setOnClickListener(expandCollapseListener);
        }

        /**
         * Instance field initializers run before the constructor body, so this listener already
         * exists when the constructor attaches it to the header.
         */
        private View.OnClickListener expandCollapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the arrow is animated; the options appear or vanish at once through the
                // visibility change.
                if (!expanded) {
                    expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
                    optionsLayout.setVisibility(View.VISIBLE);
                    expanded = true;
                } else {
                    expandCollapse.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator());
                    optionsLayout.setVisibility(View.GONE);
                    expanded = false;
                }
            }
        };

        public abstract void addOptions(@NonNull List<AgendaNavFragment.FilterCategory.FilterOption> options);
    }

    private class ListFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<LinearLayout> {

        ListFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void addOptions(@NonNull List<AgendaNavFragment.FilterCategory.FilterOption> options) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (AgendaNavFragment.FilterCategory.FilterOption filterOption : options) {
                // Inflated with list as parent only to get LinearLayout params, which also fit
                // optionsLayout, the container it is actually added to.
                AppCompatCheckedTextView item = (AppCompatCheckedTextView) inflater.inflate(R.layout.row_agenda_filter_item, list, false);
                // Tints the check mark with defaultColors so it switches color with the item's
                // checked state.
                item.getCheckMarkDrawable().setTintList(defaultColors);
                themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), item);

                item.setText(filterOption.getLabel());
                item.setChecked(filterOption.isSelected());

                // View and model are flipped separately; they start equal through
                // setChecked(isSelected()), so each tap keeps them in step, e.g. false/false
                // becomes true/true.
                item.setOnClickListener(v -> {
                    item.toggle();
                    filterOption.setSelected(!filterOption.isSelected());
                    updateAgendaFilters();
                });

                optionsLayout.addView(item);
            }
        }
    }

    private class TagsFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<FlexboxLayout> {

        TagsFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void addOptions(@NonNull List<AgendaNavFragment.FilterCategory.FilterOption> options) {
            FlexboxLayout.LayoutParams lp;

            // Converts 6dp to pixels for the current screen; at density 2.0 this gives 12px.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());
            for (AgendaNavFragment.FilterCategory.FilterOption filterOption : options) {
                TextView item = new TextView(getContext());
                lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only right and bottom margins are set, spacing chips from their right neighbor
                // and from the next wrapped line.
                lp.setMargins(0, 0, margin, margin);
                item.setLayoutParams(lp);

                item.setSelected(filterOption.isSelected());
                // Each chip gets its own selector built fresh by getSelector.
                item.setBackground(getSelector());
                item.setText(filterOption.getLabel());
                item.setTextColor(getTextColors());
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                // Here the model is flipped first and the view then copies it, so the chip always
                // shows the model's value after a tap.
                item.setOnClickListener(v -> {
                    filterOption.setSelected(!filterOption.isSelected());
                    item.setSelected(filterOption.isSelected());
                    updateAgendaFilters();
                });

                optionsLayout.addView(item);
            }
        }

        /**
         * Builds a background that swaps between the selected and unselected tag shapes, both
         * recolored with the theme primary color through SRC_ATOP.
         */
        private StateListDrawable getSelector() {
            Drawable tagBackground = getContext().getResources().getDrawable(R.drawable.shape_tag_filters_unselected);
            Drawable tagBackgroundSelected = getContext().getResources().getDrawable(R.drawable.shape_tag_filters_selected);

            tagBackground.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            tagBackgroundSelected.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Fades the outgoing background over 400 ms when the selected state changes.
            stateListDrawable.setExitFadeDuration(400);
            // StateListDrawable uses the first state that matches, so the selected entry must come
            // before the wildcard fallback.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, tagBackgroundSelected);
            stateListDrawable.addState(StateSet.WILD_CARD, tagBackground);
            return stateListDrawable;
        }

        /**
         * White text on selected chips and black otherwise; the empty state set matches any state,
         * so it must stay last.
         */
        private ColorStateList getTextColors() {
            return new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[0]
                    },
                    new int[]{
                            Color.WHITE,
                            Color.BLACK
                    }
            );
        }
    }

    /**
     * Every single toggle triggers an immediate re-filter; with no provider nothing happens and
     * the modified flag stays false.
     */
    private void updateAgendaFilters() {
        if (agendaProvider != null) {
            isAFilterModified = true;
            agendaProvider.onFiltersUpdated();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismiss handling runs before the analytics event is queued.
        super.onDismiss(dialog);
        trackFilterEvent();
    }

    private void trackFilterEvent() {
        // The second argument tells whether any filter was changed while the sheet was open.
        AnalyticManager.getInstance().add(new FilterEvent(false, isAFilterModified));
    }
}
