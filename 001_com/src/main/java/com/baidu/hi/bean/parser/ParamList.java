/*
 * Holds positional parameters in insertion order in a Vector.
 */
package com.baidu.hi.bean.parser;

import java.util.Vector;

public class ParamList {
    private int paramCount;
    private Vector<Object> params;

    public ParamList() {
        paramCount = 0;
        params = new Vector<>();
    }

    public Object getParam(int index) {
        // An index at or past the end gives null; a negative index throws from elementAt.
        if (index < params.size()) {
            return params.elementAt(index);
        } else {
            return null;
        }
    }

    public void addParam(Object param) {
        params.add(param);
    }
}
