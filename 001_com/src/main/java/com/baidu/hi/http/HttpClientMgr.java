/*
 * Builds and runs HTTP requests for the app through one lazily created OkHttp client held by a
 * process-wide singleton. The start methods, postJson and getDirect wrap each request in an
 * HttpTask, which runs on the calling thread when sync is set and is otherwise queued on
 * TaskExecutor. A task's run first builds the client, adding a proxy or a progress interceptor
 * when needed. It then builds the request with the login signature, cookies, device headers,
 * caller headers and host replacement, and executes it, retrying some failures. Results go back
 * through one callback whose runtime type chooses the listener method. In-flight calls are kept in
 * pendingCalls so cancel can reach them, and the host replacement set by setHostReplacement
 * applies to every later request.
 */
package com.baidu.hi.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.CookieLogic;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.json.JSONObject;

/**
 * Used only through getInstance; the constructor is private.
 */
public class HttpClientMgr {

    /**
     * Base client shared by every HttpTask, built once in buildClient with 10-second connect, read
     * and write timeouts. Clients derived from it with newBuilder share its connection pool and
     * dispatcher.
     */
    static OkHttpClient sClient = null;
    /**
     * Maps the original URL of each in-flight request, before host replacement, to its current
     * Call so cancel can find it. There is one entry per URL, so a later request to the same URL
     * replaces the earlier entry, and each retry puts its new Call. The map is concurrent because
     * tasks run on executor threads while cancel may be called from any thread.
     */
    final Map<String, Call> pendingCalls = new ConcurrentHashMap<>();
    final HostReplacement hostReplacement = new HostReplacement();
    /**
     * Last domain passed to setHostReplacement, kept so the same domain is not parsed twice and so
     * getReplacedHost can return it.
     */
    private String hostReplacementUrl;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile HttpClientMgr sInstance;

    private HttpClientMgr() {
    }

    public static HttpClientMgr getInstance() {
        if (sInstance == null) {
            synchronized(HttpClientMgr.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (sInstance == null) {
                    sInstance = new HttpClientMgr();
                }
            }
        }

        return sInstance;
    }

    /**
     * Receives byte counts as data moves: cur is the running total, total the body length (-1 when
     * the length is unknown), and finished marks the end as each wrapper judges it.
     */
    interface ProgressListener {
        void onProgress(long cur, long total, boolean finished);
    }

    /**
     * Wraps a request body so each write to the network sink reports upload progress; the media
     * type and length come straight from the wrapped body.
     */
    static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        final ProgressListener listener;
        /**
         * Created on the first writeTo and reused on later calls.
         */
        private BufferedSink bufferedSink;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private Sink wrapSink(Sink sink) {
            return new ForwardingSink(sink) {
                // The counters belong to the forwarding sink, so each wrapSink call starts them at
                // zero.
                long bytesWritten = 0;
                long contentLength = 0;

                @Override
                public void write(@NonNull Buffer source, long byteCount) throws IOException {
                    // Bytes are forwarded before they are counted, so a write that throws reports
                    // no progress.
                    super.write(source, byteCount);
                    // The length is fetched on the first write, and again on later writes while it
                    // is still 0. finished is true only when the running count equals that length,
                    // so a body of unknown length (-1) never reports finished. Example: 5000 bytes
                    // written as 2048, 2048 and 904 report 2048, 4096 and then 5000 with finished
                    // true.
                    if (contentLength == 0) {
                        contentLength = contentLength();
                    }

                    bytesWritten += byteCount;
                    if (listener != null) {
                        listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                    }
                }
            };
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(@NonNull BufferedSink sink) throws IOException {
            if (bufferedSink == null) {
                bufferedSink = Okio.buffer(wrapSink(sink));
            }
            delegate.writeTo(bufferedSink);
            // The delegate writes into the buffered wrapper. flush pushes the last buffered bytes
            // through the counting sink to the real sink; without it the final chunk would be
            // neither sent nor reported before writeTo returns.
            bufferedSink.flush();
        }
    }

    /**
     * Wraps a response body so that reading it, for example through byteStream, reports download
     * progress.
     */
    static class ProgressResponseBody extends ResponseBody {
        final ResponseBody delegate;
        final ProgressListener listener;

