/*
 * Keeps one open-or-closed flag that every caller shares. All three methods lock on the class, so
 * initialize, encode and release never interleave, and initialize has to come before encode for a
 * recording.
 */
package com.baidu.hi.utils;

/**
 * BroadVoice coder of the hybrid voice messages (8 kHz mono 16-bit PCM in, BV frames out).
 * Stand-in: the app's native BroadVoice library can't be had here, so the coder opens and closes
 * but encodes nothing; encode answers 0 bytes, which RecordManager treats as a batch that gave no
 * frames (the raw PCM is still kept).
 */
public final class BVCoderUtils {

    private static final String TAG = "BVCoderUtils";

    /**
     * The flag is static, so a release from any caller closes the coder for everyone.
     */
    private static boolean initialized;

    private BVCoderUtils() {
    }

    /** Opens the coder for a recording. */
    public static synchronized void initialize() {
        initialized = true;
    }

    /** Closes the coder once the recording's last batch is encoded. */
    public static synchronized void release() {
        initialized = false;
    }

    /**
     * Encodes length bytes of PCM from input into output (at most outputLength bytes).
     *
     * @return the number of encoded bytes written, 0 when nothing was encoded, -1 when the coder
     * is not open
     */
    public static synchronized int encode(byte[] input, int length, byte[] output, int outputLength) {
        if (!initialized) {
            LogUtil.w(TAG, "encode before initialize");
            // Returning -1 lets the caller tell a call made out of order apart from an open coder
            // that produced no bytes.
            return -1;
        }
        return 0;
    }
}
