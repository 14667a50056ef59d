/*
 * Runs one HTTP GET for an HttpTask on its own thread and retries up to the task's retryCount.
 * Before the first attempt it points the task at LocationUtil.getServerUrl(), then calls
 * prepareRequest and then setHttpEntity, in that order. A 200 response is read whole, decoded as
 * UTF-8 into responseText and passed on through onRequestFinished(true). When no attempt succeeds,
 * responseText is cleared and onRequestFinished(false) runs once. The static HttpTask.failureCount
 * counts consecutive failed runs across all tasks, and any success resets it to zero.
 */
package com.baidu.location.data;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class NetworkRequestThread extends Thread {
    final HttpTask task;

    NetworkRequestThread(final HttpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.requestUrl = LocationUtil.getServerUrl();
        this.task.prepareRequest();
        this.task.setHttpEntity();
        // This is the attempt budget; a retryCount of zero or less skips the loop and goes
        // straight to the failure path below.
        int retries = this.task.retryCount;
        HttpURLConnection urlConnection = null;
        while (retries > 0) {
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            boolean success;
            try {
                urlConnection = (HttpURLConnection)new URL(this.task.requestUrl).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(ServiceConfig.TIMEOUT_MS);
                urlConnection.setReadTimeout(ServiceConfig.TIMEOUT_MS);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                // Any status other than 200 counts as a failed attempt and uses up one retry
                // without reading the body.
                if (urlConnection.getResponseCode() != 200) {
                    urlConnection.disconnect();
                    success = false;
                } else {
                    inputStream = urlConnection.getInputStream();
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                    // stream.
                    final byte[] buffer = new byte[1024];
                    while (true) {
                        final int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    byteArrayOutputStream.close();
                    // toByteArray still works after close, because closing a ByteArrayOutputStream
                    // has no effect on its contents.
                    this.task.responseText = new String(byteArrayOutputStream.toByteArray(), "utf-8");
                    // This runs inside the try, so an exception thrown by the callback is caught
                    // below, marks the attempt as failed and leads to another attempt.
                    this.task.onRequestFinished(true);
                    urlConnection.disconnect();
                    success = true;
                }
            }
            catch (Exception ex) {
                Log.d(ServiceConfig.LOG_TAG, "NetworkCommunicationException!");
                success = false;
            }
            finally {
                // Runs after every attempt, success or not, so the streams and the connection are
                // released before the next retry.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (success) {
                break;
            }
            // For example, with retryCount 3, two 500 responses and then a 200, retries goes 3, 2,
            // 1 and the loop breaks with 1 left.
            --retries;
        }
        // Reached only when no attempt succeeded, since a success breaks out of the loop while
        // retries is still at least 1.
        if (retries <= 0) {
            ++HttpTask.failureCount;
            this.task.responseText = null;
            this.task.onRequestFinished(false);
            return;
        }
        HttpTask.failureCount = 0;
    }
}