        /**
         * Created on the first source call and returned from then on, so every read goes through
         * one counting wrapper.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // At end of stream read returns -1, which is not added. The total therefore
                    // stays at the bytes actually read, and the final callback repeats it with
                    // finished true. The total is asked of the delegate on each read and is -1
                    // when the length is unknown.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (listener != null) {
                        listener.onProgress(totalBytesRead, delegate.contentLength(), bytesRead == -1);
                    }

                    return bytesRead;
                }
            };
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return bufferedSource;
        }
    }

    /**
     * One request. run builds the client, then the request, then executes it and reports to
     * callback. Subclasses supply createRequest and may override buildClient, processBody and run.
     */
    abstract class HttpTask implements Runnable {
        /**
         * Counts execute attempts; each attempt takes the old value, so the first sees 0.
         */
        private final AtomicInteger retryCount = new AtomicInteger(0);
        // Set while a proxy is in use; the first IO failure then retries the request once.
        private final AtomicBoolean proxyRetried = new AtomicBoolean(false);
        private final HttpHeader[] headers;
        private final BaseCallback callback;
        /**
         * Creation time. It is appended to the log tag to tie one task's lines together and is the
         * start point of the cost log, so that figure includes time spent queued and on retries.
         */
        private final long timestamp;
        private final String url;

        HttpTask(@NonNull final String url, @Nullable final HttpHeader[] headers,
                 final BaseCallback callback) {
            this.url = url;
            this.headers = headers;
            this.callback = callback;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * The signature and cookie headers are added only when the app is logged in or connected
         * and this code runs in the process named after the package; otherwise the state is only
         * logged. Device headers are always added, then the caller's headers, which replace any
         * earlier header of the same name. The URL passes through getUrl before createRequest, so
         * subclasses see the replaced host.
         */
        @NonNull
        private Request buildRequest() throws Exception {
            final Request.Builder request = new Request.Builder();

            final Context context = HiApplication.context;
            // Read as (neither status matches) or (process name differs), because && binds tighter
            // than ||; either case skips the signature and cookies.
            if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY
                && HiApplication.getAppStatus2() != HiApplication.AppStatus.CONNECTION_OK
                || !context.getPackageName().equals(ToastUtil.getProcessName(context))) {
                LogUtil.e(TAG, "getRequest AppStatus:" + HiApplication.getAppStatus2()
                    + " ProcessName:" + ToastUtil.getProcessName(context));
            } else {
                final String hisign = HiSignUtil.buildHiSign(url);
                if (!TextUtils.isEmpty(hisign)) {
                    request.header("hisign", hisign);
                }
                CookieLogic.addCookieHeader(request);
            }

            CookieLogic.addDeviceHeadersToRequest(request);

            if (headers != null) {
                for (final HttpHeader header : headers) {
                    request.header(header.getName(), header.getValue());
                }
            }
            final String targetUrl = getUrl(url);
            request.url(targetUrl);
            final Request result = createRequest(request, targetUrl);
            // The Cookie header of the built request, possibly null, goes to a
            // ConnectionListener's onRedirect before the request runs.
            notifyCookie(result.header("Cookie"));
            LogUtil.w(TAG + timestamp, result.toString());

            return result;
        }

        /**
         * ConnectionListener is tested first, so a callback that is also a DataListener gets
         * onFailure. A DataListener gets the code with null data, a MessageListener gets the code
         * with the URL, and other callback types get nothing.
         */
        private void notifyFailure(final int errorCode, final String url, final HttpHeader[]headers) {
            if (callback != null) {
                if (callback instanceof ConnectionListener) {
                    ((ConnectionListener) callback).onFailure(errorCode, headers, null);
                } else if (callback instanceof DataListener) {
                    ((DataListener) callback).onDataReceived(errorCode, headers, null);
                } else if (callback instanceof MessageListener) {
                    ((MessageListener) callback).fail(errorCode, url);
                }
            }
        }

