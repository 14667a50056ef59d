/*
 * Represents one news article (title, description, time, picture URL and link) and parses a
 * message body into a list of them. parseNewsItems first runs the body through XpDecoder to get
 * XML text, then walks that text with a pull parser. Each message start tag opens a new item, its
 * child tags fill the item's fields, and each message end tag appends the item to the list.
 */
package com.baidu.hi.entity;

import android.util.Xml;

import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.xpmsg.XpDecoder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class NewsItem {
    public String title;
    public String description;
    public String time;
    public String picUrl;
    public String url;

    public static ArrayList<NewsItem> parseNewsItems(String body) {
        String content = (String) new XpDecoder(body)
                .decode();
        XmlPullParser xp = Xml.newPullParser();

        // Stays null if anything fails before the START_DOCUMENT event is handled, such as
        // decoding or setInput, so callers can receive null as well as an empty list.
        ArrayList<NewsItem> newsItems = null;
        NewsItem newsItem = null;
        try {
            xp.setInput(new ByteArrayInputStream(content.getBytes()), "UTF-8");
            int eventType = xp.getEventType();
            String tagName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = xp.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        newsItems = new ArrayList<NewsItem>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("message")) {
                            newsItem = new NewsItem();
                        } else {
                            // Child tags seen outside a message element are ignored, because
                            // newsItem is null there.
                            if (null != newsItem) {
                                switch (tagName) {
                                    case "title":
                                        newsItem.title = xp.nextText();
                                        // Title and description go through StringUtil.decodeText,
                                        // with null replaced by an empty string first; url, pic
                                        // and time are kept exactly as read.
                                        newsItem.title = StringUtil.decodeText(null == newsItem.title ? "" : newsItem.title);
                                        break;
                                    case "des":
                                        newsItem.description = xp.nextText();
                                        newsItem.description = StringUtil.decodeText(null == newsItem.description ? "" : newsItem.description);
                                        break;
                                    case "url":
                                        newsItem.url = xp.nextText();
                                        break;
                                    case "pic":
                                        newsItem.picUrl = xp.nextText();
                                        break;
                                    case "time":
                                        newsItem.time = xp.nextText();
                                        break;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only a closing message tag commits the item; an item whose end tag never
                        // arrives is dropped.
                        if (xp.getName().equals("message")) {
                            if (newsItem != null) {
                                newsItems.add(newsItem);
                                newsItem = null;
                            }
                        }
                        break;
                }
                eventType = xp.next();
            }
        } catch (Exception e) {
            // Any exception stops parsing, and the items completed up to that point are returned.
            e.printStackTrace();
        }
        return newsItems;
    }

    @Override
    public String toString() {
        return "title:" + title + ",description:" + description + ",url" + url + ",pic:" + picUrl;
    }
}
