/*
 * Supplies a raw, untyped List of items through its single getter.
 */
package com.baidu.browser.sailor.feature.items;

import java.util.List;

public interface ItemListProvider {
    List getItems();
}
