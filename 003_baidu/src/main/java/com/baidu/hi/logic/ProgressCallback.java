/*
 * Callers parse data themselves; the interface passes it as plain text.
 */
package com.baidu.hi.logic;

/**
 * Receives the progress of files downloaded by HttpFileDownloadLogic, as the JSON text of the
 * file's status.
 */
public interface ProgressCallback {

    void callback(String data);
}
