/*
 * Supplies the tab pages of an expression panel: each position maps to one ready-made view in the
 * list and to the EmojiManager page config at the same index. On each instantiateItem the view is
 * attached, its ExpressScrollLayout is emptied and refilled by populatePage with one
 * ExpressGridView per screen of items, and for non-placeholder configs a PageIndicator is rebuilt
 * and linked to the scroll layout in both directions. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every shown page, which is how setVerticalSpacing,
 * setEmoticonEnabled and setSingleRowPage reach pages already on screen.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.baidu.hi.R;
import com.baidu.hi.entity.ExpressPageConfig;
import com.baidu.hi.expression.ExpressionConstants;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.logic.EmojiManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.PageIndicator;
import com.baidu.hi.widget.ExpressGridView;
import com.baidu.hi.widget.ExpressScrollLayout;

import java.util.List;

/**
 * 表情面板分页适配器
 */
public class ExpressionPagerAdapter extends PagerAdapter {

    /**
     * Items per screen for the first three tabs; the first tab uses one fewer when it is laid out
     * as a single row.
     */
    private static final int SINGLE_PAGE_ITEM_NUM = 18;
    /**
     * Items per screen for the custom-face tab and for remote tabs.
     */
    private static final int BIG_PAGE_ITEM_NUM = 8;
    /**
     * One view per tab; position in this list must match the index into EmojiManager page
     * configs.
     */
    private final List<View> list;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Height in pixels available to a page; zero means grids keep their layout's own padding and
     * spacing.
     */
    private int verticalSpacing;
    // 第一页是否是单排
    private boolean singleRowPage = true;
    /** When false the screens are shown dimmed and take no taps. */
    private boolean emoticonEnabled = true;

