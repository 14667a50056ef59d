/*
 * Compares SortModel rows by their letter strings: "#" sorts after every other letter and ties
 * with itself.
 */
package com.baidu.hi.widget.sortlistview;

import java.util.Comparator;

/**
 * Orders rows by index letter, A to Z, with "#" (no letter) after Z; rows of one letter keep
 * their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean noLetter1 = "#".equals(o1.getLetter());
        boolean noLetter2 = "#".equals(o2.getLetter());
        if (noLetter1 || noLetter2) {
            return noLetter1 == noLetter2 ? 0 : (noLetter1 ? 1 : -1);
        }
        // Other letters compare as plain strings, so "B" comes before "C"; a letter that is not
        // "#" must not be null here.
        return o1.getLetter().compareTo(o2.getLetter());
    }
}
