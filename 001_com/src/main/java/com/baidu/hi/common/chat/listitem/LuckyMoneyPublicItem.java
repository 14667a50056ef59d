/*
 * Shows a lucky-money notification bubble in the chat list. inflateView must run before bindData:
 * it inflates the layout, caches the child views in fields and scales their fonts. bindData then
 * parses the message body as JSON and fills the title, message, formatted time and picture. It
 * shows the arrow and detail row only when the JSON carries a "url". If the body yields no
 * LuckyMoneyNotify, every view except the title is hidden and the title shows an error text.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.luckymoney.LuckyMoneyNotify;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知 红包
 */
public class LuckyMoneyPublicItem extends ChatListItem {

    private TextView titleText;
    private ImageView picView;
    private TextView detailText;
    private TextView messageText;
    private LinearLayout contentLayout;
    private TextView timeText;
    private ImageView arrowView;
    private RelativeLayout detailLayout;

    /**
     * Base sizes in dip for the title, time, message and detail texts, in that order.
     * getFontScale() is added to each, so a scale of 2 makes the title 21.
     */
    private static final float[] textSizes = {19.0f, 14.0f, 16.0f, 16.0f};

    /**
     * Fixes the layout resource that inflateView inflates and the item type reported to the chat
     * list.
     */
    public LuckyMoneyPublicItem(Context context, int resId, ChatListView chatListView) {
        super(context, resId, chatListView);
        this.layoutResId = 2131361994;
        this.type = 66;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View inflateView(View convertView) {
        // convertView is ignored, so each call inflates a fresh hierarchy and rebinds every view
        // field to it.
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);

        titleText = (TextView) contentView.findViewById(R.id.title);
        picView = (ImageView) contentView.findViewById(R.id.pic);
        detailText = (TextView) contentView.findViewById(R.id.detail2);
        messageText = (TextView) contentView.findViewById(R.id.message);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
        timeText = (TextView) contentView.findViewById(R.id.time);
        arrowView = (ImageView) contentView.findViewById(R.id.arrow2);
        detailLayout = (RelativeLayout) contentView.findViewById(R.id.detail_layout);


        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0] + getFontScale());
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[1] + getFontScale());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[2] + getFontScale());
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[3] + getFontScale());

        // Tagging the root with this item lets the item be recovered from its view.
        contentView.setTag(this);

        return contentView;
    }

    /**
     * The header and the background both resolve to the same content layout.
     */
    @Override
    public View getHeaderView() {
        return contentLayout;
    }

    @Override
    public View getBackgroundView() {
        return contentLayout;
    }

    @Override
    public void bindData() {
        try {

            // 解析红包消息json
            JSONObject messageJson = new JSONObject(chatInformation.getMsgBody());

            LuckyMoneyNotify luckyMoney = LuckyMoneyNotify.fromJson(messageJson);

            // When fromJson yields null, the early return hides every view except the title, which
            // shows the error text.
            if (luckyMoney == null) {
                titleText.setText("数据错误");
                picView.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                return;
            }
            // 设置标题
            titleText.setText(messageJson.optString("title"));

            // 设置描述
            messageText.setText(luckyMoney.getMessage());

            // 设置发送的时间
            SimpleDateFormat dateFormatChat;
            // The date pattern comes from a string resource and is applied in the device's default
            // locale.
            dateFormatChat = new SimpleDateFormat(context.getString(com.baidu.hi.email.R.string.simpledateformat), Locale.getDefault());
            try {
                // "time" must be decimal epoch milliseconds. A missing key yields an empty string,
                // and parseLong then throws, so the time text keeps its layout default.
                long time = Long.parseLong(messageJson.optString("time"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.valueOf(time));
                timeText.setText(dateFormatChat.format(calendar.getTime()));
            } catch (NumberFormatException e) {
                LogUtil.d("ChatListitemPublicLuckMoney", "NotifyLuckMoney:: exception. ", e);
            }

            // 设置图片url
            String picUrl = messageJson.optString("pic");

            // With no picture URL, the detail text is set to the view-details string and the
            // picture is hidden. Otherwise the URL is handed to ImageLoader.
            if (TextUtils.isEmpty(picUrl)) {
                detailText.setText(context.getResources().getString(com.baidu.hi.email.R.string.view_details));
                picView.setVisibility(View.GONE);
            } else {
                picView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(picUrl, picView);
            }

            // 根据链接显示箭头和详情栏
            String contentUrl = messageJson.optString("url");

            // The arrow and the detail row appear only for a non-empty "url". The null checks let
            // a layout without those views pass.
            if (!TextUtils.isEmpty(contentUrl)) {
                if (arrowView != null) {
                    arrowView.setVisibility(View.VISIBLE);
                }

                if (detailLayout != null) {
                    detailLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (arrowView != null) {
                    arrowView.setVisibility(View.GONE);
                }

                if (detailLayout != null) {
                    detailLayout.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // A body that is not valid JSON ends binding here, so views keep whatever was set
            // before the failure.
            LogUtil.d("ChatListitemPublicLuckMoney", "NotifyLuckMoney::Shown luckyMoney msg has json exception. ");
            e.printStackTrace();
        }

    }

}
