/*
 * Extracts an image server address from a successful packet. On success the constructor dispatches
 * on content type. Text bodies are XML whose server element supplies a token, an ip, a
 * comma-separated port list and a times count. Binary bodies carry four address bytes at offset 4
 * and two port bytes at offset 8. Callers use isValid and getPort, which picks one parsed port at
 * random, and a parse failure is logged and keeps the fields already set.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.utils.ByteUtil;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class ImageSrvResponse extends BaseResponse {

    private String ip;              // 图片ip
    private int[] ports;            // 端口号
    private String portsValue;
    private String token;
    private int times;

    public ImageSrvResponse(BaseResponse src) {
        superCommand = src.superCommand;
        command = src.command;
        type = src.type;
        version = src.version;
        seq = src.seq;
        contentLength = src.contentLength;
        contentType = src.contentType;
        statusCode = src.statusCode;
        xml = src.xml;
        // The raw body is kept because the binary path reads bytes from it, not from the XML text.
        body = src.body;
        setLogId(src.getLogId());
        // A non-success status, or a content type other than text or binary, leaves ip and ports
        // unset, so isValid returns false.
        if (StausCode.SUCCESS == statusCode) {
            if ("text".equals(contentType)) {
                parseTextResponse();
            } else if ("binary".equals(contentType)) {
                parseBinaryResponse();
            }
        }
    }

    private void parseTextResponse() {
        StringReader reader = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            reader = new StringReader(xml);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("server".equals(xmlPullParser.getName())) {
                            token = xmlPullParser.getAttributeValue(null, "token");
                            ip = xmlPullParser.getAttributeValue(null, "ip");
                            portsValue = xmlPullParser.getAttributeValue(null, "ports");
                            String[] splits = null;
                            if (!TextUtils.isEmpty(portsValue)) {
                                // For example, "80,8080" splits into two entries that parse to
                                // {80, 8080}; an entry with spaces or non-digits throws and ends
                                // the parse.
                                splits = portsValue.split(",");
                            }
                            if (null != splits) {
                                ports = new int[splits.length];
                                for (int i = 0; i < splits.length; i++) {
                                    ports[i] = Integer.valueOf(splits[i]);
                                }
                            }
                            // A missing times attribute makes Integer.valueOf throw, but token, ip
                            // and ports are already set by then, so the response can still be
                            // valid.
                            times = Integer.valueOf(xmlPullParser.getAttributeValue(null, "times"));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            LogUtil.e("ImageSrvResponse", "processTextResponse", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    private void parseBinaryResponse() {
        try {
            byte[] ipBytes = new byte[4];
            byte[] portBytes = new byte[2];
            // A body shorter than ten bytes, or a null body, makes the copy throw, which leaves ip
            // and ports unset.
            System.arraycopy(body, 4, ipBytes, 0, 4);
            System.arraycopy(body, 8, portBytes, 0, 2);
            int port = ByteUtil.bytesToInt(portBytes);
            ip = InetAddress.getByAddress(ipBytes).getHostAddress();
            ports = new int[]{port};
        } catch (Exception e) {
            LogUtil.E("ImageSrvResponse", "processBinaryResponse", e);
        }
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        if (null != getPorts() && 0 < getPorts().length) {
            // A new Random is made on each call, so repeated calls may return different ports; -1
            // means no ports were parsed.
            int index = new Random().nextInt(getPorts().length);
            return getPorts()[index];
        }
        return -1;
    }

    public int[] getPorts() {
        return ports;
    }

    public boolean isValid() {
        // This calls getPort, so each check makes a random pick; it is false when ip is empty or
        // when no ports were parsed.
        return !TextUtils.isEmpty(getIp()) && getPort() > -1;
    }

    public int getTimes() {
        return times;
    }

    public String getPortsValue() {
        return portsValue;
    }

    @Override
    public String toString() {
        return "ImageSrvResponse{"
                + "ip='" + ip + '\''
                + ", ports=" + Arrays.toString(ports)
                + ", portsValue='" + portsValue + '\''
                + ", token='" + token + '\''
                + ", times=" + times
                + '}';
    }
}
