/*
 * Runs image uploads and downloads over Apache MINA sessions, one step per session event.
 * sessionOpened sends an auth request, and messageReceived routes each reply by its header service
 * type. Each reply handler then either sends the next request or closes the session. Version three
 * replies go to the chunk-aware handlers, which move chunks as (start, end) ranges and retry a
 * limited number of times; other versions use a single-request flow handled inline. All state
 * lives in the ImageTask of the SessionAttachment under the "image" attribute, and closes, idle
 * timeouts and exceptions hand that task back to ImageLoader.
 */
package com.baidu.hi.image;

import android.util.Pair;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageProgressHelper;
import com.baidu.hi.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Every callback reads the SessionAttachment stored under the "image" session attribute, so a
 * session needs that attribute before events arrive. sessionOpened and onSessionClosedInternal
 * return early when it is absent. Upload and download both keep their progress in the same
 * ImageTask fields: retryTime, fragDone, sequenceId, sessionId, succeeded and result.
 */
public class ImageEventHandler extends IoHandlerAdapter {

    private static final String tag = "ImageEventHandler";

    /**
     * 发送图片信息请求
     */
    private void sendInitRequest(final IoSession session, ImageTask image) {
        // Carries the task's sessionId, sequenceId and fragCount under header version 3 and
        // command 50. It is sent when auth returns an unchanged session id, and when the link goes
        // idle after the last upload chunk was written.
        ImagePacket packet = new ImagePacket(new ImagePacketHeader(
                (short)3,
                (short)50, AccountManager.getInstance().getCurrentUid()),
                new ImageInfoRequest(image.sessionId,
                        image.sequenceId,
                        image.fragCount));
        // No completion callback is given; any answer arrives through messageReceived.
        ImageTunnel.getInstance().sendPacket(session, packet, null);

        // 在确定分片是否全部上传完之前不允许关闭session
        image.fragSent = false;
    }

    /**
     * 下载回调，分片需要处理，直到最后一片
     */
    private void onDownloadResponse(IoSession session, ImagePacket packet, ImageTask image) {
        // A negative ret means the server refused this chunk.
        if (packet.respThumbInfo.ret < 0) {
            // succeeded drops to 0 even when a retry follows. If the session closes before a later
            // chunk succeeds, onSessionClosedInternal therefore reports an error.
            image.succeeded = 0;

            // 最多3次重试，-4/-5 不重试
            if (packet.respThumbInfo.ret != -4 && packet.respThumbInfo.ret != -5 && image.retryTime++ <= 2) {
                // retryTime is post-incremented in the test above, so retries run while it was 0,
                // 1 and 2, and the fourth refusal reaches the failure path. The retry asks again
                // for the chunk number the server echoed in status.
                LogUtil.E(tag, "服务器返回失败！重试第" + image.retryTime + "次[" +
                        packet.respThumbInfo.status + "] md5[" + packet.respThumbInfo.md5 + "]");
                sendDownloadChunk(session, packet, image, (int) packet.respThumbInfo.status);
                return;
            }

            LogUtil.E(tag, "缩略图下载失败！errorCode = " + packet.respThumbInfo.ret +
                    " 不再重试，回调失败关闭连接" + packet.respThumbInfo.md5);
            if (image.direction == 0) {
                // The report code is ret offset by 200; for example, ret -4 gives 196. Uploads
                // leave the report code unchanged here.
                image.report.setRetCode(packet.respThumbInfo.ret + 200);
            }

            // targetType 2, 6 and 7 select the group, topic and public result strings, and any
            // other value falls back to the double_ prefix. The same mapping repeats for every
            // outcome in this class.
            switch (image.targetType) {
                case 2:
                    image.result = "group_download_download_error";
                    break;
                case 6:
                    image.result = "topic_download_download_error";
                    break;
                case 7:
                    image.result = "public_download_download_error";
                    break;
                default:
                    image.result = "double_download_download_error";
                    break;
            }
            // The succeeded value set above is what onSessionClosedInternal reads once the session
            // is closed.
            ImageTunnel.getInstance().closeSession(session);
            return;
        }

        // reserved[0] acts as the continuation flag: 0 means more chunks follow and 1 means the
        // last one arrived. Any other value leaves the session open and sends no further request.
        if (packet.respThumbInfo.reserved[0] == 0) {
            // The next chunk is the one after the echoed status; for example, status 4 requests
            // chunk 5.
            image.fragCursor = (short) (packet.respThumbInfo.status + 1);
            if (packet.respThumbInfo.ret == 1) {
                // Only a reply with ret 1 updates fragSize, taken from the reply's len; later
                // chunk requests reuse that value.
                image.fragSize = packet.respThumbInfo.len;
            }
            sendDownloadChunk(session, packet, image, (int) image.fragCursor);
        } else if (packet.respThumbInfo.reserved[0] == 1) {
            // 分片下载完全完成
            image.report.setProgress(packet.respThumbInfo.len);

            LogUtil.I(tag, "所有分片下载成功[" + packet.respThumbInfo.md5 + "]回调下载成功！关闭连接");
            image.succeeded = 1;
            if (image.direction == 0) {
                image.report.setRetCode(0);
            }

            switch (image.targetType) {
                case 2:
                    image.result = "group_download_success";
                    break;
                case 6:
                    image.result = "topic_download_success";
                    break;
                case 7:
                    image.result = "public_download_success";
                    break;
                default:
                    image.result = "double_download_success";
                    break;
            }
            ImageTunnel.getInstance().closeSession(session);
        }
    }

    /**
     * Builds the next chunk request from the previous reply's session id and sequence number, and
     * reuses its header version and source id.
     */
    private void sendDownloadChunk(IoSession session, ImagePacket packet, ImageTask image, int chunkNo) {
        // A -32721 reply continues with 0x2f (47), the command onAuthResponse uses for type 0. Any
        // other reply continues with 0x31 (49), the variant that carries fixed 320x320 dimensions.
        final int nextCmd = packet.header.serviceType == -32721 ? 0x002f : 0x0031;
        ImagePacketHeader header = new ImagePacketHeader(
                packet.header.version,
                (short)nextCmd,
                packet.header.sourceId);

        // A one-range chunk list: chunkNo serves as both start and end, in the same (start, end)
        // layout collectMissingChunks builds, with a count of 1 passed below.
        byte[] chunkSent = ToastUtil.concatBytes(ToastUtil.intToBytes(chunkNo), ToastUtil.intToBytes(chunkNo));

        ImagePacket next;
        if (nextCmd == 0x002f) {
            next = new ImagePacket(header,
                    new ThumbnailInfoRequest(packet.respThumbInfo.sessionId,
                            image.md5, image.imageType, packet.respThumbInfo.sequenceNo,
                            image.fragSize, (short) 1, chunkSent));
        } else {
            ThumbnailInfoRequest content = new ThumbnailInfoRequest(packet.respThumbInfo.sessionId,
                    image.md5, image.imageType, packet.respThumbInfo.sequenceNo,
                    image.fragSize, (short) 1, chunkSent);
            // The 49 request repeats the 320x320 size at quality 100 that onAuthResponse sends in
            // its first request of this kind.
            content.thumbnail.imgWidth = 320;
            content.thumbnail.imgHeight = 320;
            content.thumbnail.imgQuality = 100;
            next = new ImagePacket(header, content);
        }

        LogUtil.I(tag, "6. [下载第" + chunkNo + "分片]: md5[" + image.md5 + "]");
        ImageTunnel.getInstance().sendPacket(session, next, null);
    }

