/*
 * A holder of public mutable fields, with no constructor logic or checks, filled by the caller for
 * whoever plays the audio. A field the caller does not set keeps Java's default of 0, false or
 * null, so readers must allow for those values.
 */
package com.baidu.hi.audio;

/**
 * What a click on an audio message hands on while its sound file is still to be downloaded: the
 * message it belongs to (ids, sender, chat), how to show it, and the audio itself. Callers set the
 * fields that their kind of message has.
 */
public class AudioPlayRequest {

    public long baseMessageId;

    public long msgKey;

    public long sessionId;

    public long fromId;

    public long toId;

    public long chatId;

    public int msgType;

    public boolean isSelf;

    public boolean isRead;

    public boolean autoPlay;

    public boolean retry;

    public String fromAvatar;

    public String followUidText;

    public String subject;

    public String displayName;

    public String dateTime;

    public String audioContent;

    public AudioObject audioObject;
}
