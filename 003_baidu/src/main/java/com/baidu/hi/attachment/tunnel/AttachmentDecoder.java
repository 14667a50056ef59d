/*
 * Reassembles attachment-tunnel responses from a MINA byte stream that may arrive in fragments of
 * any size. Progress for each session lives in an AttachmentState stored under STATE_KEY, so a
 * message split across several doDecode calls resumes where the last call stopped. Decoding runs
 * in phases. First comes a 36-byte header whose second short picks the packet type. Then comes a
 * fixed-size body, and for two of the types a trailing field whose size is read from that fixed
 * body. When a message is complete, header and payload are joined, passed to the matching response
 * parser and written out, and the state is dropped so the next message starts fresh.
 */
package com.baidu.hi.attachment.tunnel;

import com.baidu.hi.attachment.response.AttachmentsAuthenticationResponse;
import com.baidu.hi.attachment.response.AttachmentsResponse;
import com.baidu.hi.attachment.response.AttachmentsSliceDowloadResponse;
import com.baidu.hi.attachment.response.AttachmentsUploadStatusQueryResponse;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

class AttachmentDecoder extends CumulativeProtocolDecoder {

	/**
	 * The class-qualified attribute name keeps this decoder's state apart from other attributes on
	 * the same session.
	 */
	private static final String STATE_KEY = AttachmentDecoder.class.getName() + ".STATE";

	/**
	 * Holds the progress of one partly decoded message; header and payload grow by copying into
	 * new arrays as fragments arrive.
	 */
	static class AttachmentState {
		boolean headerReady;
		boolean bodyReady;
		/**
		 * Set once the fixed part of the body is read and the length of the
		 * dynamic field is known.
		 */
		boolean extendedReady;
		short packetType;
		byte[] payload;
		byte[] header = new byte[0];
		/**
		 * Bytes still needed to finish the current phase; it shrinks with each partial read and is
		 * reassigned when a phase completes.
		 */
		int length;

		AttachmentState() {
			this.headerReady = false;
			this.bodyReady = false;
			this.extendedReady = false;
			// size of the fixed header
			this.length = 36;
			this.packetType = 0;
			this.payload = new byte[0];
		}
	}

	/**
	 * Rejects a negative computed length, dropping the session state first so the next decode
	 * starts from a new header instead of resuming this message.
	 */
	private static int checkLength(IoSession session, int length)
			throws ProtocolDecoderException {
		if (length < 0) {
			session.removeAttribute(STATE_KEY);
			throw new ProtocolDecoderException("Invalid field length: " + length);
		}
		return length;
	}

	/**
	 * 拼合返回消息
	 */
	private AttachmentsResponse decodeAuthenticationResponse(byte[] headerArray,
			byte[] payloadArray) {
		// AttachmentsResponse.parse takes one contiguous array, so header and payload are copied
		// back into wire order; the two sibling methods below do the same for their response
		// types.
		byte[] array = new byte[headerArray.length + payloadArray.length];
		System.arraycopy(headerArray, 0, array, 0, headerArray.length);
		System.arraycopy(payloadArray, 0, array, headerArray.length,
				payloadArray.length);
		return AttachmentsAuthenticationResponse
				.parse(AttachmentsResponse.parse(array));
	}

	private AttachmentsResponse decodeUploadStatusResponse(byte[] headerArray,
			byte[] payloadArray) {
		byte[] array = new byte[headerArray.length + payloadArray.length];
		System.arraycopy(headerArray, 0, array, 0, headerArray.length);
		System.arraycopy(payloadArray, 0, array, headerArray.length,
				payloadArray.length);
		return AttachmentsUploadStatusQueryResponse
				.parse(AttachmentsResponse.parse(array));
	}

