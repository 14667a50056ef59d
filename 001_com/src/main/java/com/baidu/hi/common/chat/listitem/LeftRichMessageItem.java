/*
 * Renders an incoming rich-media card message. The constructor picks the newer layout for message
 * versions 4 and 5, and inflateView looks up every sub-view and the three action slots. bindData
 * first hides everything in initView, then lets the ArticleBlockV5 walk its content and call back
 * the BlockBinder, whose visit methods show and fill only the parts the message has. Version 5
 * skips images and the action bar. Clicks on the bubble and on the action slots go to
 * ChatAppMsgClickListener with the block's app info.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.common.chat.click.ChatAppMsgClickListener;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.message.richmedia.ArticleBlockV5;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.LinkTextItem;
import com.baidu.hi.message.richmedia.FuncInfoItem;
import com.baidu.hi.message.richmedia.ImageItem;
import com.baidu.hi.message.richmedia.NamedItem;
import com.baidu.hi.message.richmedia.RichMediaContainer;
import com.baidu.hi.message.richmedia.RichMessageTextItem;
import com.baidu.hi.plugin.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

public class LeftRichMessageItem extends ChatItemBase {
    LinearLayout infoLayout;
    ImageView appIconView;
    TextView appNameView;
    RelativeLayout cardLayout;
    ImageView urlImageView;
    TextView contentText;
    TextView title;
    LinearLayout titleLayout;
    LinearLayout contentLayout;
    LinearLayout clickableLayout;
    /**
     * The rich message version string, read once in the constructor; it stays null when the
     * message has no rich content, which selects the older layout.
     */
    String version;
    /**
     * Three fixed action slots, filled right-aligned by visitActionBar.
     */
    TextView[] itemViews;
    View divider;

    @SuppressWarnings({"null", "PMD.NPathComplexity", "PMD.NcssMethodCount"})
  public LeftRichMessageItem(final Context context, final int type, final ChatListView chatList) {
        super(context, type, chatList);
        // The version decides both the layout chosen here and which parts the binder shows later.
        MsgEngine chatMessage = this.chatInformation.getRichMessage();
        if (null != chatMessage) {
            version = chatMessage.getVersion();
        }

        if ("4".equals(version) || "5".equals(version)) {
            layoutResId = R.layout.chat_left_richmessage_item_v2;
        } else {
            layoutResId = R.layout.chat_left_richmessage_item;
        }
        // Replaces the type passed by the caller with the fixed value 60.
        this.type = 60;
        LogUtil.I("ChatListitemLeftMsgRM", "addUrlItem:: msgKeyOne->" + this.chatInformation.msgKeyOne + " 创建消息");
    }

    /**
     * Hides every optional part so a reused view shows nothing from a previous message; bindData
     * calls it before any visit method turns parts back on. It needs inflateView to have run,
     * since these fields are null until then.
     */
    private void initView(){
        infoLayout.setVisibility(View.GONE);
        urlImageView.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        appIconView.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        appNameView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        for (int i = 0; i < 3; i++) {
            itemViews[i].setVisibility(View.GONE);
        }
    }

    @Override
    public View inflateView(final View convertView) {
        // Inflated without a parent and without using convertView, so each call builds a fresh
        // view tree.
        final View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        clickableLayout = (LinearLayout) contentView.findViewById(R.id.img_text_layout);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.msg_container_bottom);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.msg_container_top);
        cardLayout = (RelativeLayout) contentView.findViewById(R.id.msg_container_bottom_lay);
        infoLayout = (LinearLayout) contentView.findViewById(R.id.msg_container_bottom_name);
        iconView = (ImageView) contentView.findViewById(R.id.img_left_head);
        displayName = (TextView) contentView.findViewById(R.id.tv_left_displayname);
        contentText = (TextView) contentView.findViewById(R.id.msg_info);
        appNameView = (TextView) contentView.findViewById(R.id.app_name);
        divider = contentView.findViewById(R.id.divider);
        title = (TextView) contentView.findViewById(R.id.msg_title);
        urlImageView = (ImageView) contentView.findViewById(R.id.img_url);
        appIconView = (ImageView) contentView.findViewById(R.id.app_icon);
        TextView item0 = (TextView) contentView.findViewById(R.id.sub_info0);
        TextView item1 = (TextView) contentView.findViewById(R.id.sub_info1);
        TextView item2 = (TextView) contentView.findViewById(R.id.sub_info2);
        itemViews = new TextView[3];
        itemViews[0] = item0;
        itemViews[1] = item1;
        itemViews[2] = item2;
        // Tagging the view with this item lets list code recover the item from the view.
        contentView.setTag(this);
        return contentView;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        // The bubble layout serves as both the background view and the click target set in
        // visitUrl.
        return clickableLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        initView();
        super.updateGroupDisplayName(chatInformation);

        updateAvatar(chatInformation);
        MsgEngine chatMessage = this.chatInformation.getRichMessage();
        // Only Hi rich messages are bound; for any other message the card stays fully hidden after
        // initView. The cast expects every such message to be an ArticleBlockV5.
        if (null != chatMessage && chatMessage.isHiRm()) {
            final ArticleBlockV5 articleBlock = (ArticleBlockV5) chatMessage;
            articleBlock.bindTo(new MsgEngine.BlockBinder() {
                @Override
                public void visitUrl(ActionItem item) {
                    // The whole bubble opens the URL item, using the app info from the block's
                    // action bar.
                    clickableLayout.setOnClickListener(new ChatAppMsgClickListener(LeftRichMessageItem.this.context, articleBlock.getActionBar().getAppInfo(),
                        item, groupApp, appEntity, chatInformation.getChatType(), chatInformation));
                }

                @Override
                public void visitSelector(RichMessageTextItem item) {
                    titleLayout.setVisibility(View.VISIBLE);
                    title.setText(item.getContent());
                }

                @Override
                public void visitImage(final ImageItem item) {
                    // Version 5 cards never show the image, even when the block has one.
                    if ("5".equals(version)) {
                        return;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    urlImageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.getUrl(), urlImageView);
                }

                @Override
                public void visitText(RichMessageTextItem item) {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    // Link items keep their spannable and get LinkMovementMethod so that tapped
                    // links fire; the chat_font style is applied to the text.
                    if (item instanceof LinkTextItem) {
                        contentText.setText (((LinkTextItem) item).getSpannable());
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        contentText.setTextAppearance(contentText.getContext(), com.baidu.hi.email.R.style.chat_font);
                    } else {
                        contentText.setText(item.getContent());
                    }
                }

                @Override
                public void visitChoice(NamedItem item) {
                    // Versions 4 and 5 also show the card area and the divider around the sender
                    // info.
                    if ("4".equals(version) || "5".equals(version)) {
                        cardLayout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    appNameView.setVisibility(View.VISIBLE);
                    appIconView.setVisibility(View.VISIBLE);
                    // Real app info loads the icon through loadSenderInfo. Function id 2 shows the
                    // merged-history label and id 3 the task-list label, both without an icon, and
                    // other function ids set no text.
                    if (item instanceof AppInfoItem) {
                        loadSenderInfo(chatInformation, (AppInfoItem) item, appIconView);
                        appNameView.setText(item.getName());
                    } else if (item instanceof FuncInfoItem) {
                        final FuncInfoItem funcItem = (FuncInfoItem) item;
                        if (funcItem.getFuncId() == 2) {
                            appIconView.setVisibility(View.GONE);
                            appNameView.setText(com.baidu.hi.email.R.string.merged_msg_chat_history);
                        } else if (funcItem.getFuncId() == 3) {
                            appIconView.setVisibility(View.GONE);
                            appNameView.setText(com.baidu.hi.email.R.string.task_list_title);
                        }
                    } else {
                        appNameView.setText(item.getName());
                    }
                }

                @Override
                public void visitActionBar(RichMediaContainer actionsContainer) {
                    int count = actionsContainer.getItemCount();
                    // With no actions, or on version 5, the action area stays hidden.
                    if (count == 0 || "5".equals(version)) {
                        return;
                    }
                    cardLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    // 操作项靠后排列
                    int space = Math.max(0, itemViews.length - count);
                    // All slots are hidden again first, so a slot used by a previous message stays
                    // empty.
                    for (int index = 0; index < 3; index++) {
                        itemViews[index].setVisibility(View.GONE);
                    }
                    // Example: 2 actions give space 1, so action 0 goes to slot 1 and action 1 to
                    // slot 2, leaving slot 0 hidden; with more than 3 actions space is 0 and only
                    // the first three are shown.
                    for (int index = space; index < 3; index++) {
                        final ActionItem actionItem = actionsContainer.getItem(index - space);
                        itemViews[index].setText(actionItem.getContent());
                        itemViews[index].setVisibility(View.VISIBLE);
                        // Each slot gets its own listener, bound to its own action item.
                        itemViews[index].setOnClickListener(new ChatAppMsgClickListener(LeftRichMessageItem.this.context, articleBlock.getActionBar().getAppInfo(),
                                actionItem, groupApp, appEntity, chatInformation.getChatType(), chatInformation));
                    }
                }

                @Override
                public void clearListener() {
                    // Null before inflateView has run, so it is checked before the listener
                    // is cleared.
                    if (clickableLayout != null) {
                        clickableLayout.setOnClickListener(null);
                    }
                }

            });

        }
    }
}
