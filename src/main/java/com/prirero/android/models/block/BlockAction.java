/*
 * Holds one block action read from JSON (order, icon URL, label, label position and the script to
 * run) and can inflate it as a clickable row made of an optional icon and a label. The addAction
 * overloads fill in defaults and end in the ten-argument form. That form inflates the row, applies
 * padding, touch feedback, label style and font, places icon and label by label position, hooks up
 * a BlockActionClickListener and then adds the row to the parent. A click may run the action's
 * script and overwrite this object's icon URL and label with the script's result.
 */
package com.prirero.android.models.block;

import android.annotation.SuppressLint;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;

public class BlockAction implements Serializable {

    /**
     * Set from the JSON "order" key by setId, and left at 0 when that key is absent.
     */
    private int mId = 0;
    private String mIconUrl;
    private String mLabel;
    private String mLabelPosition;
    private AppScriptInfo mAction;

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getId() {
        return mId;
    }

    @JsonProperty("order")
    public void setId(final int id) {
        this.mId = id;
    }

    @JsonProperty("icon_url")
    public void setIconUrl(final String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("label")
    @JsonDeserialize(as = String.class)
    public void setLabel(final String label) {
        this.mLabel = label;
    }

    public String getLabelPosition() {
        return mLabelPosition;
    }

    @JsonProperty("label_position")
    public void setLabelPosition(final String labelPosition) {
        this.mLabelPosition = labelPosition;
    }

    public AppScriptInfo getAction() {
        return mAction;
    }

    @JsonProperty("action")
    public void setAction(final AppScriptInfo action) {
        this.mAction = action;
    }

    @Override
    public String toString() {
        return "BlockAction{" +
                "mId=" + mId +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mLabelPosition='" + mLabelPosition + '\'' +
                ", mAction=" + mAction +
                '}';
    }

    /**
     * Same as the six-argument form with both side margins at 0.
     */
    public void addAction(final ViewGroup parentView, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo blockInfo, final BlockActionClickListener.OnResult listener) {
        addAction(parentView, viewHolder, blockInfo, listener, 0, 0);
    }

    /**
     * Uses borderless touch feedback.
     */
    public void addAction(final ViewGroup parentView, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo blockInfo, final BlockActionClickListener.OnResult listener, final int marginLeft, final int marginRight) {
        addAction(parentView, viewHolder, blockInfo, listener, marginLeft, marginRight, true);
    }

    /**
     * Passes labelStyle 0, which keeps the inflated label's own text appearance, and keeps the
     * row's left and right padding.
     */
    public void addAction(final ViewGroup parentView, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo blockInfo, final BlockActionClickListener.OnResult listener, final int marginLeft, final int marginRight, boolean borderlessSelector) {
        addAction(parentView, viewHolder, blockInfo, listener, marginLeft, marginRight, borderlessSelector, 0, false, false);
    }

    /**
     * The row is inflated without being attached, and is attached only by the final addView, once
     * its params and click listener are set.
     */
    @SuppressLint("InlinedApi")
    public void addAction(final ViewGroup parentView, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo blockInfo, final BlockActionClickListener.OnResult listener, final int marginLeft, final int marginRight, boolean borderlessSelector, int labelStyle, boolean removeLeftParentPadding, boolean removeRightParentPadding) {
        final RelativeLayout blockActionLayout = (RelativeLayout) LayoutInflater.from(parentView.getContext()).inflate(R.layout.layout_block_actions, parentView, false);
        // Each flag zeroes one side only and reads the other sides back from the row. With both
        // flags set, the second call reads a left padding that is already 0, so both sides end at
        // 0.
        if (removeLeftParentPadding) {
            blockActionLayout.setPadding(0, blockActionLayout.getPaddingTop(), blockActionLayout.getPaddingRight(), blockActionLayout.getPaddingBottom()); //Totally voodoo padding
        }
        if (removeRightParentPadding) {
            blockActionLayout.setPadding(blockActionLayout.getPaddingLeft(), blockActionLayout.getPaddingTop(), 0, blockActionLayout.getPaddingBottom()); //Totally voodoo padding
        }
        final TypedValue outValue = new TypedValue();
        // The row gets the theme's borderless or bounded selectable background as its touch
        // feedback, as borderlessSelector says.
        parentView.getContext().getTheme().resolveAttribute(borderlessSelector ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground, outValue, true);
        blockActionLayout.setBackgroundResource(outValue.resourceId);
        final TextView label = (TextView) blockActionLayout.findViewById(R.id.tvActionLabel);
        // 0 means no style was given. Any other value is a text appearance resource, applied
        // before the label text and font are set.
        if(labelStyle != 0){
            TextViewCompat.setTextAppearance(label, labelStyle);
        }
        label.setText(mLabel);

        ThemeHelper themeHelper = ThemeHelper.getInstance();
        themeHelper.setFont(
                themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(),
                label);

        final ImageView icon = (ImageView) blockActionLayout.findViewById(R.id.ivActionIcon);
        // These params are for the row itself and carry only the caller's side margins. The icon
        // and label params are the inflated ones, changed in place and set back below.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        final RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // A null or empty icon URL hides the icon with GONE. Otherwise the icon is shown and the
        // image loader fetches the URL into it.
        if (!Strings.isNullOrEmpty(mIconUrl)) {
            final ImageLoader imageLoader = ImageLoader.getInstance();
            icon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(mIconUrl, icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        // Only the exact string "left" puts the label first at the parent's left, with the icon to
        // its right. Null or any other value puts the icon first and the label to its right.
        // Either way the leading view gets the margin_4 dimension as its right margin, as a gap.
        if ("left".equals(mLabelPosition)) {
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            labelParams.rightMargin = (int) parentView.getContext().getResources().getDimension(R.dimen.margin_4);
            iconParams.addRule(RelativeLayout.RIGHT_OF, label.getId());
        } else {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.rightMargin = (int) parentView.getContext().getResources().getDimension(R.dimen.margin_4);
            labelParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        }
        layoutParams.leftMargin = marginLeft;
        layoutParams.rightMargin = marginRight;
        icon.setLayoutParams(iconParams);
        label.setLayoutParams(labelParams);
        blockActionLayout.setLayoutParams(layoutParams);
        // The listener keeps this object, so a script result can change this action's icon URL and
        // label. The outcome is reported to listener along with viewHolder and blockInfo.
        blockActionLayout.setOnClickListener(new BlockActionClickListener(this, viewHolder, blockInfo, listener));
        parentView.addView(blockActionLayout);
    }
}
