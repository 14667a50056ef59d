// Stand-in for the wallet SDK's home-page separator (com.baidu.wallet.home.ui.widget.newhome
// .NHSeperator): a plain view that keeps its type.
package com.baidu.wallet.home.ui.widget.newhome;

import android.content.Context;
import android.view.View;

public class NHSeperator extends View {
    private String type;

    public NHSeperator(Context context) {
        super(context);
    }

    public void setType(String type) {
        this.type = type;
    }
}
