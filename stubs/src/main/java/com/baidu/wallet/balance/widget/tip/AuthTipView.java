// Stand-in for the wallet SDK's authentication tip (com.baidu.wallet.balance.widget.tip
// .AuthTipView): a line of text that can be tapped.
package com.baidu.wallet.balance.widget.tip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AuthTipView {
    private final String message;
    private View.OnClickListener listener;

    public AuthTipView(Context context, String message) {
        this.message = message;
    }

    public void setOnTipClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View createAdapterView(Activity activity) {
        TextView view = new TextView(activity);
        view.setText(message);
        view.setOnClickListener(listener);
        return view;
    }
}
