package com.prirero.android.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;

import java.util.List;

/**
 * The view side of a nav fragment: its root view, holder, toolbar, progress bar and messages.
 * The constructor keeps its arguments and makes itself the fragment's nav view; subclasses set up
 * their holders after it.
 *
 * @param <N> the nav document type
 * @param <F> the nav fragment
 */
public abstract class NavFragmentView<N extends NavDoc, F extends NavFragment> {

    protected static final String TAG = NavFragmentView.class.getSimpleName();

    protected final F navFragment;
    protected final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private final N navDoc;
    private final View root;
    private NavFragmentViewHolder viewHolder;

    @SuppressWarnings("unchecked")
    public NavFragmentView(F frg, N navDoc, View root) {
        this.navFragment = frg;
        this.navDoc = navDoc;
        this.root = root;
        if (frg != null) {
            frg.setNavView(this);
        }
    }

    public View getView() {
        return root;
    }

    public N getNavDoc() {
        return navDoc;
    }

    public F getNavFragment() {
        return navFragment;
    }

    public F getFragment() {
        return navFragment;
    }

    /**
     * @return the fragment manager of the nav fragment, for its dialogs
     */
    public FragmentManager getFragmentManager() {
        return navFragment.getFragmentManager();
    }

    /**
     * @return the nav doc's theme directives, or null
     */
    public JsonNode getNavThemeDirectives() {
        return navDoc != null ? navDoc.getThemeDirectives() : null;
    }

    public abstract void setupViews();

    /**
     * Applies the nav's theme to the views; the base has none of its own to theme.
     */
    protected void themeViews() {
    }

    public void reThemeViews() {
        themeViews();
    }

    /**
     * @return the holder of the views; subclasses return their own
     */
    public NavFragmentViewHolder getViewHolder() {
        if (viewHolder == null) {
            viewHolder = new NavFragmentViewHolder(root);
        }
        return viewHolder;
    }

    /**
     * Sets up the fragment's toolbar for this nav.
     */
    protected void setupToolBar() {
        navFragment.setTitle();
        ActionBar actionBar = navFragment.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Applies the nav's theme to the fragment's toolbar.
     */
    protected void themeToolBar() {
        ActionBar actionBar = navFragment.getActionBar();
        JsonNode toolbar = getNavThemeDirectives() != null ? getNavThemeDirectives().get("toolbar") : null;
        Integer color = toolbar != null ? ThemeHelper.getInstance().parseColor(toolbar.path("background_color").asText(null)) : null;
        if (actionBar != null && color != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void showProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    private void setProgressBarVisibility(int visibility) {
        View progressBar = root != null ? root.findViewById(R.id.progress) : null;
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    public void displayToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void displayShortToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return the translation of one of this nav's text keys
     */
    public String translate(String key) {
        return navFragment.getTrHelper().find(navDoc.getType() + "_nav." + key);
    }

    /**
     * Runs the given nav events, rendered with {@code renderValues}.
     */
    public void executeNavEvents(List<NavEvent> navEvents, RenderValues renderValues) {
        NavEventsUtils.runEvents(navEvents, NavEvent.NavEventType.Success, renderValues, mApp);
    }

    private Context getContext() {
        return navFragment.getActivity() != null ? navFragment.getActivity() : mApp;
    }

    /**
     * A holder whose action bar buttons show a hint (their content description) on a long press.
     */
    public class HintingFragmentViewHolder extends NavFragmentViewHolder {

        public HintingFragmentViewHolder(View view) {
            super(view);
        }

        /**
         * Makes a long press on {@code button} show its content description as a short toast.
         */
        protected void addActionBarButtonHit(View button) {
            button.setOnLongClickListener(v -> {
                CharSequence hint = v.getContentDescription();
                if (TextUtils.isEmpty(hint)) {
                    return false;
                }
                displayShortToast(hint.toString());
                return true;
            });
        }
    }
}
