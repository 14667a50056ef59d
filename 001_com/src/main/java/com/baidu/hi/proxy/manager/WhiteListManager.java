/*
 * Holds the host patterns whose URLs should go through the local proxy, fetched from a fixed URL,
 * and answers whether a given URL matches one of them. requestWhiteList runs only for the default
 * corp. A failed or unparsable response empties the list and retries, and a parsed response resets
 * the retry counter. isInWhiteList also needs a current corp-authed account and the ProxyManager
 * switch, and returns false when either is missing.
 */
package com.baidu.hi.proxy.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.proxy.entity.WhiteListResponse;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WhiteListManager {

    private static volatile WhiteListManager instance = null;

    private List<String> whiteList = new ArrayList<>();

    private WhiteListManager() {
    }

    public static WhiteListManager getInstance() {
        if (instance == null) {
            synchronized (WhiteListManager.class) {
                if (instance == null) {
                    instance = new WhiteListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts the requests in the current round: it is 1 after the first request, and failures
     * retry while it is at most 3. So at most four requests run before it is reset to 0.
     */
    int retryCount = 0;

    public void requestWhiteList() {
        if (!CorpLogic.getInstance().isDefaultCorp()) {
            return;
        }
        retryCount++;
        HttpClientMgr.getInstance().request(
                Constant.WHITE_LIST_URL,
                (Map<String, String>) null,
                (HttpHeader[]) null,
                new MessageListener() {
                    @Override
                    public void fail(int errorCode, String message) {
                        LogUtil.E("WhiteListManager", "---requestWhiteList--failure--" + errorCode);
                        // Each failure empties the list, so no URL matches until a good response
                        // arrives.
                        setWhiteList(null);
                        if (retryCount <= 3) {
                            requestWhiteList();
                        } else {
                            retryCount = 0;
                        }
                    }

                    @Override
                    public void receive(String response) {
                        try {
                            WhiteListResponse mResponse = JSON.parseObject(response, WhiteListResponse.class);
                            if (mResponse != null) {
                                // Only code 200 replaces the list; another code keeps the old list
                                // but still resets the retry count. Any exception here, such as a
                                // null data part, is handled as failure -1.
                                if (mResponse.getCode() == 200) {
                                    WhiteListManager.getInstance().setWhiteList(mResponse.getData().getWhitelist());
                                }
                            }
                            retryCount = 0;
                        } catch (Exception e) {
                            fail(-1, null);
                        }
                    }
                });
    }


    public List<String> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(List<String> whiteList) {
        // null is replaced by an empty list, so getWhiteList keeps returning a non-null list.
        if (whiteList == null) {
            whiteList = new ArrayList<>();
        }
        this.whiteList = whiteList;
    }


    public boolean isInWhiteList(String url) {
        if (AccountManager.getInstance().getCurrentAccount() == null ||
                !AccountManager.getInstance().getCurrentAccount().isCorpAuthed()
                || !ProxyManager.getInstance().isUsable()) {
            return false;
        } else {
            if (whiteList == null || url == null) {
                return false;
            }
            // Only the URL's host is compared; a URL with no host, such as "about:blank", never
            // matches.
            String host = Uri.parse(url).getHost();
            for (String host1 : whiteList) {
                if (!TextUtils.isEmpty(host) && hostMatches(host, host1)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A pattern that starts with a dot matches subdomains only: ".example.com" matches
     * "a.example.com" but not "example.com". Without the dot, a pattern matches the domain itself
     * and its subdomains. The added dot keeps "badexample.com" from matching "example.com".
     */
    private static boolean hostMatches(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
