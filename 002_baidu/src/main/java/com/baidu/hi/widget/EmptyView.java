/*
 * Shows a placeholder made of an icon and one line of text, both inflated from a single layout
 * into this container. Each constructor inflates the layout and looks up the text and image views.
 * The XML constructor then copies the tag's android:text and android:src onto them. Callers can
 * later replace the text by string resource id or by string.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.qr.R;

/**
 * 由一个图标和一个文字组成的空View
 *
 */

public class EmptyView extends LinearLayout {

    private TextView textView = null;
    private ImageView imageView = null;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor stops here, so nothing is inflated and both views
        // stay null.
        if (isInEditMode()) {
            return;
        }
        initView(context);
        setAttribute(attrs);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
        textView = (TextView)findViewById(R.id.txtview);
        imageView = (ImageView)findViewById(R.id.imgview);
    }

    private void setAttribute(AttributeSet attrs) {
        if(null != attrs) {
            Resources resources = getResources();
            // -1 comes back when the attribute is absent or is not a resource reference. A literal
            // text then takes the raw-value branch, which yields null when no text is given and
            // leaves the label empty.
            int resourceIdText = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            int resourceIdSrc = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
            if(resourceIdText > -1){
                setText(resources.getString(resourceIdText));
            }else {
                setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }

            if (resourceIdSrc > -1){
                setImage(resourceIdSrc);
            }

        }
    }

    private void setImage(int resId){
        // The icon is set as the image view's background, not its source, so it is stretched to
        // the view's bounds.
        imageView.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
