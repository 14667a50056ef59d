/*
 * Shows a text overlay taken from the tip_text_stub ViewStub, inflated on the first show, or from
 * tip_layout already in the parent. dismiss hides the same view and can follow with a toast. The
 * view is kept between calls, so dismiss acts only on what an earlier show found.
 */
package com.baidu.hi.common.chat.viewstub;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.hi.push.R;
import com.baidu.hi.utils.ToastUtil;

public class CommonLoadingStubImpl implements CommonLoadingStub {

    /**
     * Non-null after a successful inflate. If the stub is missing, each show looks tip_layout up
     * again.
     */
    private ViewStub viewStub;
    private View view;

    @Override
    public void show(View parentView, String text) {
        // 占位资源
        if (viewStub == null) {
            viewStub = (ViewStub) parentView.findViewById(R.id.tip_text_stub);
            if (viewStub != null) {
                view = viewStub.inflate().findViewById(R.id.tip_layout);
            } else {
                view = parentView.findViewById(R.id.tip_layout);
            }
        }
        // Empty text leaves the overlay as it was: a hidden overlay is not shown, and a shown one
        // keeps its old text.
        if (!TextUtils.isEmpty(text) && view != null) {
            // 设置文字
            TextView textView = (TextView) view.findViewById(R.id.tip_text);
            if (textView != null) {
                textView.setText(text);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss(View parentView, String toastMsg) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // With an empty message the overlay is hidden silently.
        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtil.showToast(toastMsg);
        }
    }
}
