/*
 * Downloads one URL at a time through BdNet, buffering the body in memory and reporting the
 * outcome to an ICommonHttpNetListener. A start method builds a task with an optional cookie,
 * timeouts and an If-Modified-Since header, then starts it. The BdNet callbacks follow a set
 * order. At headers, the response is accepted either unconditionally or only when a cookie-named
 * header carries the configured cookie; otherwise the task is stopped. At completion, the buffered
 * bytes are passed to onParse. Last-Modified and Expires values are kept in SharedPreferences, so
 * a later instance can skip requests until the stored expiry time passes.
 */
package com.baidu.browser.core.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.browser.core.BdCore;
import com.baidu.browser.core.event.IEventListener;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.net.BdNet;
import com.baidu.browser.net.BdNetTask;
import com.baidu.browser.net.INetListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BdCommonHttpNet implements INetListener {
    /**
     * Seconds; multiplied by 1000 when set on the task, giving 15000 ms read and 5000 ms connect
     * timeouts.
     */
    private static final int READ_TIMEOUT_SECONDS = 15;
    private static final int CONN_TIMEOUT_SECONDS = 5;
    
    /**
     * Appended to mPrefName to form keys in the preference file of the same name, e.g. prefName
     * "news" gives key "news_expired" in file "news".
     */
    private static final String PREF_EXPIRED = "_expired";
    private static final String PREF_LAST_MODIFIED = "_last_modified";

    public interface ICommonHttpNetListener extends IEventListener {
        public void onReceiveHeadSuccess();
        public void onRequestFail();
        public void onReceiveSuccess(byte[] content);
    }

    /**
     * Response body buffer, created fresh in onNetTaskStart, read in onNetTaskComplete and cleared
     * by closeStreams.
     */
    protected ByteArrayOutputStream mBaos;
    private DataOutputStream mDos;
    protected boolean mLoadFromServer;
    /**
     * Gates both onNetReceiveData writes and the success path in onNetTaskComplete.
     */
    protected boolean mIsRightData;
    
    private ICommonHttpNetListener mNetListener;
    private BdNet mNet;
    private BdNetTask mTask;
    private String mCookie;
    private boolean mCheckHead;
    
    private boolean mCheckModified;
    private boolean mCheckExpired;
    private String mLastModified;
    
    private String mPrefName;
    private Context mContext;
    private BdExpireTime mExpireTime;
    /**
     * Absolute wall-clock time in milliseconds; 0 when nothing is stored, which makes isExpired
     * return true.
     */
    private long mExpiredInMillis;
    private String mTargetUrl;
    
    public BdCommonHttpNet(boolean checkHead, String cookie) {
        // Both checks are disabled, so the null context, prefName and expireTime are never used.
        this(checkHead, cookie, false, false, null, null, null);
    }
    
    public BdCommonHttpNet(boolean checkHead, String cookie, boolean checkModified, boolean checkExpired,
            BdExpireTime expireTime, Context context, String prefName) {
        mNet = new BdNet(BdCore.getInstance().getContext());
        mNet.setEventListener(this);
        mCheckHead = checkHead;
        mCookie = cookie;
        mLoadFromServer = false;
        mCheckModified = checkModified;
        mCheckExpired = checkExpired;
        // The preference helpers dereference mContext and mPrefName, so they may only be called
        // when one of these checks is on.
        if (mCheckModified || mCheckExpired) {
            mContext = context;
            mPrefName = prefName;
        }
        
        if (mCheckModified) {
            mLastModified = loadLastModified();
        }
        
        if (mCheckExpired) {
            mExpireTime = expireTime;
            // expireTime is kept only here; saveHeadFields reads its default, min and max only
            // when mCheckExpired is set.
            mExpiredInMillis = loadExpired();
        }
    }
    
    protected String loadLastModified() {
        SharedPreferences preferences = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return preferences.getString(mPrefName + PREF_LAST_MODIFIED, null);
    }
    
    protected long loadExpired() {
        SharedPreferences preferences = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return preferences.getLong(mPrefName + PREF_EXPIRED, 0);
    }
    
    protected void saveExpired(long expired) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE).edit();
        editor.putLong(mPrefName + PREF_EXPIRED, expired);
        editor.apply();
    }
    
    protected void saveLastMOdified(String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE).edit();
        editor.putString(mPrefName + PREF_LAST_MODIFIED, value);
        editor.apply();
    }
    
    /**
     * Acts only on the current task; with no task yet the call does nothing. The bytes use the
     * platform default charset.
     */
    public void setHttpPost(String postData) {
        if (mTask != null) {
            mTask.setMethod(BdNet.HttpMethod.METHOD_POST);
            byte[] bytes = postData.getBytes();
            mTask.setContent(bytes);
        }
    }
    
    /**
     * Default hook run from startNetTask with mTask as the argument, before the If-Modified-Since
     * header is added and the task is started.
     */
    protected void setupNetTask(BdNetTask task) {
        if (mTask != null) {
            mTask.setMethod(BdNet.HttpMethod.METHOD_GET);
        }
    }
    
    private boolean startNetTask(String url, String cookie, Object setting) {
        mTargetUrl = url;
        // Any running task is stopped and replaced; onNetReceiveData ignores data whose task
        // differs from mTask.
        if (mTask != null) {
            mTask.stop();
            mTask = null;
        }
        mTask = mNet.obtainTask(url);
        if (!TextUtils.isEmpty(cookie)) {
            mTask.addCookies(cookie);
        }
        if (setting != null) {
            mTask.setSetting(setting);
        }
        mTask.setConnectionTimeOut(CONN_TIMEOUT_SECONDS * 1000);
        mTask.setReadTimeOut(READ_TIMEOUT_SECONDS * 1000);
        
        setupNetTask(mTask);
        
        // The conditional header is sent only after a Last-Modified value was saved by an earlier
        // response or loaded from preferences.
        if (mCheckModified && mLastModified != null) {
            mTask.addHeaders("if-modified-since", mLastModified);
        }
        
        mTask.start();
        BdLog.i("cw request server:" + url);
        return true;
    }
    
    /**
     * Scans every header whose name contains "cookie" in any case, such as Set-Cookie, splits each
     * value on ';' and compares each piece case-insensitively with mCookie. For mCookie
     * "Server=flyflow", the value "Server=flyflow;path=/" splits into "Server=flyflow" and
     * "path=/", and the first piece matches. Pieces are not trimmed, so " Server=flyflow" does not
     * match.
     */
    private void checkHeadCookie(BdNetTask task) {
        Map<String, List<String>> headFields = task.getConnection().getHeaderFields();
        if (headFields != null) {
            Iterator<Entry<String, List<String>>> iterator = headFields.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                String headerName = entry.getKey();
                // HttpURLConnection reports the status line under a null key, which must be
                // skipped before calling toLowerCase.
                if (headerName == null) {
                    continue;
                }
                if (headerName.toLowerCase().contains("cookie")) {
                    List<String> list = entry.getValue();
                    for (String value : list) {
                        BdLog.v("Cookie value=" + value);
                        if (value != null) {
                            String[] values = value.split(";");
                            for (String v : values) {
                                if (v.equalsIgnoreCase(mCookie)) {
                                    // Once set, mIsRightData stays true until the next headers
                                    // are checked or a download error clears it.
                                    mIsRightData = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean forceStartWithUrl(String url) {
        return startOnExpire(url, false, null, null);
    }

    public boolean startWithUrlOnExpired(String url) {
        return startOnExpire(url, true, null, null);
    }
    
    public boolean startOnExpire(String url, boolean expiredCheck, Object setting) {
        return startOnExpire(url, expiredCheck, setting, null);
    }
    
    /**
     * Returns false when url is null, or when expiredCheck is set, expiry tracking is on and the
     * stored expiry has not yet passed. With expiry tracking off, expiredCheck never blocks the
     * request.
     */
    public boolean startOnExpire(String url, boolean expiredCheck, Object setting, String cookie) {
        if (url != null) {
            if (expiredCheck) {
                if (!mCheckExpired || isExpired()) {
                    return startNetTask(url, cookie, setting);
                }
            } else {
                return startNetTask(url, cookie, setting);
            }
        }
        return false;
    }
    
    /**
     * Clearing mTask also makes later onNetReceiveHeaders and onNetReceiveData calls for that task
     * do nothing.
     */
    protected void closeStreams() {
        try {
            if (mDos != null) {
                mDos.close();
            }
            if (mBaos != null) {
                mBaos.close();
            }
            mDos = null;
            mBaos = null;
            mTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Default accepts any body; subclasses return false to turn a completed download into
     * onRequestFail.
     */
    protected boolean onParse(byte[] content, BdNetTask task) {
        return true;
    }
    
    /**
     * Last-Modified is rewritten only when it differs from the held value. A missing Expires
     * header gives now plus the default, e.g. a default of 3600000 gives one hour from now. A
     * present header goes through BdExpireTime.parseExpires with the default, min and max. The
     * expiry is saved only when it changes.
     */
    protected void saveHeadFields(BdNetTask task) {
        if (mCheckModified) {
            String modified = task.getConnection().getHeaderField("Last-Modified");
            if (modified != null) {
                if (mLastModified == null || !mLastModified.equals(modified)) {
                    mLastModified = modified;
                    saveLastMOdified(mLastModified);
                }
            }
        }
        
        if (mCheckExpired) {
            String expiredField = task.getConnection().getHeaderField("Expires");
            long expiredTimeInMillis = 0;
            long currentInMillis = System.currentTimeMillis();
            long defaultExpired = mExpireTime.getDefault();
            if (expiredField != null) {
                expiredTimeInMillis = BdExpireTime.parseExpires(expiredField, mExpireTime.getDefault(),
                        mExpireTime.getMin(), mExpireTime.getMax());
            } else {
                expiredTimeInMillis = currentInMillis + defaultExpired;
            }
            if (expiredTimeInMillis != mExpiredInMillis) {
                mExpiredInMillis = expiredTimeInMillis;
                saveExpired(mExpiredInMillis);
            }
        }
    }
    
    /**
     * Strictly later than the stored time; a stored 0 always counts as expired.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        if (now > mExpiredInMillis) {
            return true;
        }
        return false;
    }
    
    @Override
    public void onNetReceiveHeaders(BdNet net, BdNetTask task) {
        if (mTask != null) {
            if (mCheckHead) {
                // Reset first because checkHeadCookie can only set the flag to true, never clear
                // it.
                mIsRightData = false;
                checkHeadCookie(task);
            } else {
                mIsRightData = true;
            }
            if (mIsRightData) {
                if (mNetListener != null) {
                    mNetListener.onReceiveHeadSuccess();
                }
            } else {
                mTask.stop();
                if (mNetListener != null) {
                    mNetListener.onRequestFail();
                }
            }
        }
    }

    @Override
    public void onNetReceiveData(BdNet net, BdNetTask task, byte[] byData, int dataSize) {
        // mDos is null until onNetTaskStart, so data arriving before that is dropped.
        if (mTask != null && mTask.equals(task) && mIsRightData) {
            try {
                if (mDos != null) {
                    mDos.write(byData, 0, dataSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNetTaskComplete(BdNet net, BdNetTask task) {
        // A response rejected at headers or cleared by a download error only reports failure and
        // does not touch the preferences.
        if (mIsRightData) {
            try {
                // Runs before onParse, so the new expiry and Last-Modified are stored even when
                // onParse rejects the content.
                saveHeadFields(task);
                byte[] contentByte = mBaos.toByteArray();
                if (onParse(contentByte, task)) {
                    if (mNetListener != null) {
                        mNetListener.onReceiveSuccess(contentByte);
                    }
                    mLoadFromServer = true;
                } else {
                    if (mNetListener != null) {
                        mNetListener.onRequestFail();
                    }
                }
            } catch (Exception e) {
                if (mNetListener != null) {
                    mNetListener.onRequestFail();
                }
                BdLog.printStackTrace(e);
            } catch (Error e) {
                if (mNetListener != null) {
                    mNetListener.onRequestFail();
                }
                e.printStackTrace();
            }
            // Runs after success, rejection or a caught exception alike, releasing the buffer and
            // the task reference.
            closeStreams();
        } else {
            if (mNetListener != null) {
                mNetListener.onRequestFail();
            }
        }
    }

    @Override
    public void onNetTaskStart(BdNet net, BdNetTask task) {
        try {
            // A new buffer per task start, so bytes from an earlier task never mix into this body.
            mBaos = new ByteArrayOutputStream();
            mDos = new DataOutputStream(mBaos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public String getTargetUrl() {
        return mTargetUrl;
    }
    
    public void setListener(ICommonHttpNetListener listener) {
        mNetListener = listener;
    }
    
    public boolean isLoadFromServer() {
        return mLoadFromServer;
    }
    
    @Override
    public void onNetResponseCode(BdNet net, BdNetTask task, int response) {
    }

    @Override
    public boolean onNetRedirect(BdNet net, BdNetTask task, int itype) {
        return true;
    }

    @Override
    public void onNetStateChanged(BdNet net, BdNetTask task, BdNet.NetState state, int errorcode) {
    }

    @Override
    public void onNetUploadData(BdNet net, BdNetTask task, int dataLen, int totalLen) {
    }

    @Override
    public void onNetUploadComplete(BdNet net, BdNetTask task) {
    }
    
    @Override
    public void onNetDownloadComplete(BdNet net) {
    }

    @Override
    public void onNetDownloadError(BdNet net, BdNetTask task, BdNet.NetError error, int errorcode) {
        // Clearing the flag makes any later completion callback report failure instead of parsing
        // partial data.
        mIsRightData = false;
        closeStreams();
        if (mNetListener != null) {
            mNetListener.onRequestFail();
        }
    }
}
