/*
 * Downloads one part of a file. doInBackground installs a listener that stores every reply, sends
 * through sendWithRetry, and turns the stored HTTP code into a ByteResponse carrying either the
 * body or a BOS_RESP_CODE error.
 */
package com.baidu.hi.file.bos.processor;

import com.baidu.hi.file.bos.BOSNullPointerException;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.loader.DownloadLoader;
import com.baidu.hi.file.bos.loader.LoaderListener;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.response.ByteResponse;
import com.baidu.hi.http.HttpHeader;

/**
 * 文件分片下载
 */
public class BosPartDownloadRequest extends BosCancelable<ByteResponse> {
	private final DownloadLoader loader;
	ProgressListener progressListener;

	public BosPartDownloadRequest(DownloadLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
	public String getFileKey() {
		return "BOSDownloadPartProcessor"; //$NON-NLS-1$
	}

	@Override
	protected void onCancel() {
		cancelRequest(loader);
	}

	@Override
	protected ByteResponse doInBackground() {
		return executeDownloadPart();
	}

	protected ByteResponse executeDownloadPart() {
		// The listener stored by setProgressListener is handed to the loader on each run, so it
		// has to be set before execution for progress to reach it.
		loader.setProgressListener(progressListener);
		// Success and failure store the reply the same way, so the outcome is decided only by the
		// HTTP code checks below.
		loader.setLoaderListener(new LoaderListener() {
			@Override
			public void onSuccess(int statusCode, HttpHeader[] responseHeaders, String rawData) {
				setResponse(statusCode, responseHeaders, rawData);
			}

			@Override
			public void onFailure(int statusCode, HttpHeader[] responseHeaders, String rawData) {
				setResponse(statusCode, responseHeaders, rawData);
			}
		});

		if (!sendWithRetry(loader)) {
			ByteResponse r = new ByteResponse(0, null, null);
			r.responseCode = BOS_RESP_CODE.SEND_TIMEOUT;
			return r;
		}

		// Only 200 or 206 with at least one header returns the body, passed as raw data; for
		// example, 206 with no headers falls through to UNKNOWN_ERROR.
		if ((getHttpCode() == 200 ||
				getHttpCode() == 206)
				&& getResponseHeaders() != null && getResponseHeaders().length > 0) {
			return new ByteResponse(getHttpCode(), getResponseHeaders(), getRawData());
		}
		// -1 is kept apart as GET_NETWORK_ERROR. Any other code, such as 404, gives UNKNOWN_ERROR
		// with code 0 and no headers.
		if (getHttpCode() == -1) {
			ByteResponse r = new ByteResponse(0, null, null);
			r.responseCode = BOS_RESP_CODE.GET_NETWORK_ERROR;
			return r;
		}
		ByteResponse r = new ByteResponse(0, null, null);
		r.responseCode = BOS_RESP_CODE.UNKNOWN_ERROR;
		return r;
	}

	/**
	 * listener进行下载进度的反馈
	 */
	public void setProgressListener(ProgressListener listener) {
		if (listener != null) {
			this.progressListener = listener;
		} else {
			throw new BOSNullPointerException("BOSDownloadPartProcessor setProgressListener: BOSProgressListener is null.");
		}
	}

}
