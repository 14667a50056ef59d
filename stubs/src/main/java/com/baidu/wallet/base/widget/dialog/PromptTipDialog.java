// Stand-in for the wallet SDK's tip dialog (com.baidu.wallet.base.widget.dialog.PromptTipDialog):
// a prompt dialog with a title.
package com.baidu.wallet.base.widget.dialog;

import android.content.Context;

public class PromptTipDialog extends PromptDialog {

    public PromptTipDialog(Context context) {
        super(context);
    }

    public void setTitleMessage(String text) {
        setTitleText(text);
    }
}
