/*
 * Builds the shared cloud-file row with the image icon, then replaces that icon with a thumbnail
 * decoded from Base64 data when data is present.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.LogUtil;

/**
 * 云图片加载布局.
 */
public class CloudImageLayout extends CloudFileLayout {

    public CloudImageLayout(Context context, ChatItem parentItem) {
        super(context, parentItem);
    }

    private Bitmap decodeBitmap(byte[] data) {
        // An empty array yields null without calling BitmapFactory, which itself returns null for
        // data it cannot decode.
        if (data.length != 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            return null;
        }
    }

    @Override
    public void initViews(final CloudFile cloudFile) {
        LogUtil.d("CloudImageFile", "=============>CloudImageFile.initViews()");
        super.initViews(cloudFile);
        iconView.setImageResource(R.drawable.cloud_icon_image);
        // Null, empty and the literal "base64_string" keep the image icon; any other text must be
        // valid Base64, since Base64.decode throws IllegalArgumentException otherwise.
        if (cloudFile.thumbData != null && cloudFile.thumbData.length() > 0 && !cloudFile.thumbData.equals("base64_string")) {
            Bitmap bitmap = decodeBitmap(Base64.decode(cloudFile.thumbData, Base64.DEFAULT));
            iconView.setImageBitmap(bitmap);
        }
    }
}
