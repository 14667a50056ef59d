/*
 * Implemented by the host of the file picker and called by its fragments. Fragments register
 * through setFragmentHandle, ask for the chat and the current path, select or remove files by
 * path, and ask for navigation or a preview refresh. Selecting and removing return status codes,
 * not booleans, so callers compare them with 21 and 31.
 */
package com.baidu.hi.file.view;

import android.support.v4.app.FragmentTransaction;

import com.baidu.hi.file.fragment.FragmentHandle;

/**
 * 文件选择界面提供给其中各 Fragment 的接口：选择、取消选择文件，进入目录，刷新预览。
 */
public interface FileActivityHandle {

    /**
     * The fragment now shown registers itself, so the host refreshes that one.
     */
    void setFragmentHandle(FragmentHandle fragment);

    long getChatImid();

    int getChatType();

    /**
     * @return 21 when the file is selected, otherwise the reason code it was refused with
     */
    int addFileElement(String path);

    /**
     * @return 31 when the file was removed, otherwise the reason code
     */
    int removeFileElement(String path);

    String getCurrentPath();

    void enterFragment(String path);

    FragmentTransaction getFragmentTransaction();

    boolean isFileElementSelected(String path);

    void updatePreviewView();
}
