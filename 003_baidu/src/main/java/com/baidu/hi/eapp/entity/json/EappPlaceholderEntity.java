/*
 * Marks the placeholder row by returning view type 3 for the eapp center list.
 */
package com.baidu.hi.eapp.entity.json;

/**
 * Stands in an empty common category, so its section still shows (PlaceholderRenderer).
 */
public class EappPlaceholderEntity extends BaseEappJsonEntity {
    @Override
    public int getViewType() {
        return 3;
    }
}
