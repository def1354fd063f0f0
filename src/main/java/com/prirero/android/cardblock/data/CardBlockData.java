package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.google.common.base.Objects;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.models.block.MultipleActionBlockData;

import java.util.List;

/**
 * Data of a card block: its elements in display order, the card theme and the action run when the
 * card is tapped.
 */
public class CardBlockData extends MultipleActionBlockData<CardBlockContent> {

    private static final long serialVersionUID = -3195870410781625361L;

    @JsonProperty("elements")
    @JsonSetter(contentNulls = Nulls.SKIP)
    private List<CardElementImpl> elements;

    @JsonProperty("card_theme")
    private CardBlockTheme cardBlockTheme;

    @JsonProperty("card_action")
    private CardBlockAction cardBlockAction;

    public List<CardElementImpl> getElements() {
        return elements;
    }

    public CardBlockTheme getCardBlockTheme() {
        return cardBlockTheme;
    }

    public CardBlockAction getCardBlockAction() {
        return cardBlockAction;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CardBlockData) || !super.equals(obj)) {
            return false;
        } else {
            CardBlockData that = (CardBlockData) obj;
            return Objects.equal(this.elements, that.elements)
                    && Objects.equal(this.cardBlockTheme, that.cardBlockTheme)
                    && Objects.equal(this.cardBlockAction, that.cardBlockAction);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), elements, cardBlockTheme, cardBlockAction);
    }
}
