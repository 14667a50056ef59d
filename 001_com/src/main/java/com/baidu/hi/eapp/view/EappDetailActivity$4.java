/*
 * Adds the shown app to the user's common apps. After a network check it posts an
 * EappShowHidedEvent with show true and sends the request through EappLogic.reportAndSetCommon;
 * either result then posts a second event with show false. Success also marks the app and hides
 * the add button.
 */
package com.baidu.hi.eapp.view;

import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.EappShowHidedEvent;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;

class EappDetailActivity$4 implements View.OnClickListener {
    final EappDetailActivity activity;

    EappDetailActivity$4(EappDetailActivity eappDetailActivity) {
        this.activity = eappDetailActivity;
    }

    @Override
    public void onClick(View v) {
        // Without a connection only a toast is shown and no event is posted, so a show event is
        // never left without a matching hide.
        if (!NetworkUtil2.isConnected()) {
            ToastUtil.showToast(R.string.chat_net_fail);
            return;
        }
        final EappShowHidedEvent eventShow = new EappShowHidedEvent();
        eventShow.setShow(true);
        HiApplication.getInstance().postEvent(eventShow);
        EappLogic.getInstance().reportAndSetCommon(this.activity.self, new EappLogic.EditCallback() {

            @Override
            public void onEditResult(boolean needReload) {
                // Failure still posts the hide event, closing the show posted before the request;
                // needReload triggers a full app refresh.
                ToastUtil.showToast(R.string.cface_add_loading_fail);
                // 发送事件消息
                EappShowHidedEvent eventHide = new EappShowHidedEvent();
                eventHide.setShow(false);
                HiApplication.getInstance().postEvent(eventHide);
                if (needReload) {
                    EappLogic.getInstance().refreshEapps();
                }
            }

            @Override
            public void onEditSuccess() {
                // 发送事件消息
                EappShowHidedEvent eventSuccess = new EappShowHidedEvent();
                eventSuccess.setShow(false);
                eventSuccess.setSuccess(true);
                eventSuccess.setAgentId(EappDetailActivity$4.this.activity.self.getAgentId());
                HiApplication.getInstance().postEvent(eventSuccess);
                // Common state 1 is set on the entity. The button change and toast are posted to
                // the main thread because view updates must run there.
                EappDetailActivity$4.this.activity.self.setCommonState(1);
                HiApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // 隐藏按钮
                        EappDetailActivity$4.this.activity.setCommonBtn.setVisibility(View.GONE);
                        ToastUtil.showToast(R.string.eapp_added);
                    }
                });
            }

        }, 7);
    }
}
