package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.text.TextElementViewImpl.TextElementConfig;

import java.util.List;

/**
 * "config" of a carousel card element, read by CarouselElementPresenterImpl: its title, its detail label (and the
 * script a tap on it runs), and its child card blocks with their height (dp, 0 wraps them) and page weight.
 */
public class CarouselElementConfig extends CardElementConfig {

    @JsonProperty("title")
    TextElementConfig title;

    @JsonProperty("detail")
    TextElementConfig detail;

    @JsonProperty("detail_action")
    CarouselElementContract.CarouselDetailAction detailAction;

    @JsonProperty("children")
    List<CardBlockInfo> children;

    @JsonProperty("child_height")
    int childHeight;

    @JsonProperty("child_weight")
    double childWeight = 1;
}
