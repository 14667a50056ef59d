/*
 * Pairs a host, port and type with the shared AttachmentTunnel for that type, which is fetched or
 * created once at construction.
 */
package com.baidu.hi.attachment.tunnel;

public class TunnelEntry {

    private final String host;

    private final int port;

    private final String type;

    private AttachmentTunnel tunnel;

    public TunnelEntry(String host, int port, String type) {
        this.host = host;
        this.port = port;
        this.type = type;

        tunnel = AttachmentTunnel.getOrCreate(host, port, type);
    }

    public AttachmentTunnel getTunnel() {
        return tunnel;
    }
}
