/*
 * Base for view types; each subclass reports an integer view type.
 */
package com.baidu.hi.eapp.viewtype;

public abstract class EappViewType {
    abstract public int getViewType();
}
