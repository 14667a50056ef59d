/*
 * Parses a packet string on a TaskExecutor thread after a 500 ms sleep and hands any resulting
 * BaseResponse to the NetManager dispatcher.
 */
package com.baidu.hi.utils;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.net2.NetManager;

public class PacketSender {
    protected void sendDelayedPacket(final String packet) {
        final byte[] packetBytes = packet.getBytes();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BaseResponse response = BaseResponse.parsePacket(packetBytes);
                if (response != null) {
                    NetManager.getInstance().getDispatcher().parseResponse(response, null);
                }
            }
        });
    }
}
