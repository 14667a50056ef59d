/*
 * Rich text item that carries a string with one clickable range. applyLink builds the spannable
 * and its span, and a click opens the stored url in CommonWebView. The span both opens the page
 * and restyles the range in the c_1 color without an underline.
 */
package com.baidu.hi.message.richmedia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.push.R;

public class LinkTextItem extends RichMessageTextItem {
    /**
     * Null until applyLink runs, so getSpannable returns null before that.
     */
    private Spannable text;
    String mUrl;

    public Spannable getSpannable() {
        return text;
    }

    /**
     * Replaces both text and mUrl on every call. start and end index into displayText and must
     * satisfy 0 <= start <= end <= its length, or setSpan throws.
     */
    public void applyLink(String displayText, final int start, final int end, final String url) {
        mUrl = url;
        // Each call makes a fresh SpannableString, so a span from an earlier call is not carried
        // over.
        text = new SpannableString(displayText);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the
        // link.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                boolean mIntentSafe = false;
                PackageManager packageManager = widget.getContext().getPackageManager();
                Intent intent = new Intent();
                // Reads the field at click time, so every span made by this item opens the url
                // from the latest applyLink call.
                intent.putExtra("common_webview_intent_url", mUrl);
                int key = 0;
                intent.putExtra("common_webview_intent_mode", key);
                // An explicit class is set, so resolveActivity only checks that CommonWebView is
                // declared for this app.
                intent.setClass(widget.getContext(), CommonWebView.class);
                // Starts only if the intent resolves, so no ActivityNotFoundException is thrown
                // from a click.
                if (intent.resolveActivity(packageManager) != null) {
                    mIntentSafe = true;
                }
                if (mIntentSafe) {
                    widget.getContext().startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link color and drops the underline after the base styling
                // is applied.
                ds.setColor(HiApplication.context.getResources().getColor(R.color.c_1));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
