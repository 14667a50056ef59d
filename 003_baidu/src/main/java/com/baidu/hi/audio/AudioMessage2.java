/*
 * Plain data holder for one audio message: URL and path strings, peer and sender ids, timing and
 * upload flags, and its AudioObject. It has no behavior.
 */
package com.baidu.hi.audio;

public class AudioMessage2 {

    public String voiceUrl;

    public String filePath;

    public String remoteName;

    private String recordPath = "";
    public boolean isSuccess;
    public int msgType;

    public AudioObject audioObject;

    public long peerId;
    public String displayName = "";
    public long fromId;
    public long endTime;
    private long startTime = 0;

    public boolean isUpload;

    private long msgKeyOne = 0;
}
