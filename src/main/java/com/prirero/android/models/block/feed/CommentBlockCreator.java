/*
 * Fills and styles the feed view for one comment. setupBlockView binds a CommentContent into a
 * FeedCommentViewHolder: the avatar, the name, a details line built from time, company and
 * position, the message with an expand button, attachments, an optional image, and the left and
 * right action rows. It then applies bottom padding, which getBottomPadding derives from which of
 * those views ended up visible. themeBlockView sets the event theme's regular font file on the
 * texts, with bold weight for the name only. Both methods call the superclass version first and
 * return this for chaining.
 */
package com.prirero.android.models.block.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockActionClickListener;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Block creator for reply/comment blocks
 */
public class CommentBlockCreator extends TopLevelFeedBlockCreator<CommentContent, CommentBlockCreator.FeedCommentViewHolder> {
    CommentBlockCreator() {
    }

    /**
     * Returns 4dp when actions are visible. Otherwise it returns 16dp only when the message is
     * null or empty and the left actions, right actions and inner blocks are all not VISIBLE,
     * since nothing then sits below the profile image; in any other case it returns 0. For
     * example, an empty message with no visible rows and actionsVisible false gives
     * fromDensity(16f).
     */
    @Override
    protected int getBottomPadding(boolean actionsVisible) {
        boolean noContentBelowProfileImage = Strings.isNullOrEmpty(getBlockContent().getMessage()) &&
                viewHolder.mLeftActions.getVisibility() != View.VISIBLE &&
                viewHolder.mRightActions.getVisibility() != View.VISIBLE &&
                viewHolder.llInnerBlocks.getVisibility() != View.VISIBLE;

        return (int) DeviceHelper.fromDensity(actionsVisible ? 4f : (noContentBelowProfileImage ? 16f : 0f));
    }

