/*
 * Builds one PUT for a single part identified by partNumber and uploadId. Both go into
 * relativeUrl, which load appends to objectUrl. The part's start and size select the slice of the
 * local file handed to setInputStream. The headers match UploadLoader's, except that Host always
 * comes from BosConfig and Content-MD5 holds the part's digest.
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

public class UploadPartLoader extends BaseLoader {
	/**
	 * Kept for toString and the existence check below.
	 */
	private final File file;

	public UploadPartLoader(final File file, final String objectUrl, String uploadId, long partNumber, long partSize, long partStart, String partMd5, String partAuth) {

		this.file = file;
		setBaseUrl(objectUrl);
		// For partNumber 3 and uploadId "u", the query is "?partNumber=3&uploadId=u".
		setRelativeUrl("?partNumber=" + partNumber + "&uploadId=" + uploadId);
		setMethodType(BOS_METHOD_TYPE.PUT);
		setContentType("application/octet-stream");

		List<HttpHeader> headers = new ArrayList<HttpHeader>();
		headers.add(new HttpHeader(BOS_HEADER_TYPE.HOST.getName(), BosConfig.getHost()));
		headers.add(new HttpHeader(BOS_HEADER_TYPE.DATE.getName(), HttpDateUtil.formatHttpDate(ServerTimeManager.getInstance().getServerTime())));

		if (partAuth == null || partAuth.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: partAuth is null.");
		} else {
			headers.add(new HttpHeader(BOS_HEADER_TYPE.AUTHORIZATION.getName(), partAuth));
		}

		if (partMd5 == null || partMd5.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: partMd5 is null.");
		} else {
			headers.add(new HttpHeader(BOS_HEADER_TYPE.CONTENT_MD5.getName(), partMd5));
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

		// File, size and start are checked after the headers are stored; any failure throws and
		// aborts construction.
		if (file == null || !file.exists()) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: file is null.");
		}
		// Only zero is rejected here; a negative size is caught by setInputStream, which needs a
		// positive length.
		if (partSize == 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: partSize is zero.");
		}
		if (partStart < 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: partStart is lower than zero.");
		}
		// For example, partStart 5242880 and partSize 5242880 pass the file's second 5 MiB block,
		// by offset and length, to the upload.
		setInputStream(file.getAbsolutePath(), partStart, partSize);
	}

	@Override
	public String getLoaderName() {
		return "BOSUploadPartLoader";
	}

	@Override
	public String toString() {
		return "BOSUploadPartLoader{" +
				"file=" + file +
				"} " + super.toString();
	}
}