    /**
     * 认证回调
     */
    private void onAuthResponse(IoSession session, ImagePacket packet, ImageTask image, short cmd) {
        // 回调成功，开始发送第二个请求
        if (packet.respImageAuth.result == 0) {
            // 回调成功，开始发送第二个请求
            LogUtil.I(tag, "4. [认证成功] [" + image.md5 + "] (分片)");
            // sameSession records whether the server kept the session id the task already held.
            // Upload uses it to choose between a fresh info request and the status query.
            if (image.sessionId == packet.respImageAuth.sessionId) {
                image.sameSession = true;
            } else {
                image.sessionId = packet.respImageAuth.sessionId;
                image.sameSession = false;
            }

            // 如果是上传的话
            if (image.direction == 1) {
                if (!image.sameSession) {
                    LogUtil.I(tag, "5. [发送上传查需] [" + image.md5 + "]");
                    // 发送图片信息请求
                    ImagePacketHeader header = new ImagePacketHeader(packet.header.version, image.targetId);
                    // Reply -32766 maps to service type 32, -32765 to 33, and -32764 to 34 for the
                    // info request.
                    if (cmd == -32766) {
                        header.serviceType = 32;
                    } else if (cmd == -32765) {
                        header.serviceType = 33;
                    } else {
                        header.serviceType = 34;
                    }
                    header.sourceId = packet.header.sourceId;
                    header.baiduId = image.targetId;
                    ImageInfoRequest content = new ImageInfoRequest((short)1, image.md5);
                    // Type 2 marks original and falls through; type 5 marks official. Both then
                    // share the length step of types 1 and 3, where a file length of 0 is sent as
                    // 1000. Other types send the exact length, narrowed to int.
                    switch (image.type) {
                        case 2:
                            content.original[0] = 1; // 1表示是原图
                        case 5:
                            if (image.type == 5) {
                                content.official[0] = 1; // 1表示是表情图片
                            }
                        case 1:
                        case 3:
                            long fileLength = FileUtil3.getFileLength(image.fileName);
                            int len = fileLength == 0 ? 1000 : Long.valueOf(fileLength).intValue();
                            content.length = len;
                            break;
                        default:
                            content.length = Long.valueOf(FileUtil3.getFileLength(image.fileName)).intValue();
                            break;
                    }
                    ImagePacket next = new ImagePacket(header, content);
                    ImageTunnel.getInstance().sendPacket(session, next, null);
                } else {
                    LogUtil.I(tag, "5. (续传) [图片状态查询]: md5[" + image.md5 + "]");
                    // With an unchanged session id no new info request is sent; sendInitRequest
                    // goes out instead and clears fragSent.
                    sendInitRequest(session, image);
                }
            //  下载回调
            } else if (image.direction == 0){
                // 发送图片下载请求
                final int nextCmd;
                // Download command by reply: -32766 gives 49, the 320x320 request, and -32765
                // gives 39. -32764 gives 47 for type 0 and 40 otherwise.
                if (cmd == -32766) {
                    nextCmd = 49;
                } else if (cmd == -32765) {
                    nextCmd = 39;
                } else if (image.type == 0) {
                    nextCmd = 47;
                } else {
                    nextCmd = 40;
                }
                ImagePacketHeader header = new ImagePacketHeader(
                            packet.header.version,
                            (short)nextCmd,
                            packet.header.sourceId);
                ImagePacket next;

                // Requests only the chunks fragDone still marks as missing. When fragDone is null,
                // this yields count 0 and an empty range list.
                Pair<Short, byte[]> tranferrable = collectMissingChunks(image);
                LogUtil.I(tag, "[首次请求所有分片]: md5[" + image.md5 + "]");

                // 生成sequenceId
                if (image.sequenceId == 0) {
                    // defaultThreadNum is a static counter on ImageLoader; taking and incrementing
                    // it gives each new transfer its own sequenceId. A task that already has a
                    // non-zero sequenceId keeps it.
                    image.sequenceId = ImageLoader.defaultThreadNum++;
                }

                if (nextCmd == 47) {
                    next = new ImagePacket(header,
                            new ThumbnailInfoRequest(packet.respImageAuth.sessionId,
                                    image.md5,
                                    image.imageType,
                                    image.sequenceId,
                                    image.fragSize,
                                    tranferrable.first,
                                    tranferrable.second));
                } else {
                    if (nextCmd == 49) {
                        ThumbnailInfoRequest content = new ThumbnailInfoRequest(packet.respImageAuth.sessionId,
                                image.md5,
                                image.imageType,
                                image.sequenceId,
                                image.fragSize,
                                tranferrable.first,
                                tranferrable.second);
                        content.thumbnail.imgWidth = 320;
                        content.thumbnail.imgHeight = 320;
                        content.thumbnail.imgQuality = 100;
                        next = new ImagePacket(header, content);
                    } else {
                        // Commands 39 and 40 use an ImageInfoRequest, whose session id is copied
                        // from the auth reply after construction.
                        ImageInfoRequest content = new ImageInfoRequest(
                                packet.header.version,
                                image.md5,
                                image.sequenceId,
                                image.fragSize,
                                tranferrable.first,
                                tranferrable.second);
                        content.sessionId = packet.respImageAuth.sessionId;

                        // 图片质量参数
                        if (2 == image.type) {
                            content.original[0] = 1;
                        } else if (5 == image.type) {
                            content.official[0] = 1;
                        }
                        next = new ImagePacket(header, content);
                    }
                }

                // SessionAttachment.startTransferTime holds the transfer start time. checkSpeed later uses it
                // to measure throughput.
                SessionAttachment attachment = (SessionAttachment)session.getAttribute("image");
                attachment.startTransferTime = System.currentTimeMillis();
                LogUtil.I(tag,"change thread num :: startTransferTime:" + attachment.startTransferTime);

                ImageTunnel.getInstance().sendPacket(session, next, null);
            }
        } else if (packet.respImageAuth.result == -9) {
            // 降级处理
            image.report.setRetCode(packet.respImageAuth.result + 200);
            LogUtil.E(tag, "4. [认证失败] [" + image.md5 + "] 服务错误，降级处理");
            // On -9 the report code becomes 191, fragment state is reset, and sessionOpened runs
            // again on this session. That rebuilds the auth request, including its version, from
            // the reset task.
            image.resetFragments();
            sessionOpened(session);
        } else {
            // 回调失败，关闭连接
            LogUtil.E(tag, "图片[" + image.md5 + "] Auth error!回调下载失败！关闭连接");
            image.succeeded = 0;
            if (image.direction == 0) {
                // Auth failure report codes: 11 for downloads, 5 for uploads.
                image.report.setRetCode(11);
            } else {
                image.report.setRetCode(5);
            }

            switch (image.targetType) {
                case 2:
                    image.result = "group_download_auth_error";
                    break;
                case 6:
                    image.result = "topic_download_auth_error";
                    break;
                case 7:
                    image.result = "public_download_auth_error";
                    break;
                default:
                    image.result = "double_download_auth_error";
                    break;
            }
            ImageTunnel.getInstance().closeSession(session);
        }
    }

