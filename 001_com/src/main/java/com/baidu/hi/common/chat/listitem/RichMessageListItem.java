/*
 * Renders a received rich-media card message. inflateView caches the title, body, action bar and
 * flex content views. Each bind starts by hiding every optional section with initView. It then
 * walks the CardMessage with a MsgEngine.BlockBinder visitor: each callback either adds a TextView
 * to the flex area or reveals and fills the title or action bar. Messages that are not CardMessage
 * leave everything hidden after the avatar and group name are set. The three action TextViews are
 * fixed slots that are filled from the end.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.chat.click.ChatAppMsgClickListener;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.message.richmedia.CardMessage;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.LinkTextItem;
import com.baidu.hi.message.richmedia.NamedItem;
import com.baidu.hi.message.richmedia.RichMediaContainer;
import com.baidu.hi.message.richmedia.RichMessageTextItem;
import com.baidu.hi.plugin.R;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.ChatListView;
import com.google.android.flexbox.FlexboxLayout;

/**
 * 收到富媒体item
 */
public class RichMessageListItem extends ChatItemBase {
    // 消息正文文本区域
    LinearLayout bodyLayout;

    // 底部透射操作栏控件
    RelativeLayout actionsLayout;
    // 标题栏
    TextView appNameView;
    // 标题栏标识
    ImageView appIconView;
    // 底部透射操作栏控件
    TextView[] actionViews;
    // 底部透射操作栏分割线控件
    View divider;
    // 消息内容区域
    FlexboxLayout flexLayout;

    /**
     * Returned as the background view and made clickable each time it is requested.
     */
    private LinearLayout footerLayout;

