/*
 * Holds one part number and the signature the server returned for it.
 */
package com.baidu.hi.file.fileshare;

public class FShareSignResult {
	public int partNum;
	public String partSign;

	@Override
	public String toString() {
		return "FSharePartSign [partNum=" + partNum + ", partSign=" + partSign
				+ "]";
	}
}
