/*
 * Holds one HTTP request and sends it through the shared HttpClientMgr. Subclasses fill it in from
 * their constructors using setters that reject null or empty values by throwing
 * BOSNullPointerException, prefixed with getLoaderName. load joins baseUrl and relativeUrl, wraps
 * both listeners in one DownloadListener2, and picks upload or download by method type. Results
 * arrive on the HTTP callbacks. These forward to loaderListener and progressListener and record
 * the proxy used in reportProxy.
 */
package com.baidu.hi.file.bos.loader;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.file.bos.BOSNullPointerException;
import com.baidu.hi.http.DownloadListener2;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLoader {
	//必带
	public String baseUrl;
	//非必带
	public String relativeUrl;//only put/part object has.
	private BOS_METHOD_TYPE method;
	private String params;
	/**
	 * Receives success and failure. It must be set before load, because the callbacks call it
	 * without a null check.
	 */
	LoaderListener loaderListener;
	/**
	 * Optional; onProgress is forwarded only when it is set.
	 */
	ProgressListener progressListener;
	/**
	 * Sent unchanged with the request; subclasses build it in their constructors.
	 */
	private HttpHeader headers[];
	private String contentType;
	private String fileDir;
	private String fileName;
	/**
	 * Source file for PUT. Together with the offset and length it is passed as-is to
	 * HttpClientMgr.upload.
	 */
	private String inputStreamPath;
	private long inputStreamOffset;
	private long inputStreamLength;
	public final boolean cancelRequested = false;
	private final AtomicBoolean httpProxyFlag = new AtomicBoolean(true);
	private Context context;
	/**
	 * Written from the HTTP callback thread in setProxy and read through getReportProxy.
	 */
	String reportProxy;

	public String getReportProxy() {
		return reportProxy;
	}

	public void setMethodType(BOS_METHOD_TYPE method) {
		if (method != null) {
			this.method = method;
		} else {
			throw new BOSNullPointerException( getLoaderName() + " setMethodType: BOS_METHOD_TYPE is null.");
		}
	}

	public void setLoaderListener(LoaderListener loaderListener) {
		if (loaderListener != null) {
			this.loaderListener = loaderListener;
		} else {
			throw new BOSNullPointerException( getLoaderName() + " setLoaderListener: BOSLoaderListener is null.");
		}
	}

	public void setProgressListener(ProgressListener progressListener) {
		if (progressListener != null) {
			this.progressListener = progressListener;
		} else {
			throw new BOSNullPointerException( getLoaderName() + " setProgressListener: BOSProgressListener is null.");
		}
	}

	public void setHeaders(HttpHeader[] headers) {
		if (headers != null) {
			this.headers = headers;
		} else {
			throw new BOSNullPointerException( getLoaderName() + " setHeaders: BosHeader[] is null.");
		}
	}

	public void setDestFile(String fileDir, String fileName) {
		if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName)) {
			throw new BOSNullPointerException( getLoaderName() + " setDestFile: fileDir or fileName is empty.");
		} else {
			this.fileDir = fileDir;
			this.fileName = fileName;
		}
	}

	/**
	 * Cancels through the shared HttpClientMgr, keyed by the given file name rather than by
	 * anything held in this loader.
	 */
	public void cancel(String fileName) {
		HttpClientMgr.getInstance().cancel(fileName);
	}

	/**
	 * The length must be positive, but the offset is not checked here, so callers such as
	 * UploadPartLoader validate it first.
	 */
	public void setInputStream(String inputStreamPath, long inputStreamOffset, long inputStreamLength) {
		if (TextUtils.isEmpty(inputStreamPath) || inputStreamLength <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " setInputStream: inputStream is empty.");
		} else {
			this.inputStreamPath = inputStreamPath;
			this.inputStreamLength = inputStreamLength;
			this.inputStreamOffset = inputStreamOffset;
		}
	}

	public void setBaseUrl(String baseUrl) {
		if (baseUrl == null || baseUrl.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " setBaseUrl: baseUrl is null.");
		} else {
			this.baseUrl = baseUrl;
		}
	}

	public void setRelativeUrl(String relativeUrl) {
		if (relativeUrl == null || relativeUrl.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " setRelativeUrl: relativeUrl is null.");
		} else {
			this.relativeUrl = relativeUrl;
		}
	}

	/**
	 * Used as the prefix of every error message thrown in this class and its subclasses.
	 */
	public abstract String getLoaderName();

	/**
	 * context is only checked for null here; it is neither stored nor passed on. baseUrl must be
	 * non-empty, while a null relativeUrl adds nothing.
	 */
	public void load(Context context) {
		if (context == null) {
			throw new BOSNullPointerException( getLoaderName() + " load: context is null.");
		}

		if (baseUrl == null || baseUrl.length() == 0) {
			throw new BOSNullPointerException( getLoaderName() + " load: baseUrl is null.");
		}

		// For example, base "/obj" plus relativeUrl "?partNumber=2&uploadId=u" gives
		// "/obj?partNumber=2&uploadId=u".
		String url = baseUrl + (relativeUrl != null ? relativeUrl : "");

		// Adapts HttpClientMgr's callbacks to this loader's listeners, passing code, headers and
		// body through unchanged.
		DownloadListener2 l = new DownloadListener2() {
			@Override
			public void onSuccess(int responseCode, HttpHeader[] headers, String responseBody) {
				loaderListener.onSuccess(responseCode, headers, responseBody);
			}

			@Override
			public void onRedirect(String location) {

			}

			@Override
			public void onFailure(int responseCode, HttpHeader[] headers, String responseBody) {
				loaderListener.onFailure(responseCode, headers, responseBody);
			}

			@Override
			public void setProxy(Proxy p) {
				// keeps the last proxy reported
				if (p != null) {
					// A null proxy leaves the previous value in place. Otherwise the address is
					// cast to InetSocketAddress and its toString is stored.
					InetSocketAddress address = (InetSocketAddress) p.address();
					reportProxy = address.toString();
				}
			}

			@Override
			public void onProgress(long done, long total) {
				if (progressListener != null) {
					progressListener.onProgress(done, total);
				}
			}

		};
		// method must be set first, because switching on a null enum throws NullPointerException.
		// PUT sends the configured file slice with contentType, and GET writes the response to
		// fileDir and fileName.
		switch (method) {
		case PUT:
			HttpClientMgr.getInstance().upload(url, inputStreamPath, inputStreamOffset, inputStreamLength, contentType, headers, l);
			break;
		case GET:
			HttpClientMgr.getInstance().download(url, fileDir, fileName, headers, l);
			break;
		}
	}

	public void setContentType(String contentType) {
		if (contentType == null || contentType.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " setContentType: contentType is null.");
		} else {
			this.contentType = contentType;
		}
	}

	/**
	 * Lists every field, rendering the headers element by element through Arrays.toString.
	 */
	@Override
	public String toString() {
		return "BOSBaseLoader{" +
				"context=" + context +
				", baseUrl='" + baseUrl + '\'' +
				", relativeUrl='" + relativeUrl + '\'' +
				", method=" + method +
				", params='" + params + '\'' +
				", loaderListener=" + loaderListener +
				", progressListener=" + progressListener +
				", headers=" + Arrays.toString(headers) +
				", contentT" + "ype='" + contentType + '\'' +
				", fileDir='" + fileDir + '\'' +
				", fileName='" + fileName + '\'' +
				", inputStreamAbsoluteFilePath='" + inputStreamPath + '\'' +
				", inputStreamOffset=" + inputStreamOffset +
				", inputStreamLength=" + inputStreamLength +
				", isRequestCancel=" + cancelRequested +
				", mIsHttpProxyFlag=" + httpProxyFlag +
				", reportProxy='" + reportProxy + '\'' +
				'}';
	}

}
