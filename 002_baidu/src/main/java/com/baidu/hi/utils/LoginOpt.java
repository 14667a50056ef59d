/*
 * Fetches a per-network list of server addresses from a remote DNS service and keeps it in shared
 * preferences under a network key. It also feeds the stored login address list to NetManager.
 * start uses a ten-minute local timestamp to decide whether to run DnsRequestTask on the
 * TaskExecutor. requestDnsList builds a signed JSON request, encodes it and posts it, and the
 * listener routes the result through onDnsResult and processDnsResponse into
 * handleDnsListResponse. That method stores each type's addrs, the server timestamp, the status
 * code, the domain and the net. Static readers keep domain, net and proxy list in static fields
 * until reset or marked dirty, and the cacheReady flag decides whether a cached IP and port reach
 * LocalLoginInfo.
 */
package com.baidu.hi.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.codec.Base64Codec2;
import com.baidu.hi.codec.ResponseCodec;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginOpt {

    /**
     * Preference file that holds the raw HTTP_PROXY addrs JSON, read by getHttpProxyResponse and
     * parsed by parseHttpProxyList.
     */
    private static final String SHARE_PREFENRENCE_LOD_HPK = "lod_hpk";

    /**
     * Parsed proxy list shared by all callers. Each map holds exactly one ip-to-port entry, so an
     * ip listed with three ports becomes three maps.
     */
    private static final List<HashMap<String, Integer>> httpProxyList = new ArrayList<HashMap<String, Integer>>();

    /**
     * True when the stored proxy JSON may differ from httpProxyList. setHttpProxyResponse sets it
     * and parseHttpProxyList clears it; it starts true so the first read parses.
     */
    private static boolean httpProxyListDirty = true;

    /**
     * Cached login address copied into LocalLoginInfo by applyCacheToLoginInfo; an empty string
     * and 0 mean no cached address.
     */
    private static String cacheIp = "";
    private static int cachePort = 0;

    /**
     * Gate for cacheIp and cachePort. setCacheReady(true) sets it false, and setCacheIpAndPort
     * stores values only while it is true. applyCacheToLoginInfo flips false back to true and
     * hands out empty values on that one call.
     */
    private static final AtomicBoolean cacheReady = new AtomicBoolean(true);

    /**
     * Business types named in the server's busi_addrs entries; only LOGIN and HTTP_PROXY are
     * requested by buildDnsRequest.
     */
    private enum BUSI_TYPE_ENUM {

        LOGIN("login"),

        IMG("img"),

        BIG_IMG("big_img"),

        VOICE("voice"),

        HTTP_PROXY("http_proxy"),

        DEFAULT("default")
        ;

        final String value;

        BUSI_TYPE_ENUM(String value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants; any unknown or null value yields DEFAULT, which
         * handleDnsListResponse stores nowhere.
         */
        static BUSI_TYPE_ENUM parse(String val) {
            for (BUSI_TYPE_ENUM busi : values()) {
                if (busi.getValue().equals(val)) {
                    return busi;
                }
            }
            return DEFAULT;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Lazily loaded copies of the stored domain and net for the current network key. null means
     * not yet loaded, and the reset methods set them back to null after a stored value changes.
     */
    private static String domainCache;
    private static String netCache;

    /**
     * Hosts accepted by isWhitelistedUrl; a URL matches only when its parsed host equals one entry
     * exactly.
     */
    private static final List<String> ALLOWED_HOSTS = Arrays.asList(
            "xpc.im.chatco.example",
            "search.im.chatco.example",
            "fshare.im.chatco.example",
            "bos.nj.bpc.chatco.example",
            "im.chatco.example",
            "hi.chatco.example",
            "e4hi.im.chatco.example"
    );

    /**
     * Every preference helper below catches any exception and logs it. The readers then return
     * their default: an empty string or 0.
     */
    private void saveServerTimestamp(String key, long timestamp) {
        try {
            // "lod_stime" keeps the server's update_time, which buildDnsRequest sends back so the
            // server can reply 201 when nothing changed.
            PreferenceStorageUtil.saveLongValue("lod_stime", key, timestamp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSServerTimestamp", ex);
        }
    }

    public static void saveLocalTimestamp(String key, long timestamp) {
        try {
            LogUtil.D("HiLoginOpt", "Save local timestamp. " + timestamp);
            // "lod_ctime" marks when a 200 result was last processed; needRefreshDnsList measures
            // the ten-minute window from it.
            PreferenceStorageUtil.saveLongValue("lod_ctime", key, timestamp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSLocalTimestamp", ex);
        }
    }

    /**
     * Returns null for null or empty input or an encoder failure. sendPostRequest then sends
     * nothing, because the string is empty.
     */
    private String encodeRequest(byte[] request) {
        if (request != null && request.length > 0) {
            try {
                return Base64Codec2.encode(request);
            } catch (Exception ex) {
                LogUtil.D("HiLoginOpt", "getEncodedBase64Request", ex);
            }
        }
        return null;
    }

    private byte[] decodeResponse(byte[] response) {
        if (response != null && response.length > 0) {
            try {
                // Response bytes are read as UTF-8 text before Base64 decoding. A null result
                // makes the later ResponseCodec step fail, and processDnsResponse catches that.
                return Base64Codec2.decode(new String(response, "utf-8"));
            } catch (Exception ex) {
                LogUtil.D("HiLoginOpt", "getDecodedBase64Response", ex);
            }
        }
        return null;
    }

    /**
     * Stores the last code from the DNS payload, written after every parsed response with a code.
     */
    private void saveStatus(String key, int status) {
        try {
            PreferenceStorageUtil.saveIntValue("lod_status", key, status);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingStatus", ex);
        }
    }

    /**
     * While the gate is pending (false), any offered address is discarded and the cache is
     * emptied, so a value from before a domain change is never kept.
     */
    public static void setCacheIpAndPort(String ip, int port) {
        if (cacheReady.get()) {
            cacheIp = ip;
            cachePort = port;
            LogUtil.D("HiLoginOpt", "Allow to set cacheIP and port since status is caching.");
        } else {
            cacheIp = "";
            cachePort = 0;
            LogUtil.D("HiLoginOpt", "Don't allow to set cacheIP and port since status is pending.");
        }
    }

    /**
     * Returns null when any input is empty or out of range. Otherwise it hashes the concatenation;
     * for example, name "a", device "d", cliType 4 and cliTime 1000 hash "ad41000".
     */
    private String signRequest(String name, String device, int cliType, long cliTime){
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(device) || cliType <= -1 || cliTime <= 0) {
            return null;
        }
        return Digest.hash(name + device + cliType + cliTime);
    }

    /**
     * Only HTTP 200 is processed. The local timestamp is saved before decoding, so a body that
     * fails to decode still suppresses refresh for ten minutes. A failure code leaves the
     * timestamp alone, so the next start retries.
     */
    private void processDnsResponse(String key, int errorCode, byte[] data) {
        if (errorCode == 200) {
            try {
                saveLocalTimestamp(key, System.currentTimeMillis());
                // Reverses the request encoding: Base64 decode first, then ResponseCodec.decode
                // yields the JSON text.
                handleDnsListResponse(key, ResponseCodec.decode(decodeResponse(data)));
            } catch (Exception ex) {
                LogUtil.D("HiLoginOpt", "Process DNS OPT Response Error", ex);
            }
        } else {
            LogUtil.D("HiLoginOpt", "Process DNS OPT server error. " + errorCode);
        }
    }

    private static String getOptimizeDnsNet(String key) {
        try {
            return PreferenceStorageUtil.getStringValue("lod_net", key, "");
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "getLoginOptimizeDNSNet", ex);
        }
        return "";
    }

    private static String getOptimizeDnsDomain(String key) {
        try {
            return PreferenceStorageUtil.getStringValue("lod_domain", key, "");
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "getLoginOptimizeDNSDomain", ex);
        }
        return "";
    }

    private long getServerTimestamp(String key) {
        try {
            return PreferenceStorageUtil.getLongValue("lod_stime", key, 0);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "getLoginOptimizingDNSServerTimestamp", ex);
        }
        return 0;
    }

    private long getLocalTimestamp(String key) {
        try {
            return PreferenceStorageUtil.getLongValue("lod_ctime", key, 0);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "getLoginOptimizingDNSLocalTimestamp", ex);
        }
        return 0;
    }

    private String getLoginResponse(String key) {
        try {
            return PreferenceStorageUtil.getStringValue("lod_l", key, "");
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "getLoginOptimizingDNSLoginResponse", ex);
        }
        return "";
    }

    public static String getHttpProxyResponse(String key) {
        try {
            return PreferenceStorageUtil.getStringValue(SHARE_PREFENRENCE_LOD_HPK, key, "");
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "getLoginOptimizingDNSHttpProxyResponse", ex);
        }
        return "";
    }

    /**
     * Reparses only when the stored JSON is non-empty and marked dirty; otherwise the previous
     * list is returned as is. An empty stored value clears the list. The shared static list itself
     * is returned, so callers see later reparses.
     */
    public static List<HashMap<String, Integer>> parseHttpProxyList(String key) {
        String httpProxyListResponse = getHttpProxyResponse(key);
        if (!TextUtils.isEmpty(httpProxyListResponse) && httpProxyListDirty) {

            // The flag is cleared before parsing, so repeated calls with the same stored JSON skip
            // the work.
            httpProxyListDirty = false;

            httpProxyList.clear();
            JSONArray http_proxy_addrs = JSONObject.parseArray(httpProxyListResponse);

            if (http_proxy_addrs != null && !http_proxy_addrs.isEmpty()) {
                for (int j = 0; j < http_proxy_addrs.size(); j++) {
                    JSONObject http_proxy_addr = http_proxy_addrs.getJSONObject(j);
                    if (http_proxy_addr != null) {
                        // An entry without "ip" still produces maps, keyed by null, for each of
                        // its ports.
                        String proxyIP = http_proxy_addr.containsKey("ip") ? http_proxy_addr.getString("ip") : null;
                        JSONArray ports = http_proxy_addr.containsKey("ports") ? http_proxy_addr.getJSONArray("ports") : null;

                        if (ports != null && !ports.isEmpty()) {
                            for (int k = 0; k < ports.size(); k++) {
                                HashMap<String, Integer> kv = new HashMap<String, Integer>();
                                kv.put(proxyIP, ports.getInteger(k));

                                httpProxyList.add(kv);
                            }
                        }
                    }
                }
            }
        } else if (TextUtils.isEmpty(httpProxyListResponse)) {
            httpProxyList.clear();
        }

        return httpProxyList;
    }

    /**
     * A null URL is treated as empty; a URL without a host gives a null host, which matches
     * nothing.
     */
    public static boolean isWhitelistedUrl(String url) {
        if (url == null) {
            url = "";
        }
        Uri uri = Uri.parse(url);
        return ALLOWED_HOSTS.contains(uri.getHost());
    }

    /**
     * Removes only the per-type address lists; lod_stime, lod_ctime, status, domain and net are
     * left as they are.
     */
    private void clearAllDnsResponses(String key) {
        clearLoginResponse(key);
        clearImageResponse(key);
        clearBigImageResponse(key);
        clearVoiceResponse(key);
        clearHttpProxyResponse(key);
    }

    private void clearLoginResponse(String key) {
        try {
            PreferenceStorageUtil.removeValue("lod_l", key);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "clearLoginOptimizingDNSLoginResponse", ex);
        }
    }

    private void clearImageResponse(String key) {
        try {
            PreferenceStorageUtil.removeValue("lod_i", key);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "clearLoginOptimizingDNSImageResponse", ex);
        }
    }

    private void clearBigImageResponse(String key) {
        try {
            PreferenceStorageUtil.removeValue("lod_bi", key);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "clearLoginOptimizingDNSBigImageResponse", ex);
        }
    }

    private void clearVoiceResponse(String key) {
        try {
            PreferenceStorageUtil.removeValue("lod_v", key);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "clearLoginOptimizingDNSVoiceResponse", ex);
        }
    }

    public static void clearHttpProxyResponse(String key) {
        try {
            PreferenceStorageUtil.removeValue(SHARE_PREFENRENCE_LOD_HPK, key);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "clearLoginOptimizingDNSHttpProxyResponse", ex);
        }
    }

    /**
     * Picks one proxy entry at random and returns null when there is no context or the list is
     * empty.
     */
    public static InetSocketAddress getLoginDNSHttpProxyRandom() {
        int index = 0;

        Map.Entry<String, Integer> entry = null;
        List<HashMap<String, Integer>> httpProxy = getLoginDNSHttpProxyList();
        if(httpProxy != null && httpProxy.size() >0){
            Random random = new Random();
            // The remainder of a negative int is negative, so abs keeps the index in range; for
            // example, -7 % 3 is -1, and abs gives index 1.
            index = Math.abs(random.nextInt() % httpProxy.size());
            LogUtil.v("HiLoginOpt", "LoginOpt::getLoginDNSHttpProxyRandom::httpProxyList.size() = " + httpProxy.size() + "index = " + index);
            Iterator<Map.Entry<String, Integer>> itr  = httpProxy.get(index).entrySet().iterator();
            if (itr.hasNext()) {
                entry = itr.next();
            }

        } else {
            LogUtil.v("HiLoginOpt", "LoginOpt::getLoginDNSHttpProxyRandom:: index = " + null);
        }

        if (entry != null) {
            return new InetSocketAddress(entry.getKey(), entry.getValue());
        } else {
            return null;
        }
    }

    /**
     * Proxies count as available only when the stored domain is not "cn" in any case and the
     * parsed list is non-empty. A null domain passes the first test.
     */
    public static boolean isHttpProxyAvailable() {
        if (!"cn".equalsIgnoreCase(getLoginDNSDomain())) {
            List<HashMap<String, Integer>> httpProxy = getLoginDNSHttpProxyList();
            return httpProxy != null && httpProxy.size() > 0;
        }
        return false;
    }

    /** True once the optimized login DNS has given this network a domain. */
    public static boolean isEnabled() {
        return !TextUtils.isEmpty(getLoginDNSDomain());
    }

    /**
     * Returns null when HiApplication.context is null; otherwise it parses the proxy data stored
     * under the current network key.
     */
    public static List<HashMap<String, Integer>> getLoginDNSHttpProxyList() {
        List<HashMap<String, Integer>> httpProxyList = null;
        if(HiApplication.context != null){
            LogUtil.D("HiLoginOpt", "getLoginDNSHttpProxyList:ready to http proxy from sharedPreference.");
            httpProxyList = parseHttpProxyList(NetworkUtil.getNetworkKey(
                    HiApplication.context));
        }
        return httpProxyList;
    }

    public static void clearCacheIpAndPort() {
        cacheIp = "";
        cachePort = 0;
    }

    /**
     * The first loaded value, even an empty string, is kept until resetLoginDNSDomain. With no
     * context it returns null and caches nothing, so a later call loads again.
     */
    public static String getLoginDNSDomain(){
        if(domainCache == null && HiApplication.context != null){
            LogUtil.D("HiLoginOpt", "getLoginDNSDomain:ready to get domain from sharedPreference.");
            domainCache = getOptimizeDnsDomain(NetworkUtil.getNetworkKey(
                    HiApplication.context));
        } else {
            LogUtil.D("HiLoginOpt", "getLoginDNSDomain:get domain from cache.");
        }
        return domainCache;
    }

    public static void resetLoginDNSDomain(){
        LogUtil.D("HiLoginOpt", "resetLoginDNSDomain:set domain as null.");
        domainCache = null;
    }

    /**
     * Same lazy caching as getLoginDNSDomain, applied to the "lod_net" value.
     */
    public static String getLoginDNSNet(){
        if(netCache == null && HiApplication.context != null){
            LogUtil.D("HiLoginOpt", "getLoginDNSNet:ready to get net from sharedPreference.");
            netCache = getOptimizeDnsNet(NetworkUtil.getNetworkKey(
                    HiApplication.context));
        } else {
            LogUtil.D("HiLoginOpt", "getLoginDNSNet:get net from cache.");
        }
        return netCache;
    }

    public static void resetLoginDNSNet(){
        LogUtil.D("HiLoginOpt", "resetLoginDNSNet:set net as null.");
        netCache = null;
    }

    /**
     * Despite the parameter name, callers pass the network key here.
     */
    private static void setLoginOptimizeDNSNet(String resType, String net) {
        try {
            PreferenceStorageUtil.saveStringValue("lod_net", resType, net);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizeDNSNet", ex);
        }
    }

    private static void setLoginOptimizeDNSDomain(String resType, String domain) {
        try {
            PreferenceStorageUtil.saveStringValue("lod_domain", resType, domain);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizeDNSDomain", ex);
        }
    }

    private void setLoginResponse(String key, String resp) {
        try {
            PreferenceStorageUtil.saveStringValue("lod_l", key, resp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSLoginResponse", ex);
        }
    }

    private void setImageResponse(String key, String resp) {
        try {
            PreferenceStorageUtil.saveStringValue("lod_i", key, resp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSImageResponse", ex);
        }
    }

    private void setBigImageResponse(String key, String resp) {
        try {
            PreferenceStorageUtil.saveStringValue("lod_bi", key, resp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSBigImageResponse", ex);
        }
    }

    private void setVoiceResponse(String key, String resp) {
        try {
            PreferenceStorageUtil.saveStringValue("lod_v", key, resp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSVoiceResponse", ex);
        }
    }

    /**
     * Marks the list dirty before saving, so the next parseHttpProxyList reads the new JSON.
     */
    public static void setHttpProxyResponse(String key, String resp) {
        httpProxyListDirty = true;
        try {
            PreferenceStorageUtil.saveStringValue(SHARE_PREFENRENCE_LOD_HPK, key, resp);
        } catch (Exception ex) {
            LogUtil.D("HiLoginOpt", "setLoginOptimizingDNSHttpProxyResponse", ex);
        }
    }

    /**
     * Interprets one decoded server payload. The code picks what is stored or cleared, then the
     * status is saved, then NetManager is updated. Last, domain and net are compared with their
     * stored values and reset on change. Network detection runs for any non-empty response text.
     */
    private void handleDnsListResponse(String key, String resp) {
        if (!TextUtils.isEmpty(resp)) {
            JSONObject payload = JSONObject.parseObject(resp.trim());
            if (!payload.isEmpty() && payload.containsKey("code")) {
                int code = payload.getIntValue("code");

                String domain = payload.containsKey("domain") ? payload.getString("domain") : null;
                String net = payload.containsKey("net") ? payload.getString("net") : null;
                // internal and update_time arrive as strings and are parsed; a missing key gives
                // 0. A non-numeric value throws, and processDnsResponse catches it. internal is
                // only logged.
                int internal = payload.containsKey("internal") ? Integer.parseInt(payload.getString("internal")) : 0;
                long updateTime = payload.containsKey("update_time") ? Long.parseLong(payload.getString("update_time")) : 0;

                LogUtil.D("HiLoginOpt", "DBS RESPONSE " + resp);
                LogUtil.D("HiLoginOpt", "DBS RESPONSE " + code + " " + domain + " " + net + " " + internal + " " + updateTime);

                // 200 stores fresh addresses, 201 only records the timestamp, and 202 or any other
                // code records the timestamp and clears every stored type.
                switch (code) {
                    case 200: {
                        LogUtil.D("HiLoginOpt", "DNS List should be saved locally.");
                        // Each busi entry with a non-empty addrs array overwrites the stored value
                        // for its type. A type that is absent or empty keeps its previous stored
                        // list.
                        JSONArray busi_addrs = payload.containsKey("busi_addrs") ? payload.getJSONArray("busi_addrs") : null;
                        if (busi_addrs != null && !busi_addrs.isEmpty()) {
                            for (int i = 0; i < busi_addrs.size(); i++) {
                                JSONObject busi_addr = busi_addrs.getJSONObject(i);
                                if (busi_addr != null && busi_addr.containsKey("busi_type")) {
                                    BUSI_TYPE_ENUM busi_type = BUSI_TYPE_ENUM.parse(busi_addr.getString("busi_type"));
                                    JSONArray addrs = busi_addr.containsKey("addrs") ? busi_addr.getJSONArray("addrs") : null;

                                    if (addrs != null && !addrs.isEmpty()) {
                                        // This loop only gathers ips and ports for logging;
                                        // nothing it builds is stored.
                                        for (int j = 0; j < addrs.size(); j++) {
                                            JSONObject addr = addrs.getJSONObject(j);
                                            if (addr != null) {
                                                String ip = addr.containsKey("ip") ? addr.getString("ip") : null;
                                                List<String> portsList = new ArrayList<String>();
                                                JSONArray ports = addr.containsKey("ports") ? addr.getJSONArray("ports") : null;

                                                if (ports != null && !ports.isEmpty()) {
                                                    for (int k = 0; k < ports.size(); k++) {
                                                        portsList.add(ports.getString(k));
                                                    }
                                                }
                                                LogUtil.D("HiLoginOpt", busi_type + ip + portsList);
                                            }
                                        }

                                        // The whole addrs array is stored verbatim as JSON.
                                        // NetManager and parseHttpProxyList parse it later.
                                        String addrsStr = addrs.toJSONString();
                                        LogUtil.D("HiLoginOpt", busi_type + addrsStr);

                                        switch (busi_type) {
                                            case LOGIN:
                                                setLoginResponse(key, addrsStr);
                                                break;
                                            case IMG:
                                                setImageResponse(key, addrsStr);
                                                break;
                                            case BIG_IMG:
                                                setBigImageResponse(key, addrsStr);
                                                break;
                                            case VOICE:
                                                setVoiceResponse(key, addrsStr);
                                                break;
                                            case HTTP_PROXY:
                                                setHttpProxyResponse(key, addrsStr);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // The timestamp is saved even when busi_addrs is missing, so the next
                        // request reports this update_time.
                        saveServerTimestamp(key, updateTime);
                        break;
                    }
                    case 201:
                        LogUtil.D("HiLoginOpt", "DNS List is already locally synchronized.");
                        saveServerTimestamp(key, updateTime);
                        break;
                    case 202:
                        LogUtil.D("HiLoginOpt", "DNS List should be removed since it is not applicable any more.");
                        saveServerTimestamp(key, updateTime);
                        clearAllDnsResponses(key);
                        break;
                    default:
                        LogUtil.e("HiLoginOpt", "DNS List should be removed since of server error.");
                        saveServerTimestamp(key, updateTime);
                        clearAllDnsResponses(key);
                        break;
                }

                saveStatus(key, code);

                // For 200 or 201 the stored login list, fresh or from an earlier sync, goes to
                // NetManager. Any other code clears its DNS config with null.
                switch (code) {
                    case 200:
                    case 201: {
                        LogUtil.D("HiLoginOpt", code + " : code has been changed; set dns config.");
                        String loginResp = getLoginResponse(key);
                        if (!TextUtils.isEmpty(loginResp)) {
                            NetManager.getInstance().setDnsConfig(loginResp);
                        }
                        break;
                    }
                    default:
                        LogUtil.e("HiLoginOpt", code + " : code has been changed; clear dns config.");
                        NetManager.getInstance().setDnsConfig(null);
                        break;
                }

                // A null domain never equals the stored string, so null is written and the cache
                // reset. A changed domain also calls setCacheReady(true), which empties the cached
                // IP and port and marks the gate pending.
                if (!getOptimizeDnsDomain(key).equals(domain)) {
                    setLoginOptimizeDNSDomain(key, domain);
                    resetLoginDNSDomain();

                    setCacheReady(true);

                    LogUtil.D("HiLoginOpt", domain + " : domain has been changed; clear cache ip and port.");
                } else {
                    LogUtil.D("HiLoginOpt", domain + " : domain has not been changed.");
                }
                // The net value is handled like the domain, without touching the IP cache.
                if (!getOptimizeDnsNet(key).equals(net)) {
                    setLoginOptimizeDNSNet(key, net);
                    resetLoginDNSNet();
                    LogUtil.D("HiLoginOpt", net + " : net has been changed.");
                } else {
                    LogUtil.D("HiLoginOpt", net + " : net has not been changed.");
                }
            }
            NetworkDetectionReport.getInstance().runNetDetect(payload);
        }
    }

    /**
     * Only true has an effect: the gate goes pending and the cached address is cleared. A false
     * argument changes nothing.
     */
    public static void setCacheReady(boolean ready) {
        if (ready) {
            cacheReady.set(false);
            clearCacheIpAndPort();
        }
    }

    /**
     * If the gate is pending (false), it is set back to true and the bean gets an empty address.
     * If it is true, the bean gets the current cached IP and port. A null bean is ignored and the
     * gate is untouched.
     */
    public static void applyCacheToLoginInfo(LocalLoginInfo bean) {
        if (bean != null) {
            if (!cacheReady.compareAndSet(false, true)) {
                bean.cacheIp = cacheIp;
                bean.cachePort = cachePort;
                LogUtil.D("HiLoginOpt", "Allow to use cache IP and port since status is caching.");
            } else {
                bean.cacheIp = "";
                bean.cachePort = 0;
                LogUtil.D("HiLoginOpt", "Don't allow to use cache IP and port since status is pending; and set status as caching.");
            }
        }
    }

    /**
     * Runnable wrapper that lets start run requestDnsList off the caller's thread through
     * TaskExecutor.
     */
    private class DnsRequestTask implements Runnable {

        private final String key;

        DnsRequestTask(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            requestDnsList(key);
        }
    }

    /**
     * Refresh is due once 600000 ms have passed since the last processed 200 result. A missing
     * timestamp reads as 0, so the first run always refreshes. For example, now 1000000 and stored
     * 500000 differ by 500000, so no refresh.
     */
    private boolean needRefreshDnsList(String key) {
        boolean need = false;
        long currentTime = System.currentTimeMillis();
        long localTime = getLocalTimestamp(key);
        if (currentTime - localTime < 10 * 60 * 1000) {
            need = false;
            LogUtil.D("HiLoginOpt", "Don't need to refresh DNS List in " + key + " " + currentTime + " " + localTime);
        } else {
            need = true;
            LogUtil.D("HiLoginOpt", "Need to refresh DNS List in " + key + " " + currentTime + " " + localTime);
        }
        return need;
    }

    /**
     * cli_type is fixed at 4 and must match the 4 passed to signRequest, since the server can only
     * check the sign against the same fields. cli_time comes from ServerTimeManager, not the
     * device clock.
     */
    private String buildDnsRequest(String key) {
        JSONObject request = new JSONObject();
        String name = AccountManager2.getInstance().getAccountName();
        String device = Build.DEVICE;
        String cliType = Integer.toString(4);
        String cliVer = UserInfo.getClientVersion();
        long cliTime = ServerTimeManager.getInstance().getServerTime();
        long updateTime = getServerTimestamp(key);

        request.put("name", name);
        request.put("device", device);
        request.put("cli_type", cliType);
        request.put("ver", cliVer);

        JSONArray busi_type = new JSONArray();
        busi_type.add(BUSI_TYPE_ENUM.LOGIN.getValue());
        busi_type.add(BUSI_TYPE_ENUM.HTTP_PROXY.getValue());
        request.put("busi_type", busi_type);

        // Sends the stored server timestamp, 0 on first use, so the server can tell whether this
        // client is already current.
        request.put("update_time", Long.toString(updateTime));
        request.put("cli_time", Long.toString(cliTime));
        request.put("sign", signRequest(name, device, 4, cliTime));

        String payload = null;
        // The object always holds the fields put above, so in practice a payload is always
        // produced.
        if (!request.isEmpty()) {
            LogUtil.D("HiLoginOpt", "Send Request:" + request);
            payload = request.toString();
        }
        return payload;
    }

    /**
     * Package-private entry point for the HTTP listener: success arrives as 200 with bytes,
     * failure as the listener's code with null data.
     */
    void onDnsResult(String key, int errorCode, byte[] data) {
        LogUtil.D("HiLoginOpt", "Stop:" + key);

        processDnsResponse(key, errorCode, data);
    }

    private void sendPostRequest(final String key, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                // The encoded request is URL-encoded as UTF-8 and sent as form field "p".
                params.put("p", URLEncoder.encode(response, "utf-8"));

                HttpClientMgr.getInstance().postForm("http://in.im.chatco.example/hidns/", params, null, new MessageListener() {

                    @Override
                    public void fail(int code, String msg) {
                        LogUtil.E("HiLoginOpt", "onResult " + code);

                        onDnsResult(key, code, null);
                    }

                    @Override
                    public void receive(String data) {
                        LogUtil.D("HiLoginOpt", "onResult " + data);

                        // Success is always reported as 200, whatever the body holds;
                        // processDnsResponse then decides from the payload's own code.
                        onDnsResult(key, 200, data.getBytes(Charset.forName("utf-8")));
                    }

                });
            } catch (UnsupportedEncodingException ex) {
                LogUtil.D("HiLoginOpt", "sendPostRequest", ex);
            }
        }
    }

    /**
     * Request pipeline: JSON text, then ResponseCodec.encode, then Base64; a null at any step
     * stops the send.
     */
    void requestDnsList(String key) {
        String request = buildDnsRequest(key);
        if (!TextUtils.isEmpty(request)) {
            sendPostRequest(key, encodeRequest(ResponseCodec.encode(request)));
        }
    }

    public void start(String key) {
        if (Constant.RUN_MODE == 1) {
            LogUtil.E("HiLoginOpt", "Don't need to request DNS List and relocate ip since"
                + "Of TEST_MODE");
        }

        LogUtil.D("HiLoginOpt", "Start:" + key);

        // The refresh is queued with zero delay and applies its result asynchronously. Otherwise
        // the stored login list is pushed to NetManager again with no network call.
        if (needRefreshDnsList(key)) {
            TaskExecutor.getInstance().execute(new DnsRequestTask(key), 0);
        } else {
            String loginResp = getLoginResponse(key);
            if (!TextUtils.isEmpty(loginResp)) {
                NetManager.getInstance().setDnsConfig(loginResp);
            }
        }
    }

    /**
     * Thin public entry point that applies the cache gate to the bean.
     */
    public static void setLoginInfo(LocalLoginInfo bean) {
        applyCacheToLoginInfo(bean);
    }
}
