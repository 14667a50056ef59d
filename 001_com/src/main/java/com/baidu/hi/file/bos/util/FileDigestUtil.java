/*
 * Computes MD5 and SHA-256 digests of local files and splits files or byte ranges into numbered
 * parts for chunked transfers. splitFileIntoChunks and splitPendingChunks cut a file into 5 MiB
 * pieces, hash each piece through md5OfSegment, and store the Base64 digest in a BosFilePart.
 * splitPendingChunks resumes after the highest part number that FilePartDBUtil holds for the file
 * and upload ids. splitRangeIntoParts uses the same arithmetic without hashing to build
 * FShareFilePart ranges. Whole-file digests come from md5OfFile, sha256HexOfFile and
 * computeFileInfo, which share toHexString and return null on failure.
 */
package com.baidu.hi.file.bos.util;

import com.baidu.hi.crypto.CryptoUtil;
import com.baidu.hi.file.bos.BosFilePart;
import com.baidu.hi.file.db.FilePartDBUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileDigestUtil {
    /**
     * Uppercase hex table that toHexString indexes by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Result of computeFileInfo: size in bytes, plus md5 as uppercase hex and bmd5 as Base64 of
     * the same 16-byte MD5 digest.
     */
    public static class FileDigestInfo {
        public long size;
        public String md5;
        public String bmd5;
    }

    /**
     * 计算文件中一个分块的MD5
     */
    private static byte[] md5OfSegment(File file, long start, long size) {
        FileInputStream inputStream = null;
        try {
            MessageDigest md5 = null;
            // The whole segment is buffered at once, up to the 5 MiB part size the splitters use.
            // A single read fills the buffer, and only the bytes that read returned are hashed.
            // Any exception makes the method return null.
            byte[] buff = new byte[(int) size];
            inputStream = new FileInputStream(file);
            //直接跳过开始位置
            inputStream.skip(start);
            int readBytes = inputStream.read(buff);
            md5 = MessageDigest.getInstance("MD5");
            md5.update(buff, 0, readBytes);
            return md5.digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static List<BosFilePart> splitFileIntoChunks(File file) {
        List<BosFilePart> parts = new ArrayList<BosFilePart>();
        if (file != null && file.exists()) {
            long fileSize = file.length();
            // The part count is the ceiling of fileSize / 5 MiB. For example, a 12 MiB file gives
            // 2 plus 1 for the remainder, so parts 1 to 3 start at 0, 5 MiB and 10 MiB with sizes
            // 5, 5 and 2 MiB. An empty file yields no parts.
            long partSize = 5 * 1024 * 1024;
            int num = (int) (fileSize / partSize);
            if (fileSize % partSize != 0) num++;
            for (int i = 0; i < num; i++) {
                long start = i * partSize;
                long size = partSize < fileSize - start ? partSize : fileSize - start;
                byte[] digestBytes = md5OfSegment(file, start, size);
                String base64Md5 = null;
                try {
                    base64Md5 = CryptoUtil.base64Encode(digestBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If a part's digest could not be encoded, the list is emptied, so callers get
                // either every part or none.
                if (base64Md5 != null && base64Md5.length() > 0) {
                    parts.add(new BosFilePart(i + 1, base64Md5.toString(), start, size));
                } else {
                    //分块失败，终止操作，重新分块
                    parts.clear();
                    return parts;
                }
            }
        }

        return parts;
    }

    public static byte[] md5OfFile(File file) {
        InputStream inputStream = null;
        try {
            MessageDigest md5 = null;
            byte[] buff = new byte[1024];
            inputStream = new FileInputStream(file);
            int readBytes;
            md5 = MessageDigest.getInstance("MD5");
            // Reads 1 KiB at a time and returns the raw 16-byte digest, or null if opening or
            // reading fails.
            while ((readBytes = inputStream.read(buff)) > 0) {
                md5.update(buff, 0, readBytes);
            }
            return md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String sha256HexOfFile(File file) {
        InputStream inputStream = null;
        try {
            MessageDigest sha256 = null;
            byte[] buff = new byte[1024];
            inputStream = new FileInputStream(file);
            int readBytes;
            sha256 = MessageDigest.getInstance("SHA-256");
            // Loops until end of stream (-1) and skips zero-length reads.
            while ((readBytes = inputStream.read(buff)) != -1) {
                if (readBytes > 0) {
                    sha256.update(buff, 0, readBytes);
                }
            }
            // Returns the digest as an uppercase hex string.
            return toHexString(sha256.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogUtil.e("", "Exception", e);
                }
            }
        }
        return null;
    }

    /**
     * 将请求range总长度拆分
     *
     * @param size     总范围长度
     * @param partSize 每次请求分块大小
     */
    public static List<FShareFilePart> splitRangeIntoParts(long size, int partSize) {
        List<FShareFilePart> parts = new ArrayList<FShareFilePart>();
        if (size > 0) {
            // This is ceiling division again. For example, size 10 with partSize 4 gives parts (1,
            // 0, 4), (2, 4, 4) and (3, 8, 2). partSize must be positive, since zero makes the
            // division throw ArithmeticException. A size of zero or less returns an empty list.
            int num = (int) (size / partSize);
            if (size % partSize != 0) num++;
            for (int i = 0; i < num; i++) {
                // Widening i before multiplying keeps start from overflowing int once offsets pass
                // about 2 GiB.
                long start = (long) i * partSize;
                long len = partSize < (size - start) ? partSize : (size - start);
                FShareFilePart part = new FShareFilePart(i + 1);
                part.setStart(start);
                part.setSize(len);
                parts.add(part);
            }
        }
        return parts;
    }

    public static FileDigestInfo computeFileInfo(String filePath) {
        InputStream inputStream = null;
        FileDigestInfo info = null;
        try {
            File file;
            file = new File(filePath);
            byte[] buff = new byte[1024];
            inputStream = new FileInputStream(file);
            int readBytes;
            info = new FileDigestInfo();
            // available() is only an estimate of the readable bytes. When it reports 0,
            // File.length() is used as the size instead.
            info.size = inputStream.available();

            if (info.size == 0) {
                info.size = file.length();
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((readBytes = inputStream.read(buff)) > 0) {
                md5.update(buff, 0, readBytes);
            }
            byte[] digest = md5.digest();
            info.bmd5 = CryptoUtil.base64Encode(digest);
            info.md5 = toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return info;
    }

    public static List<BosFilePart> splitPendingChunks(FShareFile file) {
        List<BosFilePart> parts = new ArrayList<BosFilePart>();
        File fileTmp = new File(file.filePath);
        if (fileTmp.exists()) {
            long fileSize = fileTmp.length();
            long partSize = 5 * 1024 * 1024;
            int num = (int) (fileSize / partSize);
            if (fileSize % partSize != 0) num++;
            // The loop resumes from the stored highest part number. For example, with a 12 MiB
            // file and a stored value of 2, it starts at index 2 and yields only part 3 (start 10
            // MiB, size 2 MiB). A stored value at or above the part count yields an empty list.
            int maxPartNum = FilePartDBUtil.getInstance().getMaxPartNum(file.fileId, file.uploadId);
            for (int i = maxPartNum; i < num; i++) {
                long start = i * partSize;
                long size = partSize < fileSize - start ? partSize : fileSize - start;
                byte[] digestBytes = md5OfSegment(fileTmp, start, size);
                String base64Md5 = null;
                try {
                    base64Md5 = CryptoUtil.base64Encode(digestBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (base64Md5 != null && base64Md5.length() > 0) {
                    parts.add(new BosFilePart(i + 1, base64Md5.toString(), start, size));
                } else {
                    //分块失败，终止操作，重新分块
                    parts.clear();
                    return parts;
                }
            }
        }

        return parts;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Appends the high nibble, then the low one. Masking before the unsigned shift keeps
            // negative bytes in range, so byte -1 (0xFF) becomes "FF" and 0x0A becomes "0A".
            sb.append(HEX_DIGITS[(b & 0xF0) >>> 4]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
