/*
 * Builds the confirmation dialog for sending a card message to a target. Callers set the share
 * info, target name and content text, then call buildDialog. buildDialog inflates the layout,
 * fills in the title and content, draws the head image for the card type and forwards the two
 * buttons to a DialogCallback. The share info must be set before buildDialog, because initView
 * reads its content type.
 */
package com.baidu.hi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.qr.R;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.ImageLoader;

/**
 * 名片消息的确认对话框
 * 
 */
public class VcardShareDialogBuilder {

    private final Context context;
    
    private final Dialog dialog;
    private CircleImageView headImage;
    private TextView titleText;

    private Button leftButton;
    private Button rightButton;
    private String targetName;
    private String contentText;

    private ShareInfo shareInfo;

    /**
     * Receives the left and right button clicks; their return values are ignored, and this class
     * never dismisses the dialog itself.
     */
    final DialogCallback actionListener;

    public VcardShareDialogBuilder(Context context, DialogCallback listener) {
        this.context = context;
        this.actionListener = listener;
        // The dialog exists from construction, but its content is set only by buildDialog.
        dialog = new Dialog(context, R.style.hi_dialog_style);
    }

    private void initHead() {
        // Without share info the head image and card title are left as inflated.
        if (shareInfo == null) {
            return;
        }
        if (shareInfo.getContentType() != null) {
            // Clears the centre text, so only the phone-contact case shows one.
            headImage.setCenterText(null);
            switch (shareInfo.getContentType()) {
                case VCARDPUBLIC:
                    titleText.setText(HiApplication.context.getString(R.string.vcard_public));
                    
                    // With a thumb path set, the local thumb bytes are decoded, and empty bytes
                    // leave the image unchanged; without a path the thumb URL is loaded instead.
                    if (shareInfo.getThumbPath() != null && shareInfo.getThumbPath().length() > 0) {
                        byte[] bmp = shareInfo.getThumbData();
                        if (bmp != null && bmp.length > 0) {
                            headImage.setImageBitmap(BitmapFactory.decodeByteArray(bmp, 0, bmp.length));
                        } 
                    } else {
                        HttpImageLoader.getInstance().displayHeadPublic(shareInfo.getThumbUrl(),headImage);
                    }
                    break;
                case VCARDGROUP:
                    titleText.setText(HiApplication.context.getString(R.string.vcard_group));
                    // The head key is the head md5 plus ".jpg", or empty when there is no md5, in
                    // which case the default group icon shows.
                    String groupUrl = "";
                    if (!TextUtils.isEmpty(shareInfo.getContentMd5())) {
                        groupUrl = shareInfo.getContentMd5() + ".jpg";
                    }
                    // The head key is md5 + ".jpg", or empty when there is no md5. param must
                    // parse as a long, or Long.valueOf throws NumberFormatException.
                    ImageLoader.getInstance().displayGroupHead(groupUrl, shareInfo.getTitle(), R.drawable.default_headicon_group,
                                           headImage, Long.valueOf(shareInfo.param), true, "groups");
                    break; 
                case VCARDFRIEND:
                    titleText.setText(HiApplication.context.getString(R.string.vcard_friend));
                    String url = "";
                    if (!TextUtils.isEmpty(shareInfo.getContentMd5())) {
                        url = shareInfo.getContentMd5() + ".jpg";
                    }
                    // As for groups, param must be numeric, or parseLong throws
                    // NumberFormatException.
                    ImageLoader.getInstance().displayHead(url, R.drawable.default_headicon_online, headImage, Long.parseLong(shareInfo.param), true, "VcardShareDialog");
                    break;
                case PHONE_CONTACT:
                    titleText.setText(HiApplication.context.getString(R.string.vcard_phone_contact));
                    headImage.setFillColorResource(android.R.color.transparent);
                    headImage.setImageResource(com.baidu.hi.qr.R.color.call_stranger_head);
                    // Shows the last four characters of the title on the head, e.g. "13800001234"
                    // gives "1234". A title shorter than four characters is shown whole.
                    String phone = shareInfo.getTitle();
                    if (phone != null) {
                        if (phone.length() >= 4) {
                            phone = phone.substring(phone.length() - 4, phone.length());
                        }
                        headImage.setCenterText(phone);
                    } 
                    break;

                default:
                    break;
            }
        }
    }

    private void initListener() {
        // Each click only calls the callback; the callback decides whether the dialog closes.
        leftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                actionListener.leftLogic();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                actionListener.rightLogic();
            }
        });
    }

    private void initView() {
        dialog.setContentView(R.layout.dialog_vcard_share);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        headImage = (CircleImageView) dialog.findViewById(R.id.head_iv);
        titleText = (TextView) dialog.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) dialog.findViewById(R.id.msg_content_tv);
        leftButton = (Button) dialog.findViewById(R.id.dialog_left_bt);
        rightButton = (Button) dialog.findViewById(R.id.dialog_right_bt);
        // targetName is put into the string resource's format; it is whatever setTargetName
        // stored, possibly null.
        title.setText(String.format(context.getResources().getString(R.string.vcard_share_dialog_send_to), targetName));
        // Friend cards show the text passed to setContentText, while every other type shows the
        // share info's title.
        if (shareInfo.getContentType() == ContentType.VCARDFRIEND) {
            contentTv.setText(contentText);
        } else {
            contentTv.setText(shareInfo.getTitle());
        }
        
    }

    public Dialog buildDialog() {
        // initView must run first, because initHead and initListener use the views it looks up.
        initView();
        initHead();
        initListener();
        // An outside tap does not close the dialog, so the user has to press one of the buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    public void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
    }

    public void setTargetName(final String name) {
        this.targetName = name;
    }

    public void setContentText(final String text) {
        contentText = text;
    }
}
