/*
 * Holds the outcome of checking a send form: count, amount, per-field validity and readiness to
 * send.
 */
package com.baidu.hi.luckymoney;

class SendCheckResult {
	public int resultCode = 0;// 结果代码	
	public int num;// 个数
	public float money;// 金额
	public boolean numValid;// 数量是否合法
	public boolean moneyValid;// 金额是否合法
	public boolean complete;//是否可用于发送
	/**
	 * Starts with both fields valid and not complete; num and money stay 0 until set.
	 */
	SendCheckResult(){
		resultCode = 0;
		numValid = true;
		moneyValid = true;
		complete = false;
	}
	
	@Override
	public String toString() {
		return "LMResult [resultCode=" + resultCode + ", num=" + num + ", money=" + money + "]";
	}
	

}