    /**
     * 连接失败处理
     */
    static void onConnectFailed(IoSession session, boolean timeout) {
        // Shared by exceptionCaught and sessionIdle. The task, if any, is marked failed with a
        // local_timeout result. ImageLoader.onTaskFailed is then called, with null when the
        // session carries no task.
        LogUtil.e(tag, "onConnectFailed()");

        ImageTask image = null;
        SessionAttachment attach = (SessionAttachment)session.getAttribute("image");
        if (attach != null && attach.image != null) {
            image = attach.image;
            image.succeeded = 0;

            switch (image.targetType) {
                case 2:
                    image.result = "group_download_local_timeout";
                    break;
                case 6:
                    image.result = "topic_download_local_timeout";
                    break;
                case 7:
                    image.result = "public_download_local_timeout";
                    break;
                default:
                    image.result = "double_download_local_timeout";
                    break;
            }
        }
        ImageLoader.getInstance().onTaskFailed(image);

        // timeout is true only for a SocketException passed in by exceptionCaught. That path
        // reports through onSessionClosedInternal directly instead of asking the tunnel to close
        // the session.
        if (timeout) {
            onSessionClosedInternal(session);
        } else {
            ImageTunnel.getInstance().closeSession(session);
        }
    }

    /**
     * Builds the chunk ranges still to transfer from image.fragDone, as a count and a run of
     * (start, end) int pairs. For example, chunkSent [true, false, false, true, false] gives
     * missing indexes 1, 2, 4 and the ranges 1..2 and 4..4. That is a count of 2 and 16 bytes.
     * When chunkSent is null, or every chunk is already sent, the result is count 0 and an empty
     * array.
     */
    private Pair<Short, byte[]> collectMissingChunks(ImageTask image) {
        // Count 0 and an empty array are also what a null fragDone returns.
        byte[] tranferrable = {};
        short transferCount = 0;

        if (image.fragDone != null) {
            // 统计所有丢失的 x - x 段落
            ArrayList<Integer> missingSegements = new ArrayList();
            for (int i = 0; i < image.fragDone.length; ++i) {
                if (!image.fragDone[i]) {
                    missingSegements.add(i);
                }
            }
            // Integer.MAX_VALUE is a sentinel that never follows the last real index by exactly 1,
            // so the loop also flushes the final open range.
            missingSegements.add(Integer.MAX_VALUE);

            // 合并所有相邻索引为 i - j 的段落
            int start = missingSegements.get(0);
            for (int i = 1; i < missingSegements.size(); ++i) {
                // A gap larger than 1 closes the current range at the previous index and opens a
                // new one at the current index. Each closed range appends start and then end, each
                // through intToBytes, and adds 1 to the count.
                if (missingSegements.get(i) - missingSegements.get(i-1) != 1) {
                    int end = missingSegements.get(i-1);
                    tranferrable = ToastUtil.concatBytes(tranferrable,
                            ToastUtil.concatBytes(ToastUtil.intToBytes(start), ToastUtil.intToBytes(end)));
                    transferCount++;

                    LogUtil.d(tag, "传输分片[" + start + "] ~ [" + end + "] md5 = " + image.md5);
                    start = missingSegements.get(i);
                }
            }
        }

        // A raw Pair: callers read first as the range count and second as the packed bytes.
        return new Pair(transferCount, tranferrable);
    }

