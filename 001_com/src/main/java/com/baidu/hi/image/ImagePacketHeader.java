/*
 * Converts a fixed-layout binary header to and from bytes: four shorts, a 4-byte source id and 4
 * padding bytes, two ints, then an 8-byte id and 4 padding bytes, 36 bytes in all. fromBytes reads
 * the fields in the same order that getBytes writes them, so a parsed header written back gives
 * the same bytes as long as the ids fit their slots. Public constructors set either a fixed
 * service type with a baidu id, or a caller-given service type with a source id.
 */
package com.baidu.hi.image;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.ByteUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 请求头结构
 */
public class ImagePacketHeader {

    /**
     * Field order matches the wire order; fromBytes and getBytes must keep the same sequence.
     */
    public short version;
    public short serviceType = 0;
    /**
     * Stays 0x1000 unless fromBytes reads a different value.
     */
    private short checkbyte = 0x1000;
    private short reserved = 0;

    /**
     * Evaluated on every construction, including the private one used by fromBytes, where it is
     * then overwritten.
     */
    public long sourceId = AccountManager.getInstance().getCurrentUid();
    public long baiduId = 0;
    /**
     * Both stay zero unless fromBytes reads them; getBytes writes them back unchanged.
     */
    private int svBuseyFlag = 0, redirSpeed = 0;
    /**
     * Final 4-byte arrays, so getBytes always writes exactly 4 padding bytes in each slot.
     */
    private final byte[] sourceIdPadding = new byte[4];
    private final byte[] baiduIdPadding = new byte[4];

    private ImagePacketHeader() {

    }

    /**
     * Service type is fixed at 37 here; sourceId keeps the current account's uid.
     */
    public ImagePacketHeader(short version, long baiduId) {
        this.version = version;
        // Replaces the field default of 0, so headers built this way always carry 37.
        this.serviceType = 37;
        this.baiduId = baiduId;
    }

    /**
     * 
     * @param version
     *            协议版本
     * @param serviceType
     *            服务类型
     * @param sourceId
     *            自己的id
     */
    public ImagePacketHeader(short version, short serviceType, long sourceId) {
        this.version = version;
        this.serviceType = serviceType;
        // Replaces the uid taken when the field was initialised.
        this.sourceId = sourceId;
    }

    /**
     * On a short or failing stream the error is only logged, and a partly filled header is
     * returned. Fields not yet reached keep their defaults.
     */
    public static ImagePacketHeader fromBytes(byte[] bb) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bb));
        // The private constructor leaves every field at its default until the reads below fill it.
        ImagePacketHeader requestHeader = new ImagePacketHeader();
        try {

            requestHeader.version = ToastUtil.readShort(dis);
            requestHeader.serviceType = ToastUtil.readShort(dis);
            requestHeader.checkbyte = ToastUtil.readShort(dis);
            requestHeader.reserved = ToastUtil.readShort(dis);
            // Only 4 bytes are read, so sourceId holds a signed int value.
            requestHeader.sourceId = ToastUtil.readInt(dis);
            // May read fewer than 4 bytes; unread padding stays zero.
            dis.read(requestHeader.sourceIdPadding, 0, 4);
            requestHeader.svBuseyFlag = ToastUtil.readInt(dis);
            requestHeader.redirSpeed = ToastUtil.readInt(dis);
            // All 8 bytes are read here, unlike sourceId, so baiduId keeps its full long range.
            requestHeader.baiduId = ToastUtil.readLong(dis);
            dis.read(requestHeader.baiduIdPadding, 0, 4);
        } catch (IOException e) {
            LogUtil.e("RequestHeader", "", e);
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Never null: callers cannot tell a truncated parse from a full one except by checking the
        // fields.
        return requestHeader;
    }

    /**
     * 版本号是否为3
     */
    public boolean isVersionThree() {
        return version == 3 ? true : false;
    }

    /**
     * Returns null if writing fails.
     */
    public byte[] getBytes() {
        // In-memory streams, so the catch below runs only if a helper or the stream itself throws.
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(ba);
        try {
            dos.write(ByteUtil.shortToBytes(version));
            dos.write(ByteUtil.shortToBytes(serviceType));
            dos.write(ByteUtil.shortToBytes(checkbyte));
            dos.write(ByteUtil.shortToBytes(reserved));
            // Only the low 32 bits are written, so an id must fit in an int to survive a round
            // trip through fromBytes.
            dos.write(ToastUtil.intToBytes((int) sourceId));
            // Padding read by fromBytes is written back unchanged.
            dos.write(sourceIdPadding);
            dos.write(ToastUtil.intToBytes(svBuseyFlag));
            dos.write(ToastUtil.intToBytes(redirSpeed));
            dos.write(ToastUtil.longToBytes(baiduId));
            dos.write(baiduIdPadding);
            dos.flush();
            // A successful write gives the 36-byte array described above.
            return ba.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RequestHeader", "", e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ba.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when writing threw, so callers must check for null before sending.
        return null;
    }

    @Override
    public String toString() {
        // The padding bytes are left out of the text.
        return "RequestHeader [version=" + version + ", serviceType=" + serviceType + ", checkbyte=" + checkbyte
                + ", reserved=" + reserved + ", sourceId=" + sourceId + ", baiduId=" + baiduId + ", svBuseyFlag="
                + svBuseyFlag + ", redirSpeed=" + redirSpeed + "]";
    }

}
