/*
 * Pairs a local cache loader with an HTTP fetcher for one resource and hands text from either
 * source to the subclass's onParse. loadCache reads through a BdCommonLocalLoader, parses the
 * text, and then posts the result to the main looper as onCacheLoadSuccess or onCacheLoadFail. The
 * update methods start a download through an anonymous BdCommonHttpNet subclass. On completion,
 * that subclass decodes the body as UTF-8 and parses it; only on success does it save the head
 * fields, write the body to the cache and report onReqeustSuccess. One BdCommonHttpTaskListener
 * receives both the cache and the network outcomes.
 */
package com.baidu.browser.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.browser.net.BdNet;
import com.baidu.browser.net.BdNetTask;

public abstract class BdCommonHttpTask {
    public interface BdCommonHttpTaskListener {
        public void onCacheLoadSuccess();
        public void onCacheLoadFail();
        public void onRequestFail(BdNetTask task);
        public void onReqeustSuccess(BdNetTask task);
    }
    
    protected static final String COOKIE = "Server=flyflow";
    
    private BdCommonHttpNet mNet;
    private BdCommonLocalLoader mLoader;
    private BdCommonHttpTaskListener mListener;
    
    /**
     * isRightData becomes the header-check switch and divideHeader the cookie value the response
     * headers must carry.
     */
    public BdCommonHttpTask(final Context context, String cachePath, String assertFile, boolean isRightData, String divideHeader) {
        this(context, cachePath, assertFile, isRightData, divideHeader, false, false, null, null);
    }
    
    public BdCommonHttpTask(final Context context, String cachePath, String assertFile, boolean isRightData,
            String divideHeader, boolean checkModified, boolean checkExpired, BdExpireTime expireTime, String prefName) {
        // The overrides report to BdCommonHttpTaskListener; the base class's
        // ICommonHttpNetListener is never set here.
        mNet = new BdCommonHttpNet(isRightData, divideHeader, checkModified, checkExpired, expireTime, context, prefName) {
            @Override
            public void onNetDownloadError(BdNet net, BdNetTask task, BdNet.NetError error, int errorcode) {
                // The super call clears mIsRightData and the streams before the task listener
                // hears of the failure.
                super.onNetDownloadError(net, task, error, errorcode);
                if (mListener != null) {
                    mListener.onRequestFail(task);
                }
            }
            
            @Override
            public void onNetTaskComplete(BdNet net, BdNetTask task) {
                if (mIsRightData) {
                    try {
                        boolean parse = BdCommonHttpTask.this.onParse(task, new String(mBaos.toByteArray(), "utf-8"), false);
                        if (parse) {
                            // Unlike the base completion, head fields are saved only after a
                            // successful parse, so rejected content does not move the expiry or
                            // Last-Modified.
                            super.saveHeadFields(task);
                            saveCache(task, mBaos.toByteArray());
                            mLoadFromServer = true;
                            if (mListener != null) {
                                mListener.onReqeustSuccess(task);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onRequestFail(task);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onRequestFail(task);
                        }
                    }
                    // Runs after both parse outcomes and after a caught exception, releasing the
                    // buffer.
                    closeStreams();
                } else {
                    if (mListener != null) {
                        mListener.onRequestFail(task);
                    }
                }
            }
            
            @Override
            protected void setupNetTask(BdNetTask task) {
                // A subclass returning true has configured the task itself; otherwise the default
                // GET setup applies.
                if (!BdCommonHttpTask.this.setupNetTask(task)) {
                    super.setupNetTask(task);
                }
            }
        };
        mLoader = new BdCommonLocalLoader(context, cachePath, assertFile) {
            @Override
            public void onCacheLoaded(final String content) {
                // The parse runs on the thread that delivers onCacheLoaded; only the result
                // reporting is posted to the main thread.
                final boolean parse = BdCommonHttpTask.this.onParse(null, content, true);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parse) {
                            BdCommonHttpTask.this.onParseSuccess(null);
                            // Set only after a successful parse of cached content.
                            mCacheLoaded = true;
                            if (mListener != null) {
                                mListener.onCacheLoadSuccess();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onCacheLoadFail();
                            }
                        }
                    }
                });
            }
            
            @Override
            protected void onLoadFail() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                      if (mListener != null) {
                          mListener.onCacheLoadFail();
                      }
                    }
                });
            }
        };
    }
    
    /**
     * Return true after configuring the task; false leaves the default GET.
     */
    protected boolean setupNetTask(BdNetTask task) {
        return false;
    }
    
    /**
     * The task is unused by default; overriding lets a subclass store data per request.
     */
    protected void saveCache(BdNetTask task, byte[] data) {
        mLoader.saveCache(data);
    }
    
    public void loadCache() {
        mLoader.load();
    }
    
    public boolean isLoadFromCache() {
        return mLoader.isLoadFromCache();
    }
    
    public boolean isLoadFromServer() {
        return mNet.isLoadFromServer();
    }
    
    public void forceUpdateWithUrl(String url) {
        forceUpdateWithUrl(url, null, null);
    }
    
    public void forceUpdateWithUrl(String url, Object setting) {
        forceUpdateWithUrl(url, setting, null);
    }
    
    /**
     * expiredCheck false starts a request whenever url is non-null, whatever the stored expiry.
     */
    public void forceUpdateWithUrl(String url, Object setting, String cookie) {
        mNet.startOnExpire(url, false, setting, cookie);
    }

    /**
     * Returns false when url is null, or when expiry tracking is on and the stored expiry has not
     * passed.
     */
    public boolean updateWithUrlOnExpired(String url) {
        return mNet.startOnExpire(url, true, null, null);
    }

    public boolean isExpired() {
        return mNet.isExpired();
    }
    
    public void setListener(BdCommonHttpTaskListener listener) {
        mListener = listener;
    }
    
    /**
     * Called only for cached content and always with a null task; its result is ignored.
     */
    protected boolean onParseSuccess(BdNetTask task) {
        return true;
    }
    
    /**
     * task is null and isReadFromFile true for cached text; for downloads task is the finished
     * request and content is the UTF-8 body.
     */
    protected abstract boolean onParse(BdNetTask task, String content, boolean isReadFromFile);
}
