// Stand-in for the wallet SDK's prompt dialog (com.baidu.wallet.base.widget.dialog.PromptDialog):
// a title, a message and up to two buttons, built in code. A button click runs its listener;
// without one it closes the dialog.
package com.baidu.wallet.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button negative;
    private final Button positive;

    public PromptDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setVisibility(View.GONE);
        message = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        positive = new Button(context);
        negative.setText(android.R.string.cancel);
        positive.setText(android.R.string.ok);
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        setContentView(root);
        setPositiveBtn(null);
        setNegativeBtn(null);
    }

    public void setTitleText(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setPositiveBtn(View.OnClickListener listener) {
        setButton(positive, listener);
    }

    public void setPositiveBtn(String text, View.OnClickListener listener) {
        positive.setText(text);
        setButton(positive, listener);
    }

    public void setNegativeBtn(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setVisibility(View.VISIBLE);
        setButton(negative, listener);
    }

    public void setNegativeBtn(View.OnClickListener listener) {
        setButton(negative, listener);
    }

    public void hideNegativeButton() {
        negative.setVisibility(View.GONE);
    }

    private void setButton(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
