package com.baidu.hi.msgsearch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.hi.utils.ToastUtil;

/**
 * Link span in a searched message's text: a click opens its url, given "http://" when it names no
 * scheme, as chat text links do.
 */
public class UrlClickableSpan extends ClickableSpan {
    private final Context context;
    private final String url;

    public UrlClickableSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        String target = url;
        if (!target.startsWith("http://") && !target.startsWith("https://") && !target.startsWith("ftp://")) {
            target = "http://" + target;
        }
        ToastUtil.openUrl(context, target, null);
    }
}
