package com.prirero.android.fragments.agenda;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.AgendaViewPagerAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.DayInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.AgendaFragmentView;
import com.prirero.android.ui.views.agenda.CalendarPicker;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.function.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaNavFragment extends NavFragment<AgendaNavDoc, AgendaFragmentView> implements CalendarPicker.Callbacks {

	public static final String RELOAD_ON_UPDATE = "rows:update";
	public static final String AGENDA_DAY_UPDATE = "rowsUpdated";
	public static final String KEY_PAGINATION = "page";
	public static final String KEY_FILTERS = "filters";
	public static final String KEY_SEARCH = "search";

	private CalendarInfo calendarInfo;
	public ArrayList<FilterCategory> filterCategories;
	private ArrayList<Integer> calendarIndices;

	protected AgendaViewPagerAdapter pagerAdapter;
	private int[] pagerOffset;

	private MenuItem searchItem;
	private SearchView searchView;
	private String searchText;

	private MenuItem filtersMenuItem;

	private int screenOrientation;
	private long lastNarrowingTimestamp;

	private AgendaProvider agendaProvider;

	@Override
	public void setTitle() {
		super.setTitle(getTrHelper().find(getNavDoc().getTitle()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		agendaProvider = new AgendaProvider() {
			private static final long serialVersionUID = -1551598439919204106L;

			@Override
			public ArrayList<FilterCategory> getFilters() {
				return filterCategories;
			}

			@Override
			public long getLastNarrowingTimestamp() {
				return lastNarrowingTimestamp;
			}

			@Override
			public void onFiltersUpdated() {
				narrowResults();
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public int getNumberOfDays() {
				return calendarIndices != null ? calendarIndices.size() : 0;
			}

			@Override
			public ArrayList<Integer> getCalendarIndices() {
				return calendarIndices;
			}

			@Override
			public void getAgendaRows(int dayIndex, Map<String, Object> pagination, TypedSourceConsumer<List<BaseAgendaRowInfo>> listener) {
				// No days while a reload has not brought them: the pager the reload builds loads
				// its own rows.
				if (pagination == null && calendarInfo == null) {
					return;
				}
				// This writes into the nav doc's shared params map, so the request is built from
				// the filters and search at the moment of the call. The search key is removed when
				// the search is empty, so an earlier query is not sent again.
				if (getNavDoc().getDataSource().getParams() != null) {
					// update pagination (from the day unless given), filters and search
					getNavDoc().getDataSource().getParams().put(
							KEY_PAGINATION,
							pagination == null ? calendarInfo.getDays().get(dayIndex).getPaginationInfo() : pagination
					);
					getNavDoc().getDataSource().getParams().put(KEY_FILTERS, getSelectedFilterOptions());
					if (Strings.isNullOrEmpty(searchText)) {
						getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
					} else {
						getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchText);
					}
				}
				getNavDoc().getSourceLoader().loadTypedSource(
						new TypeReference<List<BaseAgendaRowInfo>>() {
						},
						listener
				);
			}

			@Override
			public AgendaNavDoc.EmptyStateData getEmptyStateData() {
				// "No results" is shown only while a filter or search narrows the list. Otherwise
				// the agenda is treated as having no content.
				return (getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty())
						|| (searchText != null && !searchText.isEmpty()) ? navDoc.getNoResults() : navDoc.getNoContent();
			}
		};
	}

	@Override
	@NonNull
	protected BaseAppReloadReceiver getAppReloadReceiver() {
		return new AppReloadReceiver() {
			@Override
			protected void onDocumentChanged(HashMap<String, Object> configData) {
				AgendaNavFragment.this.onReloadTriggered();
			}

			@Override
			protected void onNotify() {
				AgendaNavFragment.this.onReloadTriggered();
			}

			@Override
			protected void onNotificationData(String actionType, HashMap<String, Object> data) {
				AgendaNavFragment.this.onNotificationData(actionType, data);
			}
		};
	}

	/**
	 * Only RELOAD_ON_UPDATE is handled. It is passed on as a local AGENDA_DAY_UPDATE broadcast
	 * with the payload under "data"; other action types are ignored.
	 */
	private void onNotificationData(String actionType, HashMap<String, Object> data) {
		switch (actionType) {
			case RELOAD_ON_UPDATE:
				Intent intent = new Intent(AGENDA_DAY_UPDATE);
				intent.putExtra("data", data);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				break;
		}
	}

	@Override
	protected void onReloadTriggered() {
		// Clearing the adapter makes loadDaysIfReady build a new pager instead of just notifying
		// the old one.
		calendarInfo = null;
		filterCategories = null;
		pagerAdapter = null;

		// Load calendar
		loadCalendarFromDs();

		// Load filters
		loadFiltersFromDs(null);
	}

	@Override
	public void onStart() {
		super.onStart();

		getView().setTag("with_pager");

		this.screenOrientation = getResources().getConfiguration().orientation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflateFragmentView(inflater, container, R.layout.fragment_agenda_nav);
		view = new AgendaFragmentView(this, getNavDoc(), fragmentView);

		// data is not available, start loading
		if (calendarInfo == null || filterCategories == null || pagerAdapter == null) {

			view.showProgressBar();

			// 1. Calendar
			if (calendarInfo == null) {
				loadCalendarFromDs();
			} else {
				onCalendarInfoLoaded(false);
			}

			// 2. Filters
			if (filterCategories == null) {
				loadFiltersFromDs(null);
			} else {
				onFiltersLoaded(false, null);
			}

		}
		// cached data available
		else {
			// Recomputes pagerOffset and calendarIndices for the new view before initPager uses
			// them.
			onCalendarInfoLoaded(false);
			initPager();
		}

		view.setupViews();

		return view.getView();
	}

	private void initPager() {
		if (pagerAdapter == null) {
			pagerAdapter = new AgendaViewPagerAdapter(getChildFragmentManager(), agendaProvider);
		}
		view.getViewHolder().pager.setAdapter(pagerAdapter);
		/**
		 * Since we are disabling days the pager, the current pager position  will be different from calendarInfo.getSelectedDay() that is the absolute index
		 * pagerOffset stores the difference between the indices
		 */
		view.getViewHolder().pager.setCurrentItem(calendarInfo.getSelectedDay() - pagerOffset[calendarInfo.getSelectedDay()]);
		view.getViewHolder().pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// we need to notify the calendar picker because offset of the days list is different
				view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarIndices.get(position));

				// this will later help us to restore the state of the calendar (none while a reload
				// has not brought days yet)
				if (calendarInfo != null) {
					calendarInfo.setSelectedDay(calendarIndices.get(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		view.getViewHolder().pager.setSaveEnabled(false); // we don't want pager to try to restore the state


	}

	private void loadCalendarFromDs() {
		SourceLoader.forDataSource(navDoc.getCalendarDs(), navDoc.getId()).loadTypedSource(
				new TypeReference<CalendarInfo>() {
				},
				new TypedSourceConsumer<CalendarInfo>() {
					@Override
					public void onTypedSourceLoaded(CalendarInfo calendarInfo) {
						view.hideProgressBar();
						if (calendarInfo != null && calendarInfo.getDays() != null && !calendarInfo.getDays().isEmpty()) {
							AgendaNavFragment.this.calendarInfo = calendarInfo;
							onCalendarInfoLoaded(true);
						}
					}
				}
		);


	}

	/**
	 * Maps calendar day indices to pager positions, skipping disabled days. For days [on, on, off,
	 * on, off], pagerOffset is [0,0,1,1,2] and calendarIndices is [0,1,3], so day 3 becomes pager
	 * item 3-1=2. This must run before initPager and onDayPicked, which both index pagerOffset.
	 */
	private void onCalendarInfoLoaded(boolean loadedFromDs) {
		/**
		 * Array to store the offset between each absolute index (combined)
		 * index of real position
		 *     v
		 *  [0|0|0|1|1]
		 *          ^
		 *          index of selected
		 */
		pagerOffset = new int[calendarInfo.getDays().size()];

		/**
		 * Indices of the enabled days only
		 */
		calendarIndices = new ArrayList<>();

		int offset = 0;
		for (int i = 0; i < calendarInfo.getDays().size(); i++) {
			if (!calendarInfo.getDays().get(i).isEnabled()) {
				//we found a disabled day
				offset++;
			} else {
				calendarIndices.add(i);
			}

			// at the end of the process the [day - offset] will be equal to the index in the pager
			pagerOffset[i] = offset;
		}

		// A single day has nothing to pick, so the picker is hidden.
		if (calendarInfo.getDays().size() == 1) {
			view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
		} else {
			view.getViewHolder().getCalendarPicker().setVisibility(View.VISIBLE);
			view.getViewHolder().getCalendarPicker().setDays(calendarInfo.getDays());
			view.getViewHolder().getCalendarPicker().setListener(this);
		}

		// Posted so the scroll runs after the picker has been laid out.
		view.getViewHolder().getCalendarPicker().post(() -> {
			// when the view container will be ready, we will scroll to selected day
			view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarInfo.getSelectedDay());
		});


		// means this was called after pulling fresh data from ds
		if (loadedFromDs) {
			loadDaysIfReady();
		}
	}

	/**
	 * Both the calendar loader and the filter loader call this, so the pager is built only when
	 * the second one finishes. Filters are waited for only when the filters source exists and is
	 * enabled.
	 */
	private void loadDaysIfReady() {
		// stop if we don't have calendar yet
		if (calendarInfo == null || calendarInfo.getDays() == null || calendarInfo.getDays().isEmpty()) {
			return;
		}

		// stop if we have filter source but we don't have filters yet
		if (filterCategories == null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled()) {
			return;
		}

		// ready to load day data

		if (pagerAdapter == null) {
			initPager();
		} else {
			pagerAdapter.onNavReady();
		}
	}

	private void loadFiltersFromDs(Callback callback) {
		if (navDoc.getFiltersDs() == null) {
			return;
		}
		SourceLoader.forDataSource(navDoc.getFiltersDs(), navDoc.getId()).loadTypedSource(
				new TypeReference<ArrayList<FilterCategory>>() {
				},
				new TypedSourceConsumer<ArrayList<FilterCategory>>() {
					@Override
					public void onTypedSourceLoaded(ArrayList<FilterCategory> data) {
						// Replaces the whole list, so option selections made on the previous list
						// are dropped.
						filterCategories = data;

						onFiltersLoaded(true, callback);
					}
				}
		);
	}


	private void onFiltersLoaded(boolean loadedFromDs, Callback callback) {

		// means this was called after pulling fresh data from ds
		if (loadedFromDs) {
			loadDaysIfReady();
		}

		// callback if needed
		if (callback != null) {
			callback.call();
		}
	}

	/**
	 * The timestamp tells the adapter its pages must reload. If no pager exists yet, nothing
	 * happens here, and the current filters and search are applied on the first load anyway.
	 */
	private void narrowResults() {
		if (pagerAdapter != null) {

			// save the timestamp of this change to notify the adapter about the need for reload
			lastNarrowingTimestamp = System.currentTimeMillis();

			pagerAdapter.notifyDataSetChanged();
		}
	}

	private void showFilterDialog() {
		AgendaFilterDialogFragment filterDialogFragment = new AgendaFilterDialogFragment();
		filterDialogFragment.setAgendaProvider(agendaProvider);
		filterDialogFragment.show(getFragmentManager(), "agenda_filter_dialog");
	}

	@Override
	public void setNavMenu() {
		Menu menu = inflateMenu(R.menu.list_nav_options);

		boolean filterable = (navDoc != null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled());

		filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);
		// A click with no filters loaded yet fetches them first and opens the dialog from the
		// callback.
		if (filterable) {
			filtersMenuItem.setOnMenuItemClickListener(menuItem -> {
				// cannot show filters, we are missing data
				if (filterCategories == null) {
					loadFiltersFromDs(() -> {
						showFilterDialog();
					});
				}
				// filters are here
				else {
					showFilterDialog();
				}
				return false;
			});

			// ICON
			if (getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) {
				filtersMenuItem.setIcon(R.drawable.ic_filter_selected);
			} else {
				filtersMenuItem.setIcon(R.drawable.ic_filter_unselected);
			}
			Themer.themeMenuItemIcon(filtersMenuItem);
		} else {
			filtersMenuItem.setVisible(false);
		}

		searchItem = menu.findItem(R.id.menu_search);

		if (searchItem != null) {
			searchItem.setTitle(getTrHelper().find("general.search"));
			initSearchView();
		}

	}

	@VisibleForTesting
	public void initSearchView() {
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
		int oldOptions = searchView.getImeOptions();
		// Keeps the keyboard from opening the full-screen extract editor, for example in
		// landscape.
		searchView.setImeOptions(oldOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		searchView.setOnSearchClickListener(v -> {
			hideFilterMenuItem();
			trackSearchEvent();
		});
		searchView.setOnCloseListener(() -> {
			showFilterMenuItem();
			searchView.onActionViewCollapsed();
			searchItem.collapseActionView();
			DeviceHelper.hideKeyboard(PrireRoApplication.getInstance().getApplicationContext(), searchView);
			return true;
		});
		searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				//Situation when we go from text to empty string
				if ((newText == null || newText.length() == 0) && (searchText != null && searchText.length() > 0)) {
					searchText = newText;
					searchView.onActionViewCollapsed();
					searchItem.collapseActionView();
					showFilterMenuItem();
					// Delay narrowing by 20ms after hiding the search bar
					new Handler(Looper.getMainLooper()).postDelayed(() -> narrowResults(), 20);
					return false;
				}
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String str) {
				DeviceHelper.forceHideKeyboard(getActivity());
				searchText = str;
				narrowResults();
				return true;
			}
		});

		// The menu can be inflated again, so an active query is put back into the view without
		// resubmitting it.
		if (!Strings.isNullOrEmpty(searchText)) {
			searchView.setQuery(searchText, false);
			searchView.setIconified(false);
			searchView.clearFocus();
		}

		DeviceHelper.forceHideKeyboard(getActivity());
	}

	/**
	 * Sends an analytics event to indicate user initiated search events.
	 * Should only be called in cases where we know that search events have started.
	 */
	private void trackSearchEvent() {
		AnalyticManager.getInstance().add(new SearchEvent(true));
	}

	@VisibleForTesting
	public void hideFilterMenuItem() {
		if (filtersMenuItem.isVisible()) {
			// Only changes visibility when it differs from the current state.
			filtersMenuItem.setVisible(false);
		}
	}

	@VisibleForTesting
	public void showFilterMenuItem() {
		// Only an agenda with an enabled filters source shows the item.
		if (!filtersMenuItem.isVisible() && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled()) {
			filtersMenuItem.setVisible(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// on real size change, trigger calendar scroll
		if (newConfig.orientation != screenOrientation) {

			screenOrientation = newConfig.orientation;

			// scroll to the selected day once the new layout has been applied
			view.getViewHolder().getCalendarPicker().postDelayed(() -> view.getViewHolder().getCalendarPicker().scrollToSelectedPosition(),
					100
			);
		}
	}


	/**
	 * Returns null, not an empty list, when nothing is selected, and categories with no selected
	 * option are left out. A category with field "track" and options a (selected) and b gives
	 * [{field: "track", value: ["a"]}].
	 */
	@Nullable
	private List<Map<String, Object>> getSelectedFilterOptions() {
		if (filterCategories != null && !filterCategories.isEmpty()) {
			List<Map<String, Object>> filters = null;
			for (FilterCategory category : filterCategories) {
				if (category.getOptions() != null && !category.getOptions().isEmpty()) {

					// initialize a container in which we will browse the category options and find the selected ones
					List<String> selectedFilterOptions = new ArrayList<>();

					// go through all the options and take the selected ones
					for (FilterCategory.FilterOption option : category.getOptions()) {
						if (option != null && option.isSelected()) {
							selectedFilterOptions.add(option.getValue());
						}
					}

					// we need to have a selected filter option for this category, to add it to the filters
					if (!selectedFilterOptions.isEmpty()) {
						if (filters == null) {
							filters = new ArrayList<>();
						}
						Map<String, Object> filterCategory = new HashMap<>();
						filterCategory.put("field", category.getField());
						filterCategory.put("value", selectedFilterOptions);
						filters.add(filterCategory);
					}
				}
			}
			return filters;
		}
		return null;
	}

	@Override
	public void onDayPicked(int indexInCalendar) {
		// we need to take into consideration the disabled days to select the proper pager item
		view.getViewHolder().pager.setCurrentItem(indexInCalendar - pagerOffset[indexInCalendar], true);

		// this will later help us to restore the state of the calendar (none while a reload has
		// not brought days yet)
		if (calendarInfo != null) {
			calendarInfo.setSelectedDay(indexInCalendar);
		}
	}




	public static class CalendarInfo implements Serializable {
		private static final long serialVersionUID = -2170373960965294959L;

		@JsonProperty("days")
		private List<DayInfo> days;

		/**
		 * Index into days, counting disabled ones. The pager position is derived from it through
		 * pagerOffset.
		 */
		@JsonProperty("selected_day_index")
		private int selectedDay;



		public List<DayInfo> getDays() {
			return days;
		}

		public int getSelectedDay() {
			return selectedDay;
		}


		public void setSelectedDay(int index) {
			selectedDay = index;
		}
	}


	public static class FilterCategory implements Serializable {
		private static final long serialVersionUID = 5962064800859471066L;

		public static final String MODE_TAGS = "tags";

		@JsonProperty("label")
		private String label;

		@JsonProperty("mode")
		private String mode;

		@JsonProperty("field")
		private String field;

		@JsonProperty("options")
		private List<FilterOption> options;

		public String getMode() {
			return mode;
		}

		public String getField() {
			return field;
		}

		public String getLabel() {
			return label;
		}

		public List<FilterOption> getOptions() {
			return options;
		}


		public static class FilterOption implements Serializable {
			private static final long serialVersionUID = 9155107207237185633L;

			@JsonProperty("label")
			private String label;

			@JsonProperty("value")
			private String value;


			/**
			 * Selection lives only in memory on this object, so a freshly loaded option always
			 * starts unselected.
			 */
			private boolean selected = false; // do not deserialize


			public String getLabel() {
				return label;
			}

			public String getValue() {
				return value;
			}

			public boolean isSelected() {
				return selected;
			}

			public void setSelected(boolean selected) {
				this.selected = selected;
			}
		}

	}
}