	private AttachmentsResponse decodeSliceDownloadResponse(byte[] headerArray,
			byte[] payloadArray) {
		byte[] array = new byte[headerArray.length + payloadArray.length];
		System.arraycopy(headerArray, 0, array, 0, headerArray.length);
		System.arraycopy(payloadArray, 0, array, headerArray.length,
				payloadArray.length);
		return AttachmentsSliceDowloadResponse
				.parse(AttachmentsResponse.parse(array));
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer ioBuffer,
			ProtocolDecoderOutput out) throws Exception {
		// MINA may call this several times for one message; the state object carries what earlier
		// calls consumed.
		AttachmentState state = (AttachmentState) session.getAttribute(STATE_KEY);
		if (state == null) {
			state = new AttachmentState();
			session.setAttribute(STATE_KEY, state);
		}

		int remaining = 0;
		// Progress is the running sum of the remaining counts seen on each pass of the loop below,
		// and it restarts at zero on every call.
		AttachmentTransfer at =(AttachmentTransfer) session.getAttribute("key_attachment");
		long downloadBytes=0;
		while ((remaining = ioBuffer.remaining()) > 0) {
			downloadBytes+=remaining;
			if(at!=null){
				at.audioReport.setProgress(downloadBytes);
			}
			// 如果Header部分未解析完， 先解析Header
			if ((!state.headerReady)) {
				// 如果数据不够长
				if (remaining < state.length) {
					// Too short: everything is consumed into header and false is returned, so the
					// cumulative decoder waits for more bytes; length shrinks by the amount taken,
					// e.g. 20 of 36 bytes leaves 16.
					byte[] tmp = new byte[remaining];
					ioBuffer.get(tmp);
					byte[] tmpArray = new byte[state.header.length
							+ tmp.length];
					System.arraycopy(state.header, 0, tmpArray, 0,
							state.header.length);
					System.arraycopy(tmp, 0, tmpArray, state.header.length,
							tmp.length);
					state.header = tmpArray;
					state.headerReady = false;
					state.length -= tmp.length;
					return false;
				}
				// 如果数据足够长
				byte[] array = new byte[state.length];
				// Takes exactly the missing header bytes; any surplus stays in the buffer for the
				// body phase.
				ioBuffer.get(array);
				remaining -= array.length;
				// 拼合数据
				byte[] tmpArray = new byte[state.header.length
						+ array.length];
				System.arraycopy(state.header, 0, tmpArray, 0,
						state.header.length);
				System.arraycopy(array, 0, tmpArray, state.header.length,
						array.length);
				state.header = tmpArray;
				state.headerReady = true;

				// 解析数据类型
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(state.header));
				try {

					// The first short is skipped; the second is the packet type, which sets the
					// size of the body's fixed part.
					MiscUtils.readShortFromStream(dis);
					state.packetType = MiscUtils.readShortFromStream(dis);

					// Unrecognised types leave length unchanged and are rejected in the body
					// phase.
					if (state.packetType == -32762) {
						state.length = 26;
					} else if (state.packetType == 44) {
						state.length = 42;
					} else if (state.packetType == -32727) {
						state.length = 60;
					}
				} catch (IOException e) {
					LogUtil.e("AttachmentsBaiduHiDecoder",
							"doDecode", e);
				} finally {
					dis.close();
				}
				// The header ended exactly at the end of the buffer; the state stays in the
				// session and the body phase resumes on the next call.
				if (remaining == 0) {
					return false;
				}
			}
			if (!state.bodyReady) {
				// This type has only a fixed body, so once all of its bytes are in, the message is
				// complete.
				if (state.packetType == -32762) {
					if (remaining >= state.length) {
						byte[] array = new byte[state.length];
						ioBuffer.get(array);
						// 拼合数据
						byte[] tmpArray = new byte[state.payload.length
								+ array.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(array, 0, tmpArray,
								state.payload.length, array.length);
						state.payload = tmpArray;
						state.bodyReady = true;
						AttachmentsResponse response = decodeAuthenticationResponse(
								state.header, state.payload);
						// The state is removed before writing, so if bytes remain and the
						// cumulative decoder calls again, that call starts on a new header.
						session.removeAttribute(STATE_KEY);
						out.write(response);
						return true;
					}
					// Partial body: all remaining bytes are appended and the shortfall carried in
					// length.
					byte[] tmp = new byte[remaining];
					ioBuffer.get(tmp);
					byte[] tmpArray = new byte[state.payload.length + tmp.length];
					System.arraycopy(state.payload, 0, tmpArray, 0,
							state.payload.length);
					System.arraycopy(tmp, 0, tmpArray, state.payload.length,
							tmp.length);
					state.payload = tmpArray;
					state.bodyReady = false;
					state.length -= tmp.length;
					return false;
				} else if (state.packetType == 44) {
					// Two-step body: the fixed part comes first, then a field whose length is
					// computed from it.
					if (!state.extendedReady) {
						if (remaining >= state.length) {
							byte[] array = new byte[state.length];
							ioBuffer.get(array);
							// 拼合数据
							byte[] tmpArray = new byte[state.payload.length
									+ array.length];
							System.arraycopy(state.payload, 0, tmpArray, 0,
									state.payload.length);
							System.arraycopy(array, 0, tmpArray,
									state.payload.length, array.length);
							state.payload = tmpArray;
							state.extendedReady = true;
							// 开始计算下一段的数据长度
							DataInputStream dis = new DataInputStream(
									new ByteArrayInputStream(state.payload));
							// Walks the 42 fixed bytes, skipping 8+4+16+8+2, then reads two shorts
							// at offsets 38 and 40 as counts; e.g. 3 and 1 give 12 + 12 + 4 = 28
							// more bytes.
							try {
								MiscUtils.readLongFromStream(dis);
								MiscUtils.readIntFromStream(dis);
								dis.read(new byte[16]);
								MiscUtils.readLongFromStream(dis);
								MiscUtils.readShortFromStream(dis);
								int tempfield = MiscUtils.readShortFromStream(dis);
								int tempfield2 = MiscUtils.readShortFromStream(dis);
								state.length = checkLength(session,
										12 + 4 * tempfield + 4 * tempfield2);
							} catch (IOException e) {
								LogUtil.e("AttachmentsBaiduHiDecoder", "doDecode", e);
							} finally {
								dis.close();
							}
							// The loop runs again to read the dynamic field from what is left, or
							// exits and waits if the buffer is empty.
							continue;
						}
						// Partial fixed part: payload keeps the prefix, so once it is complete the
						// parse above always reads from its start.
						byte[] tmp = new byte[remaining];
						ioBuffer.get(tmp);
						byte[] tmpArray = new byte[state.payload.length + tmp.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(tmp, 0, tmpArray, state.payload.length,
								tmp.length);
						state.payload = tmpArray;
						state.bodyReady = false;
						state.extendedReady = false;
						state.length -= tmp.length;
						return false;
					}
					// Dynamic-field phase: payload ends as the fixed part followed by this field,
					// and the upload-status parser receives both after the header.
					if (remaining >= state.length) {
						byte[] array = new byte[state.length];
						ioBuffer.get(array);
						// 拼合数据
						byte[] tmpArray = new byte[state.payload.length
								+ array.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(array, 0, tmpArray,
								state.payload.length, array.length);
						state.payload = tmpArray;
						state.bodyReady = true;
						AttachmentsResponse response = decodeUploadStatusResponse(
								state.header, state.payload);
						session.removeAttribute(STATE_KEY);
						out.write(response);
						return true;
					} else {
						byte[] tmp = new byte[remaining];
						ioBuffer.get(tmp);
						byte[] tmpArray = new byte[state.payload.length
								+ tmp.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(tmp, 0, tmpArray, state.payload.length,
								tmp.length);
						state.payload = tmpArray;
						state.bodyReady = false;
						state.length -= tmp.length;
						return false;
					}

				} else if (state.packetType == -32727) {
					if (!state.extendedReady) {
						if (remaining >= state.length) {
							byte[] array = new byte[state.length];
							ioBuffer.get(array);
							// 拼合数据
							byte[] tmpArray = new byte[state.payload.length
									+ array.length];
							System.arraycopy(state.payload, 0, tmpArray, 0,
									state.payload.length);
							System.arraycopy(array, 0, tmpArray,
									state.payload.length, array.length);
							state.payload = tmpArray;
							state.extendedReady = true;
							// 开始计算下一段的数据长度
							DataInputStream dis = new DataInputStream(
									new ByteArrayInputStream(state.payload));
							// Of the 60 fixed bytes, the status short sits at offset 32 and the
							// dynamic length is the int at offset 40.
							try {
								MiscUtils.readLongFromStream(dis);
								dis.read(new byte[16]);
								MiscUtils.readLongFromStream(dis);
								short status = MiscUtils.readShortFromStream(dis);
								MiscUtils.readShortFromStream(dis);
								MiscUtils.readIntFromStream(dis);
								state.length = checkLength(session,
										MiscUtils.readIntFromStream(dis));
								MiscUtils.readIntFromStream(dis);
								// with status 1 or 2 no further data follows
								if (status == 1 || status == 2) {
									// The response here carries only the fixed part; no dynamic
									// field is read.
									state.bodyReady = true;
									AttachmentsResponse response = decodeSliceDownloadResponse(
											state.header, state.payload);
									session.removeAttribute(STATE_KEY);
									out.write(response);
									return true;
								}
							} catch (IOException e) {
								LogUtil.e("AttachmentsBaiduHiDecoder", "doDecode", e);
							} finally {
								dis.close();
							}
							continue;
						}
						byte[] tmp = new byte[remaining];
						ioBuffer.get(tmp);
						byte[] tmpArray = new byte[state.payload.length + tmp.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(tmp, 0, tmpArray, state.payload.length,
								tmp.length);
						state.payload = tmpArray;
						state.bodyReady = false;
						state.extendedReady = false;
						state.length -= tmp.length;
						return false;
					}
					// Once the announced field length is in, the slice-download parser receives
					// header, fixed part and field together.
					if (remaining >= state.length) {
						byte[] array = new byte[state.length];
						ioBuffer.get(array);
						// 拼合数据
						byte[] tmpArray = new byte[state.payload.length
								+ array.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(array, 0, tmpArray,
								state.payload.length, array.length);
						state.payload = tmpArray;
						state.bodyReady = true;
						AttachmentsResponse response = decodeSliceDownloadResponse(
								state.header, state.payload);
						session.removeAttribute(STATE_KEY);
						out.write(response);
						return true;
					} else {
						byte[] tmp = new byte[remaining];
						ioBuffer.get(tmp);
						byte[] tmpArray = new byte[state.payload.length
								+ tmp.length];
						System.arraycopy(state.payload, 0, tmpArray, 0,
								state.payload.length);
						System.arraycopy(tmp, 0, tmpArray, state.payload.length,
								tmp.length);
						state.payload = tmpArray;
						state.bodyReady = false;
						state.length -= tmp.length;
						return false;
					}
				} else {
					// Unknown type: the state is discarded before throwing, so the session does
					// not stay stuck on the bad header.
					session.removeAttribute(STATE_KEY);
					throw new ProtocolDecoderException("Unknown packet type: "
							+ state.packetType);
				}
			}
		}
		return false;
	}
}
