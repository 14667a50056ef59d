/*
 * Downloads a DX xml document, accepts the response body only when a cookie header carries the
 * expected marker, and sends each accepted chunk both to an in-memory buffer and to the streaming
 * parser. When parsing succeeds, the subclass turns the elements into its model through
 * parseToModel; on success the listener is told, the buffered bytes are written to the cache file
 * and the update time is recorded. A request runs through start, then the network callbacks
 * onNetTaskStart (creates the buffer), onNetReceiveHeaders (sets mIsRightData) and
 * onNetReceiveData (writes and parses), then the parser's onParseCompleted and finally
 * onNetTaskComplete. startWhenExpired compares mLastUpdateTime with mExpireTime to decide whether
 * a new request is needed.
 */
package com.baidu.browser.core.net;

import android.content.Context;
import android.util.Log;

import com.baidu.browser.core.data.BdDXXmlParser;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.net.BdNet;
import com.baidu.browser.net.BdNetTask;
import com.baidu.browser.net.INetListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 下载并且解析DX xml的类<br>
 * 使用方法: <br>
 * 首先调用startDirectly或startWhenExpired启动Net<br>
 * 然后监听IDxXmlNetListener的onRequestSuccess以及onRequestException<br>
 * 获取Net的状态可用isRightFormat，isLoadFromServer<br>
 * 如要使用本地缓存，则需要在初始化的时候调用setCachePath(String)<br>
 * 获取过期时间用getExpireTime()
 *
 */
public abstract class BdDxXmlNet implements BdDXXmlParser.IDxXmlParserListener, INetListener {
    /**
     * Matched against lowercased header names with contains, so "Set-Cookie" also qualifies.
     */
    private static final String COOKIE = "cookie"; // cookie
    /**
     * Must equal one whole ';'-separated cookie piece, ignoring case, before any body data is
     * accepted.
     */
    private static final String HEADER = "Server=flyflow"; // head值验证
    /**
     * One hour in milliseconds.
     */
    private static final long DEFAULT_EXPIRE = 3600000; // 默认的过期时间

    protected BdDXXmlParser mParser; // 解析xml
    protected BdNet mNet; // 网络
    protected BdNetTask mTask; // 请求
    protected IDxXmlNetListener mListener; // 解析完成Listener
    protected boolean mIsRightFormat; // 是否ok格式
    /**
     * Stays 0 until the first successful parse, so the first startWhenExpired call always starts a
     * request.
     */
    protected long mLastUpdateTime; // 上次更新时间
    protected boolean mLoadFromServer; // 是否从服务器加载
    private long mExpireTime; //过期时间
    private String mCachePath; // 存储的本地路径
    private FileOutputStream mFos;
    /**
     * Wraps mBaos, so writes through it build up the full body in memory for updateCache.
     */
    private DataOutputStream mDos;
    private ByteArrayOutputStream mBaos;
    protected boolean mAsyncFlag; // 下载完成之后是否异步写文件
    /**
     * Reset by start and set only by onNetReceiveHeaders; while false, onNetReceiveData drops
     * every chunk.
     */
    protected boolean mIsRightData; // 是否数据头ok

    /**
     * 完成请求的监听器
     */
    public interface IDxXmlNetListener {
        public void onRequestSuccess();

        public void onRequestException();
    }

    /**
     * 构造函数
     * @param context
     * @param filename
     */
    public BdDxXmlNet(Context context, String filename) {
        mExpireTime = DEFAULT_EXPIRE;
        mParser = new BdDXXmlParser();
        // Both the parser and the network report back to this object, which ties parsing results
        // and download events into one flow.
        mParser.setEventListener(this);
        mCachePath = filename;
        mLoadFromServer = false;
        mNet = new BdNet(context);
        mNet.setEventListener(this);
    }

    /**
     * 拼接url和参数，必要时补上'?'或'&'
     * @param url
     * @param params 要拼接的参数
     * @return 拼接后的url
     */
    public static String combineUrlAndParam(String url, String params) {
        if (url == null || params == null) {
            return url;
        }

        if (url.indexOf("?") < 0) {
            url += "?";
        } else {
            if (url.endsWith("?") || url.endsWith("&")) {
                Log.d("Core", "do nothing");
            } else {
                url += "&";
            }
        }

        url += params;
        return url;
    }

