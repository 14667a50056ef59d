package com.baidu.hi;

/**
 * MVP中的View
 */
public interface PresenterView {

}
