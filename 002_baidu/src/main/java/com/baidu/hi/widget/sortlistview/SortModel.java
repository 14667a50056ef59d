/*
 * Holds two strings with getters and setters and checks nothing, so either may be null until set.
 * Letters are compared as written, so their case matters when sorting.
 */
package com.baidu.hi.widget.sortlistview;

/**
 * One row of a letter-indexed list: the name shown and the index letter it files under ("#" for
 * names that start with no letter).
 */
public class SortModel {

    private String name;
    private String letter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
