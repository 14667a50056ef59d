/*
 * Shows the same icon-and-text placeholder as the first empty view, but from a second layout, and
 * it can only be built from XML. The single constructor inflates the layout, looks up the text and
 * image views, then applies android:text and android:src from the tag. The text setter is private,
 * so the label is fixed once construction ends.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.Resources;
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

public class EmptyView2 extends LinearLayout {

    private TextView textView = null;
    private ImageView imageView = null;

    public EmptyView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inside the layout editor nothing is inflated and both views remain null.
        if (isInEditMode()) {
            return;
        }
        initView(context);
        setAttribute(attrs);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view_2, this, true);
        textView = (TextView)findViewById(R.id.txtview);
        imageView = (ImageView)findViewById(R.id.imgview);
    }

    private void setAttribute(AttributeSet attrs) {
        if(null != attrs) {
            Resources resources = getResources();
            // A default of -1 marks an attribute that is missing or not a resource reference.
            int resourceIdText = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            int resourceIdSrc = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
            // A string resource is resolved here. Otherwise the raw attribute value, which may be
            // null, becomes the label.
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
        // The drawable becomes the background of the image view, not its source.
        imageView.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    private void setText(String text) {
        textView.setText(text);
    }

}
