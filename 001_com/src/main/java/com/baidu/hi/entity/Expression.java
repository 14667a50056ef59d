/*
 * Plain holder with public fields for one expression cell; setGroupId, its only method, writes the
 * same public groupId field.
 */
package com.baidu.hi.entity;

import android.graphics.drawable.Drawable;

/**
 * One expression cell of the expression panel: what it shows (a drawable resource, or the loaded
 * image), the text code it inserts, and which kind of group it came from.
 */
public class Expression {

    /** 0 for an expression that inserts its code, 1 for the add-custom-face cell. */
    public int displayType;

    /**
     * Starts true, so a cell is available unless a caller clears it.
     */
    public boolean available = true;

    /** The text inserted into the message, e.g. "[smile]". */
    public String code;

    public String eId;

    public boolean hasExpressId;

    /** The expression's name shown to the user. */
    public String message;

    /** Resource id of its image. */
    public Integer drawable;

    /** The image once loaded. */
    public Drawable bmp;

    public boolean isCustomGroup;

    public boolean isDefaultEmoji;

    public boolean isLocalExoression;

    /** Id of the group (package) the expression was taken from. */
    public int groupId;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