    public ExpressionPagerAdapter(List<View> views, Context context) {
        list = views;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Enables or disables choosing expressions; it reaches pages already shown at the next
     * notifyDataSetChanged.
     */
    public void setEmoticonEnabled(boolean emoticonEnabled) {
        this.emoticonEnabled = emoticonEnabled;
    }

    /**
     * 是否是单排
     *
     * @param singleRowPage true为单排，其他为双排
     */
    public void setSingleRowPage(boolean singleRowPage) {
        this.singleRowPage = singleRowPage;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object argument is ignored because the views in the list are themselves the page
        // objects.
        container.removeView(list.get(position));
    }

    @Override
    public int getCount() {
        // A null view list yields zero pages rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces the pager to destroy and re-create every page on notifyDataSetChanged, so new
        // spacing, enabled state or row mode are applied.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The same view is added again on each instantiation, so its old grids must be cleared
        // before refilling or screens would pile up.
        container.addView(list.get(position));
        final ExpressScrollLayout scrollLayout = (ExpressScrollLayout) list.get(position).findViewById(R.id.express_scroll_views);
        scrollLayout.removeAllViews();
        // The config list must have at least as many entries as the view list, or get(position)
        // throws IndexOutOfBoundsException.
        ExpressPageConfig config = EmojiManager.getInstance().getPageConfigs().get(position);
        populatePage(scrollLayout, position, config);
        if (!config.isPlaceholder) {
            final FrameLayout selectlayout = (FrameLayout) list.get(position).findViewById(R.id.express_select_layout);
            selectlayout.removeAllViews();
            // The dot count is read after populatePage, so it equals the number of screens just
            // added; a tab with no screens gets no dots.
            final PageIndicator indicator = new PageIndicator(mContext, scrollLayout.getChildCount());
            LayoutParams layoutParams1 = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Tapping a dot scrolls the layout to that screen.
            indicator.setEmotionIndicatorChangeListener(new PageIndicator.IndicatorListener() {

                @Override
                public void onPageChanged(int stype, int currentPage) {
                    scrollLayout.scrollToScreen(currentPage, 400);
                }
            });
            selectlayout.addView(indicator, layoutParams1);
            // Swiping the layout selects the matching dot, so together the two listeners keep
            // indicator and screens in step.
            scrollLayout.setPageListener(new ExpressScrollLayout.PageListener() {
                @Override
                public void onPageChanged(int curScreen) {
                    indicator.setSelected(curScreen);

                }
            });
        }
        // Returning the view itself matches the identity check in isViewFromObject.
        return list.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Chooses, by tab position, how many items go on each screen and how many screens there are,
     * fills the config with keys, values and assets, then adds one grid per screen bound to the
     * slice from i*n to (i+1)*n.
     */
    private void populatePage(ExpressScrollLayout scrollLayout, int position, @NonNull ExpressPageConfig expressPageConfig) {
        final int pageCount;
        final int pageStartIndex;
        switch (position) {
            case 0:
                // In single-row mode the first tab shows 17 items per screen, otherwise 18.
                pageStartIndex = singleRowPage ? SINGLE_PAGE_ITEM_NUM - 1 : SINGLE_PAGE_ITEM_NUM;
                expressPageConfig.expressionKeys = ExpressionConstants.emojiKeys;
                expressPageConfig.singleRow = singleRowPage;
                expressPageConfig.expressionValues = ExpressionConstants.emojiValues;
                // Dividing as double lets ceil count a partly filled last screen; for example 40
                // keys at 18 per screen gives 2.22, so 3 screens.
                pageCount = (int) Math.ceil(ExpressionConstants.emojiKeys.length / (double) pageStartIndex);
                expressPageConfig.isEmojiPage = true;
                break;
            case 1:
                pageStartIndex = SINGLE_PAGE_ITEM_NUM;
                expressPageConfig.expressionKeys = ExpressionConstants.bigEmojiKeys;
                expressPageConfig.expressionValues = ExpressionConstants.bigEmojiValues;
                pageCount = (int) Math.ceil(ExpressionConstants.bigEmojiKeys.length / (double) pageStartIndex);
                expressPageConfig.isBigEmojiPage = true;
                expressPageConfig.assetDir = "bemoji/";
                expressPageConfig.assetNames = ExpressionConstants.bigEmojiAssets;
                break;
            case 2:
                pageStartIndex = SINGLE_PAGE_ITEM_NUM;
                expressPageConfig.expressionKeys = ExpressionConstants.extraEmojiKeys;
                expressPageConfig.expressionValues = ExpressionConstants.extraEmojiValues;
                pageCount = (int) Math.ceil(ExpressionConstants.extraEmojiKeys.length / (double) pageStartIndex);
                expressPageConfig.isBigEmojiPage = true;
                expressPageConfig.assetDir = "bemoji/";
                expressPageConfig.assetNames = ExpressionConstants.extraEmojiAssets;
                break;
            case 3:
                pageStartIndex = BIG_PAGE_ITEM_NUM;
                // Custom expressions go 8 to a screen; an empty list gives zero screens.
                pageCount = (int) Math.ceil(EmojiManager.customExpressions.size() / (double) pageStartIndex);
                expressPageConfig.isCustomFacePage = true;
                break;
            default: {
                // Tabs past index 3 that are not remote, or are placeholders, get no screens at
                // all.
                if (!expressPageConfig.isRemotePage || expressPageConfig.isPlaceholder) {
                    pageStartIndex = 0;
                    pageCount = 0;
                    break;
                }

                //一页有8个item，所以是8.0
                pageStartIndex = BIG_PAGE_ITEM_NUM;
                // A group id missing from localExpressionGroups counts as zero items, giving no
                // screens instead of a null dereference.
                pageCount = (int) Math.ceil((EmojiManager.localExpressionGroups.get(expressPageConfig.id) == null ? 0 : EmojiManager.localExpressionGroups.get(expressPageConfig.id).size()) / (double) BIG_PAGE_ITEM_NUM);
            }
            break;
        }
        int resourceId;
        // The remote flag is checked first, so a config that is both remote and custom face uses
        // the remote layout.
        for (int i = 0; i < pageCount; i++) {
            if (expressPageConfig.isRemotePage) {
               resourceId = R.layout.chat_express_gridview_for_remote;
            } else if (expressPageConfig.isCustomFacePage) {
               resourceId = R.layout.chat_express_gridview_for_cface;
            } else {
               resourceId = R.layout.chat_express_gridview;

            }
            ExpressGridView scrollView = ((ExpressGridView) mInflater.inflate(resourceId, null));
            if (verticalSpacing != 0) {
                // The first three tabs size their items to fit the height; the others only set top
                // padding and row spacing.
                if (position == 0 || position == 1 || position == 2) {

                    // Item height is the smaller of a sixth of the screen width and a third of the
                    // height left after 84dp; e.g. 600px spacing at density 3 leaves (600-252)/3 =
                    // 116, below 1080/6 = 180, so 116.
                    int vertical = Math.min(MiscUtils.getScreenWidth(mContext) / 6, (verticalSpacing - MiscUtils.dpToPx(84)) / 3);
                    LogUtil.D("ExpressionPageAdapter", "----vertical--" + vertical);
                    scrollView.getExpressAdapter().setItemHeight(vertical);
                    // Centres the rows in what is left; with the numbers above (600-252-348)/2 =
                    // 0, so no top padding.
                    int top = (verticalSpacing - MiscUtils.dpToPx(84) - vertical * 3) / 2;
                    scrollView.setPadding(0, top, 0, 0);
                } else {
                    // Subtracts 64dp and twice 65dp, divides the rest by three and uses that both
                    // as top padding and as spacing between rows.
                    int vertical = (verticalSpacing - MiscUtils.dpToPx(64) - MiscUtils.dpToPx(65) * 2) / 3;
                    scrollView.setPadding(0, vertical, 0, 0);
                    scrollView.setVerticalSpacing(vertical);
                }
            }
            // The end index of the last screen can pass the item count; it is handed to bindPage
            // as computed.
            scrollView.bindPage(i * pageStartIndex, (i + 1) * pageStartIndex, expressPageConfig);
            scrollView.setEnabled(emoticonEnabled);
            // Disabled pages are dimmed to 40% alpha and refuse input.
            scrollView.setAlpha(emoticonEnabled ? 1f : 0.4f);
            scrollLayout.addView(scrollView);
        }
        // Every rebuild starts the tab back on its first screen.
        scrollLayout.setCurScreen(0);
    }


    public void setVerticalSpacing(int i) {
        // Zero and unchanged values are ignored, so only a real size change triggers a full
        // rebuild.
        if (verticalSpacing != i && i != 0) {
            verticalSpacing = i;
            notifyDataSetChanged();
        }
    }
}
