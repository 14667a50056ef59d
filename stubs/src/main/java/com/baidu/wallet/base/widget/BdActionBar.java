// Stand-in for the wallet SDK's title bar (com.baidu.wallet.base.widget.BdActionBar): a back
// zone, the title, and a right image zone with an optional notice text, built in code.
package com.baidu.wallet.base.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BdActionBar extends LinearLayout {
    private final TextView left;
    private final TextView title;
    private final LinearLayout rightZone;
    private final ImageView rightImg;
    private final TextView rightNotify;

    public BdActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = new TextView(context);
        left.setText("<");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        title = new TextView(context);
        rightZone = new LinearLayout(context);
        rightImg = new ImageView(context);
        rightNotify = new TextView(context);
        rightImg.setVisibility(GONE);
        rightNotify.setVisibility(GONE);
        rightZone.addView(rightImg);
        rightZone.addView(rightNotify);
        addView(left);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightZone);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void hideLeftZone() {
        left.setVisibility(GONE);
    }

    public View getRightZoneView() {
        return rightZone;
    }

    public void setRightImgZone2Visibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    public void setRightImgZone2Enable(boolean enabled) {
        rightImg.setEnabled(enabled);
    }

    public void setRightImgZone2Src(int resId, String description) {
        if (resId != 0) {
            rightImg.setImageResource(resId);
        }
        rightImg.setContentDescription(description);
    }

    public void setRightImgZone2OnClickListener(View.OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }

    public void setRightImgZone2NotifyText(String text) {
        rightNotify.setText(text);
        rightNotify.setVisibility(VISIBLE);
    }

    public void setRightImgZone2NotifyVisibility(int visibility) {
        rightNotify.setVisibility(visibility);
    }

    public void setRightImgZone2NotifyClickListener(View.OnClickListener listener) {
        rightNotify.setOnClickListener(listener);
    }
}
