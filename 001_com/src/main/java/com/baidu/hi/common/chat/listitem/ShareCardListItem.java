/*
 * Shows a shared link as a card with a title, a description, a thumbnail and an optional app row.
 * bindData fills the card from the message's ShareMessage. When an app key is present it asks
 * ShareLogic for app info with this item as the callback, and onAppInfo or onFail then shows or
 * hides the app row. Both callbacks post to a main-looper handler, so their view changes run on
 * the UI thread whatever thread calls back.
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

import com.baidu.hi.R;
import com.baidu.hi.entity.ShareAppInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.RoundCornerImageView;

/**
 * Share card bubble. App name and logo arrive through AppInfoCallback after bindData asks for
 * them.
 */
public class ShareCardListItem extends ChatItemCommon implements ShareLogic.AppInfoCallback{

    /**
     * Base text sizes in dp for the title, the description and the app name, in that order;
     * bindData adds getFontScale to each.
     */
    private static final float[] textSizes = {16.0F, 14.0F, 12.0F};

    private TextView titleText;
    private TextView descText;
    private ImageView thumbnail;
    private LinearLayout footerLayout;

    TextView appNameText;
    RoundCornerImageView appIcon;
    LinearLayout appInfoLayout;
    /**
     * Bound to the main looper, so posted callbacks touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

	{
        layoutResId = R.layout.im_chatting_msg_rm_card;
        type = 14;
    }

	public ShareCardListItem(final Context context,final int position, final ChatListView listView) {
		super(context, position, listView);
	}

	@Override
	public View inflateView(View convertView) {
		// A new view is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(this.context).inflate(
                this.layoutResId, null);
        titleText = (TextView) view.findViewById(R.id.share_card_title);
        descText = (TextView) view.findViewById(R.id.share_card_desc);
        thumbnail = (ImageView)view.findViewById(R.id.share_card_thumb);
        footerLayout = (LinearLayout)view.findViewById(R.id.ll_share_card_footer);
        this.sendStatusView = view.findViewById(R.id.chatListItemsendindicator);
        this.sendingIcon = (ImageView) view.findViewById(R.id.cheat_list_item_sending_icon);
        appInfoLayout = (LinearLayout) view.findViewById(R.id.ll_chat_item_app_info_holder);
        appNameText = (TextView) view.findViewById(R.id.chat_app_info_name);
        appIcon = (RoundCornerImageView) view.findViewById(R.id.chat_app_info_icon);
        appIcon.setRoundCorner(8f); // 应用图标统一圆角值为8
		view.setTag(this);
		return view;
	}

    @Override
    public void onAppInfo(final ShareAppInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                appInfoLayout.setVisibility(View.VISIBLE);
                appNameText.setText(info.getAppName());
                ImageLoader.getInstance().loadAppLogo(info.getAppLogo(), appIcon); // 这里圆角大小由RoundCornerImageView控制
            }
        });
    }

    @Override
    public void onFail(int code, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                appInfoLayout.setVisibility(View.GONE); // 没有应用不显示logo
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

    @Override
    public View getActionView() {
        return this.sendStatusView;
    }

    @Override
	@SuppressLint("ResourceAsColor")
    public void bindData() {

        final ShareMessage shareMessage = this.chatInformation.getShareMessage();
        // Without a share message the bind stops here, leaving the text, font sizes, avatar and
        // send status as they were.
        if (shareMessage == null) {
            return;
        }

        titleText.setText(shareMessage.getTitle());

        // A missing or whitespace-only digest falls back to showing the content URL.
        if (shareMessage.getDigest() == null || shareMessage.getDigest().trim().length() == 0) {
            descText.setText(shareMessage.getContentUrl());
        } else {
            descText.setText(shareMessage.getDigest());
        }

        // An empty base64 thumbnail means the image is fetched from the thumb URL. Otherwise the
        // decoded bytes are drawn directly, and if getThumbBytes gives null or no bytes, the
        // thumbnail keeps its current image.
        if (shareMessage.getThumbBase64() == null || shareMessage.getThumbBase64().length() <= 0) {
            ImageLoader.getInstance().loadThumbnail(shareMessage.getThumbUrl(), thumbnail); // 使用通用加载方法处理网络图
        } else {
            final byte[] imageBytes = shareMessage.getThumbBytes();
            if (imageBytes != null && imageBytes.length > 0) {
                thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0,
                        imageBytes.length));
            }
        }

        // 分享应用统一用这个逻辑处理
        if (shareMessage.getAppKey() == null || shareMessage.getAppKey().length() == 0) {
            // With no app key the app row is hidden at once; otherwise its visibility is set by
            // onAppInfo or onFail.
            appInfoLayout.setVisibility(View.GONE);
        } else {
            ShareLogic.getInstance().fetchAppInfo((Activity)context, shareMessage.getAppKey(), this);
        }

        // For example, a font scale of 2 gives 18, 16 and 14 dp.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0] + getFontScale());
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[1] + getFontScale());
        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[2] + getFontScale());
        super.loadHeadIcon();
        super.setSendStatus(this.chatInformation);
	}

}
