/*
 * Renders a right-side rich-media message. inflateView stores its views in fields and in
 * fixed-size arrays: three image slots, five text rows and two buttons. bindData updates send
 * status, hides the optional parts through initView and, for an rm2 message, hands a renderer to
 * the block's bindTo; the renderer's callbacks reveal only the parts the message carries. The
 * callbacks share the visibility of contentLayout and mainText, so onImages and onTexts shrink
 * mainText only if onTextItem ran before them. onRange and onImage switch between the link-text
 * box and the image holder.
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
 * 右边的富文本消息
 */
public class RightMsgRm2ListItem extends ChatItemCommon {

    // 富媒体2.0 最外层较大消息内容
    LinearLayout	contentLayout;
    LinearLayout appInfoLayout;
    TextView	appInfoText;

    // 标题
    LinearLayout titleLayout;
    TextView	titleText;

    // 主要内容部分
    LinearLayout mainLayout;
    TextView	mainText;
    LinearLayout imageListLayout;
    private RelativeLayout imageItem1;
    private RelativeLayout imageItem2;
    private RelativeLayout imageItem3;
    /**
     * Three image slots: onImages fills them in order and drops any images past the third.
     */
    RelativeLayout[]	imageItems;  // 图片子项
    LinearLayout textListLayout;
    /**
     * textIcons, textItems and textItemLayouts are parallel five-entry arrays indexed by row, and
     * initView and onTexts always index them together.
     */
    ImageView[] textIcons; // 单个文本内容的icon
    TextView[] textItems;   // 单个文本内容
    LinearLayout[] textItemLayouts; // 单个文本内容的布局

    // 底部操作栏
    LinearLayout bottomBarLayout;
    private Button bottomButton1;
    private Button bottomButton2;
    /**
     * Two action buttons: onActionBar ignores any action items past the second.
     */
    Button[] bottomButtons;

    // 有图片时，图片布局
    RelativeLayout imageContainer;
    ImageView	 imageView;
    // 分隔符
    View 		divider;

    {
        layoutResId = R.layout.im_chatting_msg_right_msg_rm2;
        type = 70;
    }

    public RightMsgRm2ListItem(final Context context, final int position, final ChatListView listView) {
        super(context, position, listView);
    }

    /**
     * Sets the optional parts to GONE before each bind, so nothing from an earlier message stays
     * visible and the callbacks reveal only what the new message has. The loop bound of 5 has to
     * match the length of the text arrays. imageContainer and appInfoLayout are not reset here;
     * their state is whatever onImage or onRange last left.
     */
    private void initView() {
        divider.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        mainText.setVisibility(View.GONE);
        imageListLayout.setVisibility(View.GONE);
        imageItem1.setVisibility(View.GONE);
        imageItem2.setVisibility(View.GONE);
        imageItem3.setVisibility(View.GONE);
        textListLayout.setVisibility(View.GONE);
        for (int i = 0; i < 5; i++) {
            textItemLayouts[i].setVisibility(View.GONE);
            textIcons[i].setVisibility(View.GONE);
            textItems[i].setVisibility(View.GONE);
        }
        bottomBarLayout.setVisibility(View.GONE);
        bottomButton1.setVisibility(View.GONE);
        bottomButton2.setVisibility(View.GONE);
    }

