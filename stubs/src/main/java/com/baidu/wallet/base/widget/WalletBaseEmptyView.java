// Stand-in for the wallet SDK's empty-page view (com.baidu.wallet.base.widget.WalletBaseEmptyView):
// an image, one or two lines of text and a button, built in code.
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WalletBaseEmptyView extends LinearLayout {
    private final ImageView image;
    private final TextView tip1;
    private final TextView tip2;
    private final Button button;
    private OnEmptyClickListener emptyListener;

    public interface EmptyBtnClickListener {
        void onBtnClick();
    }

    public interface OnEmptyClickListener {
        void onRetry();
    }

    public WalletBaseEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        tip1 = new TextView(context);
        tip2 = new TextView(context);
        button = new Button(context);
        addView(image);
        addView(tip1);
        addView(tip2);
        addView(button);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyListener != null) {
                    emptyListener.onRetry();
                }
            }
        });
    }

    public void setonEmptyListener(OnEmptyClickListener listener) {
        this.emptyListener = listener;
    }

    public void showOnlyTip1(int imageRes, String text) {
        show(imageRes, text, null, null);
    }

    public void showTip1_NextBtn(int imageRes, String text, String btnText, final EmptyBtnClickListener listener) {
        showTip1_Tip2_NextBtn(imageRes, text, null, btnText, listener);
    }

    public void showTip1_NextBtn(int imageRes, String text, String btnText, View.OnClickListener listener) {
        showTip1_Tip2_NextBtn(imageRes, text, null, btnText, listener);
    }

    public void showTip1_Tip2_NextBtn(int imageRes, String text, String text2, String btnText,
            final EmptyBtnClickListener listener) {
        showTip1_Tip2_NextBtn(imageRes, text, text2, btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBtnClick();
                }
            }
        });
    }

    public void showTip1_Tip2_NextBtn(int imageRes, String text, String text2, String btnText,
            View.OnClickListener listener) {
        show(imageRes, text, text2, btnText);
        button.setOnClickListener(listener);
    }

    public void setRetryBtnVisiablity(int visibility) {
        button.setVisibility(visibility);
    }

    private void show(int imageRes, String text, String text2, String btnText) {
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        }
        tip1.setText(text);
        tip2.setText(text2);
        tip2.setVisibility(text2 == null ? GONE : VISIBLE);
        button.setText(btnText);
        button.setVisibility(btnText == null ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }
}
