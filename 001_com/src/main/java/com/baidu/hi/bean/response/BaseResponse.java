/*
 * Decodes one raw protocol packet into a response: parsePacket splits the bytes at the first blank
 * line, reads the first header line as four space-separated protocol fields, stores later
 * "key:value" lines in a header map, and moves code, method, content-length and content-type out
 * of that map into fields. Subclasses take a parsed instance and copy its fields in their
 * constructors. The header getters remove what they return, so each header can be read once;
 * cloneHead gives a copy with its own map for repeated reads.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/***
 * 响应
 */
public class BaseResponse implements Cloneable {
    /**
     * Set from the "method" header in parsePacket; the constructor starts it as an empty string, never
     * null.
     */
    public String command;
    public String superCommand;
    public String type;
    public String version;
    public int contentLength;
    public String contentType;
    /**
     * Falls back to 0 when the fourth token of the first line is not a number.
     */
    public Integer seq;
    public StausCode statusCode;
    public String headerText;
    public String rawText;
    public String xml;

    /**
     * Raw bytes after the separator, before any text preprocessing that produced xml.
     */
    public byte[] body;
    private long logId;

    /***
     * 来自于response的header
     */
    private Map<String, String> responseHead = new HashMap<>();

    public BaseResponse() {
        command = "";
    }

    /**
     * Returns null when the key is missing or the map is null or empty.
     */
    protected static String removeString(Map<String, String> map, final String key) {
        return removeStringOr(map, key, null);
    }

    protected static String removeStringOr(Map<String, String> map, final String key, final String defaultValue) {
        String value = removeValue(map, key);
        return value != null ? value : defaultValue;
    }

    /**
     * Consumes the header: a second call with the same key returns null.
     */
    public String getHeader(String key) {
        return removeString(responseHead, key);
    }

    public String getHeaderOr(String key, String defaultValue) {
        return removeStringOr(responseHead, key, defaultValue);
    }

    /**
     * Example: a stored value " 42" gives 42, while "abc" gives defaultValue and logs the error.
     */
    protected static int removeInt(Map<String, String> map, final String key, final int defaultValue) {
        return parseInt(removeValue(map, key), defaultValue);
    }

    protected static boolean removeBoolean(Map<String, String> map, final String key, final boolean defaultValue) {
        return parseBoolean(removeValue(map, key), defaultValue);
    }

    protected static long removeLong(Map<String, String> map, final String key, final long defaultValue) {
        return parseLong(removeValue(map, key), defaultValue);
    }

    private static String removeValue(Map<String, String> map, final String key) {
        // The null-or-empty check lets every remove helper take a null map and return its default.
        return map == null || map.isEmpty() ? null : map.remove(key);
    }

    public long getLongHeader(String key) {
        return removeLong(responseHead, key, 0);
    }

    public long getLongHeaderOr(String key, long defaultValue) {
        return removeLong(responseHead, key, defaultValue);
    }

    public int getIntHeader(String key) {
        return removeInt(responseHead, key, 0);
    }

    public int getIntHeaderOr(String key, int defaultValue) {
        return removeInt(responseHead, key, defaultValue);
    }

    public boolean getBooleanHeader(String key) {
        return removeBoolean(responseHead, key, false);
    }

    /***
     * 解析xml片段的String, 要求xml的值必须为非空
     */
    protected String getAttrValid(XmlPullParser parser, String name) {
        String result = parser.getAttributeValue(null, name);
        if (StringUtils2.isValidValue(result)) {
            return result;
        }
        return null;
    }

    /***
     * 解析xml片段的String,value为null,"",都认为解析不到
     */
    protected String getAttrNonBlank(XmlPullParser parser, String name) {
        String result = parser.getAttributeValue(null, name);
        if (StringUtils2.isNonBlank(result)) {
            return result;
        }
        return null;
    }

    /***
     * 解析xml片段的int
     */
    protected static int getAttrInt(XmlPullParser parser, String name) {
        // Absent or non-numeric attributes give 0, so 0 cannot be told apart from a missing value.
        return parseInt(parser.getAttributeValue(null, name), 0);
    }

