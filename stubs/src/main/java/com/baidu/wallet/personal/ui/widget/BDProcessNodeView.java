// Stand-in for the wallet SDK's trade-progress view (com.baidu.wallet.personal.ui.widget
// .BDProcessNodeView): shows the progress text.
package com.baidu.wallet.personal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.wallet.personal.datamodel.TransOrderListResponse;

public class BDProcessNodeView extends TextView {

    public BDProcessNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNode(TransOrderListResponse.Progress progress) {
        setText(progress == null ? null : progress.desc);
    }
}
