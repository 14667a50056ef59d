/*
 * Carries a DataBus error code with a message and an optional cause, passing them to HiException.
 */
package com.baidu.hi.context;

import com.baidu.hi.exception.HiException;

/**
 * 数据异常
 */
public class DataBusException extends HiException {

	/*
	 * 构造函数
	 */
	public DataBusException(final String key,  final String info) {

		super(key, info);
	}

	/*
	 * 构造函数
	 */
	public DataBusException(final String key,  final String info,
			final Throwable cause) {

		super(key, info, cause);
	}

	/*
	 * 关键字内容为空
	 */
	public final static String DATABUS_KEY_ISNULL = "D001:关键字内容为空";
	/*
	 * 数据格式错误
	 */
	public final static String DATABUS_FORMAT_ERROR = "D002:数据格式错误";
	/*
	 *  数据项不存在
	 */
	public final static String DATABUS_DATA_NOTFOUND = "D003:数据项不存在";
}
