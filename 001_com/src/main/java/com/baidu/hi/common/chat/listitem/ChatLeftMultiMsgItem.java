/*
 * Renders a received rich media message card in a group chat: a quote or cover image, a title,
 * main text, up to five sub lines or three images, and up to two buttons. inflateView caches every
 * view in fields and arrays. bindData first hides all optional parts with initView. Only when the
 * message reports isHiRm2 does it cast it to ArticleBlockV2 and hand bindTo a renderer whose
 * callbacks each turn on and fill the part they receive. Several callbacks read visibility set by
 * earlier ones, so what shows depends on the order in which bindTo calls them.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.chat.click.ChatAppMsgClickListener;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.message.richmedia.ArticleBlockV2;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.LinkTextItem;
import com.baidu.hi.message.richmedia.FuncInfoItem;
import com.baidu.hi.message.richmedia.ImageItem;
import com.baidu.hi.message.richmedia.NamedItem;
import com.baidu.hi.message.richmedia.RichMediaContainer;
import com.baidu.hi.message.richmedia.RichMessageTextItem;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

import java.util.List;

/**
 * 群聊左侧富媒体消息（RM2）
 */
public class ChatLeftMultiMsgItem extends ChatItemBase {
    private RelativeLayout imageCell1;
    private RelativeLayout imageCell2;
    private RelativeLayout imageCell3;
    private Button button1;
    private Button button2;
    RelativeLayout shareRoot;
    LinearLayout quoteLayout;
    TextView quoteText;
    ImageView quoteImage;
    LinearLayout titleLayout;
    TextView titleText;
    LinearLayout contentLayout;
    LinearLayout mainLayout;
    TextView mainText;
    LinearLayout imageLayout;
    /**
     * imageCells, subIcons, subTexts, subItems and buttons index the same widgets as the single
     * fields and are filled by inflateView; their lengths (3, 5, 5, 5 and 2) cap how many entries
     * a message can show.
     */
    RelativeLayout[] imageCells;
    LinearLayout subLayout;
    ImageView[] subIcons;
    TextView[] subTexts;
    LinearLayout[] subItems;
    LinearLayout bottomBar;
    Button[] buttons;
    View divider;

    /**
     * 构造函数.
     *
     * @param context     context
     * @param type        type
     * @param chatMessage chatMessage
     */
    public ChatLeftMultiMsgItem(Context context, int type, ChatListView chatMessage) {
        // Row type is fixed at 69 whatever type is passed in.
        super(context, type, chatMessage);
        layoutResId = R.layout.group_chat_item_leftmsgrm_v2;
        this.type = 69;
    }

    /**
     * Resets every optional part to GONE so parts turned on by an earlier bind do not stay visible
     * when bindData runs again. quoteLayout and shareRoot are not touched here and are set only by
     * onTitleLoaded and onImageLoaded. Must run after inflateView, since it dereferences the
     * fields that method assigns.
     */
    private void initView() {
        divider.setVisibility(View.GONE);
        quoteImage.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        mainText.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        imageCell1.setVisibility(View.GONE);
        imageCell2.setVisibility(View.GONE);
        imageCell3.setVisibility(View.GONE);
        subLayout.setVisibility(View.GONE);
        // Loops to 5, matching the five sub rows built in inflateView.
        for (int i = 0; i < 5; i++) {
            subItems[i].setVisibility(View.GONE);
            subIcons[i].setVisibility(View.GONE);
            subTexts[i].setVisibility(View.GONE);
        }
        bottomBar.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
    }

