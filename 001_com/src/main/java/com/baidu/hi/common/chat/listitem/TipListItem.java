/*
 * Renders a full-width system tip row with a single text view. There is no avatar or name:
 * bindData only sizes the text for the font scale and sets the tip text.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 * 系统提示类item。
 */
public class TipListItem extends ChatListItem {
    // 通知文字栏
    private TextView tipView;

    public TipListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_tip_full;
        // Type code 6 identifies tip rows.
        this.type = 6;
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        tipView = (TextView) convertView.findViewById(R.id.chat_info_tip);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData() {
        // The size is a 12dp base plus getFontScale(), added directly in dip: a scale value of 2
        // gives 14dp.
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F + getFontScale());
        tipView.setText(chatInformation.getTipText());
    }
}