        /**
         * Uses the same dispatch order as notifyFailure. ConnectionListener and MessageListener
         * get the text body, and DataListener gets the raw bytes.
         */
        private void notifySuccess(final int errorCode, final HttpHeader[]headers, final String response,
                                   final byte[]data) {
            if (callback != null) {
                if (callback instanceof ConnectionListener) {
                    LogUtil.w(TAG + timestamp, "onSuccess " + response);
                    ((ConnectionListener) callback).onSuccess(errorCode, headers, response);
                } else if (callback instanceof DataListener) {
                    ((DataListener) callback).onDataReceived(errorCode, headers, data);
                } else if (callback instanceof MessageListener) {
                    LogUtil.w(TAG + timestamp, "onSuccess " + response);
                    ((MessageListener) callback).receive(response);
                }
            }
        }

        private void notifyCookie(final String cookie) {
            if (callback != null && callback instanceof ConnectionListener) {
                ((ConnectionListener) callback).onRedirect(cookie);
            }
        }

        /**
         * Lets a ConnectionListener learn which proxy this task uses; other callback types are not
         * told.
         */
        private void notifyProxy(final Proxy proxy) {
            if (callback != null && callback instanceof ConnectionListener) {
                ((ConnectionListener) callback).setProxy(proxy);
            }
        }

        /**
         * Runs one attempt on the current thread and decides what follows. Each attempt creates a
         * new Call, since an OkHttp Call can be executed only once. A retry calls execute again
         * with the same request, recursing on this thread. Response headers are copied into an
         * HttpHeader array, or null when there are none.
         */
        private void execute(@NonNull final OkHttpClient client, @NonNull final Request request) {
            Call call = client.newCall(request);
            pendingCalls.put(url, call);
            try {
                final int count = retryCount.getAndIncrement();
                final Response response = call.execute();
                final int code = response.code();
                final String message = response.message();
                final ResponseBody body = response.body();
                final Headers header = response.headers();
                final HttpHeader[] resHeader;
                if (header != null && header.size() > 0) {
                    resHeader = new HttpHeader[header.size()];
                    for (int i = 0; i < header.size(); i++) {
                        resHeader[i] = new HttpHeader(header.name(i), header.value(i));
                    }
                } else {
                    resHeader = null;
                }
                LogUtil.w(TAG + timestamp, count + " onResult " + code + " " + message);
                // Only 2xx codes take the success path.
                if (response.isSuccessful()) {
                    // A DownloadListener3 can reject a successful response. Then no success
                    // or failure callback is made.
                    if (shouldDeliver(response)) {
                        final ResponseBody result = processBody(body);
                        // The body is read once, as bytes for a callback that is a DataListener
                        // but not a ConnectionListener and as text for every other callback,
                        // because an OkHttp body can be consumed only once. When processBody
                        // returns null, as the download tasks' version does, success is reported
                        // with null text and null data.
                        final boolean wantsData = callback instanceof DataListener
                            && !(callback instanceof ConnectionListener);
                        final byte[] data = wantsData && result != null ? result.bytes() : null;
                        notifySuccess(code, resHeader, !wantsData && result != null ? result.string() : null, data);
                    }
                } else if (count >= 3) {
                    notifyFailure(code, url, resHeader);
                } else if (code == 403 || code == 413) {
                    notifyFailure(code, url, resHeader);
                } else {
                    execute(client, request);
                }
            } catch (IOException e) {
                // The proxy check comes first and clears the flag. On a task that set up a proxy,
                // the first IOException of any kind, including one caused by cancel, therefore
                // leads to one more attempt on the same proxied client. After that, a cancelled
                // call reports -2 and any other IOException reports -1.
                if (proxyRetried.compareAndSet(true, false)) {
                    LogUtil.e(TAG + timestamp, "onFailure proxy", e);
                    execute(client, request);
                } else if (call.isCanceled()) {
                    LogUtil.e(TAG + timestamp, "onFailure cancel", e);
                    notifyFailure(-2, url, null);
                } else {
                    LogUtil.e(TAG + timestamp, "onFailure timeout", e);
                    notifyFailure(-1, url, null);
                }
            } catch (Exception e) {
                LogUtil.e(TAG + timestamp, "onFailure op error", e);
                notifyFailure(-3, url, null);
            }
            // Runs after every attempt, including after a nested retry has already removed the
            // URL.
            pendingCalls.remove(url);
            LogUtil.w(TAG + timestamp, "cost " + (System.currentTimeMillis() - timestamp));
        }

