/*
 * Static helpers that turn a link into its other form with one POST to the short-link server's
 * create or expand service, reporting exactly once through a ShortUrlCallback. Both public calls
 * first test the text with isShortUrl, a plain prefix match on Constant.SHORT_URL_SERVER. They
 * answer at once, without a request, when there is nothing to do. Otherwise request sends the link
 * in the field url and reads the answer from long_url or short_url. Every failure hands back the
 * link that was given, so callers can always fall back on it.
 */
package com.baidu.hi.eapp.logic;

import android.text.TextUtils;

import com.baidu.hi.common.Constant;
import com.baidu.hi.email.R;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short links of the service's short-link server: a long link is shortened before it goes into a
 * QR code (which then stays small), and a short link read from a code is expanded to the long one.
 * Text that is no short link of the server is handed back as it is, without asking.
 */
public final class ShortUrlLogic {

    private static final String TAG = "ShortUrlLogic";

    /**
     * Both service addresses hang off the same server prefix that isShortUrl tests for.
     */
    static final String SHORTEN_URL = Constant.SHORT_URL_SERVER + "create";

    static final String EXPAND_URL = Constant.SHORT_URL_SERVER + "expand";

    /** How a request ended; a failure names the text that tells the user of it. */
    public enum Result {
        SUCCESS(0),
        NETWORK_ERROR(R.string.network_error),
        FAILED(R.string.error_default);

        private final int message;

        Result(int message) {
            this.message = message;
        }

        /** The text resource that tells the user of the failure, 0 for success. */
        public int getMessage() {
            return message;
        }
    }

    /** Hears the link: the other form of it on success, else the link that was given. */
    public interface ShortUrlCallback {
        void onResult(Result result, String url);
    }

    private ShortUrlLogic() {
    }

    /** Whether the text is a short link of the server. */
    static boolean isShortUrl(String url) {
        // A prefix match only: null is never short, and any text starting with the server prefix
        // counts, whatever follows it.
        return url != null && url.startsWith(Constant.SHORT_URL_SERVER);
    }

    /**
     * Expands a short link; any other text comes back at once as it is, with SUCCESS.
     */
    public static void expandUrl(final String url, final ShortUrlCallback callback) {
        // A null url also lands here and comes back as null with SUCCESS.
        if (!isShortUrl(url)) {
            callback.onResult(Result.SUCCESS, url);
            return;
        }
        request(EXPAND_URL, url, "long_url", callback);
    }

    /**
     * Shortens a link; on failure the callback gets the long link back (it still works, only
     * longer).
     */
    public static void shortenUrl(final String url, final ShortUrlCallback callback) {
        // Null or empty text and links that are already short are not sent; they come back
        // unchanged with SUCCESS.
        if (TextUtils.isEmpty(url) || isShortUrl(url)) {
            callback.onResult(Result.SUCCESS, url);
            return;
        }
        request(SHORTEN_URL, url, "short_url", callback);
    }

    private static void request(String service, final String url, final String answerKey,
                                final ShortUrlCallback callback) {
        JSONObject param = new JSONObject();
        try {
            // A failure here is only logged, and the request still goes out.
            param.put("url", url);
        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
        }
        HttpClientMgr.getInstance().post(service, param, null, new MessageListener() {
            @Override
            public void receive(String json) {
                String answer = null;
                try {
                    // A missing key gives null through optString's fallback, and an unparseable
                    // reply also leaves answer null; both end as FAILED.
                    answer = new JSONObject(json).optString(answerKey, null);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "answer " + json, e);
                }
                if (TextUtils.isEmpty(answer)) {
                    callback.onResult(Result.FAILED, url);
                } else {
                    callback.onResult(Result.SUCCESS, answer);
                }
            }

            @Override
            public void fail(int code, String response) {
                LogUtil.e(TAG, "fail " + code + " " + response);
                // A transport failure gives NETWORK_ERROR, while a reply without the answer key
                // gives FAILED, so the user sees a different text for each.
                callback.onResult(Result.NETWORK_ERROR, url);
            }
        });
    }
}
