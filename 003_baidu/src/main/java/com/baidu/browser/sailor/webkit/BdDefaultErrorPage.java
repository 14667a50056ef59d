/*
 * Error page placed over a failed page view: a background colour and one centred line of text,
 * with the colour, text and id all looked up by resource name at construction.
 */
package com.baidu.browser.sailor.webkit;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.browser.sailor.util.ResourceUtils;

/**
 * The browser's page shown over a page view whose page failed to load.
 */
public class BdDefaultErrorPage extends FrameLayout {

    public BdDefaultErrorPage(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(ResourceUtils.getResId(context, "sailor_safe_bg", "color")));
        TextView tip = new TextView(context);
        // The tip gets an id found by name, so other code can find it with findViewById.
        tip.setId(ResourceUtils.getViewId(context, "sailor_error_page_tip"));
        tip.setText(ResourceUtils.getStringId(context, "sailor_error_page_tip"));
        tip.setTextColor(getResources().getColor(ResourceUtils.getResId(context, "sailor_safe_text_color", "color")));
        tip.setGravity(Gravity.CENTER);
        // The tip spans the full width with its own height and sits centred vertically in the
        // frame; its text is centred horizontally by gravity.
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
