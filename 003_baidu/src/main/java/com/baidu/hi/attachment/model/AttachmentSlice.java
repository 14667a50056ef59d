/*
 * One piece of an attachment: slice index, byte offset, bytes, length and end flags; toString
 * shows only the data length.
 */
package com.baidu.hi.attachment.model;

public class AttachmentSlice {
	public AttachmentTransfer attachment;
	public short seg;
	public boolean isEnd;
	public int position;
	public byte[] data;
	public boolean isFinish;
	public int size;

	@Override
	public String toString() {
		return "AttachmentsSlice{" +
				"seg=" + seg +
				", position=" + position +
				", isEnd=" + isEnd +
				", data=" + (data == null ? null : data.length) +
				'}';
	}
}
