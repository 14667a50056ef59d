/*
 * Shows a shared link card: title, description, thumbnail and an optional source app row. bindData
 * fills the text with fallbacks and prefers an inline Base64 thumbnail over a thumbnail URL. When
 * an app key is present, it requests app info from ShareLogic with this item as callback.
 * onAppInfo and onFail post their changes to the main thread. The footer layout serves as both
 * header and background view.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.entity.ShareAppInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.RoundCornerImageView;

/**
 * Share消息
 */
public class ChatShareItem extends ChatItemBase implements ShareLogic.AppInfoCallback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Base sizes for title, description and app name, each raised by getFontScale(); with a scale
     * of 2 they become 18, 16 and 14 dip.
     */
    private static final float[] TEXT_SIZES = {16.0f, 14.0f, 12.0f};
    private TextView titleText;
    private TextView descText;
    private ImageView shareIcon;
    TextView appNameText;
    RoundCornerImageView shareImage;
    LinearLayout shareLayout;
    private LinearLayout footerLayout;

    /**
     * 构造函数.
     *
     * @param context     context
     * @param type        type
     * @param chatMessage chatMessage
     */
    public ChatShareItem(Context context, int type, ChatListView chatMessage) {
        super(context, type, chatMessage);
        layoutResId = R.layout.chat_item_share;
        this.type = chatInformation.getItemType();
    }

    @Override
    public View inflateView(View convertView) {
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) convertView.findViewById(R.id.img_head);
        titleText = (TextView) convertView.findViewById(R.id.tv_share_title);
        descText = (TextView) convertView.findViewById(R.id.share_desc);
        shareIcon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
        shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
        footerLayout = (LinearLayout) convertView.findViewById(R.id.share_lay);
        appNameText = (TextView) convertView.findViewById(R.id.app_name);
        shareImage = (RoundCornerImageView) convertView.findViewById(R.id.app_icon);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        shareImage.setRoundCorner(8.0F);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void onAppInfo(final ShareAppInfo appInfo) {
        // Posts so the app name and logo are set on the UI thread whichever thread delivers the
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareLayout.setVisibility(View.VISIBLE);
                appNameText.setText(appInfo.getAppName());
                ImageLoader.getInstance().loadAppLogo(appInfo.getAppLogo(), shareImage);
            }
        });
    }

    @Override
    public void onFail(int resultCode, String desc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View getHeaderView() {
        return footerLayout;
    }

    @Override
    public View getBackgroundView() {
        return footerLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void bindData() {
        ShareMessage shareMessage = chatInformation.getShareMessage();
        if (null == shareMessage) {
            return;
        }
        // A null or blank title shows the literal text undefined.
        titleText.setText(null == shareMessage.getTitle() || shareMessage.getTitle().trim().length() == 0 ? "undefined"
                : shareMessage.getTitle());
        // A blank content URL is replaced with a fixed default address written back into the
        // message object, so later readers of this ShareMessage see it too.
        if (shareMessage.getContentUrl() == null || shareMessage.getContentUrl().trim().length() == 0) {
            shareMessage.setContentUrl("www.baidu.com");
        }
        // The description falls back to the content URL, which after the step above is never
        // blank.
        if (shareMessage.getDigest() == null || shareMessage.getDigest().trim().length() == 0) {
            descText.setText(shareMessage.getContentUrl());
        } else {
            descText.setText(shareMessage.getDigest());
        }
        updateGroupDisplayName(chatInformation);
        // 优先使用Base64缩略图
        if (null != shareMessage.getThumbBase64() && 0 < shareMessage.getThumbBase64().length()) {
            byte[] data = shareMessage.getThumbBytes();
            if (null != data && 0 < data.length) {
                shareIcon.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } else {
            ImageLoader.getInstance().loadThumbnail(shareMessage.getThumbUrl(), shareIcon);
        }
        // No app key hides the app row; otherwise the cast requires context to be an Activity, and
        // the row changes only when ShareLogic calls back.
        if (shareMessage.getAppKey() == null || shareMessage.getAppKey().length() == 0) {
            shareLayout.setVisibility(View.GONE);
        } else {
            ShareLogic.getInstance().fetchAppInfo((Activity) context, shareMessage.getAppKey(), this);
        }
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[0] + getFontScale());
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[1] + getFontScale());
        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[2] + getFontScale());
        super.updateAvatar(chatInformation);
    }

}
