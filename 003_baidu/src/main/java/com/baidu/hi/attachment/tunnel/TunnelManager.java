/*
 * Process-wide registry that maps each type to its TunnelEntry, with the manager itself created
 * lazily through double-checked locking on a volatile field. getOrCreateEntry returns null for a
 * bad address, and the first valid call for a type fixes its entry. getTunnel returns null until
 * that entry exists.
 */
package com.baidu.hi.attachment.tunnel;

import java.util.HashMap;
import java.util.Map;

public class TunnelManager {
    private static volatile TunnelManager instance;

    private final Map<String, TunnelEntry> entries;

    private TunnelManager() {
        entries = new HashMap<>();
    }

    public static TunnelManager getInstance() {
        if (instance == null) {
            synchronized (TunnelManager.class) {
                if (instance == null) {
                    instance = new TunnelManager();
                }
            }
        }
        return instance;
    }

    public TunnelEntry getOrCreateEntry(String type, String host, int port) {
        // Port -1 passes this check, while 0 and any lower negative port are rejected, as are a
        // null or empty type or host.
        if (type == null || type.length() == 0 || port == 0
                || port < -1 || host == null || host.length() == 0) {
            return null;
        }
        TunnelEntry entry = entries.get(type);
        if (entry == null) {
            entry = new TunnelEntry(host, port, type);
            entries.put(type, entry);
        }
        return entry;
    }

    public AttachmentTunnel getTunnel(String type) {
        TunnelEntry entry = entries.get(type);
        if (entry == null) {
            return null;
        }
        return entry.getTunnel();
    }
}
