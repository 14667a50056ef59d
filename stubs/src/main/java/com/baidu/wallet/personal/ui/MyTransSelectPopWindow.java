// Stand-in for the wallet SDK's trade-type chooser (com.baidu.wallet.personal.ui
// .MyTransSelectPopWindow): a pop-up list of the trade types under the title bar; a tap hands the
// type's value to the callback.
package com.baidu.wallet.personal.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.wallet.personal.datamodel.TransOrderListResponse;

public class MyTransSelectPopWindow {
    private final Activity activity;
    private TransOrderListResponse.OrderTypeMenuBean[] menu = new TransOrderListResponse.OrderTypeMenuBean[0];
    private IPopWindowActionCallBack<Integer> callBack;
    private PopupWindow.OnDismissListener dismissListener;

    public MyTransSelectPopWindow(Activity activity) {
        this.activity = activity;
    }

    public void setMenuData(TransOrderListResponse.OrderTypeMenuBean[] menu) {
        this.menu = menu;
    }

    public void setOnMenuSelectedCallBack(IPopWindowActionCallBack<Integer> callBack) {
        this.callBack = callBack;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows the list under the anchor, the current type marked, with the background view shown. */
    public void show(View anchor, int currentType, final View background) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final TransOrderListResponse.OrderTypeMenuBean item : menu) {
            TextView row = new TextView(activity);
            row.setText(item.type_name);
            row.setTextColor(item.type_value == currentType ? Color.rgb(0xF5, 0x7C, 0x00) : Color.DKGRAY);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (callBack != null) {
                        callBack.callBack(item.type_value);
                    }
                }
            });
            list.addView(row);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (background != null) {
                    background.setVisibility(View.GONE);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        if (background != null) {
            background.setVisibility(View.VISIBLE);
        }
        window.showAsDropDown(anchor);
    }
}
