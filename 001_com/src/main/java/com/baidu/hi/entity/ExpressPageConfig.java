/*
 * Plain holder with public fields and no logic: the boolean flags mark which kind of page it is,
 * and assetDir with assetNames locates the big emoji files for a page drawn from the assets.
 */
package com.baidu.hi.entity;

/**
 * What one page of the expression pager shows: emoji, big emoji from assets, custom faces, or a
 * remote group, or a placeholder while that group loads.
 */
public class ExpressPageConfig {

    /** Id of the expression group the page shows. */
    public int id;

    public boolean isEmojiPage;

    public boolean isBigEmojiPage;

    public boolean isCustomFacePage;

    public boolean isRemotePage;

    public boolean isPlaceholder;

    public boolean singleRow;

    public String[] expressionKeys;

    public String[] expressionValues;

    /** Folder and file names of the big emoji in the assets. */
    public String assetDir;

    public String[] assetNames;
}
