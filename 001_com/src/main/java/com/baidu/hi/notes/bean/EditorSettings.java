/*
 * Holds an editor's formatting state as plain mutable fields: six boolean flags (isBold, isItalic,
 * isUnderline, isStrike, isUl, isOl), an int fontSize and the strings bodyStyle and color. Each
 * field has a getter and a setter that stores the value unchecked, and toString prints every
 * field.
 */
package com.baidu.hi.notes.bean;

import com.baidu.hi.BaseEntity;

/**
 * 记录编辑器里状态
 */

public class EditorSettings extends BaseEntity {
    /**
     * All six flags start false and change only through their setters; nothing here stops isUl and
     * isOl from both being true at once.
     */
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderline;
    private boolean isStrike;
    private boolean isUl;
    private boolean isOl;
    /**
     * Starts at 0, and setFontSize keeps any int it is given, including zero or negative values.
     */
    private int fontSize;
    /**
     * bodyStyle and color stay null until set, and toString then prints them as 'null' inside
     * single quotes.
     */
    private String bodyStyle;
    private String color;

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(boolean underline) {
        isUnderline = underline;
    }

    public boolean isStrike() {
        return isStrike;
    }

    public void setStrike(boolean strike) {
        isStrike = strike;
    }

    public boolean isUl() {
        return isUl;
    }

    public void setUl(boolean ul) {
        isUl = ul;
    }

    public boolean isOl() {
        return isOl;
    }

    public void setOl(boolean ol) {
        isOl = ol;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getBodyStyle() {
        return bodyStyle;
    }

    public void setBodyStyle(String bodyStyle) {
        this.bodyStyle = bodyStyle;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "EditorSettings{" +
                "isBold=" + isBold +
                ", isItalic=" + isItalic +
                ", isUnderline=" + isUnderline +
                ", isStrike=" + isStrike +
                ", isUl=" + isUl +
                ", isOl=" + isOl +
                ", fontSize=" + fontSize +
                ", bodyStyle='" + bodyStyle + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
