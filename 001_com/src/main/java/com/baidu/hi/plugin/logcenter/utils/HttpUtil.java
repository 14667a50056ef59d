/*
 * Sends HTTP GET and POST requests with Apache HttpClient and returns each response as a small
 * String array, usually the decoded body and a serialized cookie string. Every public method
 * builds its own client: a plain client for URLs that do not start with "https", otherwise a
 * thread-safe connection manager with an EasySSLSocketFactory registered for the https scheme.
 * Cookies travel as one string in the format written by MapToString and read back by StringToMap,
 * so a caller can pass the cookie string returned by one call into the next. Failures are logged
 * through DebugLogUtil and never thrown, so callers see empty or null array slots instead.
 */
package com.baidu.hi.plugin.logcenter.utils;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil
{

    /**
     * Log tag passed to DebugLogUtil.e for every request failure in this class.
     */
    public static final String TAG = HttpUtil.class.getSimpleName();

    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    /**
     * Serializes each entry as "key"="value"; with no separator beyond the semicolon, so {a=1,
     * b=2} gives "a"="1";"b"="2"; in HashMap iteration order, and an empty map gives "". Quotes or
     * semicolons inside keys or values are written as is, which can confuse StringToMap later.
     */
    private static String MapToString(HashMap<String, String> map){
        String ret="";
        for(String key: map.keySet()){
            ret+="\""+key+"\"=\""+map.get(key)+"\";";
        }
        return ret;
    }

    /**
     * Parses the MapToString format back into a map; null or empty input gives an empty map.
     * Example: "a"="1";"b"="2"; splits on the quote-semicolon pair into "a"="1 and "b"="2, then
     * each segment drops its leading quote and splits on "=" between quotes into a and 1. Later
     * duplicate keys overwrite earlier ones.
     */
    private static HashMap<String, String> StringToMap(String str){
        HashMap<String, String> ret=new HashMap<String, String>();
        if (str == null || str.length() == 0) {
            return ret;
        }
        try {
            // String.split drops trailing empty strings, so the final quote-semicolon does not
            // leave an empty segment behind.
            String[] segments = str.split("\";");
            for(int i=0;i<segments.length;i++){
                String[] kv=segments[i].substring(1).split("\"=\"");
                // Segments that do not split into exactly two parts are skipped; an empty value
                // such as "a"="" splits to a single part, so that cookie is dropped.
                if(kv.length==2){
                    ret.put(kv[0], kv[1]);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any parse error, for example an empty segment reaching substring(1), discards
            // everything parsed so far and yields an empty map.
            return new HashMap<>();
        }
        return ret;
    }


    /**
     * Posts data as a UTF-8 string body and returns [body, cookies]: the body has a leading
     * one-character-plus-parenthesis prefix and a trailing ")" stripped, and the cookies are every
     * cookie in the store after the exchange. A null url throws before any exception handling
     * begins.
     */
    public static String[] GetPostResponse(String url,String data,String cookie,String referer, int timeout) {
        String[] ret= new String[2];
        DefaultHttpClient client = null;
        StringEntity entity = null;

        HttpParams params = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout use the same value, in
        // milliseconds; in HttpClient, 0 means no timeout.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);

        // Any URL that does not start with "https" uses the default client and its default scheme
        // registry.
        if (!url.startsWith(HTTPS)) {
            client = new DefaultHttpClient(params);

        }
        else {//https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // If any step here throws, the schemes registered up to that point are kept and the
            // client is still built. If https is missing, execute fails later, the error is
            // logged, and the body stays "".
            try{
                schemeRegistry.register(new Scheme(HTTP, PlainSocketFactory.getSocketFactory(), 80));
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory sslFactory = new EasySSLSocketFactory(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 8443));
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 443));
            } catch (KeyStoreException e) {
                DebugLogUtil.e(TAG, e);
            } catch (NoSuchAlgorithmException e) {
                DebugLogUtil.e(TAG, e);
            } catch (CertificateException e) {
                DebugLogUtil.e(TAG, e);
            } catch (IOException e) {
                DebugLogUtil.e(TAG, e);
            } catch (KeyManagementException e) {
                DebugLogUtil.e(TAG, e);
            } catch (UnrecoverableKeyException e) {
                DebugLogUtil.e(TAG, e);
            }
            // The thread-safe manager is needed here because it is the way to hand the custom
            // scheme registry to DefaultHttpClient.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(cm, params);
        }
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2965);
        // This writes the same COOKIE_POLICY parameter as the line above, so browser compatibility
        // is the policy actually in effect.
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

        // A fresh store per call: it holds the caller's cookies going out and collects any cookies
        // the server sets, and it is read again after execute.
        CookieStore cookieStore = new BasicCookieStore();
        HashMap<String, String> cookieMap = StringToMap(cookie);
        for(String key: cookieMap.keySet()){
            BasicClientCookie bcookie = new BasicClientCookie(key, cookieMap.get(key));
            bcookie.setVersion(0);
            // Every caller cookie is bound to one fixed domain with path "/". A request to a host
            // outside that domain does not send them, but they still appear in the returned cookie
            // string.
            bcookie.setDomain("baidu.com");
            bcookie.setPath("/");
            cookieStore.addCookie(bcookie);
        }
        client.setCookieStore(cookieStore);

        try {
            // Only UnsupportedCharsetException is caught. If it occurs, entity stays null and the
            // POST goes out without a body.
            entity = new StringEntity(data,"utf-8");
        } catch (java.nio.charset.UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }

        HttpPost request = new HttpPost(url);
        request.setHeader("Referer", referer);
        request.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        request.setEntity(entity);

        String body = "";
        try {
            // Every exception from execute or from reading the body is logged and swallowed,
            // leaving body as "" and still returning the cookie string.
            HttpResponse response = client.execute(request);

            body = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (ClientProtocolException e) {
            DebugLogUtil.e(TAG, e);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, e);
        } catch(Exception e) {
            DebugLogUtil.e(TAG, e);
        }
        // The returned cookie string merges the cookies that were sent with any the server set. A
        // name seen under several domains or paths keeps only the last value read.
        List<Cookie> cookies =  cookieStore.getCookies();
        HashMap<String, String> respCookie = new HashMap<String, String>();
        for(Cookie c: cookies){
            respCookie.put(c.getName(), c.getValue());
        }
        ret[1]=MapToString(respCookie);
        // Aborting releases the connection after the entity has been fully consumed. It also runs
        // after a failed execute.
        request.abort();
        // An empty body skips the unwrapping and is returned as "".
        if(body.length()==0){
            ret[0] = body;
            return ret;
        }
        // strip a surrounding "(...)" wrapper from the body
        int headpos = 0;
        int tailpos = body.length();
        // A "(" only counts when it is at index 1. Example: "_(abc)" gives headpos 2 and tailpos
        // 5, so the result is "abc". A body with no "(" at index 1, such as "{x:1}", keeps its
        // start and only loses a final ")" if it has one.
        if(body.indexOf("(")==1){
            headpos = 2;
        }
        if(body.lastIndexOf(")")==body.length() - 1){
            tailpos = body.length() - 1;
        }

        ret[0] = body.substring(headpos, tailpos);
        return ret;
    }

    /**
     * Same flow as the string-body overload, except the map is sent as a UTF-8 form-urlencoded
     * body. Any throwable during unwrapping returns ret with slot 0 still null instead of
     * throwing.
     */
    public static String[] GetPostResponse(String url,Map<String,String> data,String cookie,String referer, int timeout) {
        String[] ret= new String[2];
        DefaultHttpClient client = null;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);

        if (!url.startsWith(HTTPS)) {
            client = new DefaultHttpClient(params);
        } else { //https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            try {
                schemeRegistry.register(new Scheme(HTTP, PlainSocketFactory.getSocketFactory(), 80));
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory sslFactory = new EasySSLSocketFactory(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 8443));
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 443));
            } catch (KeyStoreException e) {
                DebugLogUtil.e(TAG, e);
            } catch (NoSuchAlgorithmException e) {
                DebugLogUtil.e(TAG, e);
            } catch (CertificateException e) {
                DebugLogUtil.e(TAG, e);
            } catch (IOException e) {
                DebugLogUtil.e(TAG, e);
            } catch (KeyManagementException e) {
                DebugLogUtil.e(TAG, e);
            } catch (UnrecoverableKeyException e) {
                DebugLogUtil.e(TAG, e);
            }
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(cm, params);
        }

        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2965);
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

        CookieStore cookieStore = new BasicCookieStore();
        HashMap<String, String> cookieMap = StringToMap(cookie);
        for(String key: cookieMap.keySet()){
            BasicClientCookie bcookie = new BasicClientCookie(key, cookieMap.get(key));
            bcookie.setVersion(0);
            bcookie.setDomain("baidu.com");
            bcookie.setPath("/");
            cookieStore.addCookie(bcookie);
        }
        client.setCookieStore(cookieStore);

        List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
        // Each map entry becomes one form field. A null data map throws here, before the request
        // is sent.
        Object[] keys =  data.keySet().toArray();
        for(int i = 0; i < keys.length; i++){
            formParams.add(new BasicNameValuePair((String)keys[i], data.get(keys[i])));
        }
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(formParams, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            // If encoding fails, the entity stays null and the request is posted without a body.
            DebugLogUtil.e(TAG, e1);
        }

        HttpPost request = new HttpPost(url);
        request.setHeader("Referer", referer);
        request.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        request.setEntity(entity);

        String body = "";
        try {
            HttpResponse response = client.execute(request);
            body = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (ClientProtocolException e) {
            DebugLogUtil.e(TAG, e);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, e);
        } catch(Exception e) {
            DebugLogUtil.e(TAG, e);
        }
        List<Cookie> cookies =  cookieStore.getCookies();
        HashMap<String, String> respCookie = new HashMap<String, String>();
        for(Cookie c: cookies){
            respCookie.put(c.getName(), c.getValue());
        }
        ret[1]=MapToString(respCookie);
        request.abort();
        if(body.length()==0){
            ret[0] = body;
            return ret;
        }
        try {
            int headpos = 0;
            int tailpos = body.length();
            // Same unwrapping rule as the string-body overload: a "(" at index 1 drops the first
            // two characters, and a final ")" is dropped.
            if(body.indexOf("(")==1){
                headpos = 2;
            }
            if(body.lastIndexOf(")")==body.length() - 1){
                tailpos = body.length() - 1;
            }

            ret[0] = body.substring(headpos, tailpos);
        } catch (Throwable e) {
            e.printStackTrace();
            return ret;
        }

        return ret;
    }

    /**
     * Defaults the response charset to UTF-8 and returns the same unwrapped [body, cookies] pair.
     */
    public static String[] GetResponse(String url,String cookie,String referer, int timeout ) {
        return GetResponse(url,cookie,referer,"utf-8",timeout);
    }

    /*
     #param:url, cookie
     #return:[body,cookie]
     */
    public static String[] GetResponse(String url,String cookie,String referer,String charset, int timeout ) {
        // Slot 0 is the body after dropping everything through the first "(" and a final ")"; slot
        // 1 is the merged cookie string.
        String[] ret= new String[2];

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        // Forces HTTP/1.1 on every request made with these parameters.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        DefaultHttpClient client = null;

        if (!url.startsWith(HTTPS)) {
            client = new DefaultHttpClient(params);
            HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        } else {//https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            try{
                schemeRegistry.register(new Scheme(HTTP, PlainSocketFactory.getSocketFactory(), 80));
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory sslFactory = new EasySSLSocketFactory(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 8443));
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 443));
            } catch (KeyStoreException e) {
                DebugLogUtil.e(TAG, e);
            } catch (NoSuchAlgorithmException e) {
                DebugLogUtil.e(TAG, e);
            } catch (CertificateException e) {
                DebugLogUtil.e(TAG, e);
            } catch (IOException e) {
                DebugLogUtil.e(TAG, e);
            } catch (KeyManagementException e) {
                DebugLogUtil.e(TAG, e);
            } catch (UnrecoverableKeyException e) {
                DebugLogUtil.e(TAG, e);
            }
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(cm, params);
        }
        HttpGet request = new HttpGet(url);
        request.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        // The Referer header is only sent when referer is neither null nor empty.
        if(referer != null && referer.length() != 0)
            request.setHeader("Referer",referer);
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2965);
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

        CookieStore cookieStore = new BasicCookieStore();
        // The store is new and empty, so clearing it changes nothing before the caller's cookies
        // are added.
        cookieStore.clear();
        HashMap<String,String> cookieMap = StringToMap(cookie);
        for(String key: cookieMap.keySet()){
            BasicClientCookie bcookie = new BasicClientCookie(key, cookieMap.get(key));
            bcookie.setVersion(0);
            bcookie.setDomain("baidu.com");
            bcookie.setPath("/");
            cookieStore.addCookie(bcookie);
        }
        client.setCookieStore(cookieStore);
        String body = "";
        try {
            HttpResponse response = client.execute(request);
            // The response is decoded with the caller's charset. An unknown charset name throws
            // here, and the error is logged with body left as "".
            body = EntityUtils.toString(response.getEntity(), charset);
        } catch (ClientProtocolException e) {
            DebugLogUtil.e(TAG, e);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, e);
        } catch(Exception e) {
            DebugLogUtil.e(TAG, e);
        }

        List<Cookie> cookies =  cookieStore.getCookies();
        HashMap<String, String> respCookie = new HashMap<String, String>();
        for(Cookie c: cookies){
            respCookie.put(c.getName(), c.getValue());
        }
        ret[1] = MapToString(respCookie);
        request.abort();
        if(body.length() == 0) {
            ret[0] = body;
            return ret;
        }
        try {
            // keep only the part between the first "(" and a trailing ")"
            int headpos = body.indexOf("(") + 1;
            // Unlike the POST methods, any position of "(" counts. Example: "cb({\"a\":1})" gives
            // headpos 3 and tailpos 10, which yields {"a":1}. With no "(", indexOf returns -1, so
            // headpos is 0 and the body is kept from its start.
            int tailpos = body.length();
            if(body.lastIndexOf(")")==body.length() - 1){
                tailpos = body.length() - 1;
            }
            ret[0] = body.substring(headpos, tailpos);
        } catch (Throwable e) {
            e.printStackTrace();
            return ret;
        }

        return ret;
    }

    /**
     * Performs the same GET with UTF-8 decoding but returns the raw body without any unwrapping,
     * along with the merged cookie string. On failure, the body is "".
     */
    public static String[] GetResponseNormal(String url,String cookie,String referer, int timeout ) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        DefaultHttpClient client = null;

        if (!url.startsWith(HTTPS)) {
            client = new DefaultHttpClient(params);
        }
        else { //https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            try{
                schemeRegistry.register(new Scheme(HTTP, PlainSocketFactory.getSocketFactory(), 80));
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory sslFactory = new EasySSLSocketFactory(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 8443));
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 443));
            } catch (KeyStoreException e) {
                DebugLogUtil.e(TAG, e);
            } catch (NoSuchAlgorithmException e) {
                DebugLogUtil.e(TAG, e);
            } catch (CertificateException e) {
                DebugLogUtil.e(TAG, e);
            } catch (IOException e) {
                DebugLogUtil.e(TAG, e);
            } catch (KeyManagementException e) {
                DebugLogUtil.e(TAG, e);
            } catch (UnrecoverableKeyException e) {
                DebugLogUtil.e(TAG, e);
            }
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(cm, params);
        }
        HttpGet request = new HttpGet(url);
        // Only null is filtered here, so an empty referer is still sent as an empty Referer
        // header.
        if(referer != null)
            request.setHeader("Referer",referer);
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2965);
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        CookieStore cookieStore = new BasicCookieStore();
        request.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        HashMap<String,String> cookieMap = StringToMap(cookie);
        for(String key: cookieMap.keySet()){
            BasicClientCookie bcookie = new BasicClientCookie(key, cookieMap.get(key));
            bcookie.setVersion(0);
            bcookie.setDomain("baidu.com");
            bcookie.setPath("/");
            cookieStore.addCookie(bcookie);
        }
        client.setCookieStore(cookieStore);

        String body = "";
        try {
            HttpResponse response = client.execute(request);
            body = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (ClientProtocolException e) {
            DebugLogUtil.e(TAG, e);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, e);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, e);
        }

        List<Cookie> cookies =  cookieStore.getCookies();
        HashMap<String, String> respCookie = new HashMap<String, String>();
        for(Cookie c: cookies){
            respCookie.put(c.getName(), c.getValue());
        }
        String cookieString = MapToString(respCookie);
        request.abort();
        // A new array is always returned with both slots filled. After a failure, the body is ""
        // and the cookie string still holds the cookies that were sent.
        return new String[]{body, cookieString};
    }

    /**
     * Uploads jsonParams as UTF-8 bytes followed directly by the file's raw bytes, with no
     * separator, and returns [status code, response body]. Both slots stay null if execute fails
     * or returns no status line. No cookies or Referer header are sent.
     */
    public static String[] getPostResponse(String url, File file, int readTimeout, String jsonParams) {
        String[] resultCode = new String[2];
        DefaultHttpClient client = null;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, readTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);

        if (!url.startsWith(HTTPS)) {
            client = new DefaultHttpClient(params);
        } else { //https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            try{
                schemeRegistry.register(new Scheme(HTTP, PlainSocketFactory.getSocketFactory(), 80));
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory sslFactory = new EasySSLSocketFactory(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 8443));
                schemeRegistry.register(new Scheme(HTTPS, sslFactory, 443));
            } catch (KeyStoreException e) {
                DebugLogUtil.e(TAG, e);
            } catch (NoSuchAlgorithmException e) {
                DebugLogUtil.e(TAG, e);
            } catch (CertificateException e) {
                DebugLogUtil.e(TAG, e);
            } catch (IOException e) {
                DebugLogUtil.e(TAG, e);
            } catch (KeyManagementException e) {
                DebugLogUtil.e(TAG, e);
            } catch (UnrecoverableKeyException e) {
                DebugLogUtil.e(TAG, e);
            } catch (Exception e) {
                // The extra catch-all means any other setup error is also logged, and client
                // construction continues.
                DebugLogUtil.e(TAG, e);
            }

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(cm, params);
        }

        HttpPost request = new HttpPost(url);
        // The body is raw bytes rather than multipart, so the server must split the JSON from the
        // file content itself.
        request.addHeader(new BasicHeader("Content-Type", "application/octet-stream"));

        // body is the JSON parameters followed by the raw file content
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try{
            bos = new ByteArrayOutputStream();
            bos.write(jsonParams.getBytes(Charset.forName("UTF-8")));
            fis = new FileInputStream(file);
            // The file is copied into memory in 50 KB chunks, so the whole upload is held as one
            // byte array and has to fit in the heap.
            byte[] temp = new byte[50 * 1024];
            int size = -1;
            while ((size = fis.read(temp)) != -1) {
                bos.write(temp, 0, size);
            }
            HttpEntity entity = new ByteArrayEntity(bos.toByteArray());
            // Wrapping the entity in BufferedHttpEntity makes it repeatable, so HttpClient can
            // resend it if a request is retried.
            request.setEntity(new BufferedHttpEntity(entity));
        }catch(IOException e) {
            DebugLogUtil.e("Http Post IOException", e);
        }catch(Throwable e) {
            e.printStackTrace();
        }finally {
            // Both streams are closed separately, so a failure closing one does not skip closing
            // the other.
            if(bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            HttpResponse response = client.execute(request);
            // The status code is stored as a decimal string, for example "200", next to the body
            // decoded as UTF-8.
            if (response != null && response.getStatusLine() != null) {
                final int statusCode = response.getStatusLine().getStatusCode();
                String result = EntityUtils.toString(response.getEntity(), "utf-8");
                resultCode[0] = Integer.toString(statusCode);
                resultCode[1] = result;
            }
        } catch (ClientProtocolException e) {
            DebugLogUtil.e(TAG, e);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, e);
        } catch(Exception e) {
            DebugLogUtil.e(TAG, e);
        } finally {
            // Abort in finally releases the connection whether execute succeeded, failed, or
            // returned no status line.
            request.abort();
        }
        return resultCode;
    }

}
