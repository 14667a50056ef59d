// Stand-in for the wallet SDK's trade-state colours (com.baidu.wallet.personal.ui
// .OrderStateColorHelper): the colour of a trade's state text.
package com.baidu.wallet.personal.ui;

import android.content.Context;
import android.graphics.Color;

public class OrderStateColorHelper {

    public OrderStateColorHelper(Context context) {
    }

    /** Orange for a trade waiting (state 1, or a transfer waiting to be received, 9), else grey. */
    public int getStateColor(int orderType, int state) {
        return state == 1 || state == 9 ? Color.rgb(0xF5, 0x7C, 0x00) : Color.DKGRAY;
    }
}