    @Override
    public View inflateView(final View convertView) {
        // A new view is inflated on every call and convertView is not reused. The three text
        // arrays are built in the same order, so index i refers to the same row in each.
        View result = LayoutInflater.from(this.context).inflate(layoutResId, null);
        this.sendStatusView = result.findViewById(R.id.chatListItemsendindicator);
        this.sendingIcon = (ImageView) result.findViewById(R.id.cheat_list_item_sending_icon);
        divider = result.findViewById(R.id.divider);
        imageContainer = (RelativeLayout) result.findViewById(R.id.rl_image_holder);
        imageView = (ImageView) result.findViewById(R.id.message_content_image);

        appInfoLayout = (LinearLayout)result.findViewById(R.id.ll_hi3_app_info);
        appInfoText = (TextView)result.findViewById(R.id.tv_hi3_app_info);

        titleLayout = (LinearLayout)result.findViewById(R.id.ll_container_title);
        titleText = (TextView)result.findViewById(R.id.container_title);

        contentLayout = (LinearLayout)result.findViewById(R.id.ll_msg_content);
        mainLayout = (LinearLayout)result.findViewById(R.id.ll_main_content);
        mainText = (TextView)result.findViewById(R.id.tv_main_content);

        imageListLayout = (LinearLayout)result.findViewById(R.id.ll_image_list);
        imageItem1 = (RelativeLayout) result.findViewById(R.id.ll_image_item_01);
        imageItem2 = (RelativeLayout) result.findViewById(R.id.ll_image_item_02);
        imageItem3 = (RelativeLayout) result.findViewById(R.id.ll_image_item_03);
        imageItems = new RelativeLayout[]{imageItem1, imageItem2, imageItem3};

        textListLayout = (LinearLayout)result.findViewById(R.id.ll_text_list);
        textIcons = new ImageView[] {
                (ImageView) result.findViewById(R.id.iv_text_item_icon_01),
                (ImageView) result.findViewById(R.id.iv_text_item_icon_02),
                (ImageView) result.findViewById(R.id.iv_text_item_icon_03),
                (ImageView) result.findViewById(R.id.iv_text_item_icon_04),
                (ImageView) result.findViewById(R.id.iv_text_item_icon_05),
        };
        textItems = new TextView[] {
                (TextView)result.findViewById(R.id.tv_text_item_01),
                (TextView)result.findViewById(R.id.tv_text_item_02),
                (TextView)result.findViewById(R.id.tv_text_item_03),
                (TextView)result.findViewById(R.id.tv_text_item_04),
                (TextView)result.findViewById(R.id.tv_text_item_05),
        };
        textItemLayouts = new LinearLayout[]{
                (LinearLayout) result.findViewById(R.id.ll_text_item_01),
                (LinearLayout) result.findViewById(R.id.ll_text_item_02),
                (LinearLayout) result.findViewById(R.id.ll_text_item_03),
                (LinearLayout) result.findViewById(R.id.ll_text_item_04),
                (LinearLayout) result.findViewById(R.id.ll_text_item_05),
        };
        bottomBarLayout = (LinearLayout) result.findViewById(R.id.ll_bottom_bar);
        bottomButton1 = (Button)result.findViewById(R.id.btn_hi3_bottom_item_01);
        bottomButton2 = (Button)result.findViewById(R.id.btn_hi3_bottom_item_02);
        bottomButtons = new Button[]{
                bottomButton1, bottomButton2
        };

        // The sending icon is hidden at inflate time when the layout provides one.
        if (sendingIcon != null) {
            sendingIcon.setVisibility(View.GONE);
        }
        result.setTag(this);
        return result;
    }

