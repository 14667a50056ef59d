/*
 * Redraws a chat list whenever an image it asked for finishes loading or fails to decrypt, by
 * posting notifyDataSetChanged to the list's view. Download progress is ignored.
 */
package com.baidu.hi.common.chat.callback;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.hi.transfer.listener.ProgressInfo;
import com.baidu.hi.transfer.listener.ImageResponseListener;
import com.baidu.hi.utils.LogUtil;

/**
 * Told of the images a chat list loads (thumbnails, video covers): when one is in, or could not
 * be decrypted, the list is redrawn so the row shows the image or its error picture. Progress and
 * retry views of a row carry the tags processTag and retryTag followed by the row's key.
 */
public class ChatLoadCallback extends ImageResponseListener {

    private static final String TAG = "ChatLoadCallback";

    private final BaseAdapter adapter;
    private final ListView listView;
    private final String processTag;
    private final String retryTag;

    public ChatLoadCallback(BaseAdapter adapter, ListView listView, String processTag, String retryTag) {
        this.adapter = adapter;
        this.listView = listView;
        this.processTag = processTag;
        this.retryTag = retryTag;
    }

    @Override
    public void onImageResponse() {
        refresh();
    }

    @Override
    public void onDecryptResponse(boolean isSuccess) {
        // A failed decrypt is logged but still triggers a redraw, so the row can switch to its
        // error picture.
        if (!isSuccess) {
            LogUtil.w(TAG, "image could not be decrypted");
        }
        refresh();
    }

    @Override
    public void onDownloadProgress(ProgressInfo progressInfo) {
    }

    private void refresh() {
        // Without a list view nothing is redrawn, and the adapter is not notified either.
        if (listView == null) {
            return;
        }
        // Posting runs notifyDataSetChanged on the list's UI thread, whatever thread reported the
        // image.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
