/*
 * Renders a shared cloud-drive file message. bind resets the views and parses the message body
 * into a CloudFileInfo. It picks a layout class from the file's extension and replaces whatever
 * the container held with that layout's root view, then binds the data into it. A fresh layout is
 * built on every bind.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CloudFileInfo;
import com.baidu.hi.utils.CloudFileTypeUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

/**
 * 网盘分享消息
 */

public class CloudFileItem extends ChatItemCommon {

    private RelativeLayout container;

    public CloudFileItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131361999;
        type = 22;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        this.container = (RelativeLayout) view.findViewById(2131231910);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return null;
    }

    @Override
    public View getLeftAnchor() {
        return container;
    }

    @Override
    public View getRightAnchor() {
        return null;
    }

    @Override
    public View getStatusAnchor() {
        return null;
    }

    @Override
    public void bind() {
        super.resetViews();
        bindCloudFile(chatInformation, this);
    }

    /** 绑定网盘分享消息 */
    private void bindCloudFile(ChatMessage2 chat, CloudFileItem item) {
        CloudFileInfo cloudFile = CloudFileInfo.parse(chat.getMsgBody());
        // 根据文件扩展名判断分享的资源类型，创建对应的布局
        int type = CloudFileTypeUtil.getType(cloudFile.fileType.substring(cloudFile.fileType.lastIndexOf(".") + 1));
        // The parsed info is stamped with the current account's uid before the layout sees it.
        cloudFile.imid = AccountManager.getInstance().getUid();

        CloudFileLayout cloudFileLayout = createCloudLayout(type);
        LogUtil.d("ChatListitemRightCloudFile", "cloudfilelayout is " + cloudFileLayout);
        cloudFileLayout.initLayout(cloudFile);
        // initLayout runs before the root view is attached and bindData after it; removing old
        // children first keeps a recycled container to a single layout.
        item.container.removeAllViews();
        item.container.addView(cloudFileLayout.rootView);
        cloudFileLayout.bindData(cloudFile);
    }

    private CloudFileLayout createCloudLayout(int type) {
        // Codes 0 to 3 map to document, image, music and movie layouts; -1 and any other code fall
        // back to the generic file layout.
        switch (type) {
            case -1:
                return new CloudFileLayout(context, this);
            case 0:
                return new CloudDocLayout(context, this);
            case 1:
                return new CloudImageLayout(context, this);
            case 2:
                return new CloudMusicLayout(context, this);
            case 3:
                return new CloudMovieLayout(context, this);
            default:
                return new CloudFileLayout(context, this);
        }
    }

}
