/*
 * Gives MINA one shared decoder and one shared encoder for every session; sharing works because
 * the decoder keeps its progress in a session attribute, not in its fields.
 */
package com.baidu.hi.attachment.tunnel;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

class MessageCodecFactory implements ProtocolCodecFactory {
	private final AttachmentDecoder decoder;
	private final MessageEncoder encoder;

	MessageCodecFactory() {
		this.decoder = new AttachmentDecoder();
		this.encoder = new MessageEncoder();
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return this.decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return this.encoder;
	}
}
