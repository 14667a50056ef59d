/*
 * Renders a cached page Picture into a Bitmap on its own worker thread at display priority. The
 * result goes back to the controller through onSnapshotReady, under the slot index the task was
 * built for.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Process;

import com.baidu.browser.core.util.BdLog;

class PictureRenderTask implements Runnable {
    final Picture picture;
    final int targetHeight;
    final int snapshotIndex;
    final WebViewPagerController owner;

    PictureRenderTask(WebViewPagerController owner, Picture picture, int targetHeight, int snapshotIndex) {
        this.owner = owner;
        this.picture = picture;
        this.targetHeight = targetHeight;
        this.snapshotIndex = snapshotIndex;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        Bitmap pictureBmp = PictureUtils.toBitmap(picture, 0, targetHeight);
        long consume = System.currentTimeMillis() - startTime;
        BdLog.d(WebViewPagerLog.TAG, " picture consume = " + consume);
        // If the render took more than 400 ms, the bitmap is dropped and null is reported. The
        // controller then abandons the swipe and navigates directly. This callback runs on the
        // worker thread, not the main thread.
        if (consume > 400) {
            pictureBmp.recycle();
            owner.onSnapshotReady(null, snapshotIndex);
        } else {
            owner.onSnapshotReady(pictureBmp, snapshotIndex);
        }
    }
}
