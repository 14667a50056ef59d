/*
 * Shows a picture-and-text message that holds one or several articles. The constructor parses the
 * message body into NewsItem entries once and, from their count, picks a single-article or
 * multi-article layout and type. For one article, inflateView fills the description, time and
 * detail row directly. For several, it collects the extra title, picture, arrow and detail-row
 * views into parallel arrays and fills every slot. initListener then attaches a click binder, plus
 * long-click binders on either the content layout or the detail rows. bindData is empty because
 * all content is set during inflation.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.common.chat.click.ClickListenerBinder;
import com.baidu.hi.common.chat.longclick.LongClickBinder;
import com.baidu.hi.entity.NewsItem;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.widget.ChatListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 图文消息的item
 */
public class MultiLinkItemView extends ChatListItem {

    private LinearLayout contentLayout;
    private FrameLayout frameLayout;
    /**
     * Slot 0 holds the lead article and slots 1 to 7 the following ones. Slots above 0 are filled
     * only for the multi-article layout.
     */
    private final TextView[] titleViews = new TextView[8];
    private final ImageView[] picViews = new ImageView[8];

    /**
     * Index k maps to the views whose ids end in k+1, so detailLayouts[0] is detail_layout1 and
     * arrowViews[0] is arrow1.
     */
    private final RelativeLayout[] detailLayouts = new RelativeLayout[7];
    private final ImageView[] arrowViews = new ImageView[7];
    /**
     * Parsed once in the constructor; both the layout choice and inflateView depend on its size.
     */
    private final ArrayList<NewsItem> items;

    /**
     * sizes gives per-slot title sizes, all 16 dip. textSizes serves the single-article layout:
     * title, time, message and detail.
     */
    private static final float[] sizes = {16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 16.0f};
    private static final float[] textSizes = {19.0f, 14.0f, 16.0f, 16.0f};

    public MultiLinkItemView(Context context, int resId, ChatListView chatListView) {
        super(context, resId, chatListView);
        // This reads chatInformation immediately after super returns, so it relies on the
        // superclass constructor having made it available.
        this.items = NewsItem.parseNewsItems(chatInformation.getMsgBody());

        // For example, three articles give the multi-article layout with type 25. A count of one
        // or less gives the single-article layout with type 24.
        if (items.size() > 1) {
            this.layoutResId = 2131361992;
            this.type = 25;
        } else {
            this.layoutResId = 2131361991;
            this.type = 24;
        }
    }

    @SuppressLint("CutPasteId")
    @Override
    public View inflateView(View convertView) {
        // convertView is ignored, so a new hierarchy is inflated and the arrays are refilled on
        // every call.
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);

