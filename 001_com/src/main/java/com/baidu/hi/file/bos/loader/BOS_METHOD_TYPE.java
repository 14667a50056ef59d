/*
 * HTTP verbs a BaseLoader can be set to; load dispatches on GET and PUT.
 */
package com.baidu.hi.file.bos.loader;

public enum BOS_METHOD_TYPE {
	GET,
	PUT,
	POST;
}
