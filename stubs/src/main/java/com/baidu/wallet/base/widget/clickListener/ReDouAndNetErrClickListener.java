// Stand-in for the wallet SDK's click guard (com.baidu.wallet.base.widget.clickListener
// .ReDouAndNetErrClickListener): a second click within 500 ms is dropped; others run doClick.
package com.baidu.wallet.base.widget.clickListener;

import android.view.View;

import com.baidu.apollon.utils.CheckUtils;

public abstract class ReDouAndNetErrClickListener implements View.OnClickListener {

    public abstract void doClick(View v);

    @Override
    public void onClick(View v) {
        if (!CheckUtils.isFastDoubleClick()) {
            doClick(v);
        }
    }
}
