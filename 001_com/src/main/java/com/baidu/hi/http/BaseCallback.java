/*
 * Empty marker interface that the package's listener interfaces extend, giving them one common
 * supertype.
 */
package com.baidu.hi.http;

public interface BaseCallback {}