        /**
         * Only a DownloadListener is told of the start.
         */
        void onStart() {
            if (callback != null && callback instanceof DownloadListener) {
                ((DownloadListener) callback).onStart();
            }
        }

        /**
         * The download tasks call this after super.run, which catches exceptions, so it follows
         * success and failure alike.
         */
        void onFinish() {
            if (callback != null) {
                if (callback instanceof DownloadListener) {
                    ((DownloadListener) callback).onFinish();
                } else if (callback instanceof DownloadListener3) {
                    ((DownloadListener3) callback).onFinish();
                }
            }
        }

        /**
         * Only DownloadListener and DownloadListener2 receive progress; other callback types
         * ignore it.
         */
        void notifyProgress(long cur, long total) {
            if (callback != null) {
                if (callback instanceof DownloadListener) {
                    ((DownloadListener) callback).onProgress(cur, total);
                } else if (callback instanceof DownloadListener2) {
                    ((DownloadListener2) callback).onProgress(cur, total);
                }
            }
        }

        /**
         * A successful response is delivered unless callback is a DownloadListener3 whose accept
         * returns false.
         */
        private boolean shouldDeliver(final Response response) {
            final boolean result;
            if (callback instanceof DownloadListener3 && !((DownloadListener3) callback).accept(response)) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }

        /**
         * Creates the shared base client once. It returns that client, or a client derived from it
         * with an HTTP proxy when LoginOpt reports a proxy for this URL and supplies an address.
         * Choosing a proxy tells a ConnectionListener through setProxy and arms proxyRetried for
         * one IO retry. Overrides call this and then add interceptors, which builds a new derived
         * client on each call.
         */
        @NonNull
        OkHttpClient buildClient() {
            if (sClient == null) {
                synchronized (HttpTask.class) {
                    if (sClient == null) {
                        sClient = new OkHttpClient.Builder()
                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                            .readTimeout(10000, TimeUnit.MILLISECONDS)
                            .writeTimeout(10000, TimeUnit.MILLISECONDS)
                            .build();
                    }
                }
            }
            OkHttpClient proxyClient = null;

            if (LoginOpt.isHttpProxyAvailable() && LoginOpt.isWhitelistedUrl(url)) {
                final InetSocketAddress address = LoginOpt.getLoginDNSHttpProxyRandom();
                if (address != null) {
                    final Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
                    LogUtil.w(TAG + timestamp, "setHttpProxy::" + address);
                    notifyProxy(proxy);
                    proxyClient = sClient.newBuilder()
                        .proxy(proxy)
                        .build();
                    proxyRetried.set(true);
                }
            }
            if (proxyClient == null) {
                proxyClient = sClient;
            }
            return proxyClient;
        }

        /**
         * Hook for handling the body before delivery; this version passes it on unchanged, so
         * execute reads it as text or bytes.
         */
        ResponseBody processBody(ResponseBody body) throws IOException {
            return body;
        }

        /**
         * Builds the method and body on a builder that already holds the headers and the replaced
         * URL. An Exception thrown here ends the task in run with only a log entry.
         */
        protected abstract Request createRequest(final Request.Builder request,
                                                 final String url) throws Exception;

        @Override
        public void run() {
            try {
                execute(buildClient(), buildRequest());
            } catch (Exception e) {
                LogUtil.e(TAG, "HttpRunnable Error", e);
            }
        }
    }

