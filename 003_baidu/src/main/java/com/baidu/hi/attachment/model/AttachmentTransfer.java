/*
 * Tracks one attachment transfer split into 7680-byte slices. For upload, loadFileSlices reads the
 * file into slices and queues their indexes in pendingSlices. nextSlice hands them out, and
 * queueMissingSlices re-queues any index that no acknowledged range covers. For download,
 * insertSlice keeps received slices sorted by seg, and getFailedSegments works out the missing
 * index ranges from length. status becomes 0 when work is queued and 1 when the queue runs dry.
 * Timeouts compare the current time with the start times and retry counts.
 */
package com.baidu.hi.attachment.model;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.baidu.hi.audio.AudioReport;
import com.baidu.hi.utils.LogUtil;
import com.example.audiomessage.AudioMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AttachmentTransfer {
	/**
	 * 上传、下载的SessionId
	 */
	public long sessionId = -1;
	/**
	 * 上传、下载的序号（上下两次对应）
	 */
	public int seq = -1;
	/**
	 * 操作类型
	 */
	public byte typeFlag;
	public byte optFlag;
	public long fromId;
	public long toId;
	public String type;
	public String fileType;
	public String md5;
	public long fid;
	public long length;
	public long uploadStartTime = 0;
	public long lastSyncTime;
	public long lastReceiveTime;
	/** Length of the recorded voice in ms, for the audio report. */
	public long lastUpdateTime;
    public long downloadStartTime = 0;
	public String filePath;
	private int seg;
	public int pattern; // 1 重发
	public boolean isFinish;
	private boolean isRealtimeFinish;
	/**
	 * Kept in ascending seg order: loadFileSlices appends in index order, and insertSlice inserts
	 * in sorted position.
	 */
	public final List<AttachmentSlice> slices = new ArrayList<>();
	/**
	 * Used as scratch space by queueMissingSlices and cleared when it ends, so it is empty between
	 * calls.
	 */
	private final List<Integer> failedSlices = new ArrayList<>();
	private byte[] headBytesBuffer = new byte[0];

	/**
	 * Filled with the file's first 8 bytes by loadFileSlices; matchesFormatHeader reads it.
	 */
	private final byte[] headBytes = new byte[8];
	private int currentPosition = 0;
	/**
	 * Slice size in bytes, used for slice counts, offsets and read lengths.
	 */
	public final int uploadSliceLength = 7680;
	public final int fileSliceSize = 7680;
	public int status = 0; // 0 start，1 wait
    public final AudioReport audioReport = new AudioReport();

	/**
	 * Returns -1 for an empty queue; real slice indexes are never negative.
	 */
	private int pollPendingIndex() {
		if (pendingSlices.isEmpty()) {
			return -1;
		}
		return pendingSlices.poll();
	}

	/**
	 * segments holds inclusive [start, end] ranges. Any slice position outside all ranges is
	 * queued again. Example: 5 slices and ranges [0,1] and [3,3] queue 2 and 4, and status goes
	 * back to 0.
	 */
	public void queueMissingSlices(final List<short[]> segments) {
		failedSlices.clear();
		for (int i = 0; i < this.slices.size(); i++) {
			boolean isAuthed = false;
			for (int j = 0; j < segments.size(); j++) {
				short[] seg = segments.get(j);
				if ((i >= seg[0]) && (i <= seg[1])) {
					isAuthed = true;
					break;
				}
			}

			if (!isAuthed) {
				failedSlices.add(i);
			}

		}

		if (failedSlices.size() > 0) {
			status = 0;
		}

		for (Integer seg : failedSlices) {
			pendingSlices.offer(seg);
		}

		failedSlices.clear();
	}

	/**
	 * 将数据插入到rcv_seg下相应的位置
	 * */
	public boolean insertSlice(final short rcv_seg, final AttachmentSlice data) {
		LogUtil.d("Attachments", "insertSlice:" + data);
		boolean isFuckYou = false;
		if (this.slices.size() == 0) {
			this.slices.add(data);
		} else {
			for (int i = 0; i < this.slices.size(); i++) {
				AttachmentSlice subSlice = this.slices.get(i);
				// 插入到第一个seg更大的块前面
				if (subSlice.seg > rcv_seg) {
					this.slices.add(i, data);
					break;
				}
				// No larger seg was found before the last element, so the new slice goes to the
				// end.
				if ((i + 1) == this.slices.size()) {
					this.slices.add(data);
					break;
				}
			}
		}

		AttachmentSlice slice = this.slices.get(this.slices.size() - 1);
		if ((slice.isEnd) && (slice.seg == (this.slices.size() - 1))) {
			isFuckYou = true;
		}

		return isFuckYou;
	}

	public boolean isUploadTimeout(final int timeoutSecond) {
		// The limit is converted to milliseconds: 300 gives 300000.
		return (System.currentTimeMillis() - this.uploadStartTime) > (timeoutSecond * 1000);
	}

	/**
	 * If downloadStartTime is still 0, the elapsed time is the whole epoch time, so this reports a
	 * timeout at once.
	 */
	public boolean isDownloadTimeout(final int timeoutSecond) {
		return ((System.currentTimeMillis() - this.downloadStartTime) > (timeoutSecond * 1000))
				|| (this.retryCount > this.maxRetryCount) ;
	}

	public void clear() {
		this.slices.clear();
		this.failedSlices.clear();
	}

	/**直接计算出失败的片段*/
	public @NonNull List<short[]> getFailedSegments() {
		List<short[]> list = new ArrayList<short[]>();

		if (this.slices.size() == 0) {
			return list;
		}

		// 获取不存在的文件块号
		List<Integer> failedSir = new ArrayList<Integer>();
		int allCount = (int) Math.ceil((double) length / uploadSliceLength);
		LogUtil.d("Attachments", "getFailedSeg:len="
				+ length + ",fileSliceSize=" + uploadSliceLength
                + ",all=" + allCount);

		// 所有的seg
		for (int i = 0; i < allCount; i++) {
			failedSir.add(i);
		}

		// 去掉已收到的seg
		for (int i = 0; i < this.slices.size(); i++) {
			int count = failedSir.size();
			for (int j = 0; j < count; j++) {
				if (failedSir.get(j) == this.slices.get(i).seg) {
					failedSir.remove(j);
					break;
				}
			}
		}

		if (failedSir.size() > 0) {
			Integer[] failedSegArray = new Integer[failedSir.size()];
			failedSir.toArray(failedSegArray);

			// 将failedSegArray转化成为二维数组
			int i = 0;
			int index = 0;
			do {
				// A run breaks when the gap between positions differs from the gap between values.
				// For the list 1,2,5: at i=2 the positions differ by 2 and the values by 4, so
				// [1,2] is emitted and the run restarts at 5.
				if ((i - index) != (failedSegArray[i] - failedSegArray[index])) {
					short[] item = new short[2];
					item[0] = (short) (int)failedSegArray[index];
					item[1] = (short) (int)failedSegArray[i - 1];
					list.add(item);
					index = i;
				}

				// The last element always closes the current run, including a run of a single
				// index.
				if (i == (failedSegArray.length - 1)) {
					short[] item = new short[2];
					item[0] = (short) (int)failedSegArray[index];
					item[1] = (short) (int)failedSegArray[i];
					list.add(item);
					break;
				}

				i++;
			} while (true);
		}

		return list;
	}

    public int retryCount;
    public int maxRetryCount;
    public int resendCount;
    public long cacheMessageId;
    public final ConcurrentLinkedQueue<Integer> pendingSlices = new ConcurrentLinkedQueue<>();

	/**
	 * An empty queue sets status to 1 and returns null. An index past the end of slices returns
	 * null without changing status. Handing out the end slice sets isFinish.
	 */
	public AttachmentSlice nextSlice() {
		int cur = pollPendingIndex();
		if (cur == -1) {
			status = 1;
			return null;
		}

		if (cur >= this.slices.size()) {
			LogUtil.w("Attachments", "nextSlice current=" + cur + ", sliceList=" + this.slices.size());
			return null;
		}

		AttachmentSlice slice = this.slices.get(cur);

		if (slice.isEnd) {
			this.isFinish = true;
		}

		return slice;
	}

	@WorkerThread
	public void loadFileSlices() {
		this.slices.clear();

		if ((this.pattern == 1) && (this.slices.size() == 0)) {
			File file = new File(this.filePath);
			if (!file.exists()) {
				status = 1;
				return;
			}

			int count = 0;
			// Ceiling division: a 16000-byte file gives 2 full slices plus one of 640 bytes, so 3
			// in total.
			if (0 == file.length() % uploadSliceLength) {
				count = (int) (file.length() / uploadSliceLength);
			} else {
				count = (int) (Math.floor((double) file.length() / uploadSliceLength) + 1);
			}

			try {
				FileInputStream fis = new FileInputStream(file);
				// A file shorter than 8 bytes leaves the remaining header bytes as they were.
				fis.read(headBytes, 0, headBytes.length);
				fis.close();
			} catch (IOException e) {
				LogUtil.e("Attachments", e.getMessage(), e);
			}

			for (int i = 0; i < count; i++) {
				AttachmentSlice slice = new AttachmentSlice();
				slice.attachment = this;
				slice.seg = (short) i;
				slice.position = i * uploadSliceLength;

				try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
					byte[] r = new byte[uploadSliceLength];
					raf.seek(i * uploadSliceLength);
					int realReadCount = raf.read(r, 0, uploadSliceLength);
					// Marks the slice that reaches exactly to the end of the file. For 16000
					// bytes, i=2 reads 640 and 16000-15360-640 is 0; i=1 leaves 640, so it is not
					// the end.
					if ((int) file.length() - i * uploadSliceLength - realReadCount == 0) {
						slice.isEnd = true;
						slice.isFinish = true;
					}
					// A read that returns nothing (0 or -1) adds no slice and queues no index.
					if (realReadCount > 0) {
						byte[] bytes = new byte[realReadCount];
						System.arraycopy(r, 0, bytes, 0, realReadCount);
						slice.data = bytes;
						slice.size = realReadCount;
						this.slices.add(slice);
						pendingSlices.offer(i);
						status = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			StringBuilder headBuilder = new StringBuilder();
			for (byte b : headBytes) {
				headBuilder.append(b);
			}

			LogUtil.w("Attachments", "initResend sliceSize=" + this.slices.size() + ", headBytes=" + headBuilder);
			this.isRealtimeFinish = true;
		}

		// Rebuilds the queue from slices in list order, replacing the indexes offered in the loop
		// above.
		resetUpload();
	}

	public void resetUpload() {
		LogUtil.w("Attachments", "resetUpload");
		pendingSlices.clear();

		for (AttachmentSlice slice : slices) {
			pendingSlices.offer((int) slice.seg);
		}

		status = 0;
	}

	/**
	 * True only after the end slice has been handed out and nothing is still queued.
	 */
	public boolean isAllSlicesDone() {
		return this.isFinish && pendingSlices.isEmpty() && failedSlices.isEmpty();
	}

	public boolean isStatusOk() {
		return status == 0;
	}

	public List<Integer> getFailedSlices() {
		return this.failedSlices;
	}

	@Override
	public String toString() {
		return "Attachments{" +
				", sessionId=" + sessionId +
				", seq=" + seq +
				", typeFlag=" + typeFlag +
				", optFlag=" + optFlag +
				", fromId=" + fromId +
				", toId=" + toId +
				", type='" + type + '\'' +
				", fileType='" + fileType + '\'' +
				", md5='" + md5 + '\'' +
				", fid=" + fid +
				", length=" + length +
				", uploadStartTime=" + uploadStartTime +
				", downloadStartTime=" + downloadStartTime +
				", filePath='" + filePath + '\'' +
				", seg=" + seg +
				", pattern=" + pattern +
				", isFinish=" + isFinish +
				", isRealtimeFinish=" + isRealtimeFinish +
				", status=" + status +
				", uploadSliceLength=" + uploadSliceLength +
				", currentPosition=" + currentPosition +
				", fileSliceSize=" + uploadSliceLength +
				", cacheMessageId=" + cacheMessageId +
				'}';
	}

	//根据资源文件转义的字节进行判断
	public byte getFormatType() {
        // Checks the configured recording format first; only other formats look at the header
        // bytes.
        if(".amr".equals(AudioMessage.FORMAT)) {
            return 1;
        }

        if(matchesFormatHeader()) {
				return 2;
		} else {
				return 3;
		}
	}

	//判断头部字节是否为指定格式
	public boolean matchesFormatHeader() {
		// Compares all 8 stored header bytes with a fixed pattern. headBytes is filled only by
		// loadFileSlices.
		return headBytes.length == 8
				&& headBytes[0] == 0x03 && headBytes[1] == 0x00 && headBytes[2] == 0x00
				&& headBytes[3] == 0x00 && headBytes[4] == 0x2a && headBytes[5] == 0x00
				&& headBytes[6] == 0x00 && headBytes[7] == 0x00;
	}
}
