/*
 * Supplies MINA's codec filter with one image decoder and one encoder, created with the factory
 * and handed back for every session, since the session argument is ignored.
 */
package com.baidu.hi.image;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 图片编解码工厂
 *
 */
class ImageCodecFactory implements ProtocolCodecFactory {

	private final ImageProtocolDecoder decoder = new ImageProtocolDecoder();
	private final ImageProtocolEncoder encoder = new ImageProtocolEncoder();

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}
}
