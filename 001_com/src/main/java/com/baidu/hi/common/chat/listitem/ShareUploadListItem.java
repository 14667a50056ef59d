/*
 * Shows an outgoing share while it uploads: the shared image, a progress overlay with percent
 * text, and an optional app row. bindData builds a per-message key, loads the image by content md5
 * and time, and sets the progress state from sentStatus. It requests app info the same way
 * ShareCardListItem does, and onAppInfo and onFail post their view changes to a main-looper
 * handler.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.ShareAppInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.RoundCornerImageView;

/**
 *
 * @name 分享,上传中状态
 *
 */
public class ShareUploadListItem extends ChatItemCommon implements ShareLogic.AppInfoCallback {

    /**
     * Base size in dp for the app name; bindData adds getFontScale to it.
     */
    private static final float[] textSizes = {12.0F};  // 应用名

    private ImageView shareImage;
    private ImageView shareThumb;
    private ProgressBar uploadProgress;
    private TextView uploadPercentText;

    TextView appNameText;
    RoundCornerImageView appIcon;
    LinearLayout appInfoLayout;

    private final Handler handler = new Handler(Looper.getMainLooper());

	{
        layoutResId = R.layout.im_chatting_msg_sending_rm_share;
        type = 28;
    }

	public ShareUploadListItem(final Context context,final int position, final ChatListView listView) {
		super(context, position, listView);
	}

	/**
	 * Maps sentStatus to progress and percent text. Status 1 gives progress 0 with hidden text; 4
	 * gives progress 5 with a visible 95 percent; 2, 3 and 5 give progress 100 with hidden text;
	 * any other value does the same but also shows the send indicator. Every branch writes each of
	 * these views, so rebinding never keeps the previous state.
	 */
	private void updateUploadState(final ChatMessage2 message, final String keyStr) {

		// The tag is the message key with a fixed prefix, which keeps it apart from the bare key
		// tagged on shareImage.
		uploadProgress.setTag("tag_overlay" + keyStr);
        switch (message.sentStatus) {
            case 1:
                sendStatusView.setVisibility(View.GONE);
            	uploadProgress.setProgress(0);
            	uploadPercentText.setText(String.format(context.getString(R.string.upload_image_percent), 100));
            	uploadPercentText.setVisibility(View.GONE);
                break;
            case 4:
                sendStatusView.setVisibility(View.GONE);
            	uploadProgress.setProgress(5);
            	uploadPercentText.setText(String.format(context.getString(R.string.upload_image_percent), 95));
            	uploadPercentText.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
            case 5:
                sendStatusView.setVisibility(View.GONE);
            	uploadProgress.setProgress(100);
            	uploadPercentText.setText(String.format(context.getString(R.string.upload_image_percent), 0));
            	uploadPercentText.setVisibility(View.GONE);
                break;
            default:
                sendStatusView.setVisibility(View.VISIBLE);
            	uploadProgress.setProgress(100);
            	uploadPercentText.setText(String.format(context.getString(R.string.upload_image_percent), 0));
            	uploadPercentText.setVisibility(View.GONE);
                break;
        }

        // These run after the switch, so in every case the sending icon is hidden and the
        // indicator is clickable.
        sendingIcon.setVisibility(View.GONE);
        sendStatusView.setClickable(true);
    }

	@Override
	public View inflateView(final View convertView) {
		// A new view is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(this.context).inflate(this.layoutResId, null);
		this.shareImage = (ImageView)view.findViewById(R.id.share_image);
		this.shareThumb = (ImageView)view.findViewById(R.id.share_thumb);
		this.sendStatusView = view.findViewById(R.id.chatListItemsendindicator);
		this.sendingIcon = (ImageView)view.findViewById(R.id.cheat_list_item_sending_icon);
		this.uploadProgress = (ProgressBar) view.findViewById(R.id.upload_image_progress);
		this.uploadPercentText = (TextView) view.findViewById(R.id.upload_image_percent);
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
        return null;
    }

    @Override
    public View getBackgroundView() {
        return shareThumb;
    }

    @Override
    public View getFooterView() {
        return shareThumb;
    }

    @Override
    public View getActionView() {
        return this.sendStatusView;
    }

    @Override
	public void bindData() {
        final ShareMessage shareMessage = this.chatInformation.getShareMessage();
        // Without a share message nothing is bound, not even the avatar or send status.
        if (shareMessage == null) {
            return;
        }

        // The key joins the content md5 and time with the message id, time, key and cut count, so
        // messages that share content still differ by their message fields. The image itself is
        // loaded by the shorter md5-plus-time key.
        final String keyStr = shareMessage.getContentMd5() + shareMessage.getContentTime() +
        		this.chatInformation.getMsgId() + this.chatInformation.getMsgTime()
        		+ this.chatInformation.getMsgKey() + this.chatInformation.getCutCount();
        shareImage.setTag(keyStr);
        loadImageFromPath(this.chatInformation,
                shareMessage.getContentMd5() + shareMessage.getContentTime(), shareImage);
        updateUploadState(this.chatInformation, keyStr);

        // 分享应用统一用这个逻辑处理
        if (shareMessage.getAppKey() == null || shareMessage.getAppKey().length() == 0) {
            appInfoLayout.setVisibility(View.GONE);
        } else {
            ShareLogic.getInstance().fetchAppInfo((Activity)context, shareMessage.getAppKey(), this);
        }

        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0] + getFontScale());
        super.loadHeadIcon();
        // setSendStatus runs last, so anything it sets on the send-status view comes after the
        // choice made in updateUploadState.
        super.setSendStatus(this.chatInformation);
	}
}
