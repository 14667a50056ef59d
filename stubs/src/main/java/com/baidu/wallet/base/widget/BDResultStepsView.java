// Stand-in for the wallet SDK's result-steps view (com.baidu.wallet.base.widget.BDResultStepsView):
// the steps of a withdrawal, each tip with its time, one per line.
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BDResultStepsView extends TextView {
    private String[] times = new String[3];
    private String[] tips = new String[3];

    public BDResultStepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepTipsTime(String first, String second, String third) {
        times = new String[]{first, second, third};
        show();
    }

    public void setStepTips(String first, String second, String third) {
        tips = new String[]{first, second, third};
        show();
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(tips[i] == null ? "" : tips[i]).append(' ').append(times[i] == null ? "" : times[i]);
        }
        setText(sb);
    }
}