    public RichMessageListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_app_received;
        // Type code 58 identifies this received rich-media row.
        this.type = 58;
    }

    // 初始化view状态
    private void initView() {
        // Every optional section starts hidden so that the visitor only reveals the parts present
        // in the current message; reused rows would otherwise keep sections from an earlier
        // message.
        actionsLayout.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.GONE);
        appNameView.setVisibility(View.GONE);
        appIconView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        // The bound 3 matches the three slots created in inflateView.
        for (int i = 0; i < 3; i++) {
            actionViews[i].setVisibility(View.GONE);
        }
    }

    @Override
    public View inflateView(View convertView) {
        // The passed view is ignored and a fresh layout is always inflated.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(R.id.avatar);
        displayName = (TextView) view.findViewById(R.id.display_name);

        // 富媒体透射消息容器
        actionsLayout = (RelativeLayout) view.findViewById(R.id.router_base_info);
        bodyLayout = (LinearLayout) view.findViewById(R.id.list_item_body_container);
        footerLayout = (LinearLayout) view.findViewById(R.id.chat_info_app_received);
        flexLayout = (FlexboxLayout) view.findViewById(R.id.rich_media_fl_layout);

        TextView actionView3 = (TextView) view.findViewById(R.id.fa_action3);
        TextView actionView2 = (TextView) view.findViewById(R.id.fa_action2);
        // Slot order is action1, action2, action3; visitActionBar fills them from the last slot
        // backwards.
        actionViews = new TextView[]{(TextView) view.findViewById(R.id.fa_action1), actionView2, actionView3};
        appNameView = (TextView) view.findViewById(R.id.app_name);
        appIconView = (ImageView) view.findViewById(R.id.app_icon);
        divider = view.findViewById(R.id.actions_separator);

        view.setTag(this);
        return view;
    }

    @Override
    public View getHeaderView() {
        return  null;
    }

    @Override
    public View getBackgroundView() {
        footerLayout.setClickable(true);
        return footerLayout;
    }

    @Override
    public View getFooterView() {
        return  null;
    }

    @Override
    public void bindData() {
        // initView must run before the visitor, because the callbacks only ever switch sections to
        // visible.
        initView();
        super.updateAvatar(chatInformation);
        updateGroupDisplayName(chatInformation);

        MsgEngine message = chatInformation.getChatMessage();
        // The instanceof test also rejects null, so the null check only adds an explicit early
        // exit.
        if (null == message || !(message instanceof CardMessage)) {
            return;
        }
        final CardMessage cardMessage = (CardMessage) message;
        // Dynamic text views from a previous bind are dropped before the visitor adds new ones.
        if (flexLayout.getChildCount() > 0) {
            flexLayout.removeAllViews();
        }
        cardMessage.accept(new MsgEngine.BlockBinder() {
            @Override
            public void visitActionBar(RichMediaContainer container) {
                // An empty action bar returns early, so the divider and bar stay hidden from
                // initView.
                int blockNum = container.getItemCount();
                if (0 == blockNum) {
                    return;
                }
                divider.setVisibility(View.VISIBLE);
                actionsLayout.setVisibility(View.VISIBLE);
                // 操作项靠后排列，只显示最后blockNum个view
                int start = Math.max(0, actionViews.length - blockNum);
                for (int j = start; j < 3; j++) {
                    int index = j - start;
                    ActionItem actionItem = container.getItem(index);
                    actionViews[j].setText(actionItem.getContent());
                    actionViews[j].setVisibility(View.VISIBLE);
                    // Each action gets its own click listener with the container's app info, the
                    // chosen item and this row's group app, app entity and chat type.
                    actionViews[j].setOnClickListener(new ChatAppMsgClickListener(
                            context,
                            container.getAppInfo(),
                            actionItem,
                            groupApp, appEntity, chatInformation.getChatType(),
                            chatInformation)
                    );
                }
            }

            @Override
            public void visitImage(com.baidu.hi.message.richmedia.ImageItem item) {

            }

            @Override
            public void clearListener() {

            }

            // Adds an inline text block to the end of the flex area; the flex settings below are
            // reapplied on each text, URL and selector callback.
            @Override
            public void visitText(RichMessageTextItem item) {
                TextView textView = new TextView(context);
                textView.setTextAppearance(context, com.baidu.hi.email.R.style.chat_font);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, ToastUtil.dip2px(2.0F), 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setClickable(false);
                // Link items keep their spannable and need LinkMovementMethod for their link spans
                // to respond to taps. Other text is passed through the emoji converter with a
                // different text style.
                if (item instanceof LinkTextItem) {
                    textView.setText(((LinkTextItem)item).getSpannable());
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setTextAppearance(textView.getContext(), com.baidu.hi.email.R.style.chat_font);
                } else {
                    EmojiManager emojiManager = EmojiManager.getInstance();
                    textView.setText(chatInformation.toEmojiText(emojiManager, item.getContent()));
                    textView.setTextAppearance(context, com.baidu.hi.email.R.style.f_5_c_2);
                }
                flexLayout.setFlexDirection(2);
                flexLayout.setFlexWrap(1);
                flexLayout.setAlignItems(4);
                flexLayout.addView(textView);
            }

            // Adds a tappable URL line. The app info comes from the card's action bar when there
            // is one, and is null otherwise.
            @Override
            public void visitUrl(ActionItem item) {
                TextView textView = new TextView(context);
                textView.setTextAppearance(context, com.baidu.hi.email.R.style.f_5_c_2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, ToastUtil.dip2px(2.0F), 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setClickable(false);
                textView.setText(item.getContent());
                // On Android, setOnClickListener makes the view clickable again, so the earlier
                // setClickable(false) does not block this listener.
                textView.setOnClickListener(new ChatAppMsgClickListener(
                        context,
                        cardMessage.getActionBar() != null ? cardMessage.getActionBar().getAppInfo() : null,
                        item,
                        groupApp, appEntity, chatInformation.getChatType(),
                        chatInformation)
                );
                flexLayout.setFlexDirection(2);
                flexLayout.setFlexWrap(1);
                flexLayout.setAlignItems(4);
                flexLayout.addView(textView);
            }

            // Builds a full-width, single-line selector box with 9dp padding and ellipsis at the
            // end, drawn on the title background drawable.
            @Override
            public void visitSelector(RichMessageTextItem item) {
                TextView textView = new TextView(context);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, ToastUtil.dip2px(2.0F), 0, ToastUtil.dip2px(7.0F));
                textView.setLayoutParams(layoutParams);
                textView.setPadding(ToastUtil.dip2px(9.0F), ToastUtil.dip2px(9.0F), ToastUtil.dip2px(9.0F), ToastUtil.dip2px(9.0F));
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setClickable(false);
                textView.setBackgroundDrawable(HiApplication.context.getResources().getDrawable(com.baidu.hi.push.R.drawable.linear_item_title_bg));
                if (item instanceof LinkTextItem) {
                    textView.setText(((LinkTextItem)item).getSpannable());
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setTextAppearance(textView.getContext(), com.baidu.hi.email.R.style.chat_font);
                } else {
                    EmojiManager emojiManager = EmojiManager.getInstance();
                    textView.setText(chatInformation.toEmojiText(emojiManager, item.getContent()));
                    textView.setTextAppearance(context, com.baidu.hi.email.R.style.f_3_c_3);
                }
                flexLayout.setFlexDirection(2);
                flexLayout.setFlexWrap(1);
                flexLayout.setAlignItems(4);
                // Inserting at index 0 puts the selector ahead of all children added so far. If
                // there are several selectors, each later one ends up above the earlier ones.
                flexLayout.addView(textView, 0);
            }

            // Reveals the body and title bar and shows the item's name. The icon is loaded only
            // when the item is an AppInfoItem; otherwise the icon view is visible but not
            // refreshed.
            @Override
            public void visitChoice(NamedItem item) {
                bodyLayout.setVisibility(View.VISIBLE);
                // 标题区域
                appNameView.setVisibility(View.VISIBLE);
                appIconView.setVisibility(View.VISIBLE);
                appNameView.setText(item.getName());
                if (item instanceof AppInfoItem) {
                    loadSenderInfo(chatInformation, ((AppInfoItem) item), appIconView);
                }
            }
        });
    }
}
