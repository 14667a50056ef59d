/*
 * A plain holder: setLids stores the caller's list itself and getLids hands back that same list,
 * so null stays null and changes to the list show on both sides.
 */
package com.baidu.hi.entity.json;

import java.util.List;

/**
 * The data of a page's call about its pictures' uploads: the local ids (lids) of the pictures.
 */
public class PicJsMethodParamsEntity {
    private List<String> lids;

    public List<String> getLids() {
        return lids;
    }

    public void setLids(List<String> lids) {
        this.lids = lids;
    }
}
