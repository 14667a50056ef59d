/*
 * Inflates a cloud-file row showing name, type and size with a generic icon, and attaches a click
 * listener to that row. initViews must run before initListener, since it creates rootView.
 * Subclasses set their own icon on iconView after calling initViews. Both text sizes add the
 * parent item's font scale.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.LogUtil;

import java.util.Locale;

/**
 * 云文件基础布局.
 */
class CloudFileLayout {

    /**
     * Base dip sizes for the name line and the size line; with a font scale of 2 they become 17
     * and 12.
     */
    private static final float[] TEXT_SIZES = {15f, 10f};

    public RelativeLayout rootView;
    ImageView iconView;
    final Context context;
    private final ChatItem parentItem;

    public CloudFileLayout(Context context, ChatItem parentItem) {
        this.context = context;
        this.parentItem = parentItem;
    }

    /**
     * 初始化控件布局.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public void initViews(final CloudFile cloudFile) {
        LogUtil.d("CloudFileDisplay", "=============>CloudFileLayout.initViews()");
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cloud_file_item_view, null);
        TextView fileName = (TextView) rootView.findViewById(R.id.cloud_file_name_view);
        TextView fileSize = (TextView) rootView.findViewById(R.id.cloud_file_size_view);
        iconView = (ImageView) rootView.findViewById(R.id.cloud_file_icon_view);
        fileName.setText(cloudFile.fileName + cloudFile.fileType);
        // fileSize is a decimal string; null counts as 0, and text that Long.parseLong rejects
        // throws NumberFormatException.
        long fileSizeLong = cloudFile.fileSize == null ? 0 : Long.parseLong(cloudFile.fileSize);
        // The type label is the text after the last dot, upper-cased: ".pdf" gives "PDF"; with no
        // dot, lastIndexOf returns -1, so the whole type is used.
        fileSize.setText(cloudFile.fileType.substring(cloudFile.fileType.lastIndexOf(".") + 1).toUpperCase(Locale.US) + "  " + FileTypeUtils.formatFileSize(fileSizeLong));
        iconView.setImageResource(R.drawable.cloud_icon_other);
        fileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[0] + parentItem.getFontScale());
        fileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[1] + parentItem.getFontScale());
    }

    /**
     * 绑定点击事件.
     */
    public void initListener(final CloudFile cloudFile) {
        LogUtil.d("CloudFileDisplay", "=============>CloudFileLayout.initListener()");
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only shows the cloud_file_error toast.
                Toast.makeText(context, com.baidu.hi.email.R.string.cloud_file_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