    /**
     * No header view; the content bubble is the background view and the send indicator is the
     * action view.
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
        return this.sendStatusView;
    }

    @Override
	public void bindData() {
    	// Send status is set before the early return, so it updates even when there is no rich
    	// content. initView also runs first, so a non-rm2 message leaves every optional part
    	// hidden.
    	super.setSendStatus(chatInformation);

    	initView();

        final MsgEngine richMessage = chatInformation.getRichMessage();
        if (richMessage == null || !richMessage.isHiRm2()) {
            return;
        }

        // The cast assumes that a message whose isHiRm2 is true is an ArticleBlockV2. The final
        // local lets the anonymous renderer reach detail.getAppInfo().
        final ArticleBlockV2 detail = (ArticleBlockV2) richMessage;
        detail.bindTo(new MsgEngine.BlockRenderer() {

            // Shows up to two action buttons, each with its own ChatAppMsgClickListener that
            // carries the app info and the action item. Three actions show only the first two;
            // with no items the bar stays hidden.
            @Override
            public void onActionBar(RichMediaContainer container) {
                int len = container.getItemCount();
                if (len == 0) {
                    return;
                }

                contentLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < len; i++) {
                    if (i >= bottomButtons.length) {
                        break;
                    }

                    ActionItem info = container.getItem(i);
                    LogUtil.d("ChatListitemRightMsgRM2", "addBottomBar: " + info.toString());
                    bottomButtons[i].setText(info.getContent());
                    bottomButtons[i].setVisibility(View.VISIBLE);
                    bottomButtons[i].setOnClickListener(new ChatAppMsgClickListener(context, detail.getAppInfo(), info,
                            groupApp, appEntity, chatInformation.getChatType(), chatInformation));
                }
            }

            // An AppInfoItem loads sender info, and a FuncInfoItem only records its function id on
            // the message. Any other NamedItem is ignored.
            @Override
            public void onChoice(NamedItem info) {
                LogUtil.d("ChatListitemRightMsgRM2", "addAppInfo: " + info.toString());

                if (info instanceof AppInfoItem) {
                    loadSenderInfo(chatInformation, (AppInfoItem) info, null);
                } else if (info instanceof FuncInfoItem) {
                    FuncInfoItem funcInfoItem = (FuncInfoItem) info;
                    chatInformation.setFuncId(funcInfoItem.getFuncId());
                }
            }

            // Choice groups draw nothing in this bubble.
            @Override
            public void onChoiceGroup(NamedItem detail) {
            }

            // Shows the single image and hides the link-text box that onRange may have shown.
            @Override
            public void onImage(ImageItem detail) {
                imageContainer.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                appInfoLayout.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(detail.getUrl(), imageView);
            }

            // Puts non-empty text into the title row; empty text leaves the title hidden.
            @Override
            public void onText(RichMessageTextItem info) {
                LogUtil.d("ChatListitemRightMsgRM2", "addContainerTitle: " + info.toString());

                if (TextUtils.isEmpty(info.getContent())) {
                    return;
                }

                contentLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(info.getContent());
            }

            // Puts non-empty text into the main text. onImages and onTexts check this visibility
            // to shrink mainText, so it matters whether this callback runs before them.
            @Override
            public void onTextItem(RichMessageTextItem info) {
                LogUtil.d("ChatListitemRightMsgRM2", "addContainerMainContent: " + info.toString());

                if (TextUtils.isEmpty(info.getContent())) {
                    return;
                }

                contentLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                mainText.setVisibility(View.VISIBLE);
                mainText.setText(info.getContent());
            }

            // Shows up to three sub-images and hides the text list; if the main text is already
            // visible it is cut to two lines. The cast in the loop requires each slot's first
            // child to be an ImageView.
            @Override
            public void onImages(List<ImageItem> list) {
                if (list.size() <= 0) {
                    return;
                }

                textListLayout.setVisibility(View.GONE);

                if (mainText != null && mainText.getVisibility() == View.VISIBLE) {  // 如果已经有text在占用位置，则最多只显示两行
                    mainText.setMaxLines(2);
                }

                contentLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                imageListLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < list.size(); i++) {
                    if (i >= imageItems.length) {
                        break;
                    }

                    LogUtil.d("ChatListitemRightMsgRM2", "addSubImages: " + list.get(i).toString());

                    imageItems[i].setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadSubImage(list.get(i).getUrl(), (ImageView) imageItems[i].getChildAt(0));
                }
            }

            // Makes the whole content bubble open the URL action; clearListener removes this
            // listener again.
            @Override
            public void onUrl(ActionItem urlItem) {
                if (contentLayout == null) {
                    return;
                }

                contentLayout.setOnClickListener(new ChatAppMsgClickListener(context, detail.getAppInfo(), urlItem,
                        groupApp, appEntity, chatInformation.getChatType(), chatInformation));
            }

            // Replaces the bubble with the link-text box by hiding the image holder and the
            // content. LinkMovementMethod makes the spans in the text respond to taps.
            @Override
            public void onRange(LinkTextItem info) {
                if (info == null) {
                    return;
                }

                appInfoLayout.setBackgroundDrawable(HiApplication.context.getResources().getDrawable(R.drawable.chat_item_right_selector));
                imageContainer.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                appInfoLayout.setVisibility(View.VISIBLE);
                appInfoText.setText(info.getSpannable());
                appInfoText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onTexts(List<RichMessageTextItem> list) {
                if (list.size() <= 0) {
                    return;
                }

                // Shows at most five text rows, or three when the main text is visible, which also
                // cuts the main text to two lines. For example, with four items and the main text
                // shown, expandLines is 3, so rows 0 to 2 appear and the fourth item is dropped.
                int expandLines = 5;

                // 主要内容已显示时， 此项按照两行内容显示
                if (mainText != null && mainText.getVisibility() == View.VISIBLE) {
                    mainText.setMaxLines(2);
                    expandLines = 3;
                }

                contentLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                textListLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < expandLines; i++) {

                    // Stops at the shorter of the list and the row arrays, so a short list is
                    // never indexed past its end.
                    if (i >= textIcons.length || i >= list.size()) {
                        break;
                    }

                    LogUtil.d("ChatListitemRightMsgRM2", "addSubContents: " + list.get(i).toString());
                    textItemLayouts[i].setVisibility(View.VISIBLE);
                    textIcons[i].setVisibility(View.VISIBLE);
                    textItems[i].setVisibility(View.VISIBLE);
                    textItems[i].setText(list.get(i).getContent());
                }
            }

            // Removes the content bubble's click listener that onUrl set.
            @Override
            public void clearListener() {
                if (contentLayout != null) {
                    contentLayout.setOnClickListener(null);
                }
            }
        });
	}
}