    /**
     * 设置过期时间
     * @param expire
     */
    public void setExpireTime(long expire) {
        mExpireTime = expire;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setListener(IDxXmlNetListener listener) {
        mListener = listener;
    }

    /**
     * 用解析结果导入模型
     * @return 格式是否正确
     */
    public abstract boolean parseToModel(List<BdDXXmlParser.BdDxXmlElement> res);

    /**
     * 完成DxXml的解析并且初步用细化的函数填写完模型的时候
     */
    public abstract void onFinishParseModel();

    /**
     * 设置缓存路径
     */
    public void setCachePath(String filename) {
        mCachePath = filename;
    }

    /**
     * 总是会开启Net抓取数据，不考虑是否过期
     * @param url
     */
    public void startDirectly(String url, String params) {
        if (url == null) {
            return;
        }
        // A null params leaves the url unchanged.
        url = combineUrlAndParam(url, params);
        start(url);
    }

    /**
     * 当且仅当数据已经过期的时候才会启动更新，否则不启动
     * @param url
     */
    public void startWhenExpired(String url, String params) {
        long time = System.currentTimeMillis();
        // Strictly greater: with the one-hour default and mLastUpdateTime = T, a call at exactly T
        // + 3600000 does not start; a call one millisecond later does.
        if (time - mLastUpdateTime > mExpireTime) {
            startDirectly(url, params);
        }
    }

    /**
     * 开启请求
     * @param url
     */
    private void start(String url) {
        // Stops and drops the previous task so that callbacks filtered by mTask.equals only accept
        // data for the newest request.
        if (mTask != null) {
            mTask.stop();
            mTask = null;
        }
        mTask = mNet.obtainTask(url);
        mTask.start();
        // Both flags are cleared for the new request, so earlier results do not carry over.
        mIsRightData = false;
        mIsRightFormat = false;
    }

    /**
     * 之前是否从服务器抓取数据
     * @return
     */
    public boolean isLoadFromServer() {
        return mLoadFromServer;
    }

    /**
     * 格式是否有效
     * @return
     */
    public boolean isRightFormat() {
        return mIsRightFormat;
    }

    /**
     * 关闭各种流信息
     */
    protected void closeStreams() {
        // Sets each stream to null after closing it so the next task starts with no stale
        // references.
        try {
            if (mFos != null) {
                mFos.close();
                mFos = null;
            }
            if (mDos != null) {
                mDos.close();
                mDos = null;
            }
            if (mBaos != null) {
                mBaos.close();
                mBaos = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 更新缓存
     */
    protected void updateCache() {
        if (mCachePath == null) {
            return;
        }

        try {
            // Overwrites the cache file with the whole buffered body; the stream is kept in mFos
            // and closed later by closeStreams.
            mFos = new FileOutputStream(mCachePath);
            mFos.write(mBaos.toByteArray());
        } catch (Exception e) {
            // Any failure, including a missing buffer, leaves the cache unwritten and skips the
            // rest of the method.
            e.printStackTrace();
            return;
        }
    }

    /**
     * @param net 网络
     */
    @Override
    public void onNetDownloadComplete(BdNet net) {

    }

    /**
     * @param net 网络
     * @param task task
     * @param error 错误
     * @param errorCode errorcode
     */
    @Override
    public void onNetDownloadError(BdNet net, BdNetTask task, BdNet.NetError error,
            int errorCode) {
        if (mListener != null) {
            // Only the listener is told; mLastUpdateTime is unchanged, so a later startWhenExpired
            // will try again.
            mListener.onRequestException();
        }
    }

    /**
     * @param net 网络
     * @param task 当前
     * @param data data
     * @param length 数据长度
     */
    @Override
    public void onNetReceiveData(BdNet net, BdNetTask task, byte[] data,
            int length) {
        // The same bytes go to the buffer (for the cache) and to the parser, so the cache holds
        // exactly what was parsed.
        if (mTask.equals(task) && mIsRightData) {
            try {
                mDos.write(data, 0, length);
                mParser.addChunkData(data, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetReceiveHeaders(BdNet net, BdNetTask task) {
        if (mTask.equals(task)) {
            // Each matching header value is split on ';' and each piece is compared as-is:
            // "Server=flyflow; path=/" matches, but "a=1; Server=flyflow" does not, because its
            // piece keeps the leading space.
            Map<String, List<String>> headers = task.getConnection()
                    .getHeaderFields();
            if (headers == null) {
                return;
            }
            for (Map.Entry<String, List<String>> map : headers.entrySet()) {
                String entryKey = map.getKey();
                if (entryKey == null) {
                    continue;
                }
                if (entryKey.toLowerCase().contains(COOKIE)) {
                    List<String> values = map.getValue();
                    for (String value : values) {
                        BdLog.v("Cookie value=" + value);
                        if (value != null) {
                            String[] cookies = value.split(";");
                            for (String cookie : cookies) {
                                if (cookie.equalsIgnoreCase(HEADER)) {
                                    mIsRightData = true;
                                    // Returns on the first match, since one marker is enough to
                                    // accept the body.
                                    return;
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * @param net 网络
     * @param task task
     * @param code code
     */
    @Override
    public boolean onNetRedirect(BdNet net, BdNetTask task, int code) {
        return true; // 默认跳转
    }

    /**
     * @param net 网络
     * @param task task
     * @param responseCode responsecode
     */
    @Override
    public void onNetResponseCode(BdNet net, BdNetTask task, int responseCode) {

    }

    /**
     * @param net 网络
     * @param task task
     * @param state state
     * @param stateCode statecode
     */
    @Override
    public void onNetStateChanged(BdNet net, BdNetTask task, BdNet.NetState state,
            int stateCode) {

    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetTaskComplete(BdNet net, BdNetTask task) {
        // With mAsyncFlag set, the streams stay open after the task ends so subclass code can
        // finish with them and then call closeStreams itself.
        if (!mAsyncFlag) {
            closeStreams();
        }
    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetTaskStart(BdNet net, BdNetTask task) {
        try {
            // A new buffer is created for every task start, replacing the previous references.
            mBaos = new ByteArrayOutputStream();
            mDos = new DataOutputStream(mBaos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetUploadComplete(BdNet net, BdNetTask task) {

    }

    /**
     * @param net 网络
     * @param task task
     * @param index index
     * @param count count
     */
    @Override
    public void onNetUploadData(BdNet net, BdNetTask task, int index, int count) {

    }

    /**
     * @param cb
     */
    @Override
    public void onDxXmlCompleted(byte[] cb) {

    }

    /**
     * 解压完成的回调，默认返回false
     */
    @Override
    public boolean onUnCompressCompleted(byte[] data, int length, byte flag) {
        // Subclasses can override this; the base implementation returns false.
        return false;
    }

    /**
     * 解析操作完成之后的回调
     * @param parser
     * @param errorCode
     */
    @Override
    public void onParseCompleted(BdDXXmlParser parser, int errorCode) {
        // Zero is treated as success; for any other code nothing happens and the listener gets no
        // callback.
        if (errorCode == 0) {
            List<BdDXXmlParser.BdDxXmlElement> list = mParser.getResultList();
            if (list != null) {
                // The subclass decides whether the elements form a valid model; if it returns
                // false, nothing below runs, so neither the cache nor the update time changes.
                mIsRightFormat = parseToModel(list);
                if (mIsRightFormat) {
                    onFinishParseModel();
                    if (mListener != null) {
                        // The listener is called before the cache is written and the timestamp
                        // updated, so inside onRequestSuccess isLoadFromServer still returns the
                        // previous value.
                        mListener.onRequestSuccess();
                    }
                    updateCache();
                    mLastUpdateTime = System.currentTimeMillis();
                    mLoadFromServer = true;
                }
            }
        }
    }

    /**
     * 是否是跳转类型的element
     * @param e
     * @return 默认不跳转
     */
    @Override
    public boolean isJumpContent(BdDXXmlParser.BdDxXmlElement e) {
        // Subclasses can override this to mark elements as jump content; the base implementation
        // returns false.
        return false;
    }

    /**
     * @param ele0 开始解析element的回调
     * @param firstAddr addr
     * @param secondAddr addr
     */
    @Override
    public void onStartParseElement(BdDXXmlParser.BdDxXmlElement ele0, int firstAddr,
            int secondAddr) {

    }

    /**
     * @param ele 结束解析element的回调
     * @param firstAddr addr
     * @param secondAddr addr
     */
    @Override
    public void onEndParseElement(BdDXXmlParser.BdDxXmlElement ele, int firstAddr,
            int secondAddr) {

    }
}
