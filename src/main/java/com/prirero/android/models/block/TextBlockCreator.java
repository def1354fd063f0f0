/*
 * Binds a text block's content to its views and fits its text to the block. Subtitle and body are
 * shown or hidden depending on whether they are empty, and three images are requested through the
 * image loader. The text column is aligned vertically from the block's JSON directives. Theming
 * runs after the base theming and ends by posting a pass that, once the views are laid out, trims
 * line counts so the text fits the block height. adjustViewHeight grows the content view's first
 * child for elevated blocks that span more than one height unit. The view holder looks up the
 * extra views by id once, and every method reaches them through the viewHolder field.
 */
package com.prirero.android.models.block;

import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.enums.VerticalGravity;

public class TextBlockCreator extends OldBlockCreator<TextContent, TextBlockCreator.TextBlockViewHolder> {

	@Override
	public TextBlockCreator setupBlockView() {
		super.setupBlockView();

		// A null or empty subtitle hides the view. Visibility is set in both branches, so a view
		// hidden for earlier content is shown again.
		if (Strings.isNullOrEmpty(getBlockContent().getSubtitleText())) {
			viewHolder.subtitleView.setVisibility(View.GONE);
		} else {
			viewHolder.subtitleView.setVisibility(View.VISIBLE);
			viewHolder.subtitleView.setText(optionalRender(getBlockContent().getSubtitleText()));
		}

		if (Strings.isNullOrEmpty(getBlockContent().getBodyText())) {
			viewHolder.bodyView.setVisibility(View.GONE);
		} else {
			viewHolder.bodyView.setVisibility(View.VISIBLE);
			viewHolder.bodyView.setText(optionalRender(getBlockContent().getBodyText()));
		}

		// The accessibility click delegate goes on the text column only when the block has
		// actions.
		if (getActions() != null) {
			ViewCompat.setAccessibilityDelegate(viewHolder.textsLayout,
					accessibilityClickDelegate);
		}
		ImageLoader imageLoader = getImageLoader();

		// An image is requested only when it has a URL and that URL is not already the one loading
		// or shown in the view, so rebinding the same content does not start it again. A side image
		// is hidden only when it has no URL.
		String loadingUri = imageLoader.getLoadingUriForView(
				viewHolder.titleImageView);
		String imageUrl = optionalRender(getBlockContent().getTitleImageUri());
		if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(loadingUri)) {
			imageLoader.displayImage(imageUrl, viewHolder.titleImageView, noCacheOptions);
		}

