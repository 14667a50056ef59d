/*
 * Extracts a title, summary and preview image from a web page's HTML and uses them to share the
 * page through one of several channels, chosen by an integer type. shareFromMenu is the entry
 * point: it normalizes the HTML and fills or creates a ShareMessage from getTitle, getDescription
 * and getImageUrl. It then resolves a relative image URL against the page URL, dispatches by type
 * and reports the share. Each extractor first looks for a quoted attribute in its input, then meta
 * tags and tag text in the normalized HTML, and falls back to an empty string. fetchHtml downloads
 * a page to parse. shareToWeixin fetches and shrinks the thumbnail in a TaskExecutor task, then
 * builds a ShareSession and keeps it in shareTask for cleanup.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.share.ShareFactory;
import com.baidu.hi.share.ShareListener;
import com.baidu.hi.share.ShareSession;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareContentHelper {
    /**
     * Created lazily; volatile so that the double-checked locking in getInstance hands other
     * threads a fully constructed object.
     */
    private static volatile ShareContentHelper instance = null;
    /**
     * Holds the session from the latest shareToWeixin call so its onComplete callback can destroy
     * it; all calls share this one field, so a newer share replaces the reference.
     */
    ShareSession shareTask = null;

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private ShareContentHelper() {
    }

    public static ShareContentHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ShareContentHelper.class) {
                if (instance == null) {
                    instance = new ShareContentHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first image URL found, trying in order: a msg_cdn_url="..." attribute in the
     * input as given, an og:image meta, an itemprop image meta, an img tag whose width is at least
     * 40, any img tag, then an icon link; "" when none applies. At the img and link stages,
     * candidates ending in gif/GIF or containing angle brackets are rejected.
     */
    public String getImageUrl(String content) {
        String imageUrl = findAttributeValue(content, "msg_cdn_url");
        if (imageUrl != null && !imageUrl.isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->WX");
            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml:imgUrl->" + imageUrl);
            return imageUrl.trim();
        }
        // The later stages use "." in their regexes, which does not match line breaks, so they run
        // on the normalized copy where newlines are spaces and scripts are gone.
        String content_normalized = normalizeHtml(content);
        imageUrl = findMetaContent(content_normalized, "property", "og:image");
        if (!imageUrl.isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->property");
            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml:imgUrl->" + imageUrl);
            return imageUrl.trim();
        }
        imageUrl = findMetaContent(content_normalized, "itemprop", "image");
        if (!imageUrl.isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->itemprop");
            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml:imgUrl->" + imageUrl);
            return imageUrl.trim();
        }
        String img_part1 = "<img(\\s.*?)?src\\s*=\\s*\\\".*?\\\"(\\s.*?)?>";
        Pattern p = Pattern.compile(img_part1);
        Matcher m = p.matcher(content_normalized);
        // Group 1 holds the attributes between "<img" and src, so only a width written before src
        // is examined here.
        while (m.find()) {
            String width_attr = m.group(1);
            if (!width_attr.trim().isEmpty()) {
                String width_id = "width\\s*=\\s*\\\"(.*?)\\\"";
                Pattern width_p = Pattern.compile(width_id);
                Matcher width_m = width_p.matcher(width_attr);
                if (width_m.find()) {
                    String width = width_m.group(1);
                    // Strips a px/PX suffix so the number can be parsed; width="120px" gives 120
                    // and passes the threshold, while width="32" makes the loop skip the tag.
                    if (width.endsWith("px")) {
                        width = width.substring(0, width.length() - 2);
                    } else if (width.endsWith("PX")) {
                        width = width.substring(0, width.length() - 2);
                    }
                    // A non-numeric width such as "auto" or "100%" throws NumberFormatException,
                    // which is printed, and the loop moves on to the next img tag.
                    try {
                        int nWidth = Integer.valueOf(width);
                        if (nWidth < 40) {
                            continue;
                        }
                        String imgSection = m.group(0);

                        String id = "src\\s*=\\s*\\\"(.*?)\\\"";
                        Pattern pImg = Pattern.compile(id);
                        Matcher mImg = pImg.matcher(imgSection);
                        // The src pattern also matches inside attributes such as data-src, and the
                        // last match in the tag wins.
                        while (mImg.find()) {
                            imageUrl = mImg.group(1);
                        }
                        if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.endsWith("gif")
                                && !imageUrl.endsWith("GIF") && !imageUrl.contains("<")
                                && !imageUrl.contains(">")) {
                            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->img");
                            LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml:imgUrl->" + imageUrl);
                            return imageUrl.trim();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Same tag pattern with no width filter, so an img without a width, or with its width
        // after src, can still be chosen.
        String img_part2 = "<img(\\s.*?)?src\\s*=\\s*\\\".*?\\\"(\\s.*?)?>";
        p = Pattern.compile(img_part2);
        m = p.matcher(content_normalized);
        while (m.find()) {
            String imgSection = m.group(0);
            String id = "src\\s*=\\s*\\\"(.*?)\\\"";
            Pattern pImg = Pattern.compile(id);
            Matcher mImg = pImg.matcher(imgSection);
            while (mImg.find()) {
                imageUrl = mImg.group(1);
            }
            if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.endsWith("gif")
                    && !imageUrl.endsWith("GIF") && !imageUrl.contains("<")
                    && !imageUrl.contains(">")) {
                LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->img");
                LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml:imgUrl->" + imageUrl);
                return imageUrl.trim();
            }
        }
        // Last resort: a link tag whose rel is exactly icon, shortcut icon or apple-touch-icon,
        // double-quoted and case-sensitive; each href in it is tried in order and the first
        // acceptable one is returned.
        String link_part = "<link[^<>]*?\\s*rel\\s*=\\s*\\\"(icon|shortcut icon|apple-touch-icon)\\\"(\\s.*?)?\\>";
        p = Pattern.compile(link_part);
        m = p.matcher(content_normalized);
        while (m.find()) {
            String icon_attr = m.group(0);
            String id = "href\\s*=\\s*\\\"(.*?)\\\"";
            Pattern pImg = Pattern.compile(id);
            Matcher mImg = pImg.matcher(icon_attr);
            while (mImg.find()) {
                imageUrl = mImg.group(1);
                if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.endsWith("gif")
                        && !imageUrl.endsWith("GIF") && !imageUrl.contains("<")
                        && !imageUrl.contains(">")) {
                    LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->Link");
                    LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml:imgUrl->" + imageUrl);
                    return imageUrl.trim();
                }
            }
        }
        LogUtil.i("ShareContentUtil", "ParseHtml::getImgUrlFromHtml-->NotFound");
        return "";
    }

    /**
     * Returns a trimmed summary, trying in order the msg_desc attribute in the input as given,
     * then og:description, itemprop description and name description metas, then text from p tags;
     * may be "".
     */
    public String getDescription(String content) {
        StringBuilder description = new StringBuilder(findAttributeValue(content, "msg_desc"));
        if (!description.toString().isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->WX");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:description->" + description);
            return description.toString().trim();
        }
        String content_normalized = normalizeHtml(content);

        /** if not found,match the html meta:property */
        description = new StringBuilder(findMetaContent(content_normalized, "property", "og:description"));
        if (!description.toString().isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->property");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:description->" + description);
            return description.toString().trim();
        }

        /** if not found, match the html meta:itemprop */
        description = new StringBuilder(findMetaContent(content_normalized, "itemprop", "description"));
        if (!description.toString().isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->itemprop");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:description->" + description);
            return description.toString().trim();
        }

        /** if not found, match the html meta:name */
        description = new StringBuilder(findMetaContent(content_normalized, "name", "description"));
        if (!description.toString().isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->name");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:description->" + description);
            return description.toString().trim();
        }

        /** if not found, take the first 50 chars of a long <p>..</p>, or join <p> texts until at least 20 chars */
        String paragraph = "<p[^?>]*>([^<]*)</p>";
        Pattern ip = Pattern.compile(paragraph);
        Matcher i = ip.matcher(content_normalized);
        // Example: paragraphs "Hello" and then "World news today" build " Hello" (6 chars), then "
        // Hello World news today" (23 chars), which reaches 20 and is returned trimmed; a later
        // paragraph of 50 or more chars would instead replace the accumulated text.
        while (i.find()) {
            String paragraphText = i.group(1);
            if (paragraphText != null && !paragraphText.isEmpty()) {
                if (paragraphText.length() >= 50) {
                    description = new StringBuilder(paragraphText.substring(0, 50));
                    LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->p");
                    LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:description->" + description);
                    return description.toString().trim();
                }
                description.append(" ").append(paragraphText);
                if (description.length() >= 20) {
                    LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->p");
                    LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:description->" + description);
                    return description.toString().trim();
                }
            }
        }
        // When no paragraph brings the length to 20, the partial join is still returned, or "" if
        // no paragraph matched.
        LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->NotFound");
        return description.toString().trim();
    }

    /**
     * Returns the trimmed page title from, in order, the msg_title attribute in the input as
     * given, an og:title meta, an itemprop name meta, then the text of the first title tag; "" if
     * none of these is found.
     */
    public String getTitle(String content) {
        String title = findAttributeValue(content, "msg_title");
        if (title != null && !title.isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->WX");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:title->" + title);
            return title.trim();
        }
        String content_normalized = normalizeHtml(content);
        title = findMetaContent(content_normalized, "property", "og:title");
        if (!title.isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->property");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:title->" + title);

            return title.trim();
        }
        title = findMetaContent(content_normalized, "itemprop", "name");
        if (!title.isEmpty()) {
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->itemprop");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:title->" + title);
            return title.trim();
        }
        // [^<]* means a title that contains markup does not match, and a title of only whitespace
        // becomes "" after trim.
        String title_part = "<title[^?>]*>([^<]*)</title>";
        Pattern ip = Pattern.compile(title_part);
        Matcher i = ip.matcher(content_normalized);
        if (i.find()) {
            title = i.group(1);
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->title");
            LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml:title->" + title);
            return title.trim();
        }
        LogUtil.i("ShareContentUtil", "ParseHtml::getDescriptionFromHtml-->NotFound");
        return "";
    }

    /**
     * Returns the value of the first attrName="..." anywhere in the text, or "", never null;
     * attrName is used as a regex fragment as it stands. Only the first occurrence is checked, so
     * if its value is empty the result is "" even when a later occurrence has text. It runs on the
     * extractor's input as given, not on the normalized copy.
     */
    private static String findAttributeValue(String content, String attrName) {
        String prefixRegBefore = attrName + "\\s*=\\s*\"(.*?)\"";
        Pattern p = Pattern.compile(prefixRegBefore);
        Matcher m = p.matcher(content);
        if (m.find()) {
            String imageUrl = m.group(1);
            if (!TextUtils.isEmpty(imageUrl)) {
                return imageUrl;
            }
        }
        return "";
    }

    /**
     * Removes script blocks, then replaces each run of two or more whitespace chars, and each lone
     * \r or \n, with one space; "a\n\n  b" and "a\nb" both become "a b".
     */
    public String normalizeHtml(String originalHtml) {
        originalHtml = removeScripts(originalHtml);
        String space_part = "\\s{2,}|\\r|\\n";
        return Pattern.compile(space_part).matcher(originalHtml).replaceAll(" ");
    }


    /**
     * Replaces each lowercase <script ...>...</script> block, body included, with a space; the
     * match is case-sensitive, so SCRIPT in capitals stays. The inner group consumes any "<" that
     * does not start "</script>", so a script containing other tags is still removed whole.
     */
    private String removeScripts(String htmlContent) {
        String scriptExpression = "\\<script\\b[^<]*(?:(?!<\\/script>)<[^<]*)*<\\/script>";
        Pattern p = Pattern.compile(scriptExpression);
        Matcher m = p.matcher(htmlContent);
        return m.replaceAll(" ");
    }

    private String findMetaContent(String originalHtml, String attrName, String attrValue) {
        String pre = "<meta[^<>]*?\\s";
        String mid0 = "\\s*=\\s*\\\"([\\s\\S]*?)\\\"(\\s.*?)?\\s*content\\s*=\\s*\\\"";
        String mid1 = "([\\s\\S]*?)\\\"?([\\s\\S]*?)?>";
        String desc_part = pre + attrName + mid0 + mid1;
        String kv_reg_pattern = attrName + "\\s*=\\s*\\\"?(.*?)\\\"";

        Pattern ip = Pattern.compile(desc_part);
        Matcher i = ip.matcher(originalHtml);
        String key = "";
        String value = "";
        while (i.find()) {
            String meta = i.group(0);
            // Accepts ' or " around the content value, though the outer pattern already required a
            // double quote after content=.
            String content_regex = "content\\s*=\\s*['\"]([\\s\\S]*?)['\"]";

            Pattern kv_p = Pattern.compile(kv_reg_pattern);
            Matcher kv_m = kv_p.matcher(meta);
            // Re-reads the attrName value from the matched tag so it can be compared with
            // attrValue; metas for other keys, such as og:title when looking for og:image, are
            // skipped and the search goes on.
            if (kv_m.find()) {
                String key_value = kv_m.group(1);

                Pattern content_p = Pattern.compile(content_regex);
                Matcher content_m = content_p.matcher(meta);
                if (content_m.find()) {
                    String content_value = content_m.group(1);
                    key = key_value;
                    value = content_value;
                    if (value != null && !value.isEmpty() && attrValue.equals(key)) {
                        return value.trim();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Fills a ShareMessage from the HTML in content and sends it by type: 0 selectAndForward, 5
     * ShareUtils.shareWebPage, 6 and 7 shareToWeixin, 8 NotesLogic collectLink; other types send
     * nothing but are still reported. With a given message, the HTML title replaces its title and
     * defalutTitle is used only when neither has one; the title argument is overwritten there.
     * Without a message, a new WEB message is built, and the title argument is the fallback
     * between the HTML title and defalutTitle. A cgid of -1 means no group id.
     */
    public void shareFromMenu(
        SelectActivity selectActivity,
        ShareMessage message,
        long cgid,
        String defalutTitle,
        Handler callbackHandler,
        String title,
        String content,
        String url,
        int type) {
        ShareMessage shareMessage = message;

        // Because content is normalized here, the msg_* attribute lookups inside the extractors
        // also see normalized text.
        content = getInstance().normalizeHtml(content);
        LogUtil.i("ShareContentUtil", "Share::menuShare->url:" + url);

        if (shareMessage != null) {
            LogUtil.i("ShareContentUtil", "Share::menuShare->shareMessage != null");
            if (cgid != -1) {
                shareMessage.setGroupId("" + cgid);
            }

            // A null or empty url keeps the message's existing content URL.
            if (url != null && url.length() > 0) {
                shareMessage.setContentUrl(url);
            }

            title = getInstance().getTitle(content);
            if (title != null && title.length() > 0) {
                shareMessage.setTitle(title);
            } else if (shareMessage.getTitle() == null || shareMessage.getTitle().length() == 0) {
                shareMessage.setTitle(defalutTitle);
            }

            String description = getInstance().getDescription(content);
            // An empty description keeps the existing digest.
            if (description != null && description.length() != 0) {
                shareMessage.setDigest(description);
            }

            String img = getInstance().getImageUrl(content);
            if ((img != null) && (img.length() != 0)) {
                if (!img.startsWith("http")) {
                    if (img.startsWith("//")) {
                        img = "http:" + img;
                    } else {
                        assert url != null;
                        // resolve a relative image path against the page's scheme and host
                        String stripUrl = "[a-zA-z]+://[^\\s]*?\\/";
                        Pattern p = Pattern.compile(stripUrl);
                        String baseUrl = url;
                        if (!baseUrl.endsWith("/")) {
                            baseUrl = baseUrl + "/";
                        }
                        Matcher m = p.matcher(baseUrl);
                        if (m.find()) {
                            img = m.group(0) + img;
                        }
                    }
                }
                shareMessage.setThumbUrl(img);
            }

            switch (type) {
                case 0:
                    ShareLogic.getInstance().selectAndForward(selectActivity, shareMessage, callbackHandler, null, false);
                    break;
                case 5:
                    ShareUtils.shareWebPage(selectActivity, shareMessage.title, shareMessage.thumbUrl, url);
                    break;
                case 6:
                case 7:
                    // The app id comes from preferences with "" as default; type is passed on so
                    // shareToWeixin can pick the ShareFactory target for 7 versus 6.
                    String appId = PreferenceUtil.getString(selectActivity, "baidu_hi_wx_appId", "");
                    shareToWeixin(appId, type, shareMessage);
                    break;
                case 8:
                    NotesLogic.getInstance().collectLink(selectActivity, shareMessage.getTitle(), shareMessage.getDigest(), shareMessage.contentUrl, shareMessage.thumbUrl);
                    break;
                default:
                    break;
            }

        } else {
            LogUtil.i("ShareContentUtil", "Share::menuShare->mController != null");

            ShareMessage newMessage = new ShareMessage();
            newMessage.setSourceName("android");
            String htmlTitle = getInstance().getTitle(content);
            if (htmlTitle != null && htmlTitle.length() != 0) {
                title = htmlTitle;
            }
            if (title == null || title.length() == 0) {
                title = defalutTitle;
            }
            newMessage.setTitle(title);
            // The digest is set here even when empty, unlike the branch above.
            newMessage.setDigest(getInstance().getDescription(content));
            String img = getInstance().getImageUrl(content);
            if ((img != null) && (img.length() != 0)) {
                if (!img.startsWith("http")) {
                    if (img.startsWith("//")) {
                        img = "http:" + img;
                    } else {

                        // Same resolution as in the branch above: the url's scheme and host, then
                        // img.
                        String stripUrl = "[a-zA-z]+://[^\\s]*?\\/";
                        Pattern p = Pattern.compile(stripUrl);
                        String baseUrl = url;
                        if (!baseUrl.endsWith("/")) {
                            baseUrl = baseUrl + "/";
                        }
                        Matcher m = p.matcher(baseUrl);
                        if (m.find()) {
                            img = m.group(0) + img;
                        }
                    }
                }
                newMessage.setThumbUrl(img);
            }

            // Content URL and WEB type are set in all cases here, even when url is null or empty.
            newMessage.setContentUrl(url);
            newMessage.setContentType(ContentType.WEB);
            if (cgid != -1) {
                newMessage.setGroupId("" + cgid);
            }

            switch (type) {
                case 0:
                    ShareLogic.getInstance().selectAndForward(selectActivity, newMessage, callbackHandler, null, false);
                    break;
                case 5:
                    ShareUtils.shareWebPage(selectActivity, newMessage.title, newMessage.thumbUrl, url);
                    break;
                case 6:
                case 7:
                    String appId = PreferenceUtil.getString(selectActivity, "baidu_hi_wx_appId", "");
                    shareToWeixin(appId, type, newMessage);
                    break;
                case 8:
                    NotesLogic.getInstance().collectLink(selectActivity, newMessage.getTitle(), newMessage.getDigest(), newMessage.getUrl(), newMessage.getThumbUrl());
                    break;
                default:
                    break;
            }

        }
        // Maps the share type to the code passed to reportShare: 5→2, 6→3, 7→4, and 1 for every
        // other type, including 8 and unknown values; the report runs on every call, whichever
        // branch ran.
        int i = 1;
        switch (type) {
            case 0:
                i = 1;
                break;
            case 1:
                i = 1;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 1;
                break;
            case 4:
                i = 1;
                break;
            case 5:
                i = 2;
                break;
            case 6:
                i = 3;
                break;
            case 7:
                i = 4;
                break;
            case 8:
                break;
        }
        BusinessReport.reportShare(i, url);
    }


    /**
     * Calls HttpClientMgr.getSync and returns the response body; returns "" for a null url, and
     * also when only onFailure or onRedirect is called.
     */
    public String fetchHtml(String url) {
        if (url == null) {
            return "";
        }
        // A one-element array lets the anonymous listener assign the body; result[0] is read as
        // soon as getSync returns, so only a body delivered by then is returned.
        final String[] result = {""};
        List<HttpHeader> headerList = new ArrayList<>();
        // The User-Agent names a mobile browser and includes the device's Android release and
        // model.
        HttpHeader userAgentHeader = new HttpHeader(
                "User-Agent", "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE +
                " en-us; " + Build.MODEL +
                " Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        headerList.add(userAgentHeader);
        HttpClientMgr.getInstance().getSync(url, null,
                headerList.toArray(new HttpHeader[0]), new ConnectionListener() {
                    @Override
                    public void onSuccess(final int statusCode, final HttpHeader[]
                            headers,
                                  final String rspBody) {
                        LogUtil.d("ShareContentUtil", "ParseHtml::getHtml:getHtmlSuccess");
                        result[0] = rspBody;
                    }

                    @Override
                    public void onRedirect(String content) {
                    }

                    @Override
                    public void setProxy(final Proxy proxy) {
                    }

                    @Override
                    public void onFailure(final int statusCode, final HttpHeader[] headers,
                                  final String rspContent) {
                        LogUtil.e("ShareContentUtil", "ParseHtml::getHtml:ResponseCodeError->" + statusCode);
                    }
                });
        return result[0];
    }

    /**
     * Runs on TaskExecutor: downloads the thumbnail when there is a URL and a network connection,
     * shrinks it, then builds a web-page share through ShareFactory and shows a toast for the
     * result. A failed download is logged and the share goes on without a thumbnail.
     */
    private void shareToWeixin(final String appId, final int shareType, final ShareMessage shareMessage) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                Bitmap thumb = null;
                if (!TextUtils.isEmpty(shareMessage.thumbUrl) && NetworkUtil.isConnected()) {
                    try {
                        String imgDirectory = Constant.IMAGE_CACHE_DIR;
                        // The current time in milliseconds is used as the file name, so each call
                        // writes a new cache file.
                        String imgName = Long.toString(System.currentTimeMillis());
                        HttpClientMgr.getInstance().downloadFile(shareMessage.thumbUrl, imgDirectory, imgName, null, null);
                        File imgFile = new File(imgDirectory, imgName);
                        // decodeFile returns null for a file it cannot decode, which also leads to
                        // a share without a thumbnail.
                        if (imgFile.exists()) {
                            thumb = BitmapFactory.decodeFile(imgDirectory + imgName);
                        }
                    } catch (Throwable e) {
                        LogUtil.e("ShareContentUtil", "shareToWX get image error", e);
                    }
                    if (thumb != null) {
                        // If either side exceeds 150 px, the bitmap is scaled to exactly 150x150
                        // without keeping its aspect ratio, so 600x300 becomes 150x150; smaller
                        // images are kept as they are.
                        if (thumb.getWidth() > 150 || thumb.getHeight() > 150) {
                            thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                        }
                    }

                    LogUtil.d("ShareContentUtil", "shareToWX imageData url=" + shareMessage.thumbUrl + ", exist=" + (thumb != null));

                }
                final Bitmap finalThumb = thumb;

                // Type 7 selects target 2 and every other type target 1; the session is stored in
                // shareTask so onComplete can destroy it.
                shareTask = ShareFactory.create(shareType == 7 ? 2 : 1, appId)
                        .webPage(shareMessage.getUrl(), shareMessage.getTitle(), shareMessage.getDigest(), finalThumb)
                        .share(new ShareListener() {
                            @Override
                            public void onSuccess(@Nullable Object o) {
                                ToastUtil.showToast(R.string.lucky_money_like_share_success);
                            }

                            @Override
                            public void onFailure(int errorCode, String error) {
                                LogUtil.w("ShareContentUtil", "WXShare error:" + errorCode + ", msg=" + error);
                                // Error code -1 is only logged, with no failure toast.
                                if (errorCode != -1) {
                                    ToastUtil.showToast(R.string.lucky_money_like_share_failed);
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Destroys whichever session shareTask holds at this moment, which
                                // is the newer one if another share started in between.
                                if (shareTask != null) {
                                    shareTask.onDestroy();
                                }
                            }
                        });
            }
        });

    }

}
