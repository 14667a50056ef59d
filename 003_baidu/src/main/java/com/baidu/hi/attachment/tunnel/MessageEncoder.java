/*
 * Serialises outgoing requests by copying their bytes into an auto-expanding buffer, flipping it
 * so only the written bytes are sent, and flushing at once; any message other than an
 * AttachmentsAuthenticationRequest fails the cast.
 */
package com.baidu.hi.attachment.tunnel;

import com.baidu.hi.attachment.request.AttachmentsAuthenticationRequest;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

class MessageEncoder extends ProtocolEncoderAdapter {
	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) {
		AttachmentsAuthenticationRequest request = (AttachmentsAuthenticationRequest) message;
		IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
		buf.put(request.getBytes());
		buf.flip();
		out.write(buf);
		out.flush();
	}
}
