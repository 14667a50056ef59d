package com.baidu.hi.common.chat.viewstub;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;

public class UnreadTipView implements UnreadTipController {

    final TipActionListener listener;

    private ViewStub viewStub;
    private View view;
    private TextView textView;

    public UnreadTipView(TipActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void hideUnreadTip(View parentView) {
        // 隐藏布局
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUnreadCount(View parentView, int count) {
        // 占位资源
        if (viewStub == null) {
            viewStub = (ViewStub) parentView.findViewById(R.id.unread_count_stub);
            if (viewStub != null) {
                View inflate = viewStub.inflate();
                view = inflate.findViewById(R.id.unread_count_layout);
                textView = (TextView) inflate.findViewById(R.id.unread_count);
            } else {
                view = parentView.findViewById(R.id.unread_count_layout);
                textView = (TextView) parentView.findViewById(R.id.unread_count);
            }
        }
        // 显示界面
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (listener != null) {
                                listener.onTipClick();
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
        // 未读数量文字
        if (textView != null) {
            if (count <= 99) {
                textView.setText(String.valueOf(count));
            } else {
                textView.setText(HiApplication.getInstance().getString(R.string.chat_msg_max_unread_num));
            }
        }
    }

}
