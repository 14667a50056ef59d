/*
 * Plain holder pairing a part number with its bmd5 value.
 */
package com.baidu.hi.file.fileshare;

public class FShareSignPart {
	public long partNum;
	public String bmd5;

	@Override
	public String toString() {
		return "FSharePartRequest [partNum=" + partNum + ", bmd5="
				+ bmd5 + "]";
	}
}
