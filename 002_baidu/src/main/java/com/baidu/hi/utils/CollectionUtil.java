/*
 * Removes from one collection every element found in a second one. It returns false when either
 * collection is null, and true only when the first collection changed.
 */
package com.baidu.hi.utils;

import java.util.AbstractCollection;
import java.util.Collection;

public class CollectionUtil {

    public static boolean removeAll(Collection collection1, Collection collection2) {
        if (collection1 == null || collection2 == null) {
            return false;
        }
        // For AbstractCollection subclasses, an empty second collection skips removeAll and yields
        // false.
        if (collection1 instanceof AbstractCollection ?
                !collection2.isEmpty() && collection1.removeAll(collection2) : collection1.removeAll(collection2)) {
            return true;
        } else {
            return false;
        }
    }
}
