/*
 * Stand-in for the video transcoder that the code names com.d.a.i (a MediaCodec engine, obtained
 * by azj() and run by a(source, target, width, height, bitrate, listener)), which can't be had
 * here. It needs the device's hardware codecs: this one transcodes nothing, writes no file and
 * answers false, so the caller takes its "compress failed" path.
 */
package com.d.a;

public final class i {

    private static final i INSTANCE = new i();

    private i() {
    }

    public static i azj() {
        return INSTANCE;
    }

    public boolean a(String sourcePath, String targetPath, int width, int height, int bitrate, Object listener) {
        return false;
    }
}
