/*
 * Reassembles incoming image-protocol responses for a MINA session, keeping per-session state in
 * the SessionAttachment stored under "image". Two flags drive the state: active means a new
 * 36-byte packet header must be parsed, and enabled means the service-specific info block after it
 * still must be parsed. Once both are read, length holds the payload size. The decoder then waits
 * until that many bytes remain before handing header, info and buffer to ImageProtocolFactory and
 * resetting the flags. Returning false tells the base class to keep the unconsumed bytes and call
 * again when more arrive.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.ImageProgressHelper;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

class ImageProtocolDecoder extends CumulativeProtocolDecoder
{

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
					ProtocolDecoderOutput out)
	{
		// The attachment must be set before data arrives; it carries the decoding state between
		// calls for this session.
		SessionAttachment sa = (SessionAttachment)session.getAttribute("image");
		printLog("接收到数据！总长度" + in.limit());
		// With one byte or none, nothing is consumed and the method returns false after clearing
		// active and length.
		if (in.remaining() > 1)
		{
			if (sa.active)
			{
				// Returning false here consumes nothing and leaves active true, so the next call
				// starts the header again from the same byte.
				if (in.remaining() < 36)
				{
					printLog("构建RequestHeader > 不足36 不够构建消息头！");
					return false;
				}

				printLog("构建RequestHeader >" + sa.active);
				byte[] buf = new byte[36];
				in.get(buf);
				sa.header = ImagePacketHeader.fromBytes(buf);
				printLog(sa.header.toString());
			}
			if (sa.enabled)
			{
				if (sa.header.version == 3)
				{
					switch (sa.header.serviceType)
					{
						// 登录响应处理。
						case -32766:
						case -32765:
						case -32764:
										printLog("get AUTH_RESP");
										// Auth responses have no info block. Their fixed payload
										// length is 26 bytes in version 3 and 4 otherwise, and the
										// bytes are passed on as the payload below.
										sa.length = 26;
										break;

									// 信息响应，读完后直接输出
									case -32736:
									case -32735:
									case -32734:
									case -32733:
									case -32732:
									case -32731:
													// Clearing active before waiting matters: the 36
													// header bytes are already consumed, so the next
													// call must skip the header and retry only this
													// block.
													if (in.remaining() < 40)
													{
														printLog("不足40 不够构建消息头！");
														sa.active = false;
														return false;
													}
													byte[] buf1 = new byte[40];
													in.get(buf1);

													printLog("<=====" + Arrays.toString(buf1));
													sa.imageInfo = ImageInfoResponse.parseImageInfo(buf1);

													printLog("读完 总长度：" + sa.length + " 流长度：" + in.limit());
													// Plain info responses carry no payload and are
													// emitted as soon as their 40-byte block is read;
													// the state is then reset for the next packet.
													out.write(ImageProtocolFactory.getInstance().decode(
																	session,
																	sa.header,
																	sa.imageInfo,
																	null,
																	in.capacity(sa.length)));
													sa.active = true;
													sa.enabled = true;
													sa.length = 0;
													return sa.active;

										// 缩略图下载响应
									case -32721:
									case -32719:
													printLog("get THUMB_DOWNLOAD_RESP");
													if (in.remaining() < 138)
													{
														printLog("DOWNLOAD_THUMBNAIL_IMAGE_RESP, 不足138 不够构建消息头！");
														sa.active = false;
														return false;
													}
													byte[] buf2 = new byte[138];
													in.get(buf2);

													printLog("RESPThumbnailInfo > " + Arrays.toString(buf2));
													printLog("剩余：" + in.remaining());

													// In version 3 the payload length comes from dataLen
													// and the reported picture size from extra; older
													// versions take both from len. enabled is cleared so
													// the block is not parsed again while payload bytes
													// are still arriving.
													sa.thumbnailInfo = ThumbnailInfoResponse.parseThumbnailInfoWithSession(buf2);
													sa.length = sa.thumbnailInfo.dataLen;
													sa.enabled = false;

													sa.image.report.setPicSize(sa.thumbnailInfo.extra);
													break;
									// Status notifications use a 49-byte block parsed with
									// parseImageInfoWithError and, like info responses, are
									// emitted at once without a payload.
									case -32718:
													if (in.remaining() < 49)
													{
														printLog("IMAGE_STATUS_NOTIFY, 不足49 不够构建RESPImageInfo！");
														sa.active = false;
														return false;
													}
													byte[] buf5 = new byte[49];
													in.get(buf5);

													printLog("构建RESPImageInfo > " + Arrays.toString(buf5));
													printLog("剩余：" + in.remaining());

													sa.imageInfo = ImageInfoResponse.parseImageInfoWithError(buf5);
													out.write(ImageProtocolFactory.getInstance()
																	.decode(session,
																					sa.header,
																					sa.imageInfo,
																					null,
																					in.capacity(sa.length)));

													// 重置标志位
													sa.active = true;
													sa.enabled = true;
													sa.length = 0;
													return sa.active;

									default:
													// Every other version 3 response has a 60-byte block
													// parsed with its session, giving len as the payload
													// length and extra as the picture size.
													if (in.remaining() < 60)
													{
														printLog("DOWNLOAD_OTHER_IMAGE_RESP, 不足55 不够构建RESPImageInfo！");
														sa.active = false;
														return false;
													}
													byte[] buf3 = new byte[60];
													in.get(buf3);

													printLog("构建RESPImageInfo > " + Arrays.toString(buf3));
													printLog("剩余：" + in.remaining());

													sa.imageInfo = ImageInfoResponse.parseImageInfoWithSession(buf3);
													sa.length = sa.imageInfo.len;
													sa.enabled = false;

													sa.image.report.setPicSize(sa.imageInfo.extra);
													break;
					}
					}else{
					switch (sa.header.serviceType)
					{
						// 登录响应处理
						case -32766:
						case -32765:
						case -32764:
										printLog("get AUTH_RESP");
										sa.length = 4;
										break;

									// 信息响应，读完后直接输出
									case -32736:
									case -32735:
									case -32734:
									case -32733:
									case -32732:
									case -32731:
													if (in.remaining() < 40)
													{
														printLog("不足40 不够构建消息头！");
														sa.active = false;
														return false;
													}
													byte[] buf1 = new byte[40];
													in.get(buf1);

													printLog("<=====" + Arrays.toString(buf1));
													sa.imageInfo = ImageInfoResponse.parseImageInfo(buf1);

													printLog("读完 总长度：" + sa.length + " 流长度：" + in.limit());
													out.write(ImageProtocolFactory.getInstance().decode(
																	session,
																	sa.header,
																	sa.imageInfo,
																	null,
																	in.capacity(sa.length)));
													sa.active = true;
													sa.enabled = true;
													sa.length = 0;
													return sa.active;

													// 缩略图下载响应
									case -32721:
									case -32719:
													printLog("get THUMB_DOWNLOAD_RESP");
													// Older versions use a 98-byte thumbnail block and a
													// 40-byte block for all remaining types.
													if (in.remaining() < 98)
													{
														printLog("不足98 不够构建消息头！");
														sa.active = false;
														return false;
													}
													byte[] buf2 = new byte[98];
													in.get(buf2);

													printLog("<=====" + Arrays.toString(buf2));
													sa.thumbnailInfo = ThumbnailInfoResponse.parseThumbnailInfo(buf2);
													sa.length = sa.thumbnailInfo.len;
													sa.enabled = false;

													sa.image.report.setPicSize(sa.length);
													break;
									default:
													if (in.remaining() < 40)
													{
														printLog("不足40 不够构建消息头！");
														sa.active = false;
														return false;
													}
													byte[] buf3 = new byte[40];
													in.get(buf3);

													printLog("<=====" + Arrays.toString(buf3));
													sa.imageInfo = ImageInfoResponse.parseImageInfo(buf3);
													sa.length = sa.imageInfo.len;
													sa.enabled = false;

													sa.image.report.setPicSize(sa.length);
													break;
					}
				}
			}

			// 拿到流长度
			int length = in.remaining();
			ImageTask task = sa.image;
			// active is cleared so the header is not read again, and for payload responses enabled
			// is already false, so later calls come straight here. For example, sa.length 10000
			// with 4096 bytes buffered reports progress 4096 of 10000 and returns false.
			if (sa.length > length)
			{
				printLog("尚未读完：" + sa.active + "剩余长度： " + length + "总长度需要：" + sa.length);
				ImageProgressHelper.reportDownloadProgress(task, length, sa.length);
				sa.active = false;
				return sa.active;
			}

			// 读取完毕
			printLog("读完 总长度：" + sa.length + " 流长度：" + in.limit());

			// For direction 0 without fragment retry, progress is set to all bytes remaining,
			// which can exceed sa.length if the next packet has begun.
			if (task.direction == 0 && !task.isFragmentRetryable())
			{
				task.report.setProgress(length);
			}

			// 缩略图下载响应
			if (sa.header.serviceType == -32719
							|| sa.header.serviceType == -32721)
			{
				out.write(ImageProtocolFactory.getInstance().decode(
								session,
								sa.header,
								null,
								sa.thumbnailInfo, in.capacity(sa.length)));
			}
			else
			{
				out.write(ImageProtocolFactory.getInstance().decode(
								session,
								sa.header,
								sa.imageInfo,
								null,
								in.capacity(sa.length)));
			}

			// Resetting both flags makes the next call parse a fresh header, and returning true
			// lets the base class call again if bytes remain.
			sa.active = true;
			sa.enabled = true;
			sa.length = 0;

			return sa.active;
		}
		else
		{

			sa.active = false;
			sa.length = 0;
			return sa.active;

		}
	}

	/**
	 * The body is empty, so every message built for it is dropped.
	 */
	private void printLog(String msg)
	{

	}
}
