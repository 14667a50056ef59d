package com.baidu.megapp.proxy;

/**
 * {@link BroadcastReceiverProxy} for plugins that run in the separate plugin process.
 */
public class BroadcastReceiverProxyExt extends BroadcastReceiverProxy {
}
