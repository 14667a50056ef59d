/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.baidu.hi.voice.view;

public interface BaseView {

}
