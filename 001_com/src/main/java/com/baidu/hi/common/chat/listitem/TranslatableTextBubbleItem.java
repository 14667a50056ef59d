/*
 * Base for bubble text messages that can show a translation beneath the original text. The view
 * fields are only read here, so they must be assigned before initListener or showTranslation runs.
 * initListener adds click and long-click handling for the translation container and translated
 * text on top of the parent's bindings. showTranslation looks up the state and result for the
 * message key in TranslateLogic and updates the status line, divider and translated text, whose
 * link touches go through linkMovement.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.common.chat.click.ChatTextRenderer;
import com.baidu.hi.common.chat.click.ClickListenerBinder;
import com.baidu.hi.common.chat.longclick.LongClickBinder;
import com.baidu.hi.email.R;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.utils.ChatSpanAction;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.widget.ChatListView;

/**
 * 带翻译的气泡文本消息基类
 */
public abstract class TranslatableTextBubbleItem extends ChatItemCommon {

    /**
     * Holds the original text and serves as header and background view; showTranslation does
     * nothing while StringUtils2.isNull reports this text as null.
     */
    TextView textView;
    LinearLayout translationContainer;
    TextView translationStatusView;
    ChatTextRenderer translationHolder;
    /**
     * divider and translatedTextView are added to translationContainer only when they have no
     * parent, because addView throws IllegalStateException for a view that is already attached.
     */
    View divider;
    TextView translatedTextView;

    /**
     * constructor.
     */
    TranslatableTextBubbleItem(Context context, int layoutId, ChatListView listView) {
        super(context, layoutId, listView);
    }

    @Override
    public void initListener() {
        // The parent's bindings come first; the lines below use the same click and long-click
        // binders on the translation area.
        super.initListener();
        // bind onClick
        new ClickListenerBinder(this.context, this).attachClickListener(translationContainer);
        // bind onLongClick
        new LongClickBinder(this.context, this, translationContainer).bindListener();
        new ClickListenerBinder(this.context, this).attachClickListener(translatedTextView);
        new LongClickBinder(this.context, this, translatedTextView).bindListener();
    }

    @Override
    public View getHeaderView() {
        return textView;
    }

    @Override
    public View getBackgroundView() {
        return textView;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public View getActionView() {
        // The inherited send status view is this item's action view.
        return sendStatusView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * 为文本中的ChatSpanAction绑定当前消息项
     *
     * @param spannableStringBuilder SpannableStringBuilder
     */
    private void applySpanActions(final SpannableStringBuilder spannableStringBuilder) {
        // Collects every ChatSpanAction over the whole text and points each at this item; null
        // entries are skipped.
        final ChatSpanAction[] spans = spannableStringBuilder.getSpans(0,
                spannableStringBuilder.length(),
                ChatSpanAction.class);
        for (final ChatSpanAction span : spans) {
            if (span != null) {
                span.setListItem(this);
            }
        }
    }

    void showTranslation() {
        // All three views are hidden first, so views left visible by an earlier call stay hidden
        // unless the current state shows them again.
        divider.setVisibility(View.GONE);
        translatedTextView.setVisibility(View.GONE);
        translationStatusView.setVisibility(View.GONE);
        if (!StringUtils2.isNull(textView.getText().toString())) {
            final TranslateLogic.State state = TranslateLogic.getInstance().getState(this.chatInformation.getMessageKey());
            // A null state leaves all three views hidden.
            if (state != null) {
                // Status text is 12 dip plus the font scale, e.g. 14 dip at scale 2.
                translationStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 + getFontScale());
                switch (state) {
                    case PROCESS:
                        translationStatusView.setVisibility(View.VISIBLE);
                        translationStatusView.setText(R.string.translate_progress);
                        break;
                    case SUCCESS:
                        final String translated = TranslateLogic.getInstance().getResult(this.chatInformation.getMessageKey());
                        // An empty result leaves everything hidden, including the status line.
                        if (StringUtils2.isNotNull(translated)) {
                            final EmojiManager emojiManager = EmojiManager.getInstance();
                            final CharSequence spt = chatInformation.toEmojiText(emojiManager, translated);
                            final CharSequence span;
                            if (chatInformation.hasLinks()) {
                                span = this.chatInformation.linkify(spt, this.context);
                            } else {
                                span = spt;
                            }
                            if (chatInformation.hasSpanActions()) {
                                // The builder copy shares its span objects with span, so binding
                                // them here also binds the spans shown in translatedTextView.
                                applySpanActions(new SpannableStringBuilder(span));
                            }
                            divider.setVisibility(View.VISIBLE);
                            if (divider.getParent() == null) {
                                translationContainer.addView(divider);
                            }
                            translatedTextView.setVisibility(View.VISIBLE);
                            translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 + getFontScale());
                            translatedTextView.setText(span);
                            // Set on each success so link taps work in the translated text.
                            translatedTextView.setMovementMethod(linkMovement);
                            if (translatedTextView.getParent() == null) {
                                translationContainer.addView(translatedTextView);
                            }
                            translationStatusView.setVisibility(View.VISIBLE);
                            translationStatusView.setText(R.string.translate_success);
                        }
                        break;
                    case FAILURE:
                        translationStatusView.setVisibility(View.VISIBLE);
                        translationStatusView.setText(R.string.translate_failure);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private final LinkMovementMethod linkMovement = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // On touch down the enclosing item's setPressed clears its pressed state; on touch up
            // the selection is removed so no link highlight stays. The event is then passed to
            // super, so link clicks still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setPressed(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Selection.removeSelection(buffer);
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    };

    public LinearLayout getTranslationContainer() {
        return translationContainer;
    }
}
