/*
 * Encodes an ImagePacket by serializing it with getBytes and writing the bytes to the session in
 * chunks of at most 16384 bytes. Upload progress is reported after each chunk when
 * ImageProgressHelper.isCancelable allows it for this service type and task.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.ImageProgressHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

class ImageProtocolEncoder extends ProtocolEncoderAdapter {
    @Override
    public void encode(IoSession session, Object msg, ProtocolEncoderOutput out) throws Exception {
        ImagePacket packet = (ImagePacket) msg;

        ImageTask task = ((SessionAttachment) session.getAttribute("image")).image;

        // 判断回调
        boolean callback = ImageProgressHelper.isCancelable(packet.header.serviceType, task);

        byte[] data = packet.getBytes();
        InputStream in = new ByteArrayInputStream(data);
        // A 40000-byte packet goes out as chunks of 16384, 16384 and 7232 bytes, reported as
        // 16384, 32768 and 40000 of 40000.
        byte[] buf = new byte[16384];
        int read, readed = 0;
        try {
            while ((read = in.read(buf)) != -1) {
                IoBuffer ibuf = IoBuffer.allocate(16384);
                ibuf.put(buf, 0, read);
                ibuf.flip();
                out.write(ibuf);
                ibuf.free();
                // 回调进度
                if (callback) {
                    readed += read;
                    ImageProgressHelper.reportUploadProgress(task, readed, data.length);
                }
            }

            out.flush();
        } finally {
            in.close();
        }
    }
}
