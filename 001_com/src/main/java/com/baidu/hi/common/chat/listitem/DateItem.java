/*
 * A chat list row that shows only a time header. inflateView builds it from the tip layout and
 * keeps its text view, then bindData sizes and fills that text from the bound message's display
 * time. bindData relies on inflateView having run first.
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
 * 日期栏: the header the list puts before messages sent some time after the previous one. It
 * shows the label the adapter gave the entry ("today 10:20", "yy-MM-dd HH:mm").
 */
public class DateItem extends ChatListItem {

    private TextView dateView;

    public DateItem(Context context, int position, ChatListView listView) {
        super(context, position, listView);
        this.layoutResId = R.layout.item_tip_full;
        this.type = 6;
    }

    @Override
    public View inflateView(View parentView) {
        // With a null root, the layout_ attributes on the layout's own root are not applied.
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        dateView = (TextView) convertView.findViewById(R.id.chat_info_tip);
        // Tags the view with this item, so code holding only the row view can reach it.
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData() {
        // 12dp plus the user's text size offset, as the tip rows.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F + getFontScale());
        dateView.setText(chatInformation.getDisplayTime());
    }
}
