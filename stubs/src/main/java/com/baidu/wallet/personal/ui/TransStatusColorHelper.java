// Stand-in for the wallet SDK's trade-list status colours (com.baidu.wallet.personal.ui
// .TransStatusColorHelper): the colour of a trade's status in the list.
package com.baidu.wallet.personal.ui;

import android.content.Context;

public class TransStatusColorHelper {
    private final OrderStateColorHelper states;

    public TransStatusColorHelper(Context context) {
        states = new OrderStateColorHelper(context);
    }

    public int getStatusColor(int orderType, int state) {
        return states.getStateColor(orderType, state);
    }
}
