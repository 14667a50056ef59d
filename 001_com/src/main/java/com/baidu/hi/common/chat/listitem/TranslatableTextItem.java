/*
 * Base for text message items built on ChatItemBase that can show a translation under the original
 * text. The view fields are only read here and must be assigned before initListener or
 * showTranslation runs. initListener extends the parent's bindings to the translation container
 * and the translated text. showTranslation reads the message key's state and result from
 * TranslateLogic and sets the status line, divider and translated text, whose links are handled by
 * linkMovement.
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
 * 带翻译的文本消息基类
 */
public abstract class TranslatableTextItem extends ChatItemBase {

    /**
     * Original text, used as header and background view; showTranslation returns without changes
     * beyond hiding when StringUtils2.isNull reports its text as null.
     */
    TextView textView;
    LinearLayout translationContainer;
    TextView translationStatusView;
    ChatTextRenderer translationHolder;
    /**
     * divider and translatedTextView are attached to translationContainer only while getParent is
     * null, since addView throws IllegalStateException for a view that already has a parent.
     */
    View divider;
    TextView translatedTextView;

    /**
     * constructor.
     */
    TranslatableTextItem(Context context, int layoutId, ChatListView listView) {
        super(context, layoutId, listView);
    }

    @Override
    public void initListener() {
        // Parent bindings run first; the same binder classes are then attached to the translation
        // container and to the translated text.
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

    /**
     * No footer view; no action view is overridden here, so the parent's choice stands.
     */
    @Override
    public View getFooterView() {
        return null;
    }

    public TextView getTextView() {
        return textView;
    }

    public LinearLayout getTranslationContainer() {
        return translationContainer;
    }

    /**
     * 为文本中的ChatSpanAction绑定当前消息项
     *
     * @param spannableStringBuilder SpannableStringBuilder
     */
    private void applySpanActions(final SpannableStringBuilder spannableStringBuilder) {
        // Gathers every ChatSpanAction over the full text range and binds each non-null one to
        // this item.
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
        // Hiding all three views up front means anything shown by a previous call stays hidden
        // unless the current state turns it back on.
        divider.setVisibility(View.GONE);
        translatedTextView.setVisibility(View.GONE);
        translationStatusView.setVisibility(View.GONE);
        if (!StringUtils2.isNull(textView.getText().toString())) {
            final TranslateLogic.State state = TranslateLogic.getInstance().getState(this.chatInformation.getMessageKey());
            // With no state for the key, the three views remain hidden.
            if (state != null) {
                // Status size is 12 dip plus the font scale, e.g. 13 dip at scale 1.
                translationStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 + getFontScale());
                switch (state) {
                    case PROCESS:
                        translationStatusView.setVisibility(View.VISIBLE);
                        translationStatusView.setText(R.string.translate_progress);
                        break;
                    case SUCCESS:
                        final String translated = TranslateLogic.getInstance().getResult(this.chatInformation.getMessageKey());
                        // A null or empty result keeps every view hidden, the status line
                        // included.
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
                                // The copy holds the same span objects as span, so the binding
                                // reaches the spans displayed in translatedTextView.
                                applySpanActions(new SpannableStringBuilder(span));
                            }
                            divider.setVisibility(View.VISIBLE);
                            if (divider.getParent() == null) {
                                translationContainer.addView(divider);
                            }
                            translatedTextView.setVisibility(View.VISIBLE);
                            // Translated text is 16 dip plus the font scale, e.g. 18 dip at scale
                            // 2.
                            translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 + getFontScale());
                            translatedTextView.setText(span);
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
            // Touch down clears the pressed state through the enclosing item's setPressed; touch
            // up drops the selection so the tapped link is not left highlighted. super still
            // receives every event, so link clicks work.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setPressed(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Selection.removeSelection(buffer);
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    };
}