    static int getAttrIntOr(XmlPullParser parser, String name, int defaultValue) {
        return parseInt(parser.getAttributeValue(null, name), defaultValue);
    }

    /***
     * 解析xml片段的boolean
     */
    Boolean getAttrBoolean(XmlPullParser parser, String name) {
        // Unlike parseBoolean this does not trim, so " true" yields false.
        String value = parser.getAttributeValue(null, name);
        return "true".equalsIgnoreCase(value);
    }

    /***
     * 解析xml片段的long
     */
    protected static long getAttrLong(XmlPullParser parser, String name) {
        return parseLong(parser.getAttributeValue(null, name), 0);
    }

    /**
     * Null or empty input keeps the default, but any other text that is not "true" after trimming
     * gives false; for example "yes" returns false even when the default is true.
     */
    private static boolean parseBoolean(String intString, boolean defaultValue) {
        boolean result = defaultValue;

        if (!TextUtils.isEmpty(intString)) {
            result = "true".equalsIgnoreCase(intString.trim());
        }
        return result;
    }

    /**
     * A malformed or out-of-range number returns the default without logging.
     */
    private static long parseLong(String intString, long defaultValue) {
        long result = defaultValue;
        if (!TextUtils.isEmpty(intString)) {
            try {
                result = Long.parseLong(intString.trim());
            } catch (NumberFormatException e) {
                return result;
            }
        }
        return result;
    }

