package com.prirero.android.cardblock.elements.actions;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.block.BlockActionClickListener;

import java.util.Collections;
import java.util.List;

import static com.prirero.android.utils.ScreenUtils.pxFromDp;

/**
 * Card element drawing a row of action buttons: each a label whose tap runs its app script.
 */
public class ActionsElementViewImpl extends CardElementImpl<ActionsElementViewImpl.ActionsElementConfig> {

    private LinearLayout actionsLayout;

    @Override
    public void setupView() {
        ActionsElementConfig config = getCardElementConfig() != null ? getCardElementConfig() : new ActionsElementConfig();
        PrireRoApplication context = PrireRoApplication.getInstance();
        actionsLayout = config.createRow(context, Gravity.END);
        int padding = pxFromDp(context, 8);
        for (CardAction action : config.actions) {
            TextView button = new TextView(context);
            button.setText(action.label);
            button.setTextColor(ThemeHelper.getInstance().parseColor(config.color, Themer.getColorPrimary()));
            button.setPadding(padding, padding, padding, padding);
            if (action.action != null) {
                button.setOnClickListener(new BlockActionClickListener(action.action));
            }
            actionsLayout.addView(button);
        }
    }

    @Override
    public View getView() {
        return actionsLayout;
    }

    /**
     * "config" of an actions element: its "actions" and their label colour.
     */
    public static class ActionsElementConfig extends CardElementConfig {

        @JsonProperty("actions")
        List<CardAction> actions = Collections.emptyList();

        @JsonProperty("color")
        String color;
    }

    /**
     * One action: its label and the app script ("action": js_path, params) a tap runs.
     */
    public static class CardAction {

        @JsonProperty("label")
        String label;

        @JsonProperty("action")
        AppScriptInfo action;
    }
}
