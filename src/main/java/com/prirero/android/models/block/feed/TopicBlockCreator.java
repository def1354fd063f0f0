/*
 * Fills and styles a feed block for a topic: title, time, expandable description, image,
 * attachments and two rows of actions, all read from a TopicContent. setupBlockView lets the
 * parent set up first, then writes each part into the views held by FeedTopicViewHolder.
 * themeBlockView likewise runs the parent first and then sets fonts. The view holder must already
 * exist before either call, since both only read its fields.
 */
package com.prirero.android.models.block.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.MultipleActionBlockData;

public class TopicBlockCreator extends TopLevelFeedBlockCreator<TopicContent, TopicBlockCreator.FeedTopicViewHolder> {

    /**
     * Resolves the topic-specific views by id once per block view, so later setup and theming
     * calls never search the view tree again; the title view's id is handed to the parent holder
     * through getBlockTitleId.
     */
    public static class FeedTopicViewHolder extends FeedViewHolder {
        final TextView tvTime;
        final TextView tvDescription;
        final TextView btnExpand;

        public FeedTopicViewHolder(ViewGroup blockView) {
            super(blockView);
            tvTime = (TextView) blockView.findViewById(R.id.tvTime);
            tvDescription = (TextView) blockView.findViewById(R.id.tvDescription);
            btnExpand = (TextView) blockView.findViewById(R.id.btnExpand);
        }

        @Override
        protected int getBlockTitleId() {
            return R.id.tvTitle;
        }

    }

    @Override
    public TopicBlockCreator setupBlockView() {
        super.setupBlockView();
        // An empty or null title hides the title view with GONE, which also frees its space,
        // instead of leaving a blank line.
        if (TextUtils.isEmpty(getBlockContent().getTitleText())) {
            viewHolder.titleView.setVisibility(View.GONE);
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(getBlockContent().getTitleText());
        }
        // Time follows the same empty-means-hidden rule; its text is still set when hidden, so a
        // reused view does not keep text from an earlier topic.
        viewHolder.tvTime.setVisibility(
                TextUtils.isEmpty(getBlockContent().getTime()) ? View.GONE : View.VISIBLE
        );
        viewHolder.tvTime.setText(getBlockContent().getTime());

        viewHolder.btnExpand.setText(TrHelper.getInstance().find(I18N_FEED_TEXT_EXPAND));

        // The description, the expand button, the attachments container and the content's
        // full-text flag are handed to placeText together.
        placeText(
                getBlockContent().getDescription(),
                viewHolder.tvDescription,
                viewHolder.btnExpand,
                viewHolder.llAttachments,
                getBlockContent().isShowFullText()
        );

        // The image is sized from the topic's aspect ratio and the content view's measured width;
        // by Android's rules that width is 0 if the view has not been measured yet.
        FeedHelper.placeImage(getBlockContent().getImageUrl(),
                getBlockContent().getTopicImageAspectRatio(),
                viewHolder.blockContentView.getMeasuredWidth(),
                viewHolder.imageLayout,
                viewHolder.imageView,
                viewHolder.expand,
                viewHolder.imageProgress,
                getImageLoader(), cacheOnDiskOptions
        );
        addAttachments(viewHolder.llAttachments, getBlockContent().getAttachments());
        // getBlockInfo must return a TopicBlockInfo here, or this cast throws ClassCastException;
        // the left and right action rows are filled with different boolean flags.
        final MultipleActionBlockData<TopicContent> blockData = ((TopicBlockInfo) getBlockInfo()).getEmbeddedBlockData();
        addActions(blockData.getActions().getLeftActions(), viewHolder.mLeftActions, true);
        addActions(blockData.getActions().getRightActions(), viewHolder.mRightActions, false);
        applyBottomPadding();
        return this;
    }

    @Override
    public TopicBlockCreator themeBlockView() {
        super.themeBlockView();
        // All four views load the Regular font file; only the title passes the Bold weight, so its
        // boldness comes from the weight argument and not from a separate file.
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.titleView);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvTime);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvDescription);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.btnExpand);
        return this;
    }

    /**
     * Gives the margin_4 dimension in pixels below the block when actions are visible and no
     * padding otherwise; getDimension returns a float, which the cast truncates to int.
     */
    @Override
    protected int getBottomPadding(boolean actionsVisible) {
        return actionsVisible ? ((int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.margin_4)) : 0;
    }
}
