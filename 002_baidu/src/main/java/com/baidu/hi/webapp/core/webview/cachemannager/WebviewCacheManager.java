/*
 * Keeps a disk cache of each web app's pages and their script and style files, and serves them
 * back to the web view. Records from CacheManager give each app an id, domain, page path, version
 * and timestamp. startPreDownload and preDownloadFiles fetch pages in the background, onRequest
 * refreshes one app on demand, and getCachedResponse answers web view requests from disk. Every
 * download lands under CACHE_DIR plus the app id, at a path parseUrl builds from the host, the
 * directories and a version tag taken from the query string. When a page download finishes, its
 * HTML is scanned for script and stylesheet links, and any that are missing are fetched through
 * updateFile.
 */
package com.baidu.hi.webapp.core.webview.cachemannager;

import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.utils.HashUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheDirs;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheManager;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheRecord;
import com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager.DownloadStateListener;
import com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager.DownloadTask;
import com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager.DownloadTaskState;
import com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager.FileDownloadMannager;
import com.baidu.webkit.sdk.WebResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * webview预下载和缓存管理类
 *
 *
 */
public class WebviewCacheManager {
    /**
     * Record store; null until initCache builds it. Until then getAppMap yields an empty map and
     * getFileFromCache yields null.
     */
    private CacheManager cacheStorage = null;
    /**
     * Per-app time in milliseconds of the last download that onRequest triggered, used to allow
     * one such download per app every five minutes; held only in memory, so it starts empty in
     * each new process.
     */
    private final Map<Long, Long> lastPreDownloadTimes = new HashMap<>();//上次预下载的时间
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile WebviewCacheManager instance = null;
    private WebviewCacheManager() { }
    public static WebviewCacheManager getInstance() {
        if (instance == null) {
            synchronized(WebviewCacheManager.class) {
                // The second null check, inside the lock, stops two threads that both passed the
                // first check from building two instances.
                if (instance == null) {
                    instance = new WebviewCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 预下载
     */
    public void startPreDownload(){
        // The record store is built before the 24-hour check, so the delayed preDownloadAll has
        // records to iterate.
        initCache(HiApplication.context);
        long lastDownloadTime = PreferenceUtil.getLastPreDownloadTime();
        // In this class the timestamp is written only by preDownloadAll, after its network check,
        // so a pass that found no network is scheduled again on the next call.
        if(System.currentTimeMillis() - lastDownloadTime > 86400000) {//上次预下载的时间超过86400000ms=24小时
            // Runs 25 seconds later through TaskExecutor; calls made before that run can each
            // queue another, because the stored time does not change until a run writes it.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG , "超过24小时了，重新预下载，检车HI应用是否更新");
                    WebviewCacheManager.getInstance().preDownloadAll();
                }
            } , 25000);
            //预下载有延时执行机制
        }
    }

    /**
     * Merges the given records into the store, then tries every stored app, not just the new ones.
     * Nothing happens offline.
     */
    public void preDownloadFiles(List<CacheRecord> cacheRecords){
        if (NetworkUtil.isNetworkAvailable() ) {
            initCache(HiApplication.context);
            if(cacheRecords != null){
                cacheStorage.addRecords(cacheRecords);
            }
            Map<Long, CacheRecord> caheRecords = getAppMap();
            if(caheRecords == null){
                return;
            }
            Iterator<Map.Entry<Long, CacheRecord>> iterator = caheRecords.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                try {
                    CacheRecord record = iterator.next().getValue();
                    // A record whose path is not a valid URL is logged and skipped, and the loop
                    // goes on with the rest.
                    URL url = new URL(record.path);
                    downloadAppFile(url, record);
                } catch (MalformedURLException e) {
                    LogUtil.e(TAG, "preDownloadFiles MalformedURLException");
                }
            }
        }
    }

