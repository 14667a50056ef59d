package com.baidu.hi.file.fragment;

/**
 * 文件选择界面中各个 Fragment 的接口：宿主通过它刷新选中状态、清空和重新指定要显示的目录。
 */
public interface FileFragmentCallback extends FragmentHandle {

    /**
     * Drops what the fragment shows, so the next display loads afresh.
     */
    void clear();

    /**
     * Points the fragment at path; loadType and dataType tell what to load there (101/102 and
     * 201/202 as the data loader uses them).
     */
    void setArgs(String path, int loadType, int dataType, boolean initOnShow, boolean loadOnShow);
}