    @Override
    public CommentBlockCreator setupBlockView() {
        super.setupBlockView();

        ImageLoader imageLoader = getImageLoader();

        // Captured before the avatar is cleared, so the check below can skip a display call when
        // the loader is already loading this same URL into this view.
        String loadingUri = imageLoader.getLoadingUriForView(viewHolder.ivProfile);

        // The image is cleared first so no earlier avatar stays in the view; when the URL is null
        // or empty nothing is loaded and the view stays blank.
        viewHolder.ivProfile.setImageDrawable(null);
        String avatarUrl = getBlockContent().getAvatarUrl();

        if (!Strings.isNullOrEmpty(avatarUrl)) {
            boolean loadAvatar = !avatarUrl.equals(loadingUri);
            if (loadAvatar) { //checks to make sure that UIL isn't already loading the same uri
                imageLoader.displayImage(avatarUrl, viewHolder.ivProfile, noCacheOptions);
            }
        }

        viewHolder.tvPaxName.setText(getBlockContent().getTitleText());

        // Joins time, company and position with " • ", skipping any null or empty part: time "2h"
        // and position "CTO" with no company give "2h • CTO", because the separator before
        // position is added when either earlier part is present.
        final StringBuilder builder = new StringBuilder();
        if (getBlockContent().getTime() != null && !Strings.isNullOrEmpty(getBlockContent()
                .getTime())) {
            builder.append(getBlockContent().getTime());
        }
        if (getBlockContent().getTime() != null && !Strings.isNullOrEmpty(getBlockContent()
                .getTime()) && getBlockContent().getCompany() != null && !Strings.isNullOrEmpty
                (getBlockContent().getCompany())) {
            builder.append(" • ");
        }
        if (getBlockContent().getCompany() != null && !Strings.isNullOrEmpty(getBlockContent()
                .getCompany())) {
            builder.append(getBlockContent().getCompany());
        }
        boolean middlePeriod = (getBlockContent().getCompany() != null && !Strings.isNullOrEmpty
                (getBlockContent().getCompany())) || (getBlockContent().getTime() != null
                && !Strings.isNullOrEmpty(getBlockContent().getTime()));
        if (middlePeriod && getBlockContent().getPosition() != null && !Strings.isNullOrEmpty
                (getBlockContent().getPosition())) {
            builder.append(" • ");
        }
        if (getBlockContent().getPosition() != null && !Strings.isNullOrEmpty(getBlockContent()
                .getPosition())) {
            builder.append(getBlockContent().getPosition());
        }
        // The details line is hidden entirely when all three parts are missing, rather than shown
        // empty.
        viewHolder.tvUserDetails.setVisibility(TextUtils.isEmpty(builder) ? View.GONE : View
                .VISIBLE);
        viewHolder.tvUserDetails.setText(builder);

        viewHolder.btnExpand.setText(TrHelper.getInstance().find(I18N_FEED_TEXT_EXPAND));

        placeText(
                getBlockContent().getMessage(),
                viewHolder.tvComment,
                viewHolder.btnExpand,
                viewHolder.llAttachments,
                getBlockContent().isShowFullText());

        addAttachments(viewHolder.llAttachments, getBlockContent().getAttachments());

        // The width passed is the content view's measured width, which Android reports as 0 until
        // that view has been measured.
        FeedHelper.placeImage(
                getBlockContent().getCommentImageUrl(),
                getBlockContent().getCommentImageAspectRatio(),
                viewHolder.blockContentView.getMeasuredWidth(),
                viewHolder.imageLayout,
                viewHolder.imageView,
                viewHolder.expand,
                viewHolder.imageProgress,
                getImageLoader(),
                cacheOnDiskOptions);

        // The cast requires getBlockInfo to return a CommentBlockInfo; its embedded data supplies
        // both action lists and the feed profile used for clicks.
        MultipleActionBlockData<CommentContent> blockData = ((CommentBlockInfo) getBlockInfo()).getEmbeddedBlockData();

        addActions(blockData.getActions().getLeftActions(), viewHolder.mLeftActions, true);
        addActions(blockData.getActions().getRightActions(), viewHolder.mRightActions, false);

        // Runs after the message, inner content and action rows are filled, so the visibility that
        // getBottomPadding reads reflects this comment.
        applyBottomPadding();

        // The profile image, details line and name share one listener built from the feed profile;
        // if that constructor throws IllegalArgumentException, the exception is swallowed and none
        // of the three gets a listener here.
        try {
            // onclick listeners
            BlockActionClickListener blockActionClickListener = new BlockActionClickListener(
                    blockData.getActions().getFeedProfile());

            viewHolder.ivProfile.setOnClickListener(blockActionClickListener);
            viewHolder.tvUserDetails.setOnClickListener(blockActionClickListener);
            viewHolder.tvPaxName.setOnClickListener(blockActionClickListener);
        } catch (IllegalArgumentException ignored) {
        }

        return this;
    }

    @Override
    public CommentBlockCreator themeBlockView() {
        super.themeBlockView();

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Bold.getWeight(),
                viewHolder.tvPaxName);

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(
                        Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(),
                viewHolder.tvUserDetails);

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer
                        .ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight());

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer
                        .ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(),
                viewHolder.tvComment);

        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer
                        .ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(),
                viewHolder.btnExpand);

        return this;
    }

    /**
     * Holds this block's views; tvPaxName reuses the title view the superclass provides, for which
     * getBlockTitleId names R.id.tvName.
     */
    public static class FeedCommentViewHolder extends TopLevelFeedBlockCreator.FeedViewHolder {

        final ImageView ivProfile;

        final TextView tvPaxName;

        final TextView tvUserDetails;

        final TextView tvComment;

        final TextView btnExpand;

        @Override
        protected int getBlockTitleId() {
            return R.id.tvName;
        }


        public FeedCommentViewHolder(ViewGroup blockView) {
            super(blockView);

            tvPaxName = titleView;
            ivProfile = (ImageView) blockView.findViewById(R.id.ivProfile);
            tvUserDetails = (TextView) blockView.findViewById(R.id.tvInfo);
            tvComment = (TextView) blockView.findViewById(R.id.tvComment);
            btnExpand = (TextView) blockView.findViewById(R.id.btnExpand);
        }
    }
}
