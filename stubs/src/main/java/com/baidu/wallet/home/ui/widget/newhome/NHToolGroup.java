// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.newhome.NHToolGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.newhome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class NHToolGroup extends HomeGroupLayout {

    public NHToolGroup(Context context) {
        super(context);
    }
}
