package com.baidu.hi.common.chat.viewstub;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.hi.push.R;

/**
 * 底部的通知提示条
 */
public class BottomTipView implements BottomTip {

    private ViewStub viewStub;//占位布局
    private View view;//显示的作用区域，点击事件会监听这个区域
    private TextView messageText;//通知文字内容区域
    private TextView actionText;//点击事件的文字区域
    BottomTipListener listener;

    private void updateContent(View parentView, int messageId, int actionTextId, boolean isIcon) {
        if (viewStub == null) {
            viewStub = (ViewStub) parentView.findViewById(R.id.bottom_tip_stub);
            if (viewStub != null) {
                view = viewStub.inflate();
                messageText = (TextView) view.findViewById(R.id.bottom_tip_message);
                actionText = (TextView) view.findViewById(R.id.bottom_tip_action);
            } else {
                messageText = (TextView) parentView.findViewById(R.id.bottom_tip_message);
                actionText = (TextView) parentView.findViewById(R.id.bottom_tip_action);
            }
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (messageText != null && messageId != 0) {
            messageText.setText(messageId);
        }
        if (actionText != null && actionTextId != 0) {
            if (!isIcon) {
                actionText.setText(actionTextId);
                actionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                actionText.setText(null);
                actionText.setCompoundDrawablesWithIntrinsicBounds(actionTextId, 0, 0, 0);
            }
        }
    }

    private void initListener() {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onBarClick();
                    }
                }
            });
        }
        if (actionText != null) {
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onActionClick();
                    }
                }
            });
        }
    }

    @Override
    public void show(View parentView, int messageId, int actionTextId, boolean isIcon, BottomTipListener listener) {
        this.listener = listener;
        updateContent(parentView, messageId, actionTextId, isIcon);
        initListener();
    }

    @Override
    public void dismiss() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

}
