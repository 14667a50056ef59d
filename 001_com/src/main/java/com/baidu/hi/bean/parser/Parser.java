/*
 * Generic interface that declares no methods; T is unused here.
 */
package com.baidu.hi.bean.parser;

public interface Parser<T> {
}
