/*
 * Marker type that TransactionChannel accepts for response dispatch; it declares no methods.
 */
package com.baidu.hi.common.transaction;

public interface ResponseListener {

}
