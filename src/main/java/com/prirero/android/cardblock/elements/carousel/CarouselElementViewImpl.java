/*
 * Builds a carousel card element as a RelativeLayout with three optional parts: a one-line title
 * at the top left, a detail label at the top right that can run a script action when tapped, and a
 * horizontally paged strip of card blocks below them. The presenter created in the constructor is
 * handed the element config in setupView and pushes values back through this class's
 * enable/disable and setter methods, which only store them in fields. getView then reads those
 * fields to build a new view tree on each call. setupView must therefore run first: getView
 * dereferences the margin, and it switches on the font styles whenever the title or detail label
 * is enabled.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.carousel.CarouselElementContract.CarouselDetailAction;
import com.prirero.android.cardblock.elements.carousel.CarouselElementContract.CarouselElementPresenter;
import com.prirero.android.cardblock.elements.carousel.CarouselElementContract.CarouselElementView;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer.ThemeFontSelector;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.ui.elements.PagerContainer;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.prirero.android.utils.ScreenUtils.pxFromDp;

/**
 * Acts both as the card element that renders itself and as the passive view the carousel presenter
 * configures through the contract methods.
 */
public class CarouselElementViewImpl extends CardElementImpl<CarouselElementConfig> implements CarouselElementView {

    /**
     * Starts empty, so a carousel whose children were never set builds an adapter with no pages
     * rather than failing.
     */
    private List<CardBlockInfo> cardBlockInfos = new ArrayList<>();
    /**
     * Reused across builds; initBlockCreators clears it before refilling, so repeated getView
     * calls do not duplicate pages.
     */
    private ArrayList<CardBlockCreator> blockCreators = new ArrayList<>();
    private boolean isTitleEnabled;
    private boolean isDetailEnabled;
    private String detailLabel;
    private String title;
    private int titleFontColor;
    private int titleFontSize;
    private TextElementStyleType titleFontStyle;
    private int detailLabelFontColor;
    private int detailLabelFontSize;
    private TextElementStyleType detailLabelFontStyle;
    private boolean isPagerContainerEnabled;
    private PrireRoApplication prireRoApplication;
    private RelativeLayout mainContainer;
    private CarouselElementPagerAdapter carouselElementPagerAdapter;
    /**
     * Passed through unchanged to the pager adapter as the card weight.
     */
    private double childWeight;
    /**
     * Height in dp; a value above zero fixes the pager height, while zero or less lets the pager
     * wrap its content.
     */
    private int childHeight;
    private ThemeHelper themeHelper;
    private CarouselDetailAction detailAction;
    /**
     * Read only while the detail label is built, so toggling it after getView has no effect on an
     * existing view.
     */
    private boolean isDetailActionEnabled;
    /**
     * Must be set before getView, because setContainerMarginEventually dereferences it without a
     * null check.
     */
    private CardElementMargin cardElementMargin;
    private int backgroundColor;
    private CarouselElementPresenter carouselPresenter;

    /**
     * Gap in dp that the ViewPager leaves between adjacent pages.
     */
    private static final int PAGE_MARGIN_DP = 8;

    private static final int PAGER_LEFT_MARGIN_DP = 0;
    private static final int PAGER_RIGHT_MARGIN_DP = 0;
    private static final int PAGER_TOP_MARGIN_DP = 0;
    private static final int PAGER_BOTTOM_MARGIN_DP = 0;

    /**
     * Horizontal inset inside the pager container; because clip-to-padding is turned off, content
     * may still draw into this 8 dp band.
     */
    private static final int PAGER_LEFT_PADDING_DP = 8;
    private static final int PAGER_RIGHT_PADDING_DP = 8;
    private static final int PAGER_TOP_PADDING_DP = 0;
    private static final int PAGER_BOTTOM_PADDING_DP = 0;