    @Override
    public View inflateView(View convertView) {
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) convertView.findViewById(R.id.img_head);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        divider = convertView.findViewById(R.id.divider);
        shareRoot = (RelativeLayout) convertView.findViewById(R.id.share_article_image_root);
        quoteImage = (ImageView) convertView.findViewById(R.id.share_article_image);
        quoteLayout = (LinearLayout) convertView.findViewById(R.id.quote_layout);
        quoteText = (TextView) convertView.findViewById(R.id.quote_text);
        titleLayout = (LinearLayout) convertView.findViewById(R.id.share_article_title_root);
        titleText = (TextView) convertView.findViewById(R.id.share_article_title);
        contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
        mainLayout = (LinearLayout) convertView.findViewById(R.id.share_article_layout);
        mainText = (TextView) convertView.findViewById(R.id.share_article_content);
        imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
        imageCell1 = (RelativeLayout) convertView.findViewById(R.id.image_cell_1);
        imageCell2 = (RelativeLayout) convertView.findViewById(R.id.image_cell_2);
        imageCell3 = (RelativeLayout) convertView.findViewById(R.id.image_cell_3);
        imageCells = new RelativeLayout[]{imageCell1, imageCell2, imageCell3};
        subLayout = (LinearLayout) convertView.findViewById(R.id.group_chat_sub_linear);
        subIcons = new ImageView[]{(ImageView) convertView.findViewById(R.id.icon_1),
                (ImageView) convertView.findViewById(R.id.icon_2),
                (ImageView) convertView.findViewById(R.id.icon_3),
                (ImageView) convertView.findViewById(R.id.icon_4),
                (ImageView) convertView.findViewById(R.id.icon_5)};
        subTexts = new TextView[]{(TextView) convertView.findViewById(R.id.sub_content_1),
                (TextView) convertView.findViewById(R.id.sub_content_2),
                (TextView) convertView.findViewById(R.id.sub_content_3),
                (TextView) convertView.findViewById(R.id.sub_content_4),
                (TextView) convertView.findViewById(R.id.sub_content_5)};
        subItems = new LinearLayout[]{(LinearLayout) convertView.findViewById(R.id.group_chat_sub_linear_1),
                (LinearLayout) convertView.findViewById(R.id.group_chat_sub_linear_2),
                (LinearLayout) convertView.findViewById(R.id.group_chat_sub_linear_3),
                (LinearLayout) convertView.findViewById(R.id.group_chat_sub_linear_4),
                (LinearLayout) convertView.findViewById(R.id.group_chat_sub_linear_5)};
        bottomBar = (LinearLayout) convertView.findViewById(R.id.message_bottom);
        button1 = (Button) convertView.findViewById(R.id.text_btn1);
        button2 = (Button) convertView.findViewById(R.id.text_btn2);
        buttons = new Button[]{button1, button2};
        convertView.setTag(this);
        return convertView;
    }

    /**
     * Header, footer and action views are null, while getBackgroundView returns contentLayout, so
     * the card body is the only non-null view this item reports.
     */
    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        return contentLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public void bindData() {
        // initView runs first so every callback starts from a hidden layout.
        initView();
        super.updateAvatar(chatInformation);
        updateGroupDisplayName(chatInformation);
        MsgEngine richMedia = chatInformation.getRichMessage();
        // No rich message, or one that is not RM2, leaves only the avatar and name filled in.
        if (richMedia != null && richMedia.isHiRm2()) {
            final ArticleBlockV2 message = (ArticleBlockV2) richMedia;
            message.bindTo(new MsgEngine.BlockRenderer() {
                @Override
                public void onTitleLoaded(LinkTextItem title) {
                    if (title == null) {
                        return;
                    }
                    // A non-null title switches the card into quote mode: shareRoot and
                    // contentLayout are hidden, and quoteLayout shows the title as a spannable
                    // whose links LinkMovementMethod makes tappable. A later onImageLoaded hides
                    // quoteLayout again.
                    quoteLayout.setBackgroundDrawable(
                            HiApplication.context.getResources().getDrawable(R.drawable.chat_item_left_selector));
                    shareRoot.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    quoteLayout.setVisibility(View.VISIBLE);
                    quoteText.setText(title.getSpannable());
                    quoteText.setMovementMethod(LinkMovementMethod.getInstance());
                }

                @Override
                public void onTextsLoaded(List<RichMessageTextItem> texts) {
                    if (texts.size() > 0) {
                        // The cap on sub lines depends on whether onMainItemLoaded has already
                        // shown mainText. If it has, mainText is held to 2 lines and 5 - 2 = 3 sub
                        // lines fit; otherwise all 5 may show. For example, 4 texts after a
                        // visible main text show only the first 3.
                        int max = 3;
                        if (mainText != null && mainText.getVisibility() == View.VISIBLE) {
                            mainText.setMaxLines(2);
                            max = 5 - 2;
                        } else {
                            max = 5;
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.VISIBLE);
                        subLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < max; i++) {
                            // Guards both the text list and the five sub rows; with 2 texts and
                            // max 5, indexes 2 to 4 are skipped.
                            if (i >= subIcons.length || i >= texts.size()) {
                                continue;
                            }
                            LogUtil.d("ChatListitemLeftMsgRM2", "addSubContents: " + texts.get(i).toString());
                            subItems[i].setVisibility(View.VISIBLE);
                            subIcons[i].setVisibility(View.VISIBLE);
                            subTexts[i].setVisibility(View.VISIBLE);
                            subTexts[i].setText(texts.get(i).getContent());
                        }
                    }
                }

                @Override
                public void onImagesLoaded(List<ImageItem> images) {
                    if (images.size() > 0) {
                        // Images take over the body: the sub line area is hidden even if
                        // onTextsLoaded filled it, and mainText is cut to 2 lines if it is
                        // showing.
                        subLayout.setVisibility(View.GONE);
                        if (mainText != null && mainText.getVisibility() == View.VISIBLE) {
                            mainText.setMaxLines(2);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < images.size(); i++) {
                            // Only the first three images are shown; each goes into the first
                            // child of its cell, which must be an ImageView or the cast fails.
                            if (i < imageCells.length) {
                                LogUtil.d("ChatListitemLeftMsgRM2", "addSubImages: " + images.get(i).toString());
                                imageCells[i].setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().loadGridImage(
                                        images.get(i).getUrl(), (ImageView) imageCells[i].getChildAt(0));
                            }
                        }
                    }
                }

                @Override
                public void onTitleItemLoaded(RichMessageTextItem title) {
                    LogUtil.d("ChatListitemLeftMsgRM2", "addContainerTitle: " + title.toString());
                    // An empty title leaves the title row hidden.
                    if (TextUtils.isEmpty(title.getContent())) {
                        return;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(title.getContent());
                }

                @Override
                public void onMainItemLoaded(RichMessageTextItem text) {
                    LogUtil.d("ChatListitemLeftMsgRM2", "addContainerMainContent: " + text.toString());
                    // Empty main content keeps mainText hidden, which in turn lets onTextsLoaded
                    // show up to five sub lines.
                    if (TextUtils.isEmpty(text.getContent())) {
                        return;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.VISIBLE);
                    mainText.setVisibility(View.VISIBLE);
                    mainText.setText(text.getContent());
                }

                @Override
                public void onButtonBarLoaded(RichMediaContainer bar) {
                    // A bar with no items shows nothing. Otherwise the divider and bottom bar
                    // appear, and each of the first two items becomes a button; items past index 1
                    // are skipped.
                    int btnSize = bar.getItemCount();
                    if (0 == btnSize) {
                        return;
                    }
                    divider.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    for (int j = 0; j < btnSize; j++) {
                        if (j >= buttons.length) {
                            continue;
                        }
                        final ActionItem button = bar.getItem(j);
                        LogUtil.d("ChatListitemLeftMsgRM2", "addBottomBar: " + button.toString());
                        Button btn = buttons[j];
                        btn.setText(button.getContent());
                        btn.setVisibility(View.VISIBLE);
                        // Each button gets its own listener carrying the message's app info, that
                        // action item, the group app and app entity fields and the sender id, so a
                        // tap is handled with that action's data.
                        btn.setOnClickListener(new ChatAppMsgClickListener(context, message.getAppInfo(),
                                button, groupApp, appEntity, chatInformation.getSenderId(), chatInformation));
                    }
                }

                @Override
                public void onActionLoaded(ActionItem jump) {
                    // Makes the whole content body clickable with the jump action; clearListener
                    // undoes this.
                    if (contentLayout != null) {
                        if (message.getAppInfo() == null) {
                            contentLayout.setOnClickListener(
                                    new ChatAppMsgClickListener(context, message
                                            .getAppInfo(),
                                            jump, groupApp, appEntity, chatInformation.getSenderId(),
                                            chatInformation));
                        } else {
                            contentLayout.setOnClickListener(
                                    new ChatAppMsgClickListener(context, message
                                            .getAppInfo(), jump, groupApp,
                                            appEntity, chatInformation.getSenderId(), chatInformation));
                        }
                    }

                }

                @Override
                public void onImageLoaded(ImageItem image) {
                    // A cover image switches to image mode: shareRoot and quoteImage show and
                    // quoteLayout is hidden, reversing what onTitleLoaded set.
                    shareRoot.setVisibility(View.VISIBLE);
                    quoteImage.setVisibility(View.VISIBLE);
                    quoteLayout.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadCoverImage(image.getUrl(), quoteImage);
                }

                @Override
                public void onEmptyAppInfo(NamedItem info) {

                }

                @Override
                public void onAppInfoLoaded(NamedItem info) {
                    LogUtil.d("ChatListitemLeftMsgRM2", "addAppInfo: " + info.toString());
                    // App info is passed to loadSenderInfo; function info only stores its id on
                    // the message. Other NamedItem types are ignored.
                    if (info instanceof AppInfoItem) {
                        loadSenderInfo(chatInformation, (AppInfoItem) info, null);
                    } else if (info instanceof FuncInfoItem) {
                        chatInformation.setFuncId(((FuncInfoItem) info).getFuncId());
                    }
                }

                @Override
                public void clearListener() {
                    // Removes the body click listener set by onActionLoaded, so a message without
                    // an action does not keep one from an earlier bind.
                    if (contentLayout != null) {
                        contentLayout.setOnClickListener(null);
                    }
                }
            });
        }
    }
}
