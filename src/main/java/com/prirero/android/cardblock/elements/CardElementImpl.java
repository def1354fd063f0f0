/*
 * Base class for card elements read by Jackson from JSON objects that carry a "type" name and a
 * "config" object. Subclasses supply the view; the kept type string lets getElementType report
 * which kind of element this is.
 */
package com.prirero.android.cardblock.elements;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.cardblock.elements.actions.ActionsElementViewImpl;
import com.prirero.android.cardblock.elements.carousel.CarouselElementViewImpl;
import com.prirero.android.cardblock.elements.divider.DividerElementViewImpl;
import com.prirero.android.cardblock.elements.image.ImageElementViewImpl;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementViewImpl;
import com.prirero.android.cardblock.elements.text.TextElementViewImpl;

/**
 * The "type" property picks the subclass. visible = true also keeps that property, so it fills
 * cardElementTypeString. An element of an unlisted type is read as null, and the card's element
 * list skips it.
 */
@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,
        property = CardElementImpl.CARD_BLOCK_TYPE_PROPERTY_NAME,
        use = JsonTypeInfo.Id.NAME,
        defaultImpl = Void.class,
        visible = true)
@JsonSubTypes({
        // These names match the CardElementType strings, though "video" and "unknown" have no
        // subtype here.
        @JsonSubTypes.Type(name = "divider", value = DividerElementViewImpl.class),
        @JsonSubTypes.Type(name = "media-text", value = MediaTextElementViewImpl.class),
        @JsonSubTypes.Type(name = "image", value = ImageElementViewImpl.class),
        @JsonSubTypes.Type(name = "actions", value = ActionsElementViewImpl.class),
        @JsonSubTypes.Type(name = "text", value = TextElementViewImpl.class),
        @JsonSubTypes.Type(name = "carousel", value = CarouselElementViewImpl.class)
})
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class CardElementImpl<T extends CardElementConfig> implements CardElement {

    static final String CARD_BLOCK_TYPE_PROPERTY_NAME = "type";

    // Getter and setter detection is off, so Jackson binds these annotated fields directly.
    @JsonProperty(CARD_BLOCK_TYPE_PROPERTY_NAME)
    private String cardElementTypeString;

    @JsonProperty("config")
    private T cardElementConfig;

    @Override
    public abstract View getView();

    @Override
    public CardElementType getElementType() {
        // Lookup ignores case: "Divider" gives DIVIDER, and an unmatched or null string gives
        // UNKNOWN.
        return CardElementType.fromString(cardElementTypeString);
    }

    public T getCardElementConfig() {
        return cardElementConfig;
    }

}
