package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

import java.util.List;

/**
 * View / presenter contract of the carousel card element.
 */
public interface CarouselElementContract {

    interface CarouselElementView extends CardElement {

        void disableTitle();

        void enableTitle();

        void enablePagerContainer();

        void disablePagerContainer();

        void setChildWeight(double childWeight);

        void setChildHeight(int childHeight);

        void enableDetail();

        void disableDetail();

        void setDetailLabel(String detailLabel);

        void setDetailLabelColor(int labelColor);

        void setDetailLabelFontSize(int detailLabelFontSize);

        void setDetailLabelFontStyle(TextElementStyleType detailLabelFontStyle);

        void enableDetailAction();

        void disableDetailAction();

        void setDetailAction(CarouselDetailAction carouselDetailAction);

        void setTitle(String title);

        void setTitleColor(int titleFontColor);

        void setTitleFontSize(int titleFontSize);

        void setTitleFontStyle(TextElementStyleType titleFontStyle);

        void setChilds(List<CardBlockInfo> cardBlockInfos);

        void setBackgroundColor(int backgroundColor);

        void setMargin(CardElementMargin cardElementMargin);
    }

    interface CarouselElementPresenter {

        void setup(CarouselElementConfig config);
    }

    /**
     * Script run when the carousel's detail label is tapped: its path and its params as JSON.
     */
    class CarouselDetailAction {

        @JsonProperty("path")
        private String actionPath;

        @JsonProperty("params")
        private JsonNode actionParams;

        public String getActionPath() {
            return actionPath;
        }

        public JsonNode getActionParams() {
            return actionParams;
        }
    }
}