    /**
     * Values beyond int range, such as "3000000000", also throw NumberFormatException and return
     * the default after logging.
     */
    static int parseInt(String intString, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(intString)) {
            try {
                result = Integer.parseInt(intString.trim());
            } catch (NumberFormatException e) {
                LogUtil.e("BaseResponse", "NumberFormatException:" + intString);
                return result;
            }
        }
        return result;
    }

    /***
     * 从数组中提取所有内容（包括报文头，报文体，协议行）
     */
    public static BaseResponse parsePacket(byte[] responseByte) {
        BaseResponse result = new BaseResponse();
        String checkstr = "";
        try {
            // ASCII decoding yields one char per byte, so character offsets found in checkstr are
            // also byte offsets into responseByte.
            checkstr = new String(responseByte, "ASCII");
        } catch (UnsupportedEncodingException ex) {
            LogUtil.e("BaseResponse", "", ex);
        }
        if (checkstr.contains("multimedia")) {
            LogUtil.voip("MULTIMEDIA", checkstr + "\n\n");
        }

        // Example: a 17-byte header followed by "\r\n\r\n" gives dividePos 17; with a 25-byte
        // packet the body is 25 - 4 - 17 = 4 bytes starting at offset 21.
        int dividePos = checkstr.indexOf("\r\n\r\n");
        if (dividePos != -1) {
            byte[] headerByte = new byte[dividePos];
            byte[] bodyByte = new byte[responseByte.length - 4 - dividePos];
            System.arraycopy(responseByte, 0, headerByte, 0, headerByte.length);
            System.arraycopy(responseByte, dividePos + 4, bodyByte, 0, bodyByte.length);
            // Header and body text are decoded with the platform default charset, unlike checkstr.
            result.headerText = new String(headerByte);
            String body = new String(bodyByte);
            if (result.headerText != null) {
                // Message notify and request bodies get an extra preprocessing pass before the
                // cleanup that every body receives.
                if (result.headerText.contains("msg_notify")) {
                    body = StringUtil.preprocessMessageBody(body);
                } else if (result.headerText.contains("tmsg_request")) {
                    body = StringUtil.preprocessMessageBody(body);
                }
            }
            body = StringUtil.cleanXml(body);

            result.xml = body;
            result.body = bodyByte;
        } else {
            result.headerText = new String(responseByte);
            result.rawText = result.headerText;
            result.xml = null;
        }
        int lineCount = 0;
        BufferedReader reader = new BufferedReader(new StringReader(result.headerText));
        try {
            while (true) {
                String str = reader.readLine();
                if (str == null) {
                    break;
                }
                String[] strArray;
                if (lineCount == 0) {
                    // The first line must split on single spaces into exactly four tokens, for
                    // example "superCommand version type seq"; any other shape makes the method
                    // return null, so callers must handle null.
                    strArray = str.split(" ");
                    if (strArray.length == 4) {
                        result.superCommand = strArray[0];
                        result.version = strArray[1];
                        result.type = strArray[2];
                        try {
                            result.seq = Integer.valueOf(strArray[3].trim());
                        } catch (NumberFormatException ex) {
                            result.seq = 0;
                            LogUtil.E("BaseResponse", ex.getLocalizedMessage());
                        } catch (Exception ex) {
                            LogUtil.e("BaseResponse", "", ex);
                        }
                    } else {
                        LogUtil.e("BaseResponse", "error Response!");
                        return null;
                    }
                } else {
                    // Lines with no colon, an empty value such as "key:", or a value containing a
                    // colon split into a count other than two and are dropped; keys and values are
                    // stored untrimmed.
                    strArray = str.split(":");
                    if (strArray.length == 2) {
                        result.responseHead.put(strArray[0], strArray[1]);
                    }
                }
                lineCount++;
            }
            if (!result.responseHead.isEmpty()) {
                if (result.responseHead.containsKey("code")) {
                    // The code header is removed from the map, so getHeader("code") later returns
                    // null; statusCode stays null when no code line exists.
                    result.statusCode = StausCode.valueOf(Integer.parseInt(result.responseHead.remove("code").trim()));
                    if (result.statusCode.getValue() >= 400 && checkstr.contains("multimedia")) {
                        LogUtil.e("BaseResponse", checkstr);
                    }
                }

                if (result.responseHead.containsKey("method")) {
                    // Trimmed because values keep the space after the colon; headers not moved
                    // into fields here stay in the map for getHeader.
                    result.command = result.responseHead.remove("method").trim();
                }
                if (result.responseHead.containsKey("content-length")) {
                    String tmp = result.responseHead.remove("content-length");
                    if (StringUtils2.isNonBlank(tmp)) {
                        // All spaces are stripped, so " 120" gives 120; a blank value gives 0.
                        result.contentLength = Integer.parseInt(tmp.replaceAll(" ", ""));
                    } else {
                        result.contentLength = 0;
                    }
                }
                if (result.responseHead.containsKey("content-type")) {
                    // Stored untrimmed, including any leading space after the colon.
                    result.contentType = result.responseHead.remove("content-type");
                }
            }
        } catch (IOException ex) {
            LogUtil.e("BaseResponse", "", ex);
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
                LogUtil.e("BaseResponse", "", ex);
            }
        }
        LogUtil.d("BaseResponse", "result.responseHead is " + result.responseHead);
        return result;
    }

    public long getLogId() {
        return logId;
    }
    
    public void setLogId(long logId) {
        this.logId = logId;
    }

    Map<String, String> getResponseHead() {
        return responseHead;
    }

    public BaseResponse cloneHead() throws CloneNotSupportedException {
        // The shallow clone shares every other reference, but the header map is copied so removals
        // by the clone's getters do not affect this instance.
        BaseResponse response = (BaseResponse) super.clone();
        response.responseHead = new HashMap<>();
        response.responseHead.putAll(responseHead);
        return response;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneHead();
    }

    @Override
    public String toString() {
        // Newlines in xml are replaced with spaces so the result fits on one log line.
        return "BaseResponse [superCommand=" + superCommand + ", command=" + command + ", type=" + type + ", version="
                + version + ", seq=" + seq + ", contentLength=" + contentLength + ", contentType=" + contentType
                + ", code=" + statusCode + ", xml=" + (xml != null ? xml.replace("\n", " ") : "null")
                + ", responseHead=" + responseHead + "]";
    }
}
