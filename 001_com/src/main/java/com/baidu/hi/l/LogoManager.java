/*
 * Turns a server XML description of time-windowed logo images into Logo records, stores them, and
 * later makes sure each one's image is cached locally. parseLogos builds the list, keeping only
 * entries that are unexpired, of jpg type and within a size cap. setLogos keeps that list, clears
 * expired entries in LogoStore, saves the new ones, then schedules a delayed refresh. The refresh
 * calls cacheLogo for each entry: it upserts the metadata in LogoStore and, unless the cached
 * file's MD5 already matches, asks the image loader for the URL. The logos field is guarded by
 * lock, and refreshTask by the instance monitor.
 */
package com.baidu.hi.l;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.baidu.hi.common.Constant;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoaderUtil;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.FileNameUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogoManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile LogoManager instance = null;
    /**
     * Last list given to setLogos; the refresh task reads it under lock.
     */
    List<Logo> logos;
    final Object lock = new Object();
    /**
     * Pending delayed refresh, replaced on every scheduleRefresh call.
     */
    private ScheduledFuture refreshTask;

    private LogoManager() {

    }

    public static LogoManager getInstance() {
        if (instance == null) {
            synchronized (LogoManager.class) {
                if (instance == null) {
                    instance = new LogoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Debounces refreshes: cancel(false) drops a pending run without interrupting one already
     * running, so several setLogos calls within 15000 ms lead to a single caching pass.
     */
    private void scheduleRefresh() {
        synchronized (this) {
            if (refreshTask != null) {
                refreshTask.cancel(false);
            }
            refreshTask = TaskExecutor.getInstance().scheduleDelayed(new Runnable() {

                @Override
                public void run() {
                    // The whole loop holds lock, so a concurrent setLogos blocks until every
                    // cacheLogo call here returns; the image loads themselves finish later in
                    // callbacks.
                    synchronized (lock) {
                        if (logos != null && logos.size() > 0) {
                            for (Logo logoInfo : logos) {
                                // A null URL is passed as "", which makes cacheLogo return at
                                // once.
                                cacheLogo(logoInfo.getFromTime(), logoInfo.getToTime(),
                                        logoInfo.getUrl() == null ? "" : logoInfo.getUrl(), logoInfo.getMd5(),
                                        logoInfo.getFileSize());
                            }
                        }
                    }
                }
            }, 15000);
        }
    }

    private void clearExpired() {
        LogoStore.getInstance().clearExpired();
    }

    /**
     * Picks the width suffix used in logo URLs and in the size element name in the XML; for
     * example DPI 320 gives 720, and any DPI above 320 gives 1080.
     */
    private int getImageSize() {
        if (com.baidu.hi.activities.Logo.DPI <= 240) {//hdpi
            return 480;
        }
        if (com.baidu.hi.activities.Logo.DPI <= 320) {//xhdpi
            return 720;
        }
        if (com.baidu.hi.activities.Logo.DPI <= 480) {//xxhdpi
            return 1080;
        }
        return 1080;
    }

    public void saveLogos(final List<Logo> logos) {
        LogoStore.getInstance().saveLogos(logos);
    }

    private void saveLogo(Logo logo) {
        LogoStore.getInstance().saveLogo(logo);
    }

    /**
     * Records are keyed by URL; a download is requested only when no file at the derived cache
     * path has a matching MD5 and the declared size fits in free space.
     */
    void cacheLogo(final long fromTime, final long toTime, final String url, final String md5, long fileSize) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String filePath = FileNameUtil.fromUrl(url);
        // The cache name always ends in ".png", even though parseLogos only accepts jpg URLs.
        filePath = Constant.LOGO_CACHE_DIR + filePath + ".png";

        // For a known URL every field is overwritten with the new values before the local file is
        // checked against the MD5.
        Logo logoInfo = findLogo(url);
        if (logoInfo != null) {
            boolean localFileExist = false;
            File file = new File(filePath);
            if (file.exists()) {
                String localMd5 = FileUtil.getFileMd5(filePath);
                // The MD5 comparison ignores case; a null md5 never matches, so the download is
                // requested again.
                if (md5 != null && md5.toLowerCase(Locale.getDefault())
                        .equals(localMd5.toLowerCase(Locale.getDefault()))) {
                    localFileExist = true;
                }
            }
            logoInfo.setFromTime(fromTime);
            logoInfo.setToTime(toTime);
            logoInfo.setUrl(url);
            logoInfo.setMd5(md5);
            logoInfo.setAddTime(ServerTimeManager.getInstance().getServerTime());
            logoInfo.setFileSize(fileSize);
            updateLogo(logoInfo);
            // the cached file already matches, no download needed
            if (localFileExist) {
                return;
            }
        } else {
            logoInfo = new Logo();
            logoInfo.setFromTime(fromTime);
            logoInfo.setToTime(toTime);
            logoInfo.setUrl(url);
            logoInfo.setMd5(md5);
            logoInfo.setAddTime(ServerTimeManager.getInstance().getServerTime());
            logoInfo.setFileSize(fileSize);
            saveLogo(logoInfo);
        }

        File file = new File(filePath);
        // The parent directory is created first so that getUsableSpace below is asked about a
        // directory that exists.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        long usableSpace = file.getParentFile().getUsableSpace();
        // Skips the download when the declared size is not strictly below free space; a fileSize
        // of 0 passes whenever any space is free.
        if (fileSize < usableSpace) {
            ImageLoaderUtil.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only the side effect of loading matters here, so the decoded bitmap is
                    // recycled straight away.
                    if (loadedImage != null) {
                        loadedImage.recycle();
                    }
                    // Callbacks for other URIs are ignored.
                    if (url.equals(imageUri)) {
                        Logo logoInfo = findLogo(url);
                        if (logoInfo != null) {
                            boolean localFileExist = false;
                            String filePath = FileNameUtil.fromUrl(url);
                            filePath = Constant.LOGO_CACHE_DIR + filePath + ".png";
                            File file = new File(filePath);
                            if (file.exists()) {
                                String localMd5 = FileUtil.getFileMd5(filePath);
                                if (md5 != null && md5.toLowerCase(Locale.getDefault())
                                        .equals(localMd5.toLowerCase(Locale.getDefault()))) {
                                    localFileExist = true;
                                }
                            }
                            // The record is refreshed again only if the file now on disk matches
                            // the MD5; fileSize is left as stored by the first pass.
                            if (localFileExist) {
                                logoInfo.setFromTime(fromTime);
                                logoInfo.setToTime(toTime);
                                logoInfo.setUrl(url);
                                logoInfo.setMd5(md5);
                                logoInfo.setAddTime(ServerTimeManager.getInstance().getServerTime());
                                updateLogo(logoInfo);
                            }
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, null);
        }
    }

    public void setLogos(List<Logo> logos) {
        // Clearing expired entries before saving means the store holds the unexpired old records
        // plus the new list; the refresh is scheduled only after the lock is released.
        synchronized (lock) {
            this.logos = logos;
            clearExpired();
            saveLogos(this.logos);
        }
        scheduleRefresh();
    }

    void updateLogo(Logo logoInfo) {
        LogoStore.getInstance().updateLogo(logoInfo);
    }

    Logo findLogo(String logoUrl) {
        return LogoStore.getInstance().getLogo(logoUrl);
    }

    /**
     * Returns null when no logos element is seen. The xml argument must be non-null, because trim
     * is called on it. Example: url_part "a/b", file_type "jpg" and image size 720 give the URL
     * "a/b_720.jpg", and the child element "logo_720" supplies md5 and file_size.
     */
    public List<Logo> parseLogos(String xml) {
        List<Logo> logos = null;
        XmlPullParser parser = Xml.newPullParser();
        String xmlContent = xml;
        int imageSize = LogoManager.getInstance().getImageSize();
        Logo info = null;
        StringReader stringReader = new StringReader(xmlContent.trim());
        try {
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("logos".equals(parser.getName())) {
                            logos = new ArrayList<Logo>();
                        }
                        if ("logo".equals(parser.getName())) {
                            info = new Logo();
                            String fromTime = parser.getAttributeValue(null, "from_time");
                            if (!TextUtils.isEmpty(fromTime)) {
                                info.setFromTime(Long.parseLong(fromTime));
                            }
                            String toTime = parser.getAttributeValue(null, "to_time");
                            if (!TextUtils.isEmpty(toTime)) {
                                info.setToTime(Long.parseLong(toTime));
                            }
                            // Entries whose to_time is already before the server time are dropped
                            // by nulling info; a non-numeric time makes Long.parseLong throw
                            // NumberFormatException, which is not caught here.
                            if (info.getToTime() < ServerTimeManager.getInstance().getServerTime()) {
                                info = null;
                            }
                            String fileType = parser.getAttributeValue(null, "file_type");
                            if (!TextUtils.isEmpty(fileType)) {
                                // Only jpg is accepted, in any letter case; a missing file_type
                                // also drops the entry.
                                if (!"jpg".equals(fileType.toLowerCase(Locale.getDefault()))) {
                                    info = null;
                                }
                            } else {
                                info = null;
                            }
                            String url = "";
                            String urlPart = parser.getAttributeValue(null, "url_part");
                            if (!TextUtils.isEmpty(urlPart)) {
                                url += urlPart;
                            }
                            // The URL is built even for a dropped entry but is only stored when
                            // info survives.
                            url += "_" + imageSize;
                            if (!TextUtils.isEmpty(fileType)) {
                                url += "." + fileType;
                            }
                            if (info != null) {
                                info.setUrl(url);
                            }
                        }
                        // The size element is matched to this device's image size, so entries
                        // without a matching child are never added to the list.
                        if (("logo_" + imageSize).equals(parser.getName())) {
                            if (info != null) {
                                info.setMd5(parser.getAttributeValue(null, "md5"));
                                String fileSize = parser.getAttributeValue(null, "file_size");
                                // A missing file_size is treated as exactly the cap, so the entry
                                // is kept; any larger value drops it.
                                if (TextUtils.isEmpty(fileSize)) {
                                    fileSize = "1048567";
                                }
                                long size = Long.parseLong(fileSize);
                                info.setFileSize(size);
                                if (size > 1048567) {
                                    info = null;
                                }
                                // Entries met before a logos start tag are discarded because the
                                // list does not exist yet.
                                if (info != null && logos != null) {
                                    logos.add(info);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // Advancing at the end of the loop handles every event type, including
                // START_DOCUMENT, the same way.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or IO error the entries collected so far are still returned.
            LogUtil.e("LogoLogic", "", e);
        } catch (IOException e) {
            LogUtil.e("LogoLogic", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
        return logos;
    }

}