    private static final int CARD_PAGE_MARGIN_LEFT_DP = 0;
    private static final int CARD_PAGE_MARGIN_RIGHT_DP = 0;
    /**
     * Applied to the ViewPager inside its container, giving 8 dp above and below the pages.
     */
    private static final int CARD_PAGE_MARGIN_TOP_DP = 8;
    private static final int CARD_PAGE_MARGIN_BOTTOM_DP = 8;

    private static final int TITLE_LEFT_MARGIN_DP = 8;
    private static final int TITLE_RIGHT_MARGIN_DP = 8;
    private static final int TITLE_TOP_MARGIN_DP = 0;
    private static final int TITLE_BOTTOM_MARGIN_DP = 8;

    private static final int DETAIL_LABEL_LEFT_MARGIN_DP = 8;
    private static final int DETAIL_LABEL_RIGHT_MARGIN_DP = 8;
    private static final int DETAIL_LABEL_TOP_MARGIN_DP = 0;
    private static final int DETAIL_LABEL_BOTTOM_MARGIN_DP = 0;

    /**
     * The presenter receives this instance so it can call the setters back during setup.
     */
    public CarouselElementViewImpl() {
        prireRoApplication = PrireRoApplication.getInstance();
        themeHelper = ThemeHelper.getInstance();
        carouselPresenter = new CarouselElementPresenterImpl(this);
    }

    @Override
    public void setupView() {
        CarouselElementConfig cardElementConfig = getCardElementConfig();
        // The presenter reads the config and calls the enable/disable and setter methods below,
        // filling the fields that getView relies on.
        carouselPresenter.setup(cardElementConfig);
    }


    @Override
    public View getView() {
        // Order matters: initContainer creates the container every later step adds to, and
        // setAdapterEventually finds the ViewPager by id, so it must run after
        // addPagerContainerEventually.
        initContainer();
        setContainerMarginEventually();
        addTitleEventually();
        addDetailEventually();
        addPagerContainerEventually();
        setAdapterEventually();
        return mainContainer;
    }

