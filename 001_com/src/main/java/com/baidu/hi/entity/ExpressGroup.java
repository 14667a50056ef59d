/*
 * Plain holder with public fields and no logic; the boolean flags mark the group as custom,
 * default emoji, bottom bar, local or saved to disk.
 */
package com.baidu.hi.entity;

/**
 * A group of built-in expressions as the expression panel lays it out: the names, ids and image
 * resources of its expressions, in the same order.
 */
public class ExpressGroup {

    public int id;

    public String[] expressResName;

    public int[] expressResDrawableId;

    public boolean hasExpressId;

    public String expressIdPrefix;

    public String[] expressIdNames;

    public boolean isCustomGroup;

    public boolean isDefaultEmoji;

    public boolean isBottomGroup;

    public boolean isLocalExoression;

    public boolean isSaveToDisk;
}
