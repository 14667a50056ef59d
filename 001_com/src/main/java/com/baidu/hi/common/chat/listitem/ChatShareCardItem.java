/*
 * Shows a shared card message as an image, with an optional row naming the source app. bindData
 * builds a tag and a cache key from the share message and loads the image through ImageListItem's
 * loadImageFromPath. When an app key is present, it asks ShareLogic for app info with this item as
 * the callback. onAppInfo and onFail post their view changes to the main thread handler.
 */
package com.baidu.hi.common.chat.listitem;

import android.app.Activity;
import android.content.Context;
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
 * ShareCard 消息
 */
public class ChatShareCardItem extends ImageListItem implements ShareLogic.AppInfoCallback {
    /**
     * Callbacks post through this main looper handler, so their view changes run on the UI thread
     * whichever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final float[] TEXT_SIZES = {12.0f};
    TextView appNameText;
    RoundCornerImageView shareImage;
    LinearLayout shareLayout;

    /**
     * constructor.
     *
     * @param context     context
     * @param type        type
     * @param chatMessage chatMessage
     */
    public ChatShareCardItem(Context context, int type, ChatListView chatMessage) {
        super(context, type, chatMessage);
        layoutResId = R.layout.chat_item_share_card;
        this.type = chatInformation.getItemType();
    }

    @Override
    public View inflateView(View convertView) {
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.img_head);

        leftImageView = (ImageView) convertView.findViewById(R.id.left_img);
        rightImageView = (ImageView) convertView.findViewById(R.id.right_img);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        displayName.setVisibility(View.GONE);
        shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
        appNameText = (TextView) convertView.findViewById(R.id.app_name);
        shareImage = (RoundCornerImageView) convertView.findViewById(R.id.app_icon);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void onAppInfo(final ShareAppInfo appInfo) {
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
    public void bindData() {
        ShareMessage shareMessage = chatInformation.getShareMessage();
        // Without a share message nothing is bound, not even the avatar or name.
        if (null == shareMessage) {
            return;
        }

        updateDisplayName(chatInformation);
        super.updateAvatar(chatInformation);
        // 拼接特征串作为图片tag
        String tag = shareMessage.getContentMd5() + shareMessage.getContentTime()
                + chatInformation.getBaseMsgId() + chatInformation.getSubMsgId()
                + chatInformation.getMsgTime() + chatInformation.getCutCount();
        leftImageView.setTag(tag);
        loadImageFromPath(chatInformation, shareMessage.getContentMd5() + shareMessage.getContentTime(), leftImageView);

        if (shareMessage.getAppKey() == null || shareMessage.getAppKey().length() == 0) {
            shareLayout.setVisibility(View.GONE);
        } else {
            // The cast requires context to be an Activity; the app row stays as it is until
            // onAppInfo or onFail runs.
            ShareLogic.getInstance().fetchAppInfo((Activity) context, shareMessage.getAppKey(), this);
        }
        // 12 dip base plus the font scale offset, for example 12 + 2 = 14 dip.
        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[0] + getFontScale());
    }
}
