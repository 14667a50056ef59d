/*
 * Compares strings in natural order. getChunk cuts each string into runs that are either all ASCII
 * digits or all non-digits, and compare walks both strings run by run. Digit runs are ordered by
 * numeric size, so "file9" sorts before "file10", and text runs use String.compareTo.
 */
package com.baidu.browser.core.util;

/**
 * 字符串比较
 * 
 */
public class BdCompare {
    private BdCompare() {
    }

    /**
     * 对2个字符串进行比较排序的算法，非数字部分比较字符编码的先后，数字部分比较数值大小
     * @param String1 第一个字符串
     * @param String2 第二个字符串
     * @return 小于0表示String1在前，0表示相等，大于0表示String1在后
     */
    public static final int compare(String String1, String String2) {
        // A null argument throws NullPointerException here.
        int len1 = String1.length();
        int len2 = String2.length();

        // 想要比较的下标
        int pos1 = 0;
        int pos2 = 0;
        // 分段比较
        while (pos1 < len1 && pos2 < len2) {
            int res = 0;
            String chunk1 = getChunk(String1, len1, pos1);
            int length1 = chunk1.length();
            String chunk2 = getChunk(String2, len2, pos2);
            int length2 = chunk2.length();

            if (isDigit(chunk1.charAt(0)) && isDigit(chunk2.charAt(0))) {
                // 数字部分分段比较
                res = length1 - length2;
                if (res == 0) {
                    for (int i = 0; i < length1; i++) {
                        res = chunk1.charAt(i) - chunk2.charAt(i);
                        if (res != 0) {
                            return res;
                        }
                    }
                }
            } else {
                // 非数字类型可以直接用compare的结构
                res = chunk1.compareTo(chunk2);
            }

            if (res != 0) {
                return res;
            }

            // 下一段
            pos1 += length1;
            pos2 += length2;
        }
        // When the loop runs out, the longer string comes later: "a1" against "a1b" matches "a"
        // and "1", then returns 2 - 3 = -1; equal strings return 0.
        return len1 - len2;
    }

    /**
     * Returns the longest run of one kind that starts at pos; pos must be below len, so the run
     * has at least one character.
     */
    private static final String getChunk(String ab, int len, int pos) {
        StringBuilder chunk = new StringBuilder();

        char oper = ab.charAt(pos);
        chunk.append(oper);
        pos++;

        if (isDigit(oper)) {
            while (pos < len) {
                oper = ab.charAt(pos);
                if (!isDigit(oper)) {
                    break;
                }
                chunk.append(oper);
                pos++;
            }
        } else {
            while (pos < len) {
                oper = ab.charAt(pos);
                if (isDigit(oper)) {
                    break;
                }
                chunk.append(oper);
                pos++;
            }
        }
        return chunk.toString();
    }

    /**
     * Only ASCII '0' to '9' count as digits, so other Unicode digits are compared as text.
     */
    private static final boolean isDigit(char ch) {
        if ((ch >= '0') && (ch <= '9')) {
            return true;
        }
        return false;
    }
}