    @VisibleForTesting
    public void initContainer() {
        // A fresh container on each call, so any view returned earlier is no longer updated.
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_carousel_container);
        mainContainer.setBackgroundColor(backgroundColor);
    }

    @VisibleForTesting
    public void setContainerMarginEventually() {
        // The params are LinearLayout's type, so these margins only take effect when the container
        // is placed in a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Each side of the configured margin is converted from dp to pixels for the current screen
        // density.
        layoutParams.setMargins(
            pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
            pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
            pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
            pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
        );
        mainContainer.setLayoutParams(layoutParams);
    }

    @VisibleForTesting
    public void addTitleEventually() {
        // When disabled, no title view is added at all.
        if (isTitleEnabled) {
            TextView titleTextView = new TextView(prireRoApplication);
            titleTextView.setId(R.id.cb_carousel_title);
            titleTextView.setTextColor(titleFontColor);
            // TextView.setTextSize(float) interprets the value in sp, so the configured size is
            // scaled for the user's font setting.
            titleTextView.setTextSize(titleFontSize);
            titleTextView.setSingleLine(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            // A null style throws here, so the title font style must be set whenever the title is
            // enabled. Each case applies a typeface style, then passes the theme's Regular font
            // file and a weight to themeHelper.setFont: NORMAL uses the Regular weight, ITALIC the
            // Italic weight, and BOLD, BOLD_ITALIC and any other value the Bold weight.
            switch (titleFontStyle) {
                case NORMAL:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Regular.getWeight(), titleTextView);
                    break;
                case BOLD:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Bold.getWeight(), titleTextView);
                    break;
                case ITALIC:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Italic.getWeight(), titleTextView);
                    break;
                case BOLD_ITALIC:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Bold.getWeight(), titleTextView);
                    break;
                default:
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Bold.getWeight(), titleTextView);
                    break;
            }

            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

            titleLayoutParams.setMargins(
                pxFromDp(prireRoApplication, TITLE_LEFT_MARGIN_DP),
                pxFromDp(prireRoApplication, TITLE_TOP_MARGIN_DP),
                pxFromDp(prireRoApplication, TITLE_RIGHT_MARGIN_DP),
                pxFromDp(prireRoApplication, TITLE_BOTTOM_MARGIN_DP)
            );

            // These two rules pin the title to the container's top-left corner; the pager below is
            // placed relative to this title's id.
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            titleTextView.setLayoutParams(titleLayoutParams);
            titleTextView.setText(title);
            mainContainer.addView(titleTextView);
        }
    }

    @VisibleForTesting
    public void addDetailEventually() {
        // When disabled, no label is added and no click action is wired.
        if (isDetailEnabled) {
            final TextView detailLabelTextView = new TextView(prireRoApplication);

            detailLabelTextView.setId(R.id.cb_carousel_detail_lable);
            detailLabelTextView.setTextSize(detailLabelFontSize);
            // The label is single line but, unlike the title, has no ellipsis set.
            detailLabelTextView.setSingleLine(true);

            // Same mapping as the title, except that an unlisted style falls back to NORMAL with
            // the Regular weight instead of BOLD.
            switch (detailLabelFontStyle) {
                case NORMAL:
                    detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Regular.getWeight(), detailLabelTextView);
                    break;
                case BOLD:
                    detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.BOLD);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Bold.getWeight(), detailLabelTextView);
                    break;
                case ITALIC:
                    detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.ITALIC);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Italic.getWeight(), detailLabelTextView);
                    break;
                case BOLD_ITALIC:
                    detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.BOLD_ITALIC);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Bold.getWeight(), detailLabelTextView);
                    break;
                default:
                    detailLabelTextView.setTypeface(detailLabelTextView.getTypeface(), Typeface.NORMAL);
                    themeHelper.setFont(
                        themeHelper.getEventTheme().getFontFilePath(ThemeFontSelector.Regular),
                        ThemeFontSelector.Regular.getWeight(), detailLabelTextView);
                    break;
            }

            RelativeLayout.LayoutParams detailLabelLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

            detailLabelLayoutParams.setMargins(
                pxFromDp(prireRoApplication, DETAIL_LABEL_LEFT_MARGIN_DP),
                pxFromDp(prireRoApplication, DETAIL_LABEL_TOP_MARGIN_DP),
                pxFromDp(prireRoApplication, DETAIL_LABEL_RIGHT_MARGIN_DP),
                pxFromDp(prireRoApplication, DETAIL_LABEL_BOTTOM_MARGIN_DP)
            );

            detailLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // Pinned to the top-right corner, so the label shares the top row with the title on
            // the opposite side.
            detailLabelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            detailLabelTextView.setLayoutParams(detailLabelLayoutParams);

            detailLabelTextView.setText(detailLabel);
            detailLabelTextView.setTextColor(detailLabelFontColor);

            // The action is only dereferenced inside the click lambda, so a null detail action
            // surfaces on the first tap rather than here.
            if (isDetailActionEnabled) {
                setActionClickListener(detailLabelTextView, detailAction);
            }

            mainContainer.addView(detailLabelTextView);
        }
    }

    private void setActionClickListener(View actionView, final CarouselDetailAction actionElement) {
        actionView.setOnClickListener(v -> {
            ArrayList<String> actions = new ArrayList<>();
            actions.add("prirero://runscript?{\"path\":\"" + actionElement.getActionPath() +
                "\",\"params\":" + actionElement.getActionParams() + "}");
            NavEventsUtils.runActions(actions);
        });
    }

    @VisibleForTesting
    public void addPagerContainerEventually() {
        // When disabled, no ViewPager exists, so setAdapterEventually finds none and skips adapter
        // setup.
        if (isPagerContainerEnabled) {
            PagerContainer carouselPagerContainer = new PagerContainer(prireRoApplication);
            carouselPagerContainer.setId(R.id.cb_carousel_pager_container);
            RelativeLayout.LayoutParams pagerContainerLayoutParams;

            // With a fixed child height, the container takes that height in pixels (for example,
            // pxFromDp of 200 dp); otherwise it wraps the pager.
            if (childHeight > 0) {
                pagerContainerLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, pxFromDp(prireRoApplication, childHeight));
            } else {
                pagerContainerLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            }

            // Places the pager under the title row.
            pagerContainerLayoutParams.addRule(RelativeLayout.BELOW, R.id.cb_carousel_title);

            pagerContainerLayoutParams.setMargins(
                pxFromDp(prireRoApplication, PAGER_LEFT_MARGIN_DP),
                pxFromDp(prireRoApplication, PAGER_TOP_MARGIN_DP),
                pxFromDp(prireRoApplication, PAGER_RIGHT_MARGIN_DP),
                pxFromDp(prireRoApplication, PAGER_BOTTOM_MARGIN_DP)
            );

            carouselPagerContainer.setLayoutParams(pagerContainerLayoutParams);
            // Turning off clip-to-padding lets pager content draw into the 8 dp side padding set
            // below.
            carouselPagerContainer.setClipToPadding(false);
            carouselPagerContainer.setPadding(
                pxFromDp(prireRoApplication, PAGER_LEFT_PADDING_DP),
                pxFromDp(prireRoApplication, PAGER_TOP_PADDING_DP),
                pxFromDp(prireRoApplication, PAGER_RIGHT_PADDING_DP),
                pxFromDp(prireRoApplication, PAGER_BOTTOM_PADDING_DP)
            );

            WrapContentHeightViewPager carouselViewPager = new WrapContentHeightViewPager(prireRoApplication);
            FrameLayout.LayoutParams viewPagerLayoutParams;

            // Kept in step with the container height: with a fixed height the pager fills the
            // container and its wrap-content measuring is turned off; otherwise it is turned on
            // and the pager wraps its pages.
            if (childHeight > 0) {
                carouselViewPager.disableHeightWrapContent();
                viewPagerLayoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            } else {
                carouselViewPager.enableHeightWrapContent();
                viewPagerLayoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            }

            // setAdapterEventually looks up the pager by this id.
            carouselViewPager.setId(R.id.cb_carousel_view_pager);

            viewPagerLayoutParams.setMargins(
                pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_LEFT_DP),
                pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_TOP_DP),
                pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_RIGHT_DP),
                pxFromDp(prireRoApplication, CARD_PAGE_MARGIN_BOTTOM_DP)
            );

            carouselViewPager.setLayoutParams(viewPagerLayoutParams);
            // The container is handed the pager and also holds it as its child view.
            carouselPagerContainer.setViewPager(carouselViewPager);
            carouselPagerContainer.addView(carouselViewPager);
            mainContainer.addView(carouselPagerContainer);

        }
    }


    @VisibleForTesting
    public void setAdapterEventually() {
        // Returns null when the pager container was not added.
        ViewPager viewPager = (ViewPager) mainContainer.findViewById(R.id.cb_carousel_view_pager);

        if (isPagerContainerEnabled && null != viewPager) {
            // Inflates a fresh block view for every child on each build.
            initBlockCreators();
            carouselElementPagerAdapter = new CarouselElementPagerAdapter(blockCreators);
            carouselElementPagerAdapter.setCardWeight(childWeight);
            carouselElementPagerAdapter.setCardHeight(childHeight);
            viewPager.setAdapter(carouselElementPagerAdapter);
            // Keeping as many offscreen pages as there are blocks keeps every page alive; with 5
            // blocks the limit is 5. ViewPager raises values below 1, including the 0 from an
            // empty list, to its default.
            viewPager.setOffscreenPageLimit(carouselElementPagerAdapter.getCount());
            // Applies PAGE_MARGIN_DP (8 dp) in pixels between adjacent pages.
            viewPager.setPageMargin(pxFromDp(prireRoApplication, PAGE_MARGIN_DP));
            // Lets pages draw outside the pager's own bounds, so neighbouring cards can stay
            // visible in the padded area.
            viewPager.setClipChildren(false);
        }
    }

    @VisibleForTesting
    public void initBlockCreators() {
        // Cleared first so that rebuilding does not append duplicates from an earlier getView.
        blockCreators.clear();

        for (CardBlockInfo cardBlockInfo : cardBlockInfos) {
            // Inflated with a null root, so the block layout is not attached to any parent and
            // gets no parent layout params at this point.
            ViewGroup cardBlockLayout = (ViewGroup) ((LayoutInflater)
                prireRoApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.block_card, null);

            // View.generateViewId gives each block view its own id, so several blocks in one
            // carousel do not share an id.
            BlockCreator blockCreator = cardBlockInfo.getNewBlockCreator()
                .createNewBlockView(cardBlockLayout, View.generateViewId())
                .withUpdatedBlockInfo(cardBlockInfo);

            // The cast assumes each block info's creator chain yields a CardBlockCreator; any
            // other BlockCreator throws ClassCastException here.
            blockCreators.add((CardBlockCreator) blockCreator);
        }
    }

    @Override
    public void disableTitle() {
        isTitleEnabled = false;
    }

    @Override
    public void enableTitle() {
        isTitleEnabled = true;
    }

    @Override
    public void enablePagerContainer() {
        isPagerContainerEnabled = true;
    }

    @Override
    public void disablePagerContainer() {
        isPagerContainerEnabled = false;
    }

    @Override
    public void setChildWeight(double childWeight) {
        this.childWeight = childWeight;
    }

    @Override
    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }

    @Override
    public void enableDetail() {
        isDetailEnabled = true;
    }

    @Override
    public void disableDetail() {
        isDetailEnabled = false;
    }

    @Override
    public void setDetailLabel(@NonNull String detailLabel) {
        // Fails immediately with a NullPointerException carrying this message instead of storing
        // null.
        checkNotNull(detailLabel, "Detail label is NULL!");
        this.detailLabel = detailLabel;
    }

    @Override
    public void setDetailLabelColor(int labelColor) {
        this.detailLabelFontColor = labelColor;
    }

    @Override
    public void setDetailLabelFontSize(int detailLabelFontSize) {
        this.detailLabelFontSize = detailLabelFontSize;
    }

    @Override
    public void setDetailLabelFontStyle(@NonNull TextElementStyleType detailLabelFontStyle) {
        checkNotNull(detailLabelFontStyle, "DetailLabelFontStyle is NULL!");
        this.detailLabelFontStyle = detailLabelFontStyle;
    }

    @Override
    public void enableDetailAction() {
        isDetailActionEnabled = true;
    }

    @Override
    public void disableDetailAction() {
        isDetailActionEnabled = false;
    }

    @Override
    public void setDetailAction(@NonNull CarouselDetailAction carouselDetailAction) {
        // No runtime null check here; the value is only dereferenced when the detail label is
        // tapped.
        this.detailAction = carouselDetailAction;
    }

    @Override
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public void setTitleColor(int titleFontColor) {
        this.titleFontColor = titleFontColor;
    }

    @Override
    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @Override
    public void setTitleFontStyle(@NonNull TextElementStyleType titleFontStyle) {
        checkNotNull(titleFontStyle, "TitleFontStyle is NULL!");
        // Rejected when null because addTitleEventually switches on this value.
        this.titleFontStyle = titleFontStyle;
    }

    @Override
    public void setChilds(@NonNull List<CardBlockInfo> cardBlockInfos) {
        // Stores the caller's list itself, so later changes to that list appear on the next
        // getView.
        this.cardBlockInfos = cardBlockInfos;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Applied in initContainer, so it takes effect only on views built after this call.
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setMargin(@NonNull CardElementMargin cardElementMargin) {
        // Rejected when null because setContainerMarginEventually reads every side of it.
        checkNotNull(cardElementMargin, "CardElementMargin is NULL!");
        this.cardElementMargin = cardElementMargin;
    }

}
