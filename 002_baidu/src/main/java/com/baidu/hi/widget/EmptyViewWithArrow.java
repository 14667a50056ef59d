/*
 * Shows a placeholder with a single text line inflated from its own layout. Only the XML
 * constructor inflates that layout and sets the text from android:text, given either as a string
 * resource or as a literal.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.qr.R;

/**
 * 带有箭头的空View
 *
 */

public class EmptyViewWithArrow extends LinearLayout {

    private TextView textView = null;

    /**
     * Builds an empty container: no layout is inflated here, so textView stays null.
     */
    public EmptyViewWithArrow(Context context) {
        super(context);
    }

    public EmptyViewWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When running inside the layout editor, the layout is not inflated.
        if (isInEditMode()) {
            return;
        }
        initView(context);
        setAttribute(attrs);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view_with_arrow, this, true);
        textView = (TextView)findViewById(R.id.txt);
    }

    private void setAttribute(AttributeSet attrs) {
        if(null != attrs) {
            Resources resources = getResources();
            // -1 means the text is missing or literal. The raw value is used then, and it is null
            // when absent.
            int resourceIdText = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if(resourceIdText > -1){
                setText(resources.getString(resourceIdText));
            }else {
                setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }

        }
    }

    private void setText(String text) {
        textView.setText(text);
    }

}
