/*
 * An ImageSpan that draws a given bitmap and also keeps a display name and a numeric id, both set
 * once by the constructor through private setters.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * @ClassName: com.baidu.hi.utils.NamedImageSpan
 * @Description: 带显示名称和标识的图片Span
 */
class NamedImageSpan extends ImageSpan {
    private String displayName;
    private long spanId;

    public NamedImageSpan(Context context, Bitmap b, String displayName,
            long spanId) {
        super(context, b);
        setDisplayName(displayName);
        setSpanId(spanId);
    }

    private void setSpanId(long spanId) {
        this.spanId = spanId;
    }

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
