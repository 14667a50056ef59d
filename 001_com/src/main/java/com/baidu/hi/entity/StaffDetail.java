/*
 * Converts one staff record of five string fields to and from a single self-closing staff_detail
 * XML element. toXml writes the element with escaped attributes. fromXml parses a whole string
 * with a new parser. parse instead continues from a parser that is already positioned, so it can
 * read the element out of a larger stream. Both readers unescape each attribute and leave absent
 * or empty ones null.
 */
package com.baidu.hi.entity;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StaffDetail {
    private static final String TAG = "StaffDetail";

    private String seat;
    private String dept;
    private String name;
    private String email;
    private String mobile;

    public StaffDetail() {
    }

    public String getSeat() {
        return seat;
    }

    /**
     * Attributes are written in the order name, email, dept, mobile, seat, each through
     * StringUtil.escapeXml, so how a null field is written depends on that helper.
     */
    public String toXml() {
        String str = "<staff_detail name=\"" + StringUtil.escapeXml(name)  + "\" "
            + "email=\"" + StringUtil.escapeXml(email) + "\" "
            + "dept=\"" + StringUtil.escapeXml(dept)  + "\" "
            + "mobile=\"" + StringUtil.escapeXml(mobile) + "\" "
            + "seat=\"" + StringUtil.escapeXml(seat) + "\" "
            + "/>";

        return str;
    }

    /**
     * Reads from the parser's current event onward without resetting it. The matching end tag
     * returns the object at once and leaves the parser on that end tag. If the document ends
     * first, or a parse or I/O error is logged, the object built so far (possibly null) is
     * returned.
     */
    public static StaffDetail parse(XmlPullParser xmlPullParser) {
        int eventType;
        StaffDetail staff = null;

        try {
            eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // Another staff_detail start tag seen before an end tag replaces the
                        // object built so far.
                        if ("staff_detail".equals(xmlPullParser.getName())) {
                            staff = new StaffDetail();
                            String name = xmlPullParser.getAttributeValue(null, "name");

                            // An absent or empty attribute leaves the field null rather than an
                            // empty string; the same rule holds for the four attributes below.
                            if (name != null && name.length() > 0) {
                                staff.name = StringUtil.unescapeXml(name);
                            }

                            String email = xmlPullParser.getAttributeValue(null, "email");

                            if (email != null && email.length() > 0) {
                                staff.email = StringUtil.unescapeXml(email);
                            }

                            String dept = xmlPullParser.getAttributeValue(null, "dept");

                            if (dept != null && dept.length() > 0) {
                                staff.dept = StringUtil.unescapeXml(dept);
                            }

                            String mobile = xmlPullParser.getAttributeValue(null, "mobile");

                            if (mobile != null && mobile.length() > 0) {
                                staff.mobile = StringUtil.unescapeXml(mobile);
                            }

                            String seat = xmlPullParser.getAttributeValue(null, "seat");

                            if (seat != null && seat.length() > 0) {
                                staff.seat = StringUtil.unescapeXml(seat);
                            }

                        }

                        break;

                    // Only the staff_detail end tag stops the loop early; other end tags go on to
                    // next().
                    case XmlPullParser.END_TAG:
                        if ("staff_detail".equals(xmlPullParser.getName())) {
                            return staff;
                        }
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        }

        return staff;
    }

    /**
     * Null or empty input returns null before any parser is created. Unlike parse, this keeps
     * reading to the end of the document, so if the text holds several staff_detail elements, the
     * last one wins.
     */
    public static StaffDetail fromXml(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }

        StaffDetail staff = null;
        XmlPullParser xmlPullParser;
        StringReader reader;
        int eventType;

        xmlPullParser = Xml.newPullParser();
        // Trimming removes whitespace around the text before it reaches the parser.
        reader = new StringReader(data.trim());

        try {
            xmlPullParser.setInput(reader);
            eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if ("staff_detail".equals(xmlPullParser.getName())) {
                            staff = new StaffDetail();
                            String name = xmlPullParser.getAttributeValue(null, "name");

                            if (name != null && name.length() > 0) {
                                staff.name = StringUtil.unescapeXml(name);
                            }

                            String email = xmlPullParser.getAttributeValue(null, "email");

                            if (email != null && email.length() > 0) {
                                staff.email = StringUtil.unescapeXml(email);
                            }

                            String dept = xmlPullParser.getAttributeValue(null, "dept");

                            if (dept != null && dept.length() > 0) {
                                staff.dept = StringUtil.unescapeXml(dept);
                            }

                            String mobile = xmlPullParser.getAttributeValue(null, "mobile");

                            if (mobile != null && mobile.length() > 0) {
                                staff.mobile = StringUtil.unescapeXml(mobile);
                            }

                            String seat = xmlPullParser.getAttributeValue(null, "seat");

                            if (seat != null && seat.length() > 0) {
                                staff.seat = StringUtil.unescapeXml(seat);
                            }

                        }

                        break;

                    case XmlPullParser.END_TAG:
                        // End tags are ignored here, so parsing always continues to END_DOCUMENT.
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        } finally {
            // Runs on every path, so the reader is closed after errors as well.
            IoUtils.closeQuietly(reader);
        }

        return staff;
    }
}
