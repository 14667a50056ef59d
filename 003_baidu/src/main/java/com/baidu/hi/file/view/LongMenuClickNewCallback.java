package com.baidu.hi.file.view;

/**
 * Click on one row of a file's long-press menu.
 */
public interface LongMenuClickNewCallback {

    /**
     * @param id        index of the row clicked
     * @param name      its title
     * @param isChecked whether the row is checked
     */
    void onClick(int id, String name, boolean isChecked);
}
