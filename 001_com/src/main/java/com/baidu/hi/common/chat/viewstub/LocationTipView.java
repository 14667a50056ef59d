package com.baidu.hi.common.chat.viewstub;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.UnreadMsg;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.BusinessReport;

public class LocationTipView implements LocationTipController {

    final TipActionListener listener;

    private ViewStub viewStub;
    View view;
    TextView textView;

    public LocationTipView(TipActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void hideLocationTip(View parentView) {
        // 隐藏提示
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLocationTip(final View parentView, final int position, final int reason) {
        // 占位资源
        if (viewStub == null) {
            viewStub = (ViewStub) parentView.findViewById(R.id.jump_to_location_stub);
            if (viewStub != null) {
                view = viewStub.inflate().findViewById(R.id.jump_to_location_tip);
                textView = (TextView) view.findViewById(R.id.jump_to_location_message);
            } else {
                view = parentView.findViewById(R.id.jump_to_location_tip);
                textView = (TextView) view.findViewById(R.id.jump_to_location_message);
            }
        }
        // 显示提示
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            Animation animation = AnimationUtils
                    .loadAnimation(HiApplication.getInstance().getApplicationContext(), R.anim.act_start_in_from_right);
            view.startAnimation(animation);
        }
        // 显示文字
        if (textView != null) {
            UnreadMsg info = MessageManager.getInstance().getUnreadMsg();
            if (info == null) {
                textView.setText(parentView.getResources()
                        .getString(com.baidu.hi.email.R.string.chat_msg_unread_location, position));
            } else if (info.type == 0) {
                textView.setText(com.baidu.hi.email.R.string.receipt_group_at_location);
            } else if (info.type == 2) {
                textView.setText(com.baidu.hi.email.R.string.follow_chat_location_tip);
            } else {
                textView.setText(com.baidu.hi.email.R.string.receipt_msg);
            }
        }
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            reportLocationAction();
                            int type = listener.getTipAction(reason);
                            switch (type) {
                                case 1:
                                    textView.setText(HiApplication.getInstance().getString(
                                            com.baidu.hi.email.R.string.chat_msg_unread_location, reason));
                                    break;
                                case 2:
                                    textView.setText(com.baidu.hi.email.R.string.receipt_group_at_location);
                                    break;
                                case 3:
                                    textView.setText(com.baidu.hi.email.R.string.receipt_msg);
                                    break;
                                case 4:
                                    view.setVisibility(View.GONE);
                                    break;
                                case 5:
                                    textView.setText(com.baidu.hi.email.R.string.follow_chat_location_tip);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.hi.common.chat.viewstub.LocationTipController#getLocationInfo(android.view.View, int)
     */
    @Override
    public UnreadMsg getLocationInfo(View parentView, int reason) {
        UnreadMsg info = MessageManager.getInstance().getUnreadMsg();
        if (info == null) {
            if (reason != 0) {
                textView.setText(HiApplication.getInstance()
                        .getString(com.baidu.hi.email.R.string.chat_msg_unread_location, reason));
            }
        } else {
            if (info.type == 0) {
                textView.setText(com.baidu.hi.email.R.string.receipt_group_at_location);
            } else if (info.type == 2) {
                textView.setText(com.baidu.hi.email.R.string.follow_chat_location_tip);
            } else {
                textView.setText(com.baidu.hi.email.R.string.receipt_msg);
            }
        }
        return info;
    }

    /*
     * (non Javadoc)
     * @see com.baidu.hi.common.chat.viewstub.LocationTipController#isLocationTipShown()
     */
    @Override
    public boolean isLocationTipShown() {
        if (view != null && (view.isShown() || view.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * 上报跳转定位的原因
     */
    void reportLocationAction() {
        UnreadMsg unReadMsg = MessageManager.getInstance().getUnreadMsg();
        if (unReadMsg == null) {
            BusinessReport.reportLocationJump(0);
            return;
        }
        if (unReadMsg.type == 0) {
            BusinessReport.reportLocationJump(1);
            return;
        }
        if (unReadMsg.type == 2) {
            BusinessReport.reportLocationJump(-1);
            return;
        }
        BusinessReport.reportLocationJump(2);
    }

}
