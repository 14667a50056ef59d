/*
 * Pairs a transfer with the missing slice ranges to fetch; loadFileSlices copies them out of the
 * transfer and records their count in segCount.
 */
package com.baidu.hi.attachment.model;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDownloadRequest {
	public AttachmentTransfer attachment;
	public short segCount = 0;
	public List<short[]> segments = new ArrayList<short[]>();

	public void loadFailedSegments() {
		this.segments.clear();

		List<short[]> segList = attachment.getFailedSegments();
		if (segList.size() > 0) {
			this.segCount = (short) segList.size();
			this.segments.clear();
			this.segments.addAll(segList);
			// Clears only the freshly built list that getFailedSegments returned.
			segList.clear();
		} else {
			this.segCount = 0;
			this.segments = new ArrayList<short[]>();
		}
	}
}