    /**
     * Refreshes every app. An expired one has its folder wiped, its version reset to now and its
     * page fetched again; a current one is fetched only when its page file is missing.
     */
    void preDownloadAll() {
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        Map<Long, CacheRecord> map = getAppMap();
        if (map == null) {
            return;
        }
        // Stored before the loop, so the 24-hour wait in startPreDownload restarts even if some
        // downloads fail.
        PreferenceUtil.setLastPreDownloadTime(System.currentTimeMillis());
        Iterator<Map.Entry<Long, CacheRecord>> iterator = map.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            try {
                CacheRecord record = iterator.next().getValue();
                URL url = new URL(record.path);
                long appAgentId = record.appAgentId;
                long version = record.version;
                long timeStamp = record.timestamp;
                Map<String, String> urlParts = parseUrl(url.toString());
                long current = System.currentTimeMillis();
                // version acts as the time of the last refresh and timestamp as the allowed age,
                // both in milliseconds; e.g. version 1,000,000 and timestamp 86,400,000 expire
                // once the clock passes 87,400,000.
                if ((current > version + timeStamp)) {
                    deleteRecursively(CacheDirs.CACHE_DIR + appAgentId);
                    // Reset to now so the record counts as fresh until timestamp milliseconds
                    // pass, then handed to the store through updateRecord.
                    record.version = System.currentTimeMillis();
                    cacheStorage.updateRecord(record);
                    downloadAppFile(url, record);
                } else {
                    // Checks for a file at CACHE_DIR + id + host/dirs/parsedName, the layout
                    // parseUrl builds.
                    if (isFileMissing(urlParts, appAgentId)) {
                        downloadAppFile(url, record);
                    }
                }
            } catch (MalformedURLException e) {
                LogUtil.e(TAG, "initPreDownload error: MalformedURLException");
            }
        }
    }
   
    /**
     * Takes the app id, or 0 to find the app by the URL's host. It downloads at most once per app
     * every five minutes, first wiping the app's folder and resetting its version when the app has
     * expired, as preDownloadAll does. Unlike preDownloadAll, it downloads even when the file
     * already exists.
     */
    public void onRequest(URL url, long appAgentId) {
        CacheRecord record = findAppByUrl(url, appAgentId);
        if (record != null) {
            Long lastPreDownloadTime = lastPreDownloadTimes.get(record.appAgentId);
            Long currTime = System.currentTimeMillis();
            //两次预下载大于5分钟
            if (lastPreDownloadTime == null || (currTime - lastPreDownloadTime > 300000)) {
                long version = record.version;
                long timeStamp = record.timestamp;
                if (currTime > version + timeStamp) {
                    deleteRecursively(CacheDirs.CACHE_DIR + record.appAgentId);
                    record.version = System.currentTimeMillis();
                    if (cacheStorage != null) {
                        cacheStorage.updateRecord(record);
                    }
                }
                downloadAppFile(url, record);
                // Recorded even when downloadAppFile skipped the download because of a domain
                // mismatch or a fileNames entry.
                lastPreDownloadTimes.put(record.appAgentId, currTime);
            }
        }
    }

    /**
     * With id 0 returns the first record, in map iteration order, whose domain equals the URL
     * host; otherwise a lookup by id, null when the id is unknown.
     */
    private CacheRecord findAppByUrl(URL url, long appAgentId) {
        Map<Long, CacheRecord> map = getAppMap();
        CacheRecord record = null;
        if (appAgentId == 0) {
            for (Map.Entry<Long, CacheRecord> i : map.entrySet()) {
                if (i.getValue().domain.equals(url.getHost())) {
                    record = i.getValue();
                    break;
                }
            }
        } else {
            record = map.get(appAgentId);
        }

        return record;
    }

    //获取文件缓存
    public WebResourceResponse getCachedResponse(String url, long appAgentId) {
        Map<String, String> map = parseUrl(url);
        //去文件缓存中读取
        WebResourceResponse response = null;
        String suffix = map.get("suffix");
        if (suffix != null) {
            switch (suffix) {
                case ".js":
                case ".html":
                case ".css":
                    // Id 0 means the caller did not know the app. The first record whose domain
                    // equals the host supplies the id; with no match, the switch exits and null is
                    // returned.
                    if (appAgentId == 0) {
                        Iterator<Map.Entry<Long, CacheRecord>> iterator = getAppMap()
                                .entrySet()
                                .iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Long, CacheRecord> i = iterator.next();
                            if (i.getValue().domain.equals(map.get("host"))) {
                                appAgentId = i.getValue().appAgentId;
                                break;
                            }
                        }
                        if (appAgentId == 0) {
                            break;
                        }
                    }
                    String filePath = appAgentId + File.separator + map.get("filePath");
                    // Canonical paths undo any .. segments in the URL path, so only files inside
                    // this app's folder can be read.
                    if (!isInsideDir(CacheDirs.CACHE_DIR + appAgentId, CacheDirs.CACHE_DIR + filePath)) {
                        break;
                    }
                    response = getFileFromCache(CacheDirs.CACHE_DIR + filePath, map.get("suffix"));
                    break;
            }
        }
        return response;
    }

    /**
     * 接口不预下载不存在的文件只是缓存一份，尝试将这个文件缓存到浏览器中 包括三个类型”.js”,”.html”,”.css”
     *
     * @param url
     * @param appAgentId
     */
    void updateFile(String url, long appAgentId) {
        // Acts only when the versioned file is absent. An unparsable URL gives an empty map, which
        // isFileMissing reports as not missing, so nothing happens.
        Map<String, String> map = parseUrl(url);
        if (isFileMissing(map, appAgentId)) {//文件不存在的情况下下载
            String dir = CacheDirs.CACHE_DIR + appAgentId + File.separator + map.get("dirPath");
            // The whole update is skipped when the target would resolve outside this app's folder.
            // Older versioned copies with the same name are cleared before the download: for
            // app_12.js, app_11.js is deleted, while app.js and application.js stay.
            if (!isInsideDir(CacheDirs.CACHE_DIR + appAgentId, dir + File.separator + map.get("parsedName"))) {
                return;
            }
            //更新的话对之前的文件要删除
            deleteOldFiles(dir, map.get("originName"), map.get("suffix"));
            //下载最新的文件
            downloadFile(map.get("parsedName"), dir, map.get("originUrl"));
        }
    }

    /**
     * 下载应用页面和文件
     *
     * @param url
     * @param record
     */
    private void downloadAppFile(URL url, CacheRecord record) {
        // Skips pages whose host differs from record.domain, and URLs that start with any entry of
        // record.fileNames.
        if (record != null) {
            //判断是预下载的内容还是从webview发出来的需要更新的js等文件
            Map<String, String> map = parseUrl(url.toString());
            String domain = map.get("host");
            if (domain != null && domain.equals(record.domain)) {
                for (String s : record.fileNames) {
                    if (url.toString().startsWith(s)) {
                        return;
                    }
                }
                downloadFile(url, record);
            }
        }
    }

    /**
     * 要加入下载队列的必须是最终可以访问到的页面，如重定向后的页面; 在下载成功的时候解析html，返回js、css列表解析 html过程中，解析出js、css
     * 判断是否在已有的缓存里，不在的话下到缓存
     */
    private void downloadFile(URL url, CacheRecord record) {
        DownloadTask.Builder builder = new DownloadTask.Builder();
        Map<String, String> map = parseUrl(url.toString());
        String htmlFileName = map.get("parsedName");
        if (HashUtils.equals(htmlFileName, "")) {
            htmlFileName = "index.html";
        } else {
            if (!htmlFileName.contains(".")) {
                htmlFileName += ".html";
            }
        }
        String targetDir = CacheDirs.CACHE_DIR + record.appAgentId + File.separator + map.get("dirPath");
        if (!isInsideDir(CacheDirs.CACHE_DIR + record.appAgentId, targetDir + File.separator + htmlFileName)) {
            return;
        }
        // Unlike the string overload, this task carries the app id and a listener that scans the
        // finished page.
        builder
                .setAppAgentId(record.appAgentId)
                .setFilename(htmlFileName)
                .setDir(targetDir)
                .setUrl(map.get("originUrl"))
                .setListener(new DownloadStateListener() {

                    @Override
                    public void onStateChanged(DownloadTask task, DownloadTaskState state) {
                        // Only a finished download is handled; other states are ignored.
                        if (state == DownloadTaskState.DONE) {
                            try {
                                DownloadTask.DownloadRequest req = task.getRequest();
                                //获取文件路径
                                String path = req.getDir() + File.separator + req.getFilename();
                                //获取应用ID
                                long appAgentId = req.getAppAgentId();
                                //把文件内容读取到html
                                String html = readFileToString(path);
                                // A missing or unreadable file reads as the empty string, and
                                // processing stops here.
                                if (HashUtils.equals(html, "")) {
                                    return;
                                }
                                URL url = new URL(req.getUrl());
                                //查看当前应用是否存在，和应用中文件是否存在
                                CacheRecord cacheRecord = getAppMap().get(appAgentId);
                                // The record is read again from the store, so an app removed in
                                // the meantime gets no resource downloads.
                                if (cacheRecord != null) {
                                    // The check compares the saved page path, not the resource,
                                    // with record.fileNames. Once the page path is listed, flag
                                    // turns false and no resource is fetched; otherwise every
                                    // resource goes to updateFile.
                                    boolean flag = true;
                                    ArrayList<String> reqList = cacheRecord.fileNames;
                                    // 循环遍历，如果主页面来自预下载则不进行后续解析
                                    List<String> list = parseHtmlResources(html, url.toString());
                                    for (String absoUrl : list) {
                                        for (String fileName : reqList) {
                                            if (path.equals(fileName)) {
                                                flag = false;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            updateFile(absoUrl, appAgentId);
                                        }
                                    }
                                }
                            } catch (MalformedURLException e) {
                                LogUtil.e(TAG, "downloadFiles MalformedURLException");
                            }catch (ConcurrentModificationException e) {
                                // A ConcurrentModificationException while walking the lists is
                                // logged, and the remaining resources of this page are dropped.
                                LogUtil.e(TAG, "downloadFiles ConcurrentModificationException");
                            }
                        }
                    }
                })
                .build()
                .start();
    }

    /**
     * 下载文件
     * @param fileName 文件名
     * @param dir 文件所在目录
     * @param url 文件远程地址
     */
    private void downloadFile(String fileName, String dir, String url) {
        // Fetches a single resource with no app id and no listener, so its content is never
        // scanned. A null argument skips the fetch.
        if (fileName == null || dir == null || url == null) {
            return;
        }
        DownloadTask.Builder builder = new DownloadTask.Builder();
        builder
                .setFilename(fileName)
                .setDir(dir)
                .setUrl(url)
                .build()
                .start();
    }

    /**
     * 解析网页内容，获得内部资源路径
     * 兼容单引号或者双引号
     * @param content
     * @param mainAbsoUrl 当前主页主页面为预下载的地址，对子文件需要进行地址相对性处理
     * @return
     */
    List<String> parseHtmlResources(String content, String mainAbsoUrl) {
        List<String> list = new ArrayList<>();
        String regex = "<(?:link|script)[^\\>]*?(?:href|src)\\s*=\\s*[\\\"\\']?([^\\\"\\']+?(?:\\.js|\\.css)[^\\\"\\'\\>]*)[\\\"\\']?[^\\\"\\'\\>]*>";
        if (content != null) {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            while (m.find()) {
                try {
                    String fileUrl = m.group(1);
                    if (fileUrl != null) {
                        list.add(resolveAbsoluteUrl(mainAbsoUrl, fileUrl));
                    }
                } catch (IndexOutOfBoundsException e) {
                    LogUtil.e(TAG, "parseHtmlContent error: IndexOutOfBoundsException");
                }
            }
        }
        return list;
    }

    /**
     * 解析url来获得文件路径，文件名字等。
     * @param urlStr
     * @return
     */
    private Map<String, String> parseUrl(String urlStr) {
        // Returns a fresh map. On any parse error it stays empty, and getCachedResponse,
        // isFileMissing and downloadAppFile then find no suffix, path or host and do nothing.
        Map<String, String> map = new ConcurrentHashMap<>();
        try {
            URL url = new URL(urlStr);
            String path = url.getPath();
            String host = url.getHost();
            String query = url.getQuery();
            //路径中 域名后某个/ 到最后的字符串就是文件名 例如xx.html /im/foundpage/index.html
            String fileName = "";
            int fileNameIndex = path.lastIndexOf("/");
            String dirPath = "";
            if (path.length() > 0 && fileNameIndex + 1 <= path.length()) {
                fileName = path.substring(fileNameIndex + 1);
                dirPath = host + path.substring(0, fileNameIndex);
            }
            String originName = "";
            String suffix = "";
            if (fileName.contains(".")) {
                originName = fileName.substring(0, fileName.lastIndexOf("."));
                suffix = fileName.substring(fileName.lastIndexOf("."));
            } else {
                originName = fileName;
            }
            // The version tag gives each release of a file its own name: app.js?v=12 becomes
            // app_12.js, and without a tag the name is unchanged.
            String parsedName = originName + getFileEndString(query) + suffix;//加上版本端尾
            map.put("filePath", dirPath + File.separator + parsedName);
            map.put("dirPath", dirPath);
            map.put("parsedName", parsedName);
            map.put("originName", originName);
            map.put("originFileName", fileName);
            map.put("suffix", suffix);
            map.put("originUrl", url.toString());
            map.put("host", host);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception: " + urlStr);
        }
        return map;
    }

    /**
     * Resolves both paths canonically, following .. and symbolic links, and compares with a
     * trailing separator so /c/70 does not count as inside /c/7. For example, /c/7/../8/x resolves
     * to /c/8/x and fails. An I/O error counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when a file path could be built and no file exists there.
     */
    private boolean isFileMissing(Map<String, String> map, long appAgentId) {
        String filePath = map.get("filePath");
        if (filePath == null) {
            return false;
        }
        File file = new File(CacheDirs.CACHE_DIR + appAgentId + File.separator + filePath);
        if (!file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 获取文件路径中的端尾字符串“_xxxxx”
     * @param urlQueryStr
     * @return
     */
    private String getFileEndString(String urlQueryStr) {
        String versionStr = "";
        if (urlQueryStr != null) {
            // The class [v|_] matches v, | or _ before =, so any key ending in one of them counts.
            // When several match, the last value wins, e.g. v=3&_=99 gives 99.
            Pattern pattern = Pattern.compile("[v|_]=([^&]+)");
            Matcher matcher = pattern.matcher(urlQueryStr);
            while (matcher.find()) {
                try {
                    versionStr = matcher.group(1);
                } catch (IndexOutOfBoundsException e) {
                    System.out.println("没有对应匹配组");
                    LogUtil.e(TAG, "getFileEndString error: IndexOutOfBoundsException");
                }
            }
        }
        // A found value gets a leading _; with no match the tag is empty.
        if (!HashUtils.equals(versionStr, "")) {
            versionStr = "_" + versionStr;
        }
        return versionStr;
    }

    /**
     * 从文件中获取缓存内容时文件类型
     * @param path
     * @param suffix
     * @return
     */
    private WebResourceResponse getFileFromCache(String path, String suffix) {
        // Without a built store nothing is served. The MIME type follows the suffix and falls back
        // to text/html, and the charset is always given as UTF-8.
        if (cacheStorage != null) {
            InputStream inputStream = cacheStorage.openStream(path);
            WebResourceResponse response = null;
            String mimeType = "text/html";
            if (suffix.contains(".js")) {
                mimeType = "text/javascript";
            }
            if (suffix.contains(".html")) {
                mimeType = "text/html";
            }
            if (suffix.contains(".css")) {
                mimeType = "text/css";
            }
            // A null stream from openStream yields no response.
            if (inputStream != null) {
                // The webview reads and closes the stream.
                response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
            }
            return response;
        }
        return null;
    }

   private static final String TAG = "WebviewCache";

    /**
     * 从文件读取数据
     * @param path
     * @return
     */
    String readFileToString(String path) {
        // Reads line by line and appends \n after each line, so line ends become \n and the text
        // ends with one. A missing file or a read error gives whatever was read so far, possibly
        // nothing.
        StringBuilder sb = new StringBuilder();
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "readFileByLines error: IOException");
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            LogUtil.e(TAG, "readFileByLines error: IOException");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 组合地址，如果url是绝对地址，则不做拼接，如果url为相对地址，与父类地址进行组合成绝对地址
     * @param absoluteFatherUrl
     * @param url
     * @return
     */
    private String resolveAbsoluteUrl(String absoluteFatherUrl, String url) {
        String resolvedUrl = url;
        if (url != null && absoluteFatherUrl != null) {
            if (url.startsWith(".") || (url.startsWith("/") && !url.startsWith("//")) || (!url.startsWith("http:") && !url.startsWith("//"))) {
                try {
                    URL fatherUrl = new URL(absoluteFatherUrl);
                    URL absoUrl = new URL(fatherUrl, url);
                    resolvedUrl = absoUrl.toString();
                } catch (MalformedURLException e) {
                    LogUtil.e(TAG, "get absolute path error: " + url);
                    return url;
                }
            }
            if (url.startsWith("//")) {
                resolvedUrl = "http:" + url;
            }
        }
        return resolvedUrl;
    }

    //初始化 cache数据库
    private void initCache(Context context) {
        // The first call builds the store and prepares the downloader on CACHE_DIR; later calls
        // reuse both.
        if (cacheStorage == null) {//判断数据库是否已经初始化
            cacheStorage = new CacheManager(context);
            FileDownloadMannager.init(context, CacheDirs.CACHE_DIR);//下载准备
        }
        //检测当前版本是否有变化来确定是否整体删除重新下载
        if (PreferenceUtil.getWebviewCacheVersion() == 0) {
            // updateWebviewCacheVersion is called and all of CACHE_DIR is deleted; the wipe
            // repeats on every call for as long as the stored version still reads 0.
            PreferenceUtil.updateWebviewCacheVersion();
            deleteRecursively(CacheDirs.CACHE_DIR);
        }
    }

    /**
     * 获取本地缓存数据中的所有记录
     * @return
     */
    Map<Long, CacheRecord> getAppMap() {
        // Falls back to an empty map when the store is not built yet or reading it throws. Callers
        // still check for null because the result of getRecords is passed through as is.
        Map<Long, CacheRecord> ret = new ConcurrentHashMap<>();
        try {
            if (cacheStorage != null) {
                ret = cacheStorage.getRecords();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 清空某个目录，并删除该文件夹
     * @param path
     */
    public void deleteRecursively(String path) {
        // Deletes depth first, children before their folder, because File.delete cannot remove a
        // non-empty directory. A missing path does nothing, and any error ends the walk quietly,
        // possibly leaving part of the tree.
        if(path==null){
            return;
        }
        try {
            File root = new File(path);
            if (!root.exists()) {
                return;
            }
            if (root.isFile())
                root.delete();
            else {
                for (String filename : root.list()) {
                    File file = new File(root.getAbsolutePath() + File.separator + filename);
                    deleteRecursively(file.getPath());
                }
                root.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某个文件夹下以prefix开始和suffix结尾的文件
     * @param dirPath
     * @param prefix
     * @param suffix
     * @return
     */
    private boolean deleteOldFiles(String dirPath, String prefix, String suffix) {
        // Returns true when at least one matching file was found and its deletion attempted. A
        // null argument, or a folder that is missing or cannot be listed, returns false.
        boolean fileDeleted = false;
        try {
            if (dirPath == null || prefix == null || suffix == null) {
                return false;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                return false;
            }
            File[] children = dir.listFiles();
            if (children == null) {
                return false;
            }
            for (File file : children) {
                String fileName = file.getName();
                if (file.exists() && fileName.startsWith(prefix + "_") && fileName.endsWith(suffix)) {
                    file.delete();
                    if (!fileDeleted) {
                        fileDeleted = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileDeleted;
    }
}
