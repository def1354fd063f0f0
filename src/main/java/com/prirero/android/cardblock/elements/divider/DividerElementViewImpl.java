package com.prirero.android.cardblock.elements.divider;

import android.graphics.Color;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.ThemeHelper;

import static com.prirero.android.utils.ScreenUtils.pxFromDp;

/**
 * Card element drawing a divider line: its colour and thickness (dp).
 */
public class DividerElementViewImpl extends CardElementImpl<DividerElementViewImpl.DividerElementConfig> {

    private View dividerView;

    @Override
    public void setupView() {
        DividerElementConfig config = getCardElementConfig() != null ? getCardElementConfig() : new DividerElementConfig();
        dividerView = new View(PrireRoApplication.getInstance());
        dividerView.setBackgroundColor(ThemeHelper.getInstance().parseColor(config.color, Color.LTGRAY));
        dividerView.setLayoutParams(config.getLayoutParams(dividerView.getContext(), pxFromDp(dividerView.getContext(), config.thickness)));
    }

    @Override
    public View getView() {
        return dividerView;
    }

    /**
     * "config" of a divider element.
     */
    public static class DividerElementConfig extends CardElementConfig {

        @JsonProperty("color")
        String color;

        @JsonProperty("thickness")
        int thickness = 1;
    }
}
