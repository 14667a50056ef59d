/*
 * Turns a raw PCM file into a playable WAV file. pcmToWav writes a fixed 44-byte RIFF header and
 * then copies the PCM bytes after it unchanged. header builds those bytes from the constant format
 * fields, using the put helpers to write little-endian values and ASCII tags at fixed offsets into
 * one array. On a failed read or write, pcmToWav closes the output before deleting the partial
 * file.
 */
package com.baidu.hi.presenter;

import com.baidu.hi.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the raw PCM kept next to a voice recording (16 kHz, mono, 16-bit little-endian, as the
 * voice input records it) in a WAV header, so the player can play it without decoding.
 */
public final class AudioFileConverter {
    private static final String TAG = "AudioFileConverter";

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    private AudioFileConverter() {
    }

    /**
     * Writes wav as the RIFF header followed by the bytes of pcm. False when pcm is missing or a
     * read or write fails; a half-written wav is then removed.
     */
    public static boolean pcmToWav(File pcm, File wav) {
        if (pcm == null || wav == null || !pcm.isFile()) {
            return false;
        }
        // The length is taken before the copy and written into the header's size fields. The bytes
        // copied afterwards are whatever the stream yields.
        long dataLength = pcm.length();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(pcm));
            out = new BufferedOutputStream(new FileOutputStream(wav));
            out.write(header(dataLength));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "pcmToWav failed: " + pcm, e);
            // The output is closed before the delete so its file handle is released first. out is
            // set to null so the finally block does not close it a second time.
            closeQuietly(out);
            out = null;
            wav.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    static byte[] header(long dataLength) {
        // With the constants, byteRate is 16000 * 1 * 16 / 8 = 32000 bytes per second, and
        // blockAlign is 1 * 16 / 8 = 2 bytes per sample frame.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // The RIFF chunk size is the file size minus 8, which is the 36 header bytes after this
        // field plus the data. For 64000 bytes of PCM (two seconds) it is 64036.
        putInt(h, 4, (int) (dataLength + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // 16 is the size of the fmt chunk body for plain PCM, and the format code 1 on the next
        // line marks uncompressed PCM.
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, blockAlign);
        putShort(h, 34, BITS_PER_SAMPLE);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    /**
     * Each char is cast straight to a byte, so only ASCII tags such as "RIFF" come out as written.
     */
    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes v lowest byte first. For example, 32000 (0x7D00) becomes 00 7D 00 00.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    /**
     * Keeps only the low 16 bits of v, lowest byte first. For example, 16 becomes 10 00.
     */
    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
