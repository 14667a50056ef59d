/*
 * Builds a GET, optionally ranged, that writes an object or part of one to a local file. The
 * constructor sets the URL and method, then assembles Host, Date, Authorization and an optional
 * Range header. When an account is current it also adds a request-id header. Finally it splits the
 * target path into directory and name for BaseLoader.load.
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
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadLoader extends BaseLoader {

	public DownloadLoader(String absoluteFilePath, String partUrl, long partOffset, long partLength,  String partAuth) {

		setBaseUrl(partUrl);
		setMethodType(BOS_METHOD_TYPE.GET);

		List<HttpHeader> headers = new ArrayList<>();

		headers.add(new HttpHeader(BOS_HEADER_TYPE.HOST.getName(), BosConfig.getHost()));
		// Date comes from ServerTimeManager's time, formatted by HttpDateUtil.
		headers.add(new HttpHeader(BOS_HEADER_TYPE.DATE.getName(), HttpDateUtil.formatHttpDate(ServerTimeManager.getInstance().getServerTime())));

		// Host and Date are built before this check, but an empty auth throws before any header is
		// stored on the loader.
		if (partAuth == null || partAuth.length() <= 0) {
			throw new BOSNullPointerException( getLoaderName() + " Construtor: partAuth is null.");
		} else {
			headers.add(new HttpHeader(BOS_HEADER_TYPE.AUTHORIZATION.getName(), partAuth));
		}

		// The range is inclusive at both ends: offset 100 and length 50 give "bytes=100-149". With
		// offset -1 or a non-positive length, no Range header is sent and only an error is logged.
		if (partOffset != -1 && partLength > 0) {
			headers.add(new HttpHeader(BOS_HEADER_TYPE.RANGE.getName(), "bytes=" + partOffset + "-" + (partOffset + partLength - 1)));
		} else {
			LogUtil.e("BOSDownloadLoader", " Construtor: range is null");
		}

		// The request-id header carries the device id and is added only while an account is
		// current; the context check runs only on that branch.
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

		// For "/sdcard/a.bin" this yields dir "/sdcard" and name "a.bin". A bare name has no
		// parent, so setDestFile throws.
		File file = new File(absoluteFilePath);
		setDestFile(file.getParent(), file.getName());
	}

	@Override
	public String getLoaderName() {
		return "BOSDownloadLoader";
	}

	@Override
	public String toString() {
		return "BOSDownloadLoader{}" + " " + super.toString();
	}
}
