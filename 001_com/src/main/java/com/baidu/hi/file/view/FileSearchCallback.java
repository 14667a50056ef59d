/*
 * The search result list calls its host through these two methods, on a long press and on a tap.
 */
package com.baidu.hi.file.view;

import com.baidu.hi.file.data.bean.FileListItem;

/**
 * 文件搜索结果列表的回调：长按请求删除、单击结果。
 */
public interface FileSearchCallback {

    /**
     * A result was long-pressed; the host asks for delete confirmation.
     */
    void onBackDelete(FileListItem item, int position);

    void onSingleClick();
}
