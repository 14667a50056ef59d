/*
 * Mutable holder with public fields and no logic. Which fields are filled depends on type; the
 * others stay at 0 or null.
 */
package com.baidu.hi.openapis.model;

/**
 * What the program makes of a scanned QR code's content: the kind of target (user, group, public
 * account, url, app, ...) and what identifies it.
 */
public class QrParseResult {
    public int type;
    public long imid;
    public String name;
    public long agentId;
    public String url;
    public String data;
    /** A fourth field of a user or group code, kept as it came. */
    public String extra;
}