		loadingUri = imageLoader.getLoadingUriForView(
				viewHolder.leftImageView);
		imageUrl = optionalRender(getBlockContent().getLeftImageUri());
		if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(loadingUri)) {
			viewHolder.leftImageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrl, viewHolder.leftImageView, noCacheOptions);
		} else {
			// This branch covers two cases: an empty URL hides the view, and a URL that is already
			// loading keeps it visible without a new request.
			viewHolder.leftImageView.setVisibility(Strings.isNullOrEmpty(imageUrl) ? View.GONE : View.VISIBLE);
		}

		loadingUri = imageLoader.getLoadingUriForView(
				viewHolder.rightImageView);
		imageUrl = optionalRender(getBlockContent().getRightImageUri());
		if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(loadingUri)) {
			viewHolder.rightImageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrl, viewHolder.rightImageView, noCacheOptions);
		} else {
			viewHolder.rightImageView.setVisibility(Strings.isNullOrEmpty(imageUrl) ? View.GONE : View.VISIBLE);
		}

		return this;
	}

	/**
	 * The work is posted to the content view so that it runs after layout, when getLineCount and
	 * getHeight hold measured values. Line height is approximated by the text size, not the real
	 * line spacing.
	 */
	private void setTextViewsLines() {
		this.viewHolder.blockContentView.post(() -> {
			final float titleLineHeight = this.viewHolder.titleView.getTextSize();
			final float subtitleLineHeight = this.viewHolder.subtitleView.getTextSize();
			final float bodyLineHeight = this.viewHolder.bodyView.getTextSize();

			final int titleLines = this.viewHolder.titleView.getLineCount();
			final int subtitleLines = this.viewHolder.subtitleView.getLineCount();
			final int bodyLines = this.viewHolder.bodyView.getLineCount();

			final float textHeight = titleLineHeight * titleLines
					+ subtitleLineHeight * subtitleLines
					+ bodyLineHeight * bodyLines;

			final float blockHeight = this.viewHolder.blockContentView.getHeight();

			final float paddingScale;
			// Multi-height blocks reserve 1.4 times as much padding as single-height blocks.
			if(isSingleHeightBlock()){
				paddingScale = 1f;
			} else {
				paddingScale = 1.4f;
			}
			final int pad = viewHolder.titleView.getPaddingStart();

			// For example, with a block height of 400 and a pad of 10, a single-height block has
			// 400 - 80 = 320 available and a multi-height block has 400 - 112 = 288.
			final float availableHeight = blockHeight - paddingScale * 8 * pad;

			int titleLinesResult = titleLines;
			int subTitleLinesResult = subtitleLines;
			int bodyLinesResult = bodyLines;

			// Drop lines from body first, then subtitle, then title, until the text fits
			float fittedTextHeight = textHeight;
			// For example, with text sizes 20/16/14, line counts 2/2/4 (total 128) and 100
			// available, body lines drop 4→3→2 and the total drops 128→114→100, where the loop
			// stops. If every view is down to one line, the loop breaks and the text may still
			// overflow.
			while (fittedTextHeight > availableHeight) {
				if(bodyLinesResult > 1){
					bodyLinesResult--;
					fittedTextHeight -= bodyLineHeight;
				} else if(subTitleLinesResult > 1){
					subTitleLinesResult--;
					fittedTextHeight -= subtitleLineHeight;
				} else if(titleLinesResult>1){
					titleLinesResult--;
					fittedTextHeight -= titleLineHeight;
				}
				else {
					break;
				}
			}

			// Only views whose count changed get a fixed line count and an end ellipsis. Views
			// that were not trimmed keep their natural height.
			if (titleLines != titleLinesResult) {
				this.viewHolder.titleView.setLines(titleLinesResult);
				this.viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
			}
			if (subtitleLines != subTitleLinesResult) {
				this.viewHolder.subtitleView.setLines(subTitleLinesResult);
				this.viewHolder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			}
			if (bodyLines != bodyLinesResult) {
				this.viewHolder.bodyView.setLines(bodyLinesResult);
				this.viewHolder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
			}
		});
	}

	@Override
	public BlockCreator adjustViewHeight() {
		super.adjustViewHeight();
		// Non-elevated and single-height blocks keep the base height unchanged.
		if (elevated && getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
			LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) viewHolder.blockContentView.getChildAt(0).getLayoutParams();
			int verticalMargin = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.cardview_margin);

			int heightMultiplier = getViewHeight().getHeightMultiplier();

			layoutParams.height *= heightMultiplier;
			// verticalMargin / 2 * 2 uses integer division, so an odd margin loses one pixel. For
			// example, a height of 100, a multiplier of 3 and a margin of 16 give 300 + 16 * 2 =
			// 332.
			layoutParams.height += verticalMargin / 2 * 2 * (heightMultiplier-1);
		}

		return this;
	}

	@Override
	public TextBlockCreator themeBlockView() {
		super.themeBlockView();

		JsonNode directives = getBlockDirectives();

		Themer.themeTextView("subtitle", viewHolder.subtitleView, directives);
		Themer.themeTextView("body", viewHolder.bodyView, directives);

		Themer.themeImageView("title_image", viewHolder.titleImageView, directives);
		Themer.themeImageView("left_image_view", viewHolder.leftImageView, directives);
		Themer.themeImageView("right_image_view", viewHolder.rightImageView, directives);
		Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, directives);

		// Align texts of the block vertically as the directives say
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.textsLayout.getLayoutParams();
		// A missing key falls back to "top".
		String verticalDirection = getBlockDirectives().path("alignment_vertical").asText("top");
		VerticalGravity verticalGravity = VerticalGravity.fromDbStrig(verticalDirection);

		// All three vertical rules are removed first, so that a rule from an earlier theme pass
		// cannot combine with the new one.
		layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		layoutParams.addRule(verticalGravity.getAlignmentRule());
		viewHolder.textsLayout.setLayoutParams(layoutParams);

		// Line trimming comes last, after theming has set the text sizes it reads.
		setTextViewsLines();

		return this;
	}

	/**
	 * Holds the views the text block adds on top of the base holder. They are found by id once, in
	 * the constructor.
	 */
	public static class TextBlockViewHolder extends BlockCreator.BlockViewHolder {
		final TextView subtitleView;
		final TextView bodyView;

		final ImageView titleImageView;
		final RoundedImageView leftImageView;
		final RoundedImageView rightImageView;

		final View colouredSideTagView;
		final LinearLayout textsLayout;

		public TextBlockViewHolder(ViewGroup blockView) {
			super(blockView);

			subtitleView = blockView.findViewById(R.id.block_subtitle);
			bodyView = blockView.findViewById(R.id.block_body);

			titleImageView = blockView.findViewById(R.id.block_title_image);
			leftImageView = blockView.findViewById(R.id.block_left_image);
			rightImageView = blockView.findViewById(R.id.block_right_image);

			colouredSideTagView = blockView.findViewById(R.id.coloured_side_tag);

			textsLayout = blockView.findViewById(R.id.llTexts);
		}
	}
}