    /**
     * The single exit point of a transfer. It releases the loader thread, then reports the finish
     * or error that matches direction and type, using the bytes written on the session. Types
     * without a handler simply move on to the next task. Because it reads image.succeeded, every
     * branch that closes a session must set success first.
     */
    private static void onSessionClosedInternal(IoSession session) {
        LogUtil.w(tag, "session close!");

        // releaseThread runs before the attachment check, so a loader thread is freed even for a
        // session with no attachment.
        ImageLoader.getInstance().releaseThread();
        SessionAttachment attach = (SessionAttachment)session.getAttribute("image");
        if (attach == null) {
            return;
        }

        ImageTask image = attach.image;

        if (image != null ) {
            // For uploads, types 1, 2, 3 and 5 report through the upload callbacks and type 4
            // through the avatar callbacks, each with the bytes written on the session.
            if (image.direction == 1) {
                switch (image.type) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        if (image.succeeded == 1) {
                            ImageLoader.getInstance().onUploadFinish(image, session.getWrittenBytes());
                        } else {
                            ImageLoader.getInstance().onUploadError(image, session.getWrittenBytes());
                        }
                        break;
                    case 4:
                        if (image.succeeded == 1) {
                            ImageLoader.getInstance().onAvatarUploadFinish(image, session.getWrittenBytes());
                        } else {
                            ImageLoader.getInstance().onAvatarUploadError(image, session.getWrittenBytes());
                        }
                        break;
                    default:
                        ImageLoader.getInstance().doNext();
                        break;
                }
            } else {
                switch (image.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (image.succeeded == 1) {
                            ImageLoader.getInstance().onDownloadFinish(image, session.getWrittenBytes());
                        } else {
                            // A failed download of types 0 to 5 goes to onFragmentDownloadError
                            // when the task reports it can retry fragments, otherwise to
                            // onDownloadError. Both receive written bytes, not read bytes.
                            if (image.isFragmentRetryable()) {
                                ImageLoader.getInstance().onFragmentDownloadError(image, session.getWrittenBytes());
                            } else {
                                ImageLoader.getInstance().onDownloadError(image, session.getWrittenBytes());
                            }
                        }
                        break;
                    default:
                        ImageLoader.getInstance().doNext();
                        break;
                }
            }
        } else {
            ImageLoader.getInstance().doNext();
        }
    }

    /**
     * 上传回调
     */
    private void onUploadResponse(IoSession session, ImagePacket packet, ImageTask image) throws IOException {
        if (packet.respImageInfo.result == 0) { // 图片通知成功、失败，关闭连接
            // In a result-0 reply, only an empty or absent index list counts as success. With
            // result 0 and listed indexes, the session still closes, and succeeded keeps its
            // earlier value.
            boolean finished = packet.respImageInfo.indexes == null || packet.respImageInfo.indexes.length == 0;

            if (finished) {
                LogUtil.I(tag, "6. 图片通知[" + packet.respImageInfo.md5 + "]成功，回调图片上传成功！关闭连接");
                SessionAttachment attachment = (SessionAttachment) session.getAttribute("image");
                // Passes the bytes written and the attachment's start and finish times to
                // checkSpeed.
                ImageTunnel.getInstance().checkSpeed(false, session.getWrittenBytes(), attachment.startTransferTime, attachment.finishTransferTime);

                image.succeeded = 1;
                ImageReport report = image.report;
                report.setRetCode(0);
                // picSize is the length of the local file that was uploaded.
                report.setPicSize(FileUtil3.getFileLength(image.fileName));

                switch (image.targetType) {
                    case 2:
                        image.result = "group_upload_success";
                        break;
                    case 6:
                        image.result = "topic_upload_success";
                        break;
                    case 7:
                        image.result = "public_upload_success";
                        break;
                    default:
                        image.result = "double_upload_success";
                        break;
                }
            }
            ImageTunnel.getInstance().closeSession(session);
        } else {
            // 提示错误且回调包有未上传分片
            if ((packet.respImageInfo.errorCode > 0 || packet.respImageInfo.indexes != null) && (image.retryTime++) < 2) {
                // 重新上传丢包
                LogUtil.e(tag, "5. [图片通知 重新上传部分分片]: " + Arrays.toString(packet.respImageInfo.indexes));
                // retryTime++ < 2 allows two resends, while retryTime was 0 and then 1. The resend
                // set is rebuilt from the reply: everything is marked sent, then each listed index
                // inside 0 to fragDone.length - 1 is cleared, and out-of-range indexes are
                // ignored.
                Arrays.fill(image.fragDone, true);
                if (packet.respImageInfo.indexes != null) {
                    for (short step : packet.respImageInfo.indexes) {
                        if (step >= 0 && step < image.fragDone.length) {
                            image.fragDone[step] = false;
                        }
                    }
                }
                int requsetCmd;
                if (image.type == 3
                        || image.type == 5) {
                    // Resend command by type: 3 and 5 use 36, 4 uses 35, and all others use 37.
                    requsetCmd = 36;
                } else if (image.type == 4) {
                    requsetCmd = 35;
                } else {
                    requsetCmd = 37;
                }
                // The last chunk is always sent again, so sendUploadChunk's maxIndex equals
                // fragCount - 1. That chunk ends the ChunkSendCallback chain and sets fragSent,
                // and the session then waits for the next reply.
                image.fragDone[image.fragDone.length - 1] = false;
                // Null streams and offset 0 make sendUploadChunk open the file again from its
                // start.
                sendUploadChunk(session, packet, image, (short)requsetCmd, null, null, 0L);
            } else {
                // 重试次数用完或无可重传分片，返回失败
                LogUtil.E(tag, "图片通知["+ image.md5 + "] errorCode = " + packet.respImageInfo.result
                        + "，上传失败，回调失败关闭连接");
                image.succeeded = 0;

                // retryTime 3 makes the retry tests in this class fail from now on; the report
                // code is 208.
                image.retryTime = 3;
                image.report.setRetCode(208);

                switch (image.targetType) {
                    case 2:
                        image.result = "group_upload_upload_error";
                        break;
                    case 6:
                        image.result = "topic_upload_upload_error";
                        break;
                    case 7:
                        image.result = "public_upload_upload_error";
                        break;
                    default:
                        image.result = "double_upload_upload_error";
                        break;
                }

                ImageTunnel.getInstance().closeSession(session);
            }
        }
    }

    /**
     * 上传预检查回调
     */
    private void onUploadFastCheck(IoSession session, ImagePacket packet, ImageTask image, short cmd) throws Exception {
        if (packet.respImageInfo.result == 0) {
            LogUtil.I(tag, "上传查需成功，图片[" + packet.respImageInfo.md5 + "] (分片)");

            // 发送图片数据
            final int nextCmd;
            // Reply -32736 uploads with command 35, -32735 with 36, and -32734 with 37.
            if (cmd == -32736) {
                nextCmd = 35;
            } else if (cmd == -32735) {
                nextCmd = 36;
            } else {
                nextCmd = 37;
            }

            // Every accepted upload takes a fresh sequenceId from the shared counter, whereas
            // download keeps an existing non-zero one.
            image.sequenceId = ImageLoader.defaultThreadNum++;

            SessionAttachment attachment = (SessionAttachment)session.getAttribute("image");
            attachment.startTransferTime = System.currentTimeMillis();
            LogUtil.I(tag,"change thread num :: startTransferTime:" + attachment.startTransferTime);

            sendUploadChunk(session, packet, image, (short)nextCmd, null, null, 0L);
        } else {
            LogUtil.I(tag,"图片不需上传[" + packet.respImageInfo.md5 + "]，回调图片上传成功！关闭连接");
            // Any non-zero result means no data is sent: the upload counts as a success with
            // report code 1.
            image.succeeded = 1;
            if (image.direction == 1) {
                ImageReport report = image.report;
                report.setRetCode(1);
                report.setPicSize(FileUtil3.getFileLength(image.fileName));
            }

            switch (image.targetType) {
                case 2:
                    image.result = "group_upload_fast_success";
                    break;
                case 6:
                    image.result = "topic_upload_fast_success";
                    break;
                case 7:
                    image.result = "public_upload_fast_success";
                    break;
                default:
                    image.result = "double_upload_fast_success";
                    break;
            }

            ImageTunnel.getInstance().closeSession(session);
        }
    }

    /**
     * 分片请求回调，如果最后一片则关闭，否则继续分片请求
     */
    private void onChunkResponse(IoSession session, ImagePacket packet, ImageTask image, short cmd) {
        // Uses the same retry rule as onDownloadResponse: up to three retries, and none for -4 or
        // -5.
        if (packet.respImageInfo.result < 0) {
            image.succeeded = 0;

            // 最多3次重试
            if ((packet.respImageInfo.result != -4 && (packet.respImageInfo.result != -5) && (image.retryTime++) <= 2)) {
                LogUtil.E(tag,"服务器返回失败！重试分片[" + packet.respImageInfo.status + "] md5[" + packet.respImageInfo.md5 + "]");
                // Retry command: 39 after a -32729 reply, and 40 after -32730 or -32728.
                int nextCmd = cmd == -32729 ? 39 : 40;
                resendChunks(session, packet, image, (short)nextCmd);
                return;
            }

            // 回调失败，关闭连接
            if (packet.respImageInfo.result == -4 || packet.respImageInfo.result == -5) {
                // Refusals -4 and -5 also clear resumable and set retryTime to 3.
                image.resumable = false;
                image.retryTime = 3;
            }

            LogUtil.E(tag, "[DOWNLOAD_ _RESP] 服务器返回失败 errorCode = " + packet.respImageInfo.result
                    + " 回调失败并关闭链接." + packet.respImageInfo.md5);
            if (image.direction == 0) {
                // The report code is result plus 200; for example, -5 gives 195.
                image.report.setRetCode(packet.respImageInfo.result + 200);
            }

            switch (image.targetType) {
                case 2:
                    image.result = "group_download_download_error";
                    break;
                case 6:
                    image.result = "topic_download_download_error";
                    break;
                case 7:
                    image.result = "public_download_download_error";
                    break;
                default:
                    image.result = "double_download_download_error";
                    break;
            }

            ImageTunnel.getInstance().closeSession(session);
        } else {

            // Result 644 marks the final reply; throughput is measured from the bytes read on the
            // session.
            if (packet.respImageInfo.result == 644) {
                SessionAttachment attachment = (SessionAttachment)session.getAttribute("image");
                ImageTunnel.getInstance().checkSpeed(false,session.getReadBytes(),attachment.startTransferTime,attachment.finishTransferTime);
                LogUtil.I(tag,"下载成功[" + packet.respImageInfo.md5 + "]，回调下载成功！关闭连接");
                image.succeeded = 1;
                if (image.direction == 0) {
                    image.report.setRetCode(0);
                }

                switch (image.targetType) {
                    case 2:
                        image.result = "group_download_success";
                        break;
                    case 6:
                        image.result = "topic_download_success";
                        break;
                    case 7:
                        image.result = "public_download_success";
                        break;
                    default:
                        image.result = "double_download_success";
                        break;
                }

                ImageTunnel.getInstance().closeSession(session);
                return;
            }

            // Any other non-negative result is a progress notice. When reserved4[0] is 0 and the
            // type is 1 or 2, progress is pos + len; for example, pos 8192 and len 4096 give
            // 12288. The session stays open for the next reply.
            if (packet.respImageInfo.reserved4[0] == 0) {
                if (image.type == 1 || image.type == 2) {
                    ImageProgressHelper.reportProgress(image,
                            packet.respImageInfo.pos + packet.respImageInfo.len,
                            packet.respImageInfo.extra);
                }
            }
        }
    }

    /**
     * Re-requests one chunk, using the header version and source id from the failing reply and the
     * command chosen by onChunkResponse.
     */
    private void resendChunks(IoSession session, ImagePacket packet, ImageTask image, short cmd) {
        ImagePacketHeader header = new ImagePacketHeader(packet.header.version, cmd, packet.header.sourceId);
        Pair<Short, byte[]> tranferrable = collectMissingChunks(image);
        // The request names a single range, from the reply's status to itself, so only the chunk
        // echoed in status is asked for again.
        byte[] seqBufffer = ToastUtil.intToBytes(packet.respImageInfo.status);
        ImageInfoRequest content = new ImageInfoRequest(packet.header.version,
                image.md5,
                packet.respImageInfo.sequenceNo,
                image.fragSize,
                (short)1,
                ToastUtil.concatBytes(seqBufffer, seqBufffer));

        // 图片质量参数
        if (image.type == 2) {
            content.original[0] = 1;
        } else if (image.type == 5) {
            content.official[0] = 1;
        }
        // The session id comes from the failing reply, not from the task.
        content.sessionId = packet.respImageInfo.sessionId;

        ImagePacket next = new ImagePacket(header, content);

        LogUtil.I(tag, "[重试 请求第 " + Arrays.toString(tranferrable.second) + " 分片]: md5[" + image.md5 + "]");
        ImageTunnel.getInstance().sendPacket(session, next, null);
    }

    /**
     * 发送上传分片数据
     */
    void sendUploadChunk(IoSession session, ImagePacket packet, ImageTask image, short command,
                                 FileInputStream fis,
                                 BufferedInputStream bis,
                                 long offset) throws IOException {

        // On the first call, fragDone is created with fragCount entries, all false, so every chunk
        // is pending.
        if (image.fragDone == null) {
            image.fragDone = new boolean[image.fragCount];
        }

        ImagePacketHeader header = new ImagePacketHeader(packet.header.version,
                command,
                packet.header.sourceId);


        File file = new File(image.fileName);
        // Streams are opened only at the start of a chain. ChunkSendCallback passes the same
        // streams back, so reading continues where the previous chunk stopped.
        if (fis == null) {
            fis = new FileInputStream(file);
        }
        if (bis == null) {
            bis = new BufferedInputStream(fis);
        }

        // find which chunk should be sent
        short maxIndex = 0;
        // maxIndex is the highest pending index. If nothing is pending it stays 0; the loop then
        // finds fragDone[0] true and sends nothing.
        for (int i = image.fragDone.length - 1; i >= 0; i--) {
            if (!image.fragDone[i]) {
                maxIndex = Integer.valueOf(i).shortValue();
                break;
            }
        }

        // Each call sends exactly one chunk, the lowest pending one, and then breaks. The next
        // call comes from ChunkSendCallback once this packet is written.
        for (short i = 0; i <= maxIndex; i++) {
            if (image.fragDone[i])
                continue;

            int len;
            // The final chunk uses lastFragSize and all others use fragSize; each chunk starts at
            // fragSize * i in the file.
            if (i == image.fragCount - 1) {
                len = image.lastFragSize;
            } else {
                len = image.fragSize;
            }

            short cmd = packet.header.version;
            ImageInfoRequest content = new ImageInfoRequest(cmd,
                    image.sessionId,
                    image.md5,
                    image.sequenceId,
                    i,
                    image.fragSize * i,
                    len,
                    i == maxIndex);
            if (image.type == 2) {
                content.original[0] = 1;
            } else if (image.type == 5) {
                content.official[0] = 1;
            }

            // padding is allocated at content.length bytes and filled from the buffered stream.
            content.padding = new byte[content.length];

            // offset is where the stream already stands, so the skip moves it to this chunk's
            // start. Example with fragSize 1000: chunk 0 at offset 0 skips 0. After it, offset is
            // 1000, so chunk 1 skips 0, and a pending chunk 3 would skip 2000.
            bis.skip(image.fragSize * i - offset);
            bis.read(content.padding);

            // nFilePos is where the stream stands after a full chunk; it becomes the offset of the
            // next call.
            long nFilePos = (i + 1) * image.fragSize;

            // The chunk at maxIndex is the last of this pass. fragSent turns on, which makes
            // sessionIdle send a status query instead of failing, and both streams are closed
            // before the send.
            if (i == maxIndex) {
                image.fragSent = true;
                fis.close();
                bis.close();
            }

            ImagePacket next = new ImagePacket(header, content, file);
            LogUtil.d(tag, "上传第" + i + "分片");
            // The callback marks chunk i done once it is written and, unless i is fragCount - 1,
            // calls this method again with nFilePos.
            ImageTunnel.getInstance().sendPacket(session, next, new ChunkSendCallback(
                    session,
                    packet,
                    image,
                    command,
                    fis,
                    bis,
                    nFilePos,
                    i));
            break;
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        LogUtil.E(tag, "发生异常，回调下载失败！关闭连接", cause);
        // A SocketException counts as a timeout for onConnectFailed; any other cause closes
        // through the tunnel.
        onConnectFailed(session, cause instanceof SocketException);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        ImagePacket packet = (ImagePacket) message;
        LogUtil.d(tag, "messageReceived :" + packet.toString());
        SessionAttachment attachment = (SessionAttachment)session.getAttribute("image");
        ImageTask image = attachment.image;

        // A session whose attachment has no task is closed without sending anything.
        if (image == null) {
            LogUtil.I(tag,"messageReceived::image is null! -> closeSession() session = " + session.toString() );
            ImageTunnel.getInstance().closeSession(session);
            return;
        }
        short cmd = packet.header.serviceType;

        // Version three replies go to the chunk-aware handlers, and any unlisted command there is
        // ignored. Other versions use the inline flow below, which never retries.
        if (packet.header.isVersionThree()) {
            switch (cmd) {
                // 图片下载回调
                case -32721:
                case -32719:
                    onDownloadResponse(session, packet, image);
                    break;
                // 图片认证回调
                case -32766:
                case -32765:
                case -32764:
                    onAuthResponse(session, packet, image, cmd);
                    break;
                // 图片快速检测
                case -32736:
                case -32735:
                case -32734:
                    onUploadFastCheck(session, packet, image, cmd);
                    break;
                // 图片上传结果回调
                case -32718:
                    onUploadResponse(session, packet, image);
                    break;
                case -32730:
                case -32729:
                case -32728:
                    onChunkResponse(session, packet, image, cmd);
                    break;
            }
            return;
        }

        switch (cmd) {
            // 图片认证回调
            case -32766:
            case -32765:
            case -32764:
                if (cmd == -32766) {
                    LogUtil.I(tag, "5. 头像图片认证");
                } else if (cmd == -32765) {
                    LogUtil.I(tag, "5. 表情图片认证");
                } else {
                    LogUtil.I(tag, "5. 聊天图片认证");
                }

                // 回调成功，开始发送第二个请求
                if (packet.respImageAuth.result == 0) {
                    LogUtil.I(tag, "图片[" + image.md5 + "]认证成功[OTHER_IMAGE_AUTH_RESP]");
                    // 如果是上传的话
                    if (image.direction == 1) {
                        LogUtil.I(tag, "需要上传图片[" + image.md5 + "]");
                        // 发送图片信息请求
                        ImagePacketHeader header = new ImagePacketHeader((short)1, image.targetId);
                        if (cmd == -32766) {
                            header.serviceType = 32;
                        } else if (cmd == -32765) {
                            header.serviceType = 33;
                        } else {
                            header.serviceType = 34;
                        }
                        header.sourceId = packet.header.sourceId;
                        header.baiduId = image.targetId;
                        ImageInfoRequest content = new ImageInfoRequest((short)1);
                        content.md5 = image.md5;
                        // Types 1, 2, 3 and 5 reach the length step, where 0 becomes 1000; other
                        // types send the exact file length.
                        switch (image.type) {
                                case 2:
                                    content.original[0] = 1;
                                case 5:
                                    content.official[0] = 1;
                                case 1:
                                case 3:
                                    long fileLength = FileUtil3.getFileLength(image.fileName);
                                    if (fileLength == 0) {
                                        content.length = 1000;
                                    } else {
                                        content.length = Long.valueOf(fileLength).intValue();
                                    }
                                    break;
                                default:
                                    content.length = Long.valueOf(FileUtil3.getFileLength(image.fileName)).intValue();
                                    break;
                        }
                        ImagePacket next = new ImagePacket(header, content);
                        ImageTunnel.getInstance().sendPacket(session, next, null);
                    } else if (image.direction == 0){
                        LogUtil.I(tag, "需要下载图片[" + image.md5 + "]");
                        // 发送图片下载请求
                        final int nextCmd;
                        // Uses the same command choice as onAuthResponse. The legacy requests
                        // carry only md5 and image type, with no chunk ranges or sequence id.
                        if (cmd == -32766) {
                            nextCmd = 49;
                        } else if (cmd == -32765) {
                            nextCmd = 39;
                        } else if (image.type == 0) {
                            LogUtil.I(tag,"需要下载缩略图[" + image.md5 + "]");
                            nextCmd = 47;
                        } else {
                            nextCmd = 40;
                        }
                        ImagePacketHeader header = new ImagePacketHeader((short)1,
                                (short)nextCmd,
                                packet.header.sourceId);

                        ImagePacket next;
                        if (nextCmd == 47) {
                            next = new ImagePacket(header,
                                    new ThumbnailInfoRequest(image.md5,
                                            image.imageType));
                        } else if (nextCmd == 49) {
                            ThumbnailInfoRequest content = new ThumbnailInfoRequest(image.md5,
                                    image.imageType);
                            content.thumbnail.imgWidth = 320;
                            content.thumbnail.imgHeight = 320;
                            content.thumbnail.imgQuality = 100;
                            next = new ImagePacket(header, content);
                        } else {

                            ImageInfoRequest content = new ImageInfoRequest((short) 1,
                                    image.md5);
                            // Type 2 sets original[0], type 5 sets official[0], and other types
                            // set neither.
                            switch (image.type) {
                                case 2:
                                    content.original[0] = 1;
                                    break;
                                case 5:
                                    content.official[0] = 1;
                                    break;
                            }

                            next = new ImagePacket(header, content);
                        }
                        attachment.startTransferTime = System.currentTimeMillis();
                        LogUtil.I(tag,"change thread num:" +
                                "startTransferTime:" + attachment.startTransferTime);

                        ImageTunnel.getInstance().sendPacket(session, next, null);
                    }
                } else {
                    // 回调失败，关闭连接
                    LogUtil.I(tag,"图片[" + image.md5 + "] Auth error!回调下载失败！关闭连接");
                    LogUtil.E(tag,"图片 Auth error!回调下载失败！关闭连接");

                    image.succeeded = 0;
                    // Same failure report codes as onAuthResponse: 11 for download, 5 for upload.
                    if (image.direction == 0) {
                        image.report.setRetCode(11);
                    } else {
                        image.report.setRetCode(5);
                    }

                    switch (image.targetType) {
                        case 2:
                            image.result = "group_download_auth_error";
                            break;
                        case 6:
                            image.result = "topic_download_auth_error";
                            break;
                        case 7:
                            image.result = "public_download_auth_error";
                            break;
                        default:
                            image.result = "double_download_auth_error";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                }
                break;
            // 图片快速检测
            case -32736:
            case -32735:
            case -32734:
                if (packet.respImageInfo.result == 0) {
                    LogUtil.I(tag, "图片[" + packet.respImageInfo.md5 + "]上传查需成功");
                    // 转发
                    long len = FileUtil3.getFileLength(image.fileName);
                    ImageInfoRequest content = new ImageInfoRequest((short) 1);
                    content.md5 = image.md5;
                    content.length = Long.valueOf(len).intValue();
                    switch (image.type) {
                        case 2:
                            content.original[0] = 1;
                        case 5:
                            content.official[0] = 1;
                        case 1:
                        case 3:
                            // An empty file of type 1, 2, 3 or 5 cannot be forwarded. The task
                            // fails with a query_error result, and with report code 6 for uploads.
                            if (len == 0) {
                                LogUtil.E(tag, "图片[" + packet.respImageInfo.md5 + "]转发图片失败，服务器图片已过期且本地不存在");
                                image.succeeded = 0;

                                if (image.direction == 1) {
                                    image.report.setRetCode(6);
                                }

                                switch (image.targetType) {
                                    case 2:
                                        image.result = "group_download_query_error";
                                        break;
                                    case 6:
                                        image.result = "topic_download_query_error";
                                        break;
                                    case 7:
                                        image.result = "public_download_query_error";
                                        break;
                                    default:
                                        image.result = "double_download_query_error";
                                        break;
                                }
                                ImageTunnel.getInstance().closeSession(session);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    ImagePacketHeader header =  new ImagePacketHeader((short)1, image.targetId);
                    // Replies -32736, -32735 and -32734 map to service types 35, 36 and 37, as in
                    // onUploadFastCheck.
                    if (cmd == -32736) {
                        header.serviceType = 35;
                    } else if (cmd == -32735) {
                        header.serviceType = 36;
                    } else {
                        header.serviceType = 37;
                    }
                    header.sourceId = packet.header.sourceId;
                    header.baiduId = image.targetId;
                    ImagePacket next = new ImagePacket(header, content);

                    next.file = new File(image.fileName);

                    attachment.startTransferTime = System.currentTimeMillis();

                    LogUtil.I(tag, "change thread num :: startTransferTime:" + attachment.startTransferTime);

                    ImageTunnel.getInstance().sendPacket(session, next, null);
                } else {
                    LogUtil.I(tag, "图片[" + packet.respImageInfo.md5 + "]上传查需失败");
                    LogUtil.I(tag,"图片不需上传[" + packet.respImageInfo.md5 + "]，回调图片上传成功！关闭连接");
                    // As in onUploadFastCheck, a non-zero result counts as a success that needed
                    // no upload, with report code 1.
                    image.succeeded = 1;

                    if (image.direction == 1) {
                        ImageReport report = image.report;
                        report.setRetCode(1);
                        report.setPicSize(FileUtil3.getFileLength(image.fileName));
                    }

                    switch (image.targetType) {
                        case 2:
                            image.result = "group_upload_fast_success";
                            break;
                        case 6:
                            image.result = "topic_upload_fast_success";
                            break;
                        case 7:
                            image.result = "public_upload_fast_success";
                            break;
                        default:
                            image.result = "double_upload_fast_success";
                            break;
                    }
                    ImageTunnel.getInstance().closeSession(session);
                }
                break;
            // 图片上传
            case -32733:
            case -32732:
            case -32731:
                // Only result -1 is a failure here (report code 2); any other value is taken as a
                // finished upload.
                if (packet.respImageInfo.result == -1) {
                    LogUtil.I(tag, "图片上传[" + packet.respImageInfo.md5 + "]服务器返回失败！!回调图片上传失败！关闭连接");
                    LogUtil.E(tag, "图片上传 服务器返回失败！!回调图片上传失败！关闭连接");

                    image.succeeded = 0;
                    image.report.setRetCode(2);

                    switch (image.targetType) {
                        case 2:
                            image.result = "group_upload_upload_error";
                            break;
                        case 6:
                            image.result = "topic_upload_upload_error";
                            break;
                        case 7:
                            image.result = "public_upload_upload_error";
                            break;
                        default:
                            image.result = "double_upload_upload_error";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                } else {
                    LogUtil.I(tag, "6. 图片上传[" + packet.respImageInfo.md5 + "]成功，回调图片上传成功！关闭连接");
                    ImageTunnel.getInstance().checkSpeed(false, session.getWrittenBytes(), attachment.startTransferTime, attachment.finishTransferTime);

                    image.succeeded = 1;
                    ImageReport report = image.report;
                    report.setRetCode(0);
                    report.setPicSize(FileUtil3.getFileLength(image.fileName));

                    switch (image.targetType) {
                        case 2:
                            image.result = "group_upload_success";
                            break;
                        case 6:
                            image.result = "topic_upload_success";
                            break;
                        case 7:
                            image.result = "public_upload_success";
                            break;
                        default:
                            image.result = "double_upload_success";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                }
                break;
            // 收到分片回调
            case -32730:
            case -32729:
            case -32728:
                // Only -1 fails here, with report code 4. Any other result completes the download
                // in one reply, with throughput taken from the bytes read.
                if (packet.respImageInfo.result == -1) {
                    LogUtil.I(tag, "收到下载[" + packet.respImageInfo.md5 + "]响应[DOWNLOAD_ _RESP] 服务器返回失败！!回调下载失败！关闭连接");
                    LogUtil.E(tag, "收到下载 响应[DOWNLOAD_ _RESP] 服务器返回失败！!回调下载失败！关闭连接");

                    image.succeeded = 0;
                    if (image.direction == 0) {
                        image.report.setRetCode(4);
                    }
                    switch (image.targetType) {
                        case 2:
                            image.result = "group_download_download_error";
                            break;
                        case 6:
                            image.result = "topic_download_download_error";
                            break;
                        case 7:
                            image.result = "public_download_download_error";
                            break;
                        default:
                            image.result = "double_download_download_error";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                } else {
                    LogUtil.I(tag, new StringBuilder().append("6. 收到下载[").append(packet.respImageInfo.md5).append("]响应[DOWNLOAD_ _RESP] ").append("下载成功，回调下载成功！关闭连接").toString());
                    ImageTunnel.getInstance().checkSpeed(false, session.getReadBytes(), attachment.startTransferTime, attachment.finishTransferTime);

                    image.succeeded = 1;
                    if (image.direction == 0) {
                        image.report.setRetCode(0);
                    }
                    switch (image.targetType) {
                        case 2:
                            image.result = "group_download_success";
                            break;
                        case 6:
                            image.result = "topic_download_success";
                            break;
                        case 7:
                            image.result = "public_download_success";
                            break;
                        default:
                            image.result = "double_download_success";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                }
                break;
            // 下载回调
            case -32721:
            case -32719:
                // Legacy thumbnail reply: any negative ret fails with report code 4 and anything
                // else succeeds. There is no chunk continuation as in onDownloadResponse.
                if (packet.respThumbInfo.ret < 0) {
                    LogUtil.E(tag,
                            "收到缩略图下载[" + packet.respThumbInfo.md5 + "]响应[DOWNLOAD_ _RESP] "
                                    + "服务器返回失败！!回调下载失败！关闭连接, 错误码：" + packet.respThumbInfo.ret);

                    image.succeeded = 0;
                    if (image.direction == 0) {
                        image.report.setRetCode(4);
                    }

                    switch (image.targetType) {
                        case 2:
                            image.result = "group_download_download_error";
                            break;
                        case 6:
                            image.result = "topic_download_download_error";
                            break;
                        case 7:
                            image.result = "public_download_download_error";
                            break;
                        default:
                            image.result = "double_download_download_error";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                } else {
                    LogUtil.I(tag,
                            "收到缩略图下载[" + packet.respThumbInfo.md5 + "]响应[DOWNLOAD_ _RESP] "
                                    + "下载成功，回调下载成功！关闭连接");

                    image.succeeded = 1;
                    if (image.direction == 0) {
                        image.report.setRetCode(0);
                    }

                    switch (image.targetType) {
                        case 2:
                            image.result = "group_download_success";
                            break;
                        case 6:
                            image.result = "topic_download_success";
                            break;
                        case 7:
                            image.result = "public_download_success";
                            break;
                        default:
                            image.result = "double_download_success";
                            break;
                    }

                    ImageTunnel.getInstance().closeSession(session);
                }
                break;
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        // Every session close reports the task through onSessionClosedInternal, whichever handler
        // asked for it.
        onSessionClosedInternal(session);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        LogUtil.E(tag, "读写超时, 关闭连接: " + status.toString(), null);
        SessionAttachment attachment = (SessionAttachment)session.getAttribute("image");
        ImageTask image = attachment.image;
        // After the last upload chunk was written, an idle period sends a status query instead of
        // failing. sendInitRequest clears fragSent, so a second idle period without progress
        // reaches onConnectFailed.
        if (image.fragSent) {
            sendInitRequest(session, image);
            return;
        }
        // Original-image uploads that stall on writing still record a throughput sample, ending at
        // the current time.
        if (image.type == 2 && image.direction == 1
                && status.toString().equals(IdleStatus.WRITER_IDLE.toString())) {
            ImageTunnel.getInstance().checkSpeed(true, session.getWrittenBytes(),attachment.startTransferTime, System.currentTimeMillis());
        }
        // false makes onConnectFailed close the session through the tunnel.
        onConnectFailed(session, false);
    }

    @Override
    public void sessionOpened(IoSession session) {
        LogUtil.w(tag, "4. sessionOpened::image socket ready! " + session.toString());
        SessionAttachment attach = (SessionAttachment)session.getAttribute("image");
        // Without an attachment there is no task, so the session closes at once.
        if (attach == null) {
            LogUtil.e(tag, "4. sessionOpened::image is null! -> closeSession()! session = " + session.toString() );
            ImageTunnel.getInstance().closeSession(session);
            return;
        }
        ImageTask image = attach.image;

        if (image.direction == 0) {
            // A download is skipped when a non-empty file named md5.imageType already exists in
            // the directory for its type. Types 3 and 5 share the emotion directory, and unknown
            // types use the chat image directory.
            String name = image.md5 + "." + image.imageType;
            File file;
            switch (image.type) {
                case 0:
                    file = new File(Constant.CHAT_THUMBNAIL_PATH + name);
                    break;
                case 1:
                    file = new File(Constant.CHAT_IMAGE_PATH + name);
                    break;
                case 2:
                    file = new File(Constant.CHAT_ORIGINAL_PATH + name);
                    break;
                case 3:
                case 5:
                    file = new File(Constant.EMOTION_PATH + name);
                    break;
                case 4:
                    file = new File(Constant.HEAD_PATH + name);
                    break;
                default:
                    file = new File(Constant.CHAT_IMAGE_PATH + name);
            }

            if (file.exists() && file.length() > 0 ) {
                LogUtil.I(tag, "4. 图片已经下载完成，不用二次下载；关闭连接");
                // This short cut sets only succeeded and result; no report code is set.
                image.succeeded = 1;
                switch (image.targetType) {
                    case 2:
                        image.result = "group_download_success";
                        break;
                    case 6:
                        image.result = "topic_download_success";
                        break;
                    case 7:
                        image.result = "public_download_success";
                        break;
                    default:
                        image.result = "double_download_success";
                        break;
                }

                ImageTunnel.getInstance().closeSession(session);
                return;
            }
        }

        // Tasks that can retry fragments authenticate with version 3, whose request also carries
        // the task's sessionId; all others use version 1.
        int version = image.isFragmentRetryable() ? 3 : 1 ;
        long userId = AccountManager.getInstance().getCurrentUid();
        long sessionId = image.sessionId;
        ImageAuthRequest content;
        // The uid is cast to int before conversion, so only its low 32 bits are sent.
        byte[] id = ToastUtil.intToBytes((int)userId);
        if (version == 3) {
            content = new ImageAuthRequest(sessionId, id);
        } else {
            content = new ImageAuthRequest(id);
        }

        // Auth command by type: 0, 1 and 2 use 4; 3 and 5 use 3; 4 uses 2. Any other type fails
        // locally with a local_error result before anything is sent.
        switch (image.type) {
            case 0: {
                LogUtil.I(tag, "4. [请求认证]聊天图片缩略图 version = " + version + image.toString());
                ImagePacket packet = new ImagePacket(
                        new ImagePacketHeader((short)version,
                                (short)4,
                                userId),
                        content);
                ImageTunnel.getInstance().sendPacket(session, packet, null);
                break;
            }
            case 1: {
                LogUtil.I(tag,"4. [请求认证]聊天图片 version = " + version + image.toString());
                ImagePacket packet = new ImagePacket(
                        new ImagePacketHeader((short)version,
                                (short)4,
                                userId),
                        content);
                ImageTunnel.getInstance().sendPacket(session, packet, null);
                break;
            }
            case 2: {
                LogUtil.I(tag,"4. [请求认证]聊天原图 version = " + version + image.toString());
                ImagePacket packet = new ImagePacket(
                        new ImagePacketHeader((short)version,
                                (short)4,
                                userId),
                        content);
                ImageTunnel.getInstance().sendPacket(session, packet, null);
                break;
            }
            case 3:
            case 5: {
                LogUtil.I(tag,"4. [请求认证]表情图片 version = " + version);
                ImagePacket packet = new ImagePacket(
                        new ImagePacketHeader((short)version,
                                (short)3,
                                userId),
                        content);
                ImageTunnel.getInstance().sendPacket(session, packet, null);
                break;
            }
            case 4: {
                LogUtil.I(tag,"4. [请求认证]头像图片！version = " + version);
                ImagePacket packet = new ImagePacket(
                        new ImagePacketHeader((short)version,
                                (short) 2,
                                userId),
                        content);
                ImageTunnel.getInstance().sendPacket(session, packet, null);
                break;
            }
            default: {
                LogUtil.E(tag,"4. [请求认证]错误！回调下载失败！关闭连接！" + image.type);
                switch (image.targetType) {
                    case 2:
                        image.result = "group_download_local_error";
                        break;
                    case 6:
                        image.result = "topic_download_local_error";
                        break;
                    case 7:
                        image.result = "public_download_local_error";
                        break;
                    default:
                        image.result = "double_download_local_error";
                        break;
                }

                image.succeeded = 0;
                ImageTunnel.getInstance().closeSession(session);
                break;
            }
        }
    }


    // 上传图片分片回调
    private class ChunkSendCallback extends ImageTunnel.UploadCallback {

        /**
         * Captures one sendUploadChunk call: the reply packet and command to reuse, the shared
         * streams, the file position after this chunk, and the index to mark done.
         */
        final ImageTask task;
        final short chunkType;
        final FileInputStream fileStream;
        final BufferedInputStream bufferedStream;
        final long offset;
        final int chunkIndex;
        final IoSession session;
        final ImagePacket packet;

        ChunkSendCallback(IoSession session,ImagePacket packet, ImageTask task, short chunkType,
                          FileInputStream fileStream,
                          BufferedInputStream bufferedStream,
                          long offset,
                          short chunkIndex) {
            this.session = session;
            this.packet = packet;
            this.task = task;
            this.chunkType = chunkType;
            this.fileStream = fileStream;
            this.bufferedStream = bufferedStream;
            this.offset = offset;
            this.chunkIndex = chunkIndex;
        }

        /**
         * Runs once this chunk's packet is written. It marks the chunk done and, unless it was the
         * final index, sends the next pending chunk from the stored offset, so chunks go out one
         * at a time.
         */
        @Override
        public void onMessageSent() throws IOException {
            // 判断是否最后一个分片 最后一片等待回调
            task.fragDone[chunkIndex] = true;
            // Compares against fragCount - 1, not maxIndex. onUploadResponse clears the last entry
            // on every resend, so the two agree.
            if (chunkIndex != task.fragCount - 1) {
                // 发送下一个分片
                sendUploadChunk(session, packet, task, chunkType, fileStream, bufferedStream, offset);
            }
        }
    }
}
