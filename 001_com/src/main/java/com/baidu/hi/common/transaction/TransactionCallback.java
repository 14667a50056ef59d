/*
 * Receives a transaction id, error code and message from BaseTransaction's error paths.
 */
package com.baidu.hi.common.transaction;

public interface TransactionCallback {

	void onError(int transactionId, int errorCode, String errorMessage);
	
}
