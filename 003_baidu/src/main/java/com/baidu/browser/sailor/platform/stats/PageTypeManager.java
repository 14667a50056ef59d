/*
 * Classifies the page shown in a web view and collects per-page statistics for upload. updateTags
 * marks the current history item as a feed page or a user-pattern page, and getPageType reads
 * those marks back, also checking the previous item. report, sendUrl and sendData hand work to a
 * ReportHandler on a private looper thread. That handler gathers event JSON per URL and moves
 * finished pages into pendingRecords. flush and flushAll then join those records behind a
 * base-info header and upload them, subject to a sampling percentage read from cloud settings.
 */
package com.baidu.browser.sailor.platform.stats;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.android.common.util.CommonParam;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.browser.sailor.BdSailorWebBackForwardList;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.webkit.sdk.WebKitFactory;
import com.baidu.webkit.sdk.internal.Base64;
import com.baidu.webkit.sdk.internal.RC4;
import com.baidu.webkit.sdk.internal.blink.WebSettingsGlobalBlink;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageTypeManager {

	public static enum PageType {
		NORMAL_PAGE,
		WISE_PAGE,
		LANDING_PAGE, 
		FEED_PAGE
	}
	
	/**
	 * Looper thread started by the constructor. handler is assigned only once run begins, so
	 * report and sendUrl calls made before then are dropped, and sendData calls are retried.
	 */
	class WorkerThread extends Thread {
		final PageTypeManager outer = PageTypeManager.this;

		private WorkerThread() {
		}

		@Override
		public void run() {
			Looper.prepare();
			BdLog.d(TAG, "HandlerThread prepare");
			handler = new ReportHandler(this);
			Looper.loop();
		}
	}
	
	private static PageTypeManager instance = null;
	static final String TAG = PageTypeManager.class.getSimpleName();
	/**
	 * Back-forward index from the previous updateTags call, starting at -1. updateTags compares
	 * against it to tell a repeat call on the same entry from a new entry.
	 */
	private int lastIndex = -1;
	private Pattern userPattern;
	/**
	 * Both patterns are compiled lazily in updateTags. If compiling throws, the field stays null
	 * and the next call tries again.
	 */
	private Pattern feedPattern;
	private Handler handler;
	/**
	 * Finished page records as JSON strings, added on the worker thread and read or cleared by
	 * flush callers; as a Vector, each single call is synchronized.
	 */
	Vector<String> pendingRecords;
	// 汇总数据状态信息
	ArrayList<String> currentDataList;
	/**
	 * The URL whose events currently go to currentDataList; MSG_NEW_URL sets it, together with
	 * lastUrlTime, the time it became current.
	 */
	String currentUrl;
	long lastUrlTime = 0;
	/**
	 * Cached JSON header built on first upload; flushAll clears it so it is rebuilt afterwards.
	 */
	private String baseInfo;
	
	private PageTypeManager() {
		pendingRecords = new Vector<String>();
		Thread worker = new WorkerThread();
		worker.start();
	}
	
	/**
	 * Every call takes the class lock; the first call also starts the worker thread.
	 */
	public static PageTypeManager getInstance() {
		synchronized (PageTypeManager.class) {
			if (null == instance) {
				instance = new PageTypeManager();
			}
			return instance;
		}
	}
	
	/**
	 * Uploads pending records on the caller's thread and clears baseInfo even when nothing was
	 * pending. Does nothing if the singleton was never created.
	 */
	public static  void flushAll() {
		if (null == instance) {
			return;
		}
		if (null != instance.pendingRecords && !instance.pendingRecords.isEmpty()) {
			instance.flush(true);
		}
		instance.baseInfo = null;
	}
	
    /**
     * 发送数据
     */
    final void uploadRealTimeData(String type, String data) {
        // The payload is baseInfo, then "###", then data, so header H and data D give "H###D". It
        // is Base64-encoded, passed through RC4.kernelEncrypt and sent with type as the server
        // type.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(type)) {
            return;
        }
        try {
            if (baseInfo == null) {
                baseInfo = buildBaseInfo();
            }
            StringBuilder builder = new StringBuilder(baseInfo);
            builder.append("###");
            builder.append(data);
            BdLog.d(TAG, "uploadRealTimeData, server : " + type + " data: " + builder.toString());
            UploadTask task = new UploadTask();
            task.uploadAsync(RC4.kernelEncrypt(Base64.encode(builder.toString().getBytes(), false)), type);
        } catch (Exception e) {
            Log.w(TAG, "uploadRealTimeData Exception", e);
        }
    }

    final boolean isCurrentUrl(String url) {
        return TextUtils.equals(currentUrl, url);
    }

    
    /**
     * 发送统计数据
     */
    final void uploadStatistics() {
        if(pendingRecords == null || pendingRecords.isEmpty()) {
            return;
        }
        // randomSample gives 0 to 99, and the batch is sent only when the draw is at most
        // sailor_monitor_pr. That value defaults to 100 when absent or unparsable. For example, 30
        // sends on draws 0 to 30, about 31 batches in 100.
        int sample = randomSample();
        String sampleStr = WebSettingsGlobalBlink.GetCloudSettingsValue("sailor_monitor_pr");
        int monitorPr = 100;
        if (null != sampleStr) {
            try {
                monitorPr = Integer.valueOf(sampleStr);
            } catch (NumberFormatException e) {
                BdLog.w(TAG, "Get sailor monitor pr failed: " + e.getMessage());
            }
        }
        // A losing draw returns before the try block, so pendingRecords is kept for the next flush
        // rather than cleared.
        if (sample > monitorPr) {
            return;
        }
        try {
            if (baseInfo == null) {
                baseInfo = buildBaseInfo();
            }
            // The header and every record each get a trailing "###", so header H and records A, B
            // give "H###A###B###".
            String data = "" + baseInfo + "###";
            for(Object o: pendingRecords) {
                if(o instanceof String) {
                    String record = (String) o;
                    data += record + "###";
                }
            }
            BdLog.d(TAG, "uploadStatisticsData, data: " + data);
            UploadTask task = new UploadTask();
            task.uploadAsync(RC4.kernelEncrypt(Base64.encode(data.getBytes(), false)), "sailor_monitor");
        } catch (Exception e) {
            Log.w(TAG, "uploadStatisticsData Exception", e);
        } finally {
            // Cleared even when building or encoding throws, so a batch that fails here is not
            // retried.
            pendingRecords.clear();
        }
    }
    
    private int randomSample() {
        Random rand = new Random();
        return rand.nextInt(100);
    }
    
    /**
     * 获取基本信息
     */
    private String buildBaseInfo() {
        // Writes cuid, session_id, app_name, app_version (only when a sailor client exists) and
        // zeus_version. On a JSON error it returns null, leaving baseInfo null for the next
        // attempt.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("cuid", CommonParam.getCUID(BdSailor.getInstance().getAppContext()));
            jsObj.put("session_id", WebKitFactory.getStatisticsSessionId());
            jsObj.put("app_name", BdSailor.getInstance().getAppContext().getPackageName());
            BdSailorClient client = BdSailor.getInstance().getSailorClient();
            if (client != null) {
                jsObj.put("app_version", client.getApplicationVersion());
            }
            jsObj.put("zeus_version", BdSailor.getInstance().getZeusVersionName());
            return jsObj.toString();
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
            return null;
        }
    }


	// 历史项的用户数据键：9441537 标记 WISE 页面，9441538 标记 Feed 页面
	public PageType getPageType(BdSailorWebView webView) {
		// The checks run in order: WISE mark on the current entry, then the feed mark, then a WISE
		// mark on the previous entry, which makes the current page LANDING_PAGE. For example, an
		// unmarked entry right after a WISE-marked one reads as LANDING_PAGE.
		if(webView == null) {
			return PageType.NORMAL_PAGE;
		}
		BdSailorWebBackForwardList list = webView.copyBackForwardList();
		if(list != null) {
			BdWebHistoryItem item = null;
			int pos = list.getCurrentIndex();
			if(pos>=0 && pos < list.getSize())
				item = list.getItemAtIndex(pos);
			if(item != null){
				Boolean isWise = (Boolean)item.getUserData(9441537);
				if(isWise!=null && isWise){
					return PageType.WISE_PAGE;
				}
			}
			if(item != null){
				Boolean isFeed = (Boolean)item.getUserData(9441538);
				if(isFeed!=null && isFeed){
					return PageType.FEED_PAGE;
				}
			}
			// When this index is -1, item still holds the current entry, whose WISE mark was
			// already found false, so the result is NORMAL_PAGE.
			pos = list.getCurrentIndex() - 1;
			if(pos>=0 && pos < list.getSize())
				item = list.getItemAtIndex(pos);
			if(item != null){
				Boolean isWise = (Boolean)item.getUserData(9441537);
				if(isWise!=null && isWise){
					return PageType.LANDING_PAGE;
				}
			}
		}
		return PageType.NORMAL_PAGE;
	}
	
	
	/**
	 * force, or a change of the current index since the last call, counts as a new entry;
	 * otherwise the call is a repeat on the same entry.
	 */
	public void updateTags(BdSailorWebView webView, String url, boolean force) {
		if(webView == null) {
			return;
		}
		
		
		BdSailorWebBackForwardList list = webView.copyBackForwardList();
		if(list != null) {
			boolean sameWithLast = false;
			if(lastIndex != list.getCurrentIndex() || force) {
				lastIndex = list.getCurrentIndex();
				sameWithLast = false;
			} else {
				sameWithLast = true;
			}
                
			if(feedPattern == null) {
				try {
					feedPattern = Pattern.compile("^(http|https)(://(mobile|mirror).vendor.example/web/(rsstopic|rsstopic2)/(gatev3#|gate#)/.*)", Pattern.CASE_INSENSITIVE);
				} catch(Exception e) {
					BdLog.printStackTrace(e);
				}
			}
                
			// A feed URL gets the feed mark and returns before the WISE check, so its WISE mark is
			// neither set nor cleared.
			if (feedPattern != null && feedPattern.matcher(url).matches() && list != null && list.getCurrentItem() != null) {
				list.getCurrentItem().setUserData(9441538, new Boolean(true));
				return;
			}
                
			if (userPattern == null) {
				try {
					// If the sailor client or its URL is missing, the exception is caught and
					// userPattern stays null until a later call succeeds.
					userPattern = Pattern.compile(
							BdSailor.getInstance().getSailorClient().getUrl("14_1"), 
							Pattern.CASE_INSENSITIVE);
				} catch(Exception e) {
					BdLog.printStackTrace(e);
				}
			}
			// A match sets the WISE mark. A non-match clears it only on a repeat call for the same
			// entry, so on a new entry a non-match leaves the item untouched.
			if(userPattern != null) {
				if(userPattern.matcher(url).matches()) {
					if(list!=null && list.getCurrentItem()!=null){
						list.getCurrentItem().setUserData(9441537, new Boolean(true));
					}
				} else if(sameWithLast){
					if(list!=null && list.getCurrentItem()!=null){
						list.getCurrentItem().setUserData(9441537, null);
					}
				}
			}
		}
		
	}
	
    /**
     * Queued to the worker thread; dropped when the event is null or the worker has not yet
     * created its handler.
     */
    public void report(StatsEvent event) {
        if (null == event || null == handler) {
            return;
        }

        Message msg = handler.obtainMessage(ReportHandler.MSG_EVENT_DATA, event);
        handler.sendMessage(msg);
    }

    public void sendUrl(String url) {
        if (null == handler) {
            return;
        }

        // On the worker this starts a new page, and the previous URL's collected events become a
        // pending record.
        Message msg = handler.obtainMessage(ReportHandler.MSG_NEW_URL, url);
        handler.sendMessage(msg);
    }
    
    /**
     * Empty type or data is ignored. Without a handler yet, a SendDataTask is posted with a 100 ms
     * delay and calls this method again, repeating until the worker is ready.
     */
    public void sendData(String type, String data) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(data)) {
            return;
        }

        if (null != handler) {
            Pair<String, String> pair = new Pair<String, String>(type, data);
            Message msg = handler.obtainMessage(ReportHandler.MSG_EVENT_DATA_ONLINE, pair);
            handler.sendMessage(msg);
        } else {
            SendDataTask task = new SendDataTask(this, type, data);
            RegexUtil.postDelayed(task, 100L);
        }
    }
	
	/**
	 * A forced flush uploads on the caller's thread. Otherwise a FlushTask is posted to the worker
	 * only once 3 or more records are pending, so with 2 records it waits.
	 */
	public void flush(boolean forced) {
		if (null == pendingRecords || pendingRecords.isEmpty()) {
			return;
		}
		
		if (forced) {
			uploadStatistics();
		} else {
			if (pendingRecords.size() >= 3) {
				handler.post(new FlushTask(this));
			}
		}
	}
	
}
