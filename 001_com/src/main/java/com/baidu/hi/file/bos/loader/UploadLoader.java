/*
 * Builds a single PUT for a whole local file. The constructor fixes the content type to
 * octet-stream and adds Host, Date, Authorization and Content-MD5 headers. When an account is
 * current it also adds a request-id header. It then registers the file with BaseLoader at offset
 * zero and length objectLength. The file and length checks run after the headers are stored, so a
 * failure there still aborts construction with an exception.
 */
package com.baidu.hi.file.bos.loader;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.file.bos.BOSNullPointerException;
import com.baidu.hi.file.bos.BOS_HEADER_TYPE;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.util.HttpDateUtil;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.logic.ServerTimeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadLoader extends BaseLoader {
	/**
	 * Kept for toString; the upload reads from the absolute path handed to setInputStream.
	 */
	private final File file;

	/**
	 * Fills the Host header from BosConfig.getHost.
	 */
	public UploadLoader(final File file, final String objectUrl, long objectLength, String objectContentMD5, String objectAuth) {
		this(file, objectUrl, objectLength, objectContentMD5, objectAuth, BosConfig.getHost());
	}

	public UploadLoader(final File file, final String objectUrl, long objectLength, String objectContentMD5, String objectAuth, String host) {
		this.file = file;
		setBaseUrl(objectUrl);
		setMethodType(BOS_METHOD_TYPE.PUT);
		setContentType("application/octet-stream");

		List<HttpHeader> headers = new ArrayList<HttpHeader>();
		headers.add(new HttpHeader(BOS_HEADER_TYPE.HOST.getName(), host));
		headers.add(new HttpHeader(BOS_HEADER_TYPE.DATE.getName(), HttpDateUtil.formatHttpDate(ServerTimeManager.getInstance().getServerTime())));

		// Auth is checked before MD5, so when both are empty the message names auth.
		if (objectAuth == null || objectAuth.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: auth is null.");
		} else {
			headers.add(new HttpHeader(BOS_HEADER_TYPE.AUTHORIZATION.getName(), objectAuth));
		}

		if (objectContentMD5 == null || objectContentMD5.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: fileMd5 is null.");
		} else {
			headers.add(new HttpHeader(BOS_HEADER_TYPE.CONTENT_MD5.getName(), objectContentMD5));
		}

		if(AccountManager.getInstance().getCurrentAccount() != null){
			if (HiApplication.context == null) {
				throw new BOSNullPointerException( getLoaderName() + " Construtor: context is null.");
			}

			headers.add(new HttpHeader(BOS_HEADER_TYPE.X_BCE_REQUEST_ID.getName(),
			                           PreferenceUtil.getDeviceId()));
		}

		HttpHeader[] ret = new HttpHeader[headers.size()];
		headers.toArray(ret);
		setHeaders(ret);

		// A missing file is rejected here, after the headers have been built.
		if (file == null || !file.exists()) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: file is null.");
		}

		// Only zero is rejected here; a negative length reaches setInputStream, which throws for
		// any value at or below zero. objectLength is the caller's value, not file.length(), so
		// 1024 passes offset 0 and length 1024 to the upload.
		if (objectLength == 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: fileLength is zero.");
		}
		setInputStream(file.getAbsolutePath(), 0, objectLength);
	}

	@Override
	public String getLoaderName() {
		return "BOSUploadLoader";
	}

	@Override
	public String toString() {
		return "BOSUploadLoader{" +
				"file=" + file +
				"} " + super.toString();
	}
}
