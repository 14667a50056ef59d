/*
 * Callback for fetching a file: it reports the resulting chat message and file, per-file progress
 * values, and integer results tagged with an entity type.
 */
package com.baidu.hi.file.fileshare.callback;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;

public interface FileRetrieveCallback {

    public void onResult(ChatMessage2 result, FShareFile file);

    public void onProgress(String fileId, int val);

    public void onMessage(int result, int entityType);
}