    /**
     * Downloads url into dir/file. A client interceptor wraps every response body so that reading
     * it reports progress. processBody streams the body into the file instead of returning it, so
     * the success callback gets null text and null data. With sync set the task runs on the
     * calling thread; otherwise it is queued on TaskExecutor.
     */
    private void startDownload(final String url, final String dir,
                               final String file, final HttpHeader[] headers,
                               final BaseCallback listener, final boolean sync,
                               final long offset) {
        final Runnable task = new HttpTask(url, headers, listener) {
            @NonNull
            @Override
            OkHttpClient buildClient() {
                return super.buildClient()
                    .newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            final Response response = chain.proceed(chain.request());

                            return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), new ProgressListener() {
                                    @Override
                                    public void onProgress(final long cur, final long total,
                                                           final boolean finished) {
                                        LogUtil.w(TAG, cur + " " + total + " " + finished);

                                        // Progress is passed on only when the length is known; a
                                        // body without a length reports nothing.
                                        if (total != -1) {
                                            notifyProgress(cur, total);
                                        }
                                    }
                                }))
                                .build();
                        }
                    })
                    .build();
            }

            @Override
            protected ResponseBody processBody(final ResponseBody body) throws IOException {
                // Reading byteStream pulls data through the ProgressResponseBody, so writing the
                // file drives the progress callbacks. When the directory is missing and cannot be
                // created, nothing is written and the body is not closed here.
                if (body != null) {
                    final InputStream input = body.byteStream();
                    final File downloadDir = new File(dir);
                    if ((downloadDir.exists() || downloadDir.mkdirs()) && input != null) {
                        byte[] buffer = new byte[2048];
                        File mFile = new File(downloadDir, file);
                        // Both branches add to the end of the file. With an offset the write
                        // position is the file's current length, not the offset value; without one
                        // the stream opens in append mode. A fresh download therefore needs the
                        // old file removed first, as the first downloadFile does.
                        if (offset != -1) {
                            RandomAccessFile accessFile = new RandomAccessFile(mFile, "rw");
                            accessFile.seek(mFile.length());
                            int len;
                            while ((len = input.read(buffer)) != -1) {
                                accessFile.write(buffer, 0, len);
                            }
                            accessFile.close();
                        } else {
                            FileOutputStream output = new FileOutputStream(mFile, true);
                            int len;
                            while ((len = input.read(buffer)) != -1) {
                                output.write(buffer, 0, len);
                            }
                            output.flush();
                            output.close();
                        }
                        body.close();
                    }
                }

                // Always null, so execute delivers neither text nor bytes.
                return null;
            }

            @Override
            protected Request createRequest(final Request.Builder request,
                                            final String url) {
                return request
                    .get()
                    .build();
            }

            // This order gives listeners onStart, then progress, then the result, then onFinish.
            @Override
            public void run() {
                onStart();
                super.run();
                onFinish();
            }
        };

        if (sync) {
            task.run();
        } else {
            TaskExecutor.getInstance()
                .execute(task);
        }
    }

    /**
     * Posts one of three bodies: body as JSON when it is set, otherwise params as a form,
     * otherwise an empty body with no media type. body wins when both are given. An empty or null
     * URL throws at once on the caller's thread, before any task exists.
     */
    private void startPost(final String url, final String body,
                           final Map<String, String> params,
                           final HttpHeader[] headers, final BaseCallback callback,
                           final boolean sync) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL IS NULL");
        }
        final Runnable task = new HttpTask(url, headers, callback) {
            @Override
            protected Request createRequest(final Request.Builder request,
                                            final String url) {
                final RequestBody requestBody;
                if (body != null) {
                    requestBody = RequestBody.create(MediaType.parse("application/json"), body);
                } else if (params != null) {
                    final FormBody.Builder formBuilder = new FormBody.Builder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        formBuilder.add(entry.getKey(),
                            entry.getValue());
                    }
                    requestBody = formBuilder.build();
                } else {
                    requestBody = RequestBody.create(null, "");
                }

                return request.post(requestBody).build();
            }
        };

        if (sync) {
            task.run();
        } else {
            TaskExecutor.getInstance()
                .execute(task);
        }
    }

    /**
     * The url given to createRequest is already host-replaced and shadows the outer one. Keys and
     * values are URL-encoded as UTF-8 in the map's iteration order. Example: params q="a b" and
     * n="1" give url?q=a+b&n=1, since URLEncoder writes a space as +. Null or empty params leave
     * the URL unchanged.
     */
    private void startGet(final String url, final Map<String, String> params,
                          final HttpHeader[] headers, final BaseCallback callback,
                          final boolean sync) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL IS NULL");
        }
        final Runnable task = new HttpTask(url, headers, callback) {
            @Override
            protected Request createRequest(Request.Builder request,
                                            String url) throws Exception {
                StringBuilder builder = new StringBuilder(url);
                if (params != null && !params.isEmpty()) {
                    builder.append("?");
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                        builder.append("&");
                    }
                    // Drops the trailing &.
                    builder.deleteCharAt(builder.length() - 1);
                }
                return request.url(builder.toString()).get().build();
            }
        };

        if (sync) {
            task.run();
        } else {
            TaskExecutor.getInstance()
                .execute(task);
        }
    }

    /**
     * Downloads url, with a Range header when range is set. The body is not saved here:
     * processBody keeps its default, so execute delivers the body as usual, and progress goes to
     * listener through DownloadProgressListener.
     */
    private void startRangeDownload(final boolean range, final String url,
                                    final String file, final long from, final long max, final String to,
                                    final HttpHeader[] headers, final DownloadListener2 listener,
                                    final boolean sync) {
        final Runnable task = new HttpTask(url, headers, listener) {
            @NonNull
            @Override
            OkHttpClient buildClient() {
                return super.buildClient()
                        .newBuilder()
                        .addInterceptor(new DownloadIntercepter()).build();
            }

            private class DownloadIntercepter implements Interceptor {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // The start is computed on every attempt from the current size of File(file,
                    // to). Example: range true, a 1000-byte local file, from 500 and max 4000 give
                    // bytes=1500-4000; with max 0 or less the end is left open, as bytes=1500-.
                    // With range false, or a start of 0, no Range header is sent.
                    long newStartPos = range ?
                            (from == 0 ? getLocalFileSize(file, to) : getLocalFileSize(file, to) + from)
                            : 0;
                    Response response;
                    if (newStartPos > 0) {
                        response = chain
                                .proceed(builder
                                        .header("RANGE", "bytes=" + newStartPos + "-" + (max > 0 ? max : ""))
                                        .build());
                    } else {
                        response = chain.proceed(builder.build());
                    }

                    // Unlike startDownload, this path passes progress on even when the total is
                    // -1.
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), new DownloadProgressListener(listener)))
                            .build();
                }
            }

            @Override
            protected Request createRequest(Request.Builder request, String url) {
                return request.get().build();
            }

            @Override
            public void run() {
                onStart();
                super.run();
                onFinish();
            }

        };

        if (sync) {
            task.run();
        } else {
            TaskExecutor.getInstance()
                    .execute(task);
        }
    }

    /**
     * File.length returns 0 for a missing file, so a resume then starts from from alone.
     */
    private long getLocalFileSize(final String path, final String target) {
        return new File(path, target).length();
    }

    /**
     * Posts on the calling thread and collects the outcome: a reply sets code 200 and the text,
     * and a failure sets its error code. The task runs synchronously, so the result is complete on
     * return. If no callback runs, for example when building the request throws, the fields keep
     * ApiResult's defaults.
     */
    public ApiResult postSyncResult(final String url, final String body, final HttpHeader[] headers) {
        final ApiResult result = new ApiResult();
        startPost(url, body, null, headers, new MessageListener() {
            @Override
            public void fail(final int errorNo, String errorMsg) {
                result.code = errorNo;
            }

            @Override
            public void receive(String event) {
                result.response = event;
                result.code = 200;
            }
        }, true);
        return result;
    }

    /**
     * A null json sends a POST with an empty body.
     */
    public void post(final String url, final JSON json,
                     final HttpHeader[] headers, final BaseCallback callback) {
        final String body;
        if (json != null) {
            body = json.toString();
        } else {
            body = null;
        }

        startPost(url, body, null, headers, callback, false);
    }

    /**
     * Passes range false, so no Range header is sent and from and max have no effect. Runs on the
     * calling thread.
     */
    public void downloadRange(final String url, final String file, final long from, final long max,
                              final String to, final HttpHeader[] headers, final DownloadListener2 listener) {
        startRangeDownload(false, url, file, from, max, to, headers, listener, true);
    }

    /**
     * Ensures the directory exists and deletes any old file first, because the download appends to
     * the file; the mkdirs and delete results are only logged. The download itself runs
     * asynchronously.
     */
    public void downloadFile(final String url, final String dir, final String file,
                             final DownloadListener listener) {
        File folder = new File(dir);
        if (!folder.exists()) {
            LogUtil.w(TAG, folder + " mkdirs result: " + folder.mkdirs());
        }

        File download = new File(dir, file);
        if (download.exists()) {
            LogUtil.w(TAG, download + " delete result: " + download.delete());
        }

        startDownload(url, dir, file, null, listener, false, -1);
    }

    /**
     * Runs on the calling thread. With an offset other than -1, bytes are written at the file's
     * current end.
     */
    public void downloadFile(final String url, final String dir, final String file,
                             final HttpHeader[] headers, final long offset, final DownloadListener2 listener) {
        startDownload(url, dir, file, headers, listener, true, offset);
    }

    /**
     * Runs on the calling thread and appends to any existing file rather than replacing it.
     */
    public void downloadFile(final String url, final String dir, final String file,
                             final HttpHeader[] headers, final DownloadListener2 listener) {
        startDownload(url, dir, file, headers, listener, true, -1);
    }

    /**
     * Runs on the calling thread.
     */
    public void postSync(final String url, final String body,
                         final HttpHeader[] headers, final BaseCallback callback) {
        startPost(url, body, null, headers, callback, true);
    }

    /**
     * Runs on the calling thread.
     */
    public void getSync(final String url, final Map<String, String> params,
                        final HttpHeader[] headers, final BaseCallback callback) {
        startGet(url, params, headers, callback, true);
    }

    public void post(final String url, final JSONObject json,
                     final HttpHeader[] headers, final BaseCallback callback) {
        final String body;
        if (json != null) {
            body = json.toString();
        } else {
            body = null;
        }

        startPost(url, body, null, headers, callback, false);
    }

    /**
     * Posts the text as a JSON body, asynchronously.
     */
    public void post(final String url, final String body,
                     final HttpHeader[] headers, final BaseCallback callback) {
        startPost(url, body, null, headers, callback, false);
    }

    /**
     * Sends an empty body with no media type.
     */
    public void post(final String url, final HttpHeader[] headers,
                     final BaseCallback callback) {
        startPost(url, null, null, headers, callback, false);
    }

    /**
     * range true resumes from the local file's size plus from. Runs on the calling thread.
     */
    public void resumeDownloadRange(final String url, final String file, final long from, final long max,
                                    final String to, final HttpHeader[] headers,
                                    final DownloadListener2 listener) {
        startRangeDownload(true, url, file, from, max, to, headers, listener, true);
    }

    public void get(final String url, final Map<String, String> params,
                    final HttpHeader[] headers, final BaseCallback callback) {
        startGet(url, params, headers, callback, false);
    }

    /**
     * Unlike startPost, this is always queued and never sends a form; a null json sends an empty
     * body.
     */
    public void postJson(final String url, final JSONObject json,
                         final HttpHeader[] headers, final BaseCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL IS NULL");
        }

        TaskExecutor.getInstance()
            .execute(new HttpTask(url, headers, callback) {
                @Override
                protected Request createRequest(final Request.Builder request,
                                                final String url) {
                    final RequestBody requestBody;

                    if (json != null) {
                        requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString());
                    } else {
                        requestBody = RequestBody.create(null, "");
                    }

                    return request.post(requestBody).build();
                }
            });
    }

    /**
     * createRequest sets the URL again to the host-replaced one it receives, so headers, signature
     * and host replacement still apply; only startGet's query building is absent.
     */
    public void getDirect(final String url, final HttpHeader[] headers,
                          final BaseCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL IS NULL");
        }

        TaskExecutor.getInstance()
            .execute(new HttpTask(url, headers, callback) {
                @Override
                protected Request createRequest(final Request.Builder request,
                                                final String url) {
                    return request.url(url).get().build();
                }
            });
    }

    public void postFormSync(final String url, final Map<String, String> params,
                             final HttpHeader[] headers, final BaseCallback callback) {
        startPost(url, null, params, headers, callback, true);
    }

    public void postForm(final String url, final Map<String, String> params,
                         final HttpHeader[] headers, final BaseCallback callback) {
        startPost(url, null, params, headers, callback, false);
    }

    /**
     * The URL is rewritten only while a replacement is active.
     */
    public String getUrl(final String url) {
        if (hostReplacement.hasReplacement) {
            return hostReplacement.getUrl(url);
        }

        return url;
    }

    /**
     * Re-parses only when the domain differs from the last one passed in, so repeated calls with
     * the same domain do nothing.
     */
    public void setHostReplacement(final String domain) {
        if (hostReplacementUrl == null || !hostReplacementUrl.equals(domain)) {
            LogUtil.w(TAG, "setHostReplacement");
            hostReplacementUrl = domain;
            hostReplacement.parseHostResponse(domain);
        }
    }

    /**
     * Looks up the original URL as it was passed in, not the host-replaced one. The cancelled task
     * reports -2 unless its one proxy retry is still pending. Has no effect once the attempt has
     * finished.
     */
    public void cancel(final String url) {
        final Call call = pendingCalls.get(url);

        if (call != null) {
            call.cancel();
        }
    }

    public void request(final String url, final Map<String, String> params,
                        final HttpHeader[] headers, final BaseCallback callback) {
        startGet(url, params, headers, callback, false);
    }

    public void request(final String url, final Map<String, String> params,
                        final BaseCallback callback) {
        startGet(url, params, null, callback, false);
    }

    public void getAsync(final String url, final Map<String, String> params,
                         final HttpHeader[] headers, final BaseCallback callback) {
        startGet(url, params, headers, callback, false);
    }

    /**
     * A synchronous POST of body; see postSyncResult.
     */
    public ApiResult requestSync(final String url, final String body, final HttpHeader[] headers) {
        return postSyncResult(url, body, headers);
    }

    public void requestAsync(final String url, final JSON json,
                             final HttpHeader[] headers, final BaseCallback callback) {
        post(url, json, headers, callback);
    }

    public void requestJson(final String url, final JSON json,
                            final HttpHeader[] headers, final BaseCallback callback) {
        post(url, json, headers, callback);
    }

    public void postAsync(final String url, final JSON json,
                          final HttpHeader[] headers, final BaseCallback callback) {
        post(url, json, headers, callback);
    }

    /**
     * Runs on the calling thread, unlike the post methods with the same arguments.
     */
    public void postBody(final String url, final String body,
                         final HttpHeader[] headers, final BaseCallback callback) {
        startPost(url, body, null, headers, callback, true);
    }

    /**
     * Posts the map as one JSON object.
     */
    public void sendRequest(final String url, final Map<String, String> jsonSource,
                            final HttpHeader[] headers, final BaseCallback callback) {
        // Builds a JSONObject from the map, so every value is a string; a null map posts an empty
        // body.
        final String body = jsonSource != null ? new JSONObject(jsonSource).toString() : null;
        startPost(url, body, null, headers, callback, false);
    }

    /**
     * Queued on TaskExecutor; JsonBodyRequest receives this manager along with the arguments.
     */
    public void put(final String url, final JSONObject json,
                    final HttpHeader[] headers, final BaseCallback callback) {
        TaskExecutor.getInstance().execute(new JsonBodyRequest(this, url, headers, callback, json));
    }

    public void delete(final String url, final HttpHeader[] headers, final BaseCallback callback) {
        TaskExecutor.getInstance().execute(new EmptyBodyRequest(this, url, headers, callback));
    }

    /**
     * Uploads length bytes of the file from offset with a PUT, reporting progress to listener.
     */
    public void upload(final String url, final String filePath, final long offset, final long length,
                       final String mediaType, final HttpHeader[] headers,
                       final DownloadListener2 listener) {
        // Queued on TaskExecutor rather than run on the calling thread.
        TaskExecutor.getInstance().execute(new RangeFileRequest(this, url, headers, listener,
                mediaType, filePath, offset, length, listener, true));
    }

    /**
     * Asynchronous; appends to any existing file rather than replacing it.
     */
    public void download(final String url, final String dir, final String file,
                         final HttpHeader[] headers, final BaseCallback listener) {
        startDownload(url, dir, file, headers, listener, false, -1);
    }

    /** Like download, writing into the file from offset (the bytes already there). */
    public void download(final String url, final String dir, final String file,
                         final HttpHeader[] headers, final long offset, final BaseCallback listener) {
        // An offset other than -1 makes startDownload write at the file's current end.
        startDownload(url, dir, file, headers, listener, false, offset);
    }

    private static final String TAG = "AsyncHttpClientMgr";

    /**
     * Returns the last domain given to setHostReplacement while a replacement is active, otherwise
     * null.
     */
    public String getReplacedHost() {
        if (hostReplacement.hasReplacement) {
            return hostReplacementUrl;
        }
        return null;
    }
}
