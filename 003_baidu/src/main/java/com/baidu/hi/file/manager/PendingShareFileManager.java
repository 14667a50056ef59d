/*
 * Process-wide singleton around one insertion-ordered map; enqueue is synchronized, so calls from
 * several threads update the map one at a time.
 */
package com.baidu.hi.file.manager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the shared files that entered a chat list still pending, keyed by file id, in the order
 * they came. A file queued twice keeps its first place and takes the newer key.
 */
public class PendingShareFileManager {

    private static final PendingShareFileManager INSTANCE = new PendingShareFileManager();

    private final Map<String, String> pending = new LinkedHashMap<>();

    public static PendingShareFileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueue(String fileId, String key) {
        // A null file id is dropped, but a null key is stored as it is.
        if (fileId == null) {
            return;
        }
        pending.put(fileId, key);
    }
}
