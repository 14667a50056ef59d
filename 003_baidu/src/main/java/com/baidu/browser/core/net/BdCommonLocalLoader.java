/*
 * A base for loaders that read text from a cache file or, failing that, a bundled asset, and that
 * write fresh data back to that cache. load picks the source, reads it fully into memory, decodes
 * it as UTF-8 and hands it to onCacheLoaded, or calls onLoadFail instead. saveCache overwrites the
 * cache file with new bytes.
 */
package com.baidu.browser.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdFileUtils;
import com.baidu.browser.core.util.BdLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the last answer of a request in a cache file, and reads it back: from the cache file when
 * it has content, else from the asset file shipped with the program. Reading runs on the calling
 * thread.
 */
public abstract class BdCommonLocalLoader {

    private static final String TAG = "BdCommonLocalLoader";

    protected final Context mContext;
    protected final String mCachePath;
    protected final String mAssertFile;
    /** Set by the subclass once the content read was taken. */
    protected boolean mCacheLoaded;

    public BdCommonLocalLoader(Context context, String cachePath, String assertFile) {
        mContext = context;
        mCachePath = cachePath;
        mAssertFile = assertFile;
    }

    /** The content read, as UTF-8 text. */
    public abstract void onCacheLoaded(String content);

    /** Neither the cache nor the asset could be read. */
    protected void onLoadFail() {
    }

    public boolean isLoadFromCache() {
        return mCacheLoaded;
    }

    public void load() {
        InputStream input = null;
        try {
            File file = TextUtils.isEmpty(mCachePath) ? null : new File(mCachePath);
            // A cache file that exists but is empty falls through to the asset, so empty cache
            // content never replaces the shipped file.
            if (file != null && file.exists() && file.length() > 0) {
                input = new FileInputStream(file);
            } else if (!TextUtils.isEmpty(mAssertFile) && mContext != null) {
                input = BdFileUtils.openAssets(mContext, mAssertFile);
            }
            // Reached when the cache is unusable and there is no asset name, no context, or
            // openAssets returned null for a missing asset.
            if (input == null) {
                onLoadFail();
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads 1 KB at a time to end of stream. The whole content is held in memory before
            // decoding, so text is never delivered in parts.
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            onCacheLoaded(new String(out.toByteArray(), "utf-8"));
        } catch (IOException e) {
            BdLog.d(TAG, "load " + e);
            // A read error reports failure instead of partial content; the finally block still
            // closes the stream.
            onLoadFail();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    BdLog.d(TAG, "close " + e);
                }
            }
        }
    }

    /** Keeps the data as the cache file's new content. */
    public void saveCache(byte[] data) {
        if (TextUtils.isEmpty(mCachePath) || data == null) {
            return;
        }
        File file = new File(mCachePath);
        File dir = file.getParentFile();
        // Missing parent directories are made first; if that fails, the data is dropped with only
        // a debug log.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            BdLog.d(TAG, "no dir for " + mCachePath);
            return;
        }
        FileOutputStream out = null;
        try {
            // Opening without append truncates the file, so the new data replaces the whole
            // previous cache.
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            BdLog.d(TAG, "save " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    BdLog.d(TAG, "close " + e);
                }
            }
        }
    }
}
