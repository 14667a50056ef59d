/*
 * Adds nothing to ResponseHolder; MessageSendProcessor.buildSendResult declares this type but
 * returns null.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.request.ResponseHolder;

public class MessageSendResult extends ResponseHolder {
}