        titleViews[0] = (TextView) contentView.findViewById(R.id.title);
        picViews[0] = (ImageView) contentView.findViewById(R.id.pic);
        frameLayout = (FrameLayout) contentView.findViewById(R.id.content1);
        // Only the single-article layout has description, time and detail views, so they are bound
        // here rather than in bindData. contentLayout is assigned only in this branch.
        if (items.size() == 1) {
            TextView detailText = (TextView) contentView.findViewById(R.id.detail2);
            TextView messageText = (TextView) contentView.findViewById(R.id.message);
            messageText.setText(items.get(0).description);
            contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
            TextView timeText = (TextView) contentView.findViewById(R.id.time);
            // The detail text is replaced with the view-details string only when the article has
            // no picture URL.
            if (TextUtils.isEmpty(items.get(0).picUrl)) {
                detailText.setText(context.getResources().getString(com.baidu.hi.email.R.string.view_details));
            }

            SimpleDateFormat dateFormatChat = new SimpleDateFormat(context.getString(com.baidu.hi.email.R.string.simpledateformat), Locale.getDefault());

            // The article's time must be numeric epoch milliseconds. A missing or non-numeric
            // value leaves the time text empty.
            try {
                long aLong = Long.parseLong(items.get(0).time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(aLong);

                timeText.setText(dateFormatChat.format(calendar.getTime()));
            } catch (NumberFormatException e) {
                timeText.setText("");
            }
            ImageView arrowView = (ImageView) contentView.findViewById(R.id.arrow2);
            RelativeLayout detailLayout = (RelativeLayout) contentView.findViewById(R.id.detail_layout);
            // Applies the single-layout base sizes plus the font scale to the title, time, message
            // and detail texts.
            titleViews[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0] + getFontScale());
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[1] + getFontScale());
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[2] + getFontScale());
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[3] + getFontScale());
            // The arrow and detail row follow the article's url: hidden when it is empty, shown
            // otherwise. The null checks tolerate a layout lacking either view.
            if (items.get(0) != null) {
                if (TextUtils.isEmpty(items.get(0).url)) {
                    if (arrowView != null) {
                        arrowView.setVisibility(View.GONE);
                    }

                    if (detailLayout != null) {
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (arrowView != null) {
                        arrowView.setVisibility(View.VISIBLE);
                    }

                    if (detailLayout != null) {
                        detailLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

        if (items.size() > 1) {
            // Sets the lead title's background alpha to 150 of 255, about 59% opaque.
            titleViews[0].getBackground().setAlpha(150);
            titleViews[1] = (TextView) contentView.findViewById(R.id.title1);
            titleViews[2] = (TextView) contentView.findViewById(R.id.title2);
            titleViews[3] = (TextView) contentView.findViewById(R.id.title3);
            titleViews[4] = (TextView) contentView.findViewById(R.id.title4);
            titleViews[5] = (TextView) contentView.findViewById(R.id.title5);
            titleViews[6] = (TextView) contentView.findViewById(R.id.title6);
            titleViews[7] = (TextView) contentView.findViewById(R.id.title7);

            // In the multi-article layout, arrow1 belongs to index 0 and arrow2 to index 1, which
            // differs from the single layout's use of arrow2.
            arrowViews[0] = (ImageView) contentView.findViewById(R.id.arrow1);
            picViews[1] = (ImageView) contentView.findViewById(R.id.pic1);
            picViews[2] = (ImageView) contentView.findViewById(R.id.pic2);
            picViews[3] = (ImageView) contentView.findViewById(R.id.pic3);
            picViews[4] = (ImageView) contentView.findViewById(R.id.pic4);
            picViews[5] = (ImageView) contentView.findViewById(R.id.pic5);
            picViews[6] = (ImageView) contentView.findViewById(R.id.pic6);
            picViews[7] = (ImageView) contentView.findViewById(R.id.pic7);

            arrowViews[1] = (ImageView) contentView.findViewById(R.id.arrow2);
            arrowViews[2] = (ImageView) contentView.findViewById(R.id.arrow3);
            arrowViews[3] = (ImageView) contentView.findViewById(R.id.arrow4);
            arrowViews[4] = (ImageView) contentView.findViewById(R.id.arrow5);
            arrowViews[5] = (ImageView) contentView.findViewById(R.id.arrow6);
            arrowViews[6] = (ImageView) contentView.findViewById(R.id.arrow7);

            detailLayouts[0] = (RelativeLayout) contentView.findViewById(R.id.detail_layout1);
            detailLayouts[1] = (RelativeLayout) contentView.findViewById(R.id.detail_layout2);
            detailLayouts[2] = (RelativeLayout) contentView.findViewById(R.id.detail_layout3);
            detailLayouts[3] = (RelativeLayout) contentView.findViewById(R.id.detail_layout4);
            detailLayouts[4] = (RelativeLayout) contentView.findViewById(R.id.detail_layout5);
            detailLayouts[5] = (RelativeLayout) contentView.findViewById(R.id.detail_layout6);
            detailLayouts[6] = (RelativeLayout) contentView.findViewById(R.id.detail_layout7);
        }
        int size = items.size();

        //隐藏默认图片
        if (items.get(0).picUrl == null || items.get(0).picUrl.length() == 0) {
            picViews[0].setVisibility(View.GONE);
        } else {
            picViews[0].setVisibility(View.VISIBLE);
        }

        // titleViews and picViews hold 8 slots, so this loop relies on at most 8 articles.
        for (int i = 0; i < size; i++) {
            titleViews[i].setText(items.get(i).title);
            titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[i] + getFontScale());
            ImageLoader.getInstance().loadImage(items.get(i).picUrl, picViews[i]);

            // Detail rows are shown from i = 2 at index i - 1. With 3 articles, i = 2 shows
            // detailLayouts[1].
            if (size > 1 && i <= 7 && i > 1) {
                detailLayouts[i - 1].setVisibility(View.VISIBLE);
            }

            // Every article but the last gets a visible arrow. With 3 articles, arrowViews[0] and
            // arrowViews[1] are shown.
            if (i < size - 1) {
                arrowViews[i].setVisibility(View.VISIBLE);
            }
        }

        for (int i = size; i < items.size(); i++) {
            detailLayouts[i].setVisibility(View.GONE);
            if (i < items.size() - 1) {
                arrowViews[i].setVisibility(View.GONE);
            }
        }

        contentView.setTag(this);

        return contentView;
    }

    @Override
    public void initListener() {
        // One click binder covers the whole item, whatever the article count.
        ClickListenerBinder clickListenerBinder = new ClickListenerBinder(context, this);
        // click listener
        clickListenerBinder.bindItem();

        // long click listener
        if (items.size() == 1) {
            // contentLayout is set only by the single-article branch of inflateView, so
            // initListener must run after inflateView.
            LongClickBinder longClickBinder = new LongClickBinder(context, this, contentLayout);
            longClickBinder.bindListener();
        } else if (items.size() > 1) {
            // Long-click goes on one detail row per article after the lead. With 3 articles, that
            // means detailLayouts[0] and detailLayouts[1].
            for (int i = 0; i < items.size() - 1; i++) {
                new LongClickBinder(context, this, detailLayouts[i]).bindListener();
            }
        }
    }

    /**
     * Left empty because inflateView already fills every view.
     */
    @Override
    public void bindData() {

    }

    /**
     * Returns the live array, so callers see and share the same view references.
     */
    public RelativeLayout[] getDetailLayouts() {
        return detailLayouts;
    }

    /**
     * This is null for the multi-article layout, since contentLayout is assigned only when there
     * is a single article.
     */
    public View getContentView() {
        return contentLayout;
    }

    /**
     * content1 is looked up for both layouts, so this is set whenever inflateView has run.
     */
    public View getFrameLayout() {
        return frameLayout;
    }

}
