/*
 * Pairs a part's number with its eTag, in a plain record whose toString prints both.
 */
package com.baidu.hi.file.fileshare;

public class FSharePartComplete {
	public String eTag;
	public long partNumber;

	@Override
	public String toString() {
		// toString uses the name FSharePartComplete, so logs show that name.
		return "FSharePartComplete [partNumber=" + partNumber + ", eTag="
				+ eTag + "]";
	}
}
