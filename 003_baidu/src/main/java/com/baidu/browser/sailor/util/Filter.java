/*
 * Test a caller supplies to decide which items of a collection to keep.
 */
package com.baidu.browser.sailor.util;

/**
 * Picks the items a caller wants out of a collection.
 */
public interface Filter<T> {

    boolean accept(T item);
}
