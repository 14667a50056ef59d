/*
 * Reads and writes a fixed-order image header: a type byte, width, height and quality ints, a
 * 16-byte MD5 digest, a size int and 8 reserved bytes. read pulls these fields from a
 * DataInputStream and turns the digest into an uppercase hex string. getBytes writes the fields
 * back in the same order, rebuilding the digest bytes from that string through md5ToBytes. The
 * ints go through ToastUtil on both sides, so their width and byte order are set there.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class ImageHeader
{

    public int imgType = ImageFormatType.IMAGE_FORMAT_UNKNOWN.getValue();
    public int imgWidth = 0;
    public int imgHeight = 0;
    public int imgQuality = 0;
    public String md5;
    public int imgSize = 0;
    /**
     * Passed through unchanged: read fills it from the stream and getBytes writes it back, so a
     * header that was never read sends 8 zero bytes.
     */
    private final byte[] reserved = new byte[8];
    public byte[] data;
    private int type = 0x01;

    public ImageHeader()
    {
    }

    public ImageHeader(String md5)
    {
        this.md5 = md5;
    }

    /**
     * Packs two ASCII hex digits into one byte, the first as the high nibble; '3' and 'F' give 3
     * << 4 | 15 = 0x3F. Each digit goes through Byte.decode, so a non-hex character throws
     * NumberFormatException.
     */
    private static byte hexPairToByte(byte o, byte e)
    {
        return (byte) ((byte) (Byte.decode("0x" + new String(new byte[]{o})).byteValue() << 4) |
                Byte.decode("0x" + new String(new byte[]{e})).byteValue());
    }

    /**
     * On IOException the error is logged and the partly filled header is still returned, with
     * unread fields left at their defaults.
     */
    public static ImageHeader read(DataInputStream dis)
    {
        ImageHeader imageInfo = new ImageHeader();
        try
        {
            imageInfo.imgType = dis.readByte();
            imageInfo.imgWidth = ToastUtil.readInt(dis);
            imageInfo.imgHeight = ToastUtil.readInt(dis);
            imageInfo.imgQuality = ToastUtil.readInt(dis);

            byte[] szImgMD5 = new byte[16];
            dis.readFully(szImgMD5);

            imageInfo.md5 = bytesToHex(szImgMD5);
            imageInfo.imgSize = ToastUtil.readInt(dis);
            dis.readFully(imageInfo.reserved);
        }
        catch (IOException e)
        {
            LogUtil.e("ImageInfo", "", e);
        }
        return imageInfo;
    }

    /**
     * A null or empty string gives 16 zero bytes. Otherwise the first 32 characters are read as
     * hex pairs in either case. A shorter string throws ArrayIndexOutOfBoundsException, and
     * characters past 32 are ignored.
     */
    public static byte[] md5ToBytes(String md5)
    {
        byte[] md5Bytes = new byte[16];
        if (StringUtils2.isNotEmpty(md5))
        {
            byte[] sBytes = md5.getBytes();
            for (int i = 0; i < 16; i++)
            {
                md5Bytes[i] = hexPairToByte(sBytes[2 * i], sBytes[2 * i + 1]);
            }
        }
        return md5Bytes;
    }

    private static String bytesToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        String temp;
        for (byte aBt : bytes)
        {
            // Masking with 0xFF keeps negative bytes positive, so -1 becomes "ff" rather than
            // "ffffffff". A single digit is padded, so 0x0A becomes "0A".
            temp = Integer.toHexString(0xFF & aBt);
            if (temp.length() == 1)
            {
                sb.append("0").append(temp.toUpperCase(Locale.getDefault()));
            }
            else
            {
                sb.append(temp.toUpperCase(Locale.getDefault()));
            }
        }
        return sb.toString();
    }

    /**
     * Returns null if writing fails. The field order must match read for the two to stay inverse.
     */
    public byte[] getBytes()
    {
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);
        try
        {
            dataOutStream.write(ToastUtil.toSingleByte(imgType));
            dataOutStream.write(ToastUtil.intToBytes(imgWidth));
            dataOutStream.write(ToastUtil.intToBytes(imgHeight));
            dataOutStream.write(ToastUtil.intToBytes(imgQuality));

            byte[] md5Bytes = md5ToBytes(md5);
            dataOutStream.write(md5Bytes);
            dataOutStream.write(ToastUtil.intToBytes(imgSize));
            dataOutStream.write(reserved);
            // The payload is appended only when imgSize is non-zero and data is set; its length is
            // not checked against imgSize.
            if (imgSize != 0 && data != null)
            {
                dataOutStream.write(data);
            }
            dataOutStream.flush();

            return byteOutStream.toByteArray();
        }
        catch (IOException e)
        {
            LogUtil.e("ImageInfo", "", e);
        }
        finally
        {
            try
            {
                dataOutStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                byteOutStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return "ImageInfo [img_type=" + imgType + " + img_width=" + imgWidth
                + " img_height=" + imgHeight + " img_quality=" + imgQuality
                + " szImgMD5=" + md5 + " imgSize=" + imgSize
                + Arrays.toString(reserved) + "]";
    }

}
