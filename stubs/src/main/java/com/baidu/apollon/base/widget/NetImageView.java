// Stand-in for the wallet SDK's web image view (com.baidu.apollon.base.widget.NetImageView). No
// image is fetched here: the view keeps the image it was given and only records the address.
package com.baidu.apollon.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetImageView extends ImageView {
    private String imageUrl;

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
}
