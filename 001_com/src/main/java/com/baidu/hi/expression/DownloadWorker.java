/*
 * Performs one download for a task on an executor thread. run reports the start, fetches the URL
 * into the task's save directory, then reports completion, or failure unless the task was
 * cancelled. Before saving, the response is screened: an HTML body counts as a server error and
 * may trigger an account callback. Success depends on the task type. Type 1 needs only a
 * successful transfer, while type 15 must also decode as an image, which is cached and moved to
 * another directory.
 */
package com.baidu.hi.expression;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.http.DownloadListener3;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.ExpressionHelper;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadWorker implements Runnable{
	
	private final DownloadTask task;
	private boolean cancelled;
	
	DownloadWorker(DownloadTask task) {
		this.task = task;
		this.cancelled = false;
	}
	
	
	
	
	/**
	 * Deletes any earlier copy of the file, then runs the download with a callback that records
	 * success in result. Returns false unless the callback set it to true.
	 */
	private Boolean downloadFile(final DownloadTask task) {
		String savePath = task.getSavePath();

		final String url = task.getUrl();
		final String fileName = ExpressionHelper.getFileName(url);
		File originalFile = new File(savePath, fileName);
		if (originalFile.exists() && originalFile.delete()) {
			LogUtil.i("DownloadTask", "Express::Delete exist file:" + savePath + fileName);
		}
		LogUtil.i("DownloadTask", "Express::Download file:" + url +" [TO]:  "+ savePath);

		// An array lets the anonymous callback write the outcome, since captured locals must be
		// effectively final. It is read as soon as download returns.
		final boolean[] result = new boolean[1];
		result[0] = false;
		HttpClientMgr.getInstance().download(url, savePath, fileName, null, new DownloadListener3() {

			@Override
			public void setProxy(Proxy proxy) {

			}

			@Override
			public boolean accept(Response response) {
				return checkResponse(response, task);
			}
			@Override
			public void onFailure(int statusCode, HttpHeader[] headers, String response) {
				LogUtil.e("DownloadTask", "Express::Download error response code: " + statusCode + ", msg: " + response);
			}

			@Override
			public void onRedirect(String url) {

			}

			@Override
			public void onSuccess(int statusCode, HttpHeader[] headers, String response) {
				switch (task.getType()) {
					case 1:
						result[0] = true;
						break;
					case 15:
						// validate the image, cache it and move it into the original-image directory
						File source = new File(savePath, fileName);
						if (!source.exists()) {
							result[0] = false;
							break;
						}
						Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
						if (null == bitmap) {
							source.delete();
							result[0] = false;
							break;
						}
						// The cache key is the URL hash followed by "@15", the task type.
						String key = StringUtil.hash(url) + "@" + 15;
						ImageLoader2.getInstance().putBitmap(key, bitmap);
						File target = new File(ExpressionHelper.originalEmotionDir + ExpressionHelper.getFileName(url));
						// Success for this type means the rename into the original-image directory
						// worked.
						result[0] = source.renameTo(target);
						break;
					default:
						LogUtil.e("DownloadTask", "Invalid downlaod type:" + task.getType());
						break;
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onProgress(long current, long total) {
				// Only the current count is passed on; the percent's denominator comes from the
				// length stored by checkResponse.
				task.updateProgress(current);
			}
		});


		return result[0];
	}
	
	/**
	 * Returning false rejects the response. A text/html body is read as an error message: up to
	 * 1024 bytes are parsed as JSON. Code "11000", with a current account whose type is not 4,
	 * calls onBdussFail. Any other or missing media type is accepted.
	 */
	private boolean checkResponse(Response response,DownloadTask task) {
		if(response == null) {
			return false;
		}
		ResponseBody responseBody = response.body();
		if(responseBody == null) {
			return false;
		}
		// Stored before the type check so that progress percentages have a denominator.
		task.setTotalSize(responseBody.contentLength());
		MediaType mediaType = responseBody.contentType();
		if (mediaType != null) {
			if ("text".equalsIgnoreCase(mediaType.type()) && "html".equalsIgnoreCase(mediaType.subtype())) {
				InputStream is = null;
				String serverResult = "";
				try {
					is = responseBody.byteStream();
					byte[] buf = new byte[1024];
					if (is != null && ((is.read(buf)) != -1)) {
						serverResult = new String(buf, "UTF-8").trim();
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("DownloadTask", "Express::Get server result fail.");
				}


				LogUtil.d("DownloadTask", "Express::Server result : " + serverResult);

				if (!TextUtils.isEmpty(serverResult)) {
					try {
						String code = JSONObject.parseObject(serverResult).getString("code");
						LogUtil.d("DownloadTask", "Express::Server code : " + code);
						UserAccount user = AccountManager.getInstance().getCurrentAccount();
						if ("11000".equals(code) && user != null && user.getAccountType() != 4) {
							ExpressionLogic.getInstance().onBdussFail();
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("DownloadTask", "Express::Get server code fail.");
					}
				}
				return false;
			}

		}
		return true;
	}
	
	
	/**
	 * The flag is set first so that run, seeing a false result, skips onFail for a cancelled
	 * download. Progress then drops to 0, and the HTTP request is cancelled by URL.
	 */
	public void cancel() {
		cancelled = true;
		task.updateProgress(0);
		HttpClientMgr.getInstance().cancel(task.getUrl());
	}

	@Override
	public void run() {
		task.notifyStart();
		if (downloadFile(task)) {
			task.notifyComplete();
		} else if (!cancelled) {
			task.notifyFail();
		}
	}

}
