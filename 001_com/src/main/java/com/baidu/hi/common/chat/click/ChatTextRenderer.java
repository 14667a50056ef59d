/*
 * Fills a chat bubble's content layout with the message text, turning quote and reply markup into
 * separate boxed sections. render picks the layout, main text view and side from the item's type
 * and clears the layout. It then walks the quote and reply pattern matches, adding a plain text
 * view and a quote box for each, and adds the main text view last. applySpans gives each text view
 * the message's styled text and points its link and action spans at the item. The drawables and
 * the long-click listener are built lazily and kept for the life of the renderer.
 */
package com.baidu.hi.common.chat.click;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.chat.listitem.ChatInfoItem;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.ChatSendingItem;
import com.baidu.hi.common.chat.listitem.ReadReceiptListItem;
import com.baidu.hi.common.chat.listitem.ReceiptListItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ChatSpanAction;
import com.baidu.hi.utils.MessageXmlUtil;
import com.baidu.hi.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextRenderer {
    /**
     * The item whose font scale sizes all text, whose pressed state the touch handler clears, and
     * which every span is bound to. render takes its own holder argument for choosing the layout,
     * and that argument may be a different item.
     */
    final ChatItem holder;
    private final Context context;
    /**
     * Sizes in sp for the quote box's title and body; the item's font scale is added to each at
     * render time.
     */
    private static final float quoteTextSizes[] = new float[] { 16, 16 };
    /**
     * The lazily loaded backgrounds are null until their getter first runs.
     */
    private Drawable leftSelectorBackground;
    private Drawable rightSelectorBackground;
    private Drawable replyLeftBackground;
    private Drawable replyRightBackground;
    /**
     * One listener shared by every segment text view, built on first use.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Shared by every text view that applySpans fills.
     */
    private final LinkMovementMethod linkMovementMethod = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(
                final TextView widget, final Spannable buffer, final MotionEvent event) {
            // A touch on the text first clears the item's pressed state, so the whole item is not
            // drawn as pressed while the text handles the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                holder.setPressed(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Dropping the selection on release keeps the touched link from staying
                // highlighted; super still runs the span's click.
                Selection.removeSelection(buffer);
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    };

    /**
     * 消息文本渲染
     * @param context 上下文
     */
    public ChatTextRenderer(final Context context, final ChatItem holder) {
        this.context = context;
        this.holder = holder;
    }

    /**
     * Sets the message's prebuilt styled text on tv and binds its spans to this renderer's context
     * and item. When the message has no styled text nothing happens, so tv keeps whatever text it
     * held before.
     */
    private void applySpans(final TextView tv, final ChatMessage2 message) {
        SpannableStringBuilder ssb = message.getSpannableText();
        if (ssb != null) {
            tv.setText(ssb);
            // Clickable spans only receive taps when the view has a link movement method.
            tv.setMovementMethod(linkMovementMethod);
            TextUrlSpan[] spans = ssb.getSpans(0, ssb.length(), TextUrlSpan.class);
            if (spans != null) {
                for (TextUrlSpan span : spans) {
                    if (span != null) {
                        // Spans are bound again on every render, so they refer to this renderer's
                        // context and item rather than to whichever renderer bound them before.
                        span.setContext(context);
                        span.setListItem(holder);
                    }
                }
            }

            // Action spans are looked up only when the message reports having some, and they get
            // the item but not the context.
            if (message.hasSpanActions()) {
                ChatSpanAction[] chatSpanActions = ssb.getSpans(0, ssb.length(), ChatSpanAction.class);
                for (ChatSpanAction span : chatSpanActions) {
                    if (span != null) {
                        span.setListItem(holder);
                    }
                }
            }
        }
    }

    /**
     * Each background is loaded once per renderer. The selector backgrounds give that same instance
     * to every layout they style; the reply backgrounds give each layout its own copy.
     */
    private Drawable getLeftSelectorBackground() {
        if (leftSelectorBackground == null) {
            leftSelectorBackground =
                    HiApplication.context.getResources().getDrawable(
                            R.drawable.chat_item_left_selector);
        }
        return leftSelectorBackground;
    }

    private Drawable getRightSelectorBackground() {
        if (rightSelectorBackground == null) {
            rightSelectorBackground =
                    HiApplication.context.getResources().getDrawable(
                            R.drawable.chat_item_right_selector);
        }
        return rightSelectorBackground;
    }

    private Drawable getReplyLeftBackground() {
        if (replyLeftBackground == null) {
            replyLeftBackground =
                    HiApplication.context.getResources().getDrawable(
                            R.drawable.reply_left_bg);
        }
        // newDrawable builds a separate instance from the loaded state, so bounds set while laying
        // out one quote box do not carry over to another.
        return replyLeftBackground.getConstantState().newDrawable(HiApplication.context.getResources());
    }

    private Drawable getReplyRightBackground() {
        if (replyRightBackground == null) {
            replyRightBackground =
                    HiApplication.context.getResources().getDrawable(
                            R.drawable.reply_right_bg);
        }
        return replyRightBackground.getConstantState().newDrawable(HiApplication.context.getResources());
    }

    /**
     * Passes a long press on a segment text view up to its parent. It returns true only when the
     * parent reports the long click handled; otherwise it returns false and the press is left
     * unconsumed.
     */
    private View.OnLongClickListener getLongClickListener() {
        if (longClickListener == null) {
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    View parent = (View) view.getParent();
                    if (parent != null && parent.performLongClick()) {
                        return true;
                    }
                    return false;
                }
            };
        }
        return longClickListener;
    }

    /**
     * The text a text message shows. Group, multi, topic and notice messages use the original
     * text when one exists; all others use the display text.
     */
    public static String textOf(final ChatMessage2 message) {
        // For these types a message without original text still falls back to the display text.
        // The result may be null, and render turns null into an empty string.
        if ((message.isGroupMsg() || message.isMultiMsg() || message.isTopicMsg() || message.isNoticeMsg())
                && message.hasOriginalMsg()) {
            return message.getOriginalMsg();
        }
        return message.getDisplayMsg();
    }

    /**
     * 渲染文本
     * @param message 消息实体
     * @param holder  列表项
     */
    @SuppressLint("InflateParams")
    public void render(final ChatMessage2 message, final ChatItem holder) {
        String msgText = textOf(message);
        final LinearLayout ll;
        final TextView contentText;
        //文本样式判断
        boolean isLeftSide;
        // Each supported item type supplies its own layout and text view. Info and sending items
        // are treated as left side and both receipt items as right side; any other type returns
        // without touching the item.
        if (holder instanceof ChatInfoItem) {
            ll = ((ChatInfoItem) holder).getContentLayout();
            contentText = ((ChatInfoItem) holder).getContentText();
            isLeftSide = true;
        } else if (holder instanceof ReceiptListItem) {
            ll = ((ReceiptListItem) holder).getMessageLayout();
            contentText = ((ReceiptListItem) holder).getContentText();
            isLeftSide = false;
        } else if (holder instanceof ReadReceiptListItem) {
            ll = ((ReadReceiptListItem) holder).getMessageLayout();
            contentText = ((ReadReceiptListItem) holder).getContentText();
            isLeftSide = false;
        } else if(holder instanceof ChatSendingItem) {
            ll = ((ChatSendingItem) holder).getContentLayout();
            contentText = ((ChatSendingItem) holder).getContentText();
            isLeftSide = true;
        } else {
            return;
        }
        // Clearing first drops views from any earlier render of this layout, including the main
        // text view if that render added it; the main view is added back at the end.
        ll.removeAllViews();
        if(msgText == null) {
            msgText = "";
        }
        // The marker positions decide which kind of section is rendered first, and each index is
        // -1 when its marker is absent. With neither present, -1 < -1 is false and replies go
        // before quotes. With only 回复 at index 0, -1 < 0 is true and the quote pass runs first.
        int yinyong = msgText.indexOf("引用");
        int huifu = msgText.indexOf("回复");
        boolean isYiYongBefore = yinyong < huifu;
        if (isYiYongBefore) {
            // Quote pass: each match adds a text view and then a quote box titled with the quote
            // string and showing the captured text.
            Matcher m = MessageXmlUtil.quotePattern.matcher(msgText);
            String target = msgText;
            // After each match the matcher is reset to the text that follows it, so find starts
            // from the start of the remainder. msgText itself is left whole, so the reply pass
            // still sees the full text.
            while(m.find()) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.chat_text_item2, null);
                textView.setOnLongClickListener(getLongClickListener());
                // 16 sp plus the item's font scale, the same size the main text gets.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + this.holder.getFontScale());
                // The segment view receives the message's full styled text; it is added to the
                // layout only when that text is non-empty.
                applySpans(textView, message);
                textView.setBackgroundResource(0);
                // An empty view is hidden and left out of the layout, but the quote box below is
                // still added.
                if (textView.getText() == null || textView.getText().length() == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    ll.addView(textView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                // Group 1 of the quote pattern is shown as it is, with no unescaping or decoding,
                // unlike the reply pass.
                String cut = m.group(1);
                LinearLayout cutLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quote_layout_item, null);
                LinearLayout cutlayoutBg = (LinearLayout) cutLayout.findViewById(R.id.cutlayout_bg);
                cutlayoutBg.setBackgroundDrawable(isLeftSide ? getReplyLeftBackground() : getReplyRightBackground());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top margin comes from a dimension resource and is truncated to whole pixels.
                param.topMargin = (int) context.getResources().getDimension(R.dimen.chat_group_msg_top);
                TextView primarytext = (TextView) cutLayout.findViewById(R.id.primarytext);
                primarytext.setText(context.getResources().getString(com.baidu.hi.email.R.string.quote));
                primarytext.setVisibility(View.VISIBLE);
                TextView secondarytext = (TextView) cutLayout.findViewById(R.id.secondarytext);
                secondarytext.setText(cut);

                // The box's title and body take the quote sizes plus the item's font scale, so
                // with a scale of 2 both are 18 sp.
                primarytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteTextSizes[0] + this.holder.getFontScale());
                secondarytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteTextSizes[1] + this.holder.getFontScale());
                ll.addView(cutLayout, param);
                // On the left side the padding is removed from both the segment view and the main
                // text view; on the right side both keep their layout padding.
                if (isLeftSide) {
                    textView.setPadding(0, 0, 0, 0);
                    contentText.setPadding(0, 0, 0, 0);
                }
                target = target.substring(m.end());
                m.reset(target);
            }
        }
        // Reply pass, always run over the full message text: each match becomes a text view plus a
        // box titled with the reply name.
        Pattern p = MessageXmlUtil.replyPattern;
        Matcher m = p.matcher(msgText);
        String target = msgText;
        while(m.find()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.chat_text_item2, null);
            textView.setOnLongClickListener(getLongClickListener());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + this.holder.getFontScale());
            applySpans(textView, message);
            textView.setBackgroundResource(0);
            if (textView.getText() == null || textView.getText().length() == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                ll.addView(textView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Group 1 is unescaped and then split at its first ';' into name and body, so 'a;b;c'
            // gives name 'a' and body 'b;c'. Without a ';' the name stays '--' and the whole text
            // becomes the body.
            String all = m.group(1);
            all = StringUtil.unescape(all);
            int index = all.indexOf(";");
            String name = "--";
            String cut = all;
            if (index != -1) {
                name = all.substring(0, index);
                cut = all.substring(index + 1);
            }
            // Only a non-empty body of a message flagged as needing decoding is decoded.
            if (!TextUtils.isEmpty(cut) && message.needDecode()) {
                cut = StringUtil.decode(cut);
            }
            LinearLayout cutLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quote_layout_item, null);
            LinearLayout cutlayoutBg = (LinearLayout) cutLayout.findViewById(R.id.cutlayout_bg);
            cutlayoutBg.setBackgroundDrawable(isLeftSide ? getReplyLeftBackground() : getReplyRightBackground());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = (int) context.getResources().getDimension(R.dimen.chat_group_msg_top);
            TextView primarytext = (TextView) cutLayout.findViewById(R.id.primarytext);
            // The title is a format string filled with the name, or with '--' when no ';' was
            // found.
            primarytext.setText(context.getResources().getString(com.baidu.hi.email.R.string.msg_reply_name, new Object[]{name}));
            primarytext.setVisibility(View.VISIBLE);
            TextView secondarytext = (TextView) cutLayout.findViewById(R.id.secondarytext);
            secondarytext.setText(cut);

            primarytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteTextSizes[0] + this.holder.getFontScale());
            secondarytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteTextSizes[1] + this.holder.getFontScale());
            ll.addView(cutLayout, param);
            if (isLeftSide) {
                textView.setPadding(0, 0, 0, 0);
                contentText.setPadding(0, 0, 0, 0);
            }
            // The same reset to the remainder as in the quote pass.
            target = target.substring(m.end());
            m.reset(target);
        }
        // Quote pass used when the reply pass ran first. This loop cuts msgText itself down after
        // each match, and msgText is not read again afterwards.
        if (!isYiYongBefore){
            Matcher quoteMatcher = MessageXmlUtil.quotePattern.matcher(msgText);
            while(quoteMatcher.find()) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.chat_text_item2, null);
                textView.setOnLongClickListener(getLongClickListener());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + this.holder.getFontScale());
                applySpans(textView, message);
                textView.setBackgroundResource(0);
                if (textView.getText() == null || textView.getText().length() == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    ll.addView(textView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                String cut = quoteMatcher.group(1);
                LinearLayout cutLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quote_layout_item, null);
                LinearLayout cutlayoutBg = (LinearLayout) cutLayout.findViewById(R.id.cutlayout_bg);
                cutlayoutBg.setBackgroundDrawable(isLeftSide ? getReplyLeftBackground() : getReplyRightBackground());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.topMargin = (int) context.getResources().getDimension(R.dimen.chat_group_msg_top);
                TextView primarytext = (TextView) cutLayout.findViewById(R.id.primarytext);
                primarytext.setText(context.getResources().getString(com.baidu.hi.email.R.string.quote));
                primarytext.setVisibility(View.VISIBLE);
                TextView secondarytext = (TextView) cutLayout.findViewById(R.id.secondarytext);
                secondarytext.setText(cut);

                primarytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteTextSizes[0] + this.holder.getFontScale());
                secondarytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteTextSizes[1] + this.holder.getFontScale());
                ll.addView(cutLayout, param);
                if (isLeftSide) {
                    textView.setPadding(0, 0, 0, 0);
                    contentText.setPadding(0, 0, 0, 0);
                }
                msgText = msgText.substring(quoteMatcher.end());
                quoteMatcher.reset(msgText);
            }
        }
        // The main text view is styled and filled last, so it is added after every quote and reply
        // section.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + this.holder.getFontScale());
        applySpans(contentText, message);
        // The text view and layout lose their own backgrounds and padding; the bubble look comes
        // from the side's selector set on the layout next.
        contentText.setBackgroundResource(0);
        ll.setBackgroundResource(0);
        ll.setPadding(0, 0, 0, 0);
        ll.setBackgroundDrawable(isLeftSide ? getLeftSelectorBackground() : getRightSelectorBackground());
        // 文本展示完毕
        if (contentText.getText() == null
                || contentText.getText().length() == 0) {
            // An empty main text view is hidden and left out of the layout. If applySpans found no
            // styled text, the view's earlier text decides this check.
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            ll.addView(contentText, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
