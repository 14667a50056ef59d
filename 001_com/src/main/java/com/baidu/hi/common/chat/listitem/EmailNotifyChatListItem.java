/*
 * Renders an email-notification chat entry. inflateView builds the row from the left-side notify
 * layout and caches the container and two text views; bindData then parses the message body as
 * JSON into an EmailMsgNotify to fill the sender name and subject. getHeaderView hands the
 * container back to the shared list-item code, so inflateView must run before either of the other
 * methods.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.email.models.EmailMsgNotify;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件通知消息列表项.
 */
public class EmailNotifyChatListItem extends ChatListItem {

    private RelativeLayout container;

    private TextView titleView;

    private TextView subjectView;

    /**
     * Base sizes in dip, title first and subject second. bindData adds getFontScale() to each, so
     * a scale of 2 gives 20 and 18.
     */
    private static final float[] TEXT_SIZES = {18f, 16f};

    public EmailNotifyChatListItem(Context context, int fragmentType, ChatListView parent) {
        super(context, fragmentType, parent);
        layoutResId = R.layout.common_chat_notify_email_left_layout;
        type = 47;
    }

    @Override
    public View inflateView(View parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        container = (RelativeLayout) view.findViewById(R.id.item_chat_notify_email_layout);
        titleView = (TextView) view.findViewById(R.id.tv_email_sender_name);
        subjectView = (TextView) view.findViewById(R.id.tv_email_title_content);
        view.setTag(this);
        return view;
    }

    @Override
    public View getHeaderView() {
        return container;
    }

    @Override
    public void bindData() {
        try {
            EmailMsgNotify notifyMail = EmailMsgNotify.fromJson(new JSONObject(chatInformation.getMsgBody()));
            // A null result leaves whatever text the views already hold.
            if (null != notifyMail) {
                titleView.setText(notifyMail.getSenderName());
                subjectView.setText(notifyMail.getSubject());
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[0] + getFontScale());
            subjectView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[1] + getFontScale());
        } catch (JSONException e) {
            LogUtil.d("ChatListitemPublicEmail", "NotifyMail::Shown email msg has json exception. ");
            e.printStackTrace();
        }
    }
}
