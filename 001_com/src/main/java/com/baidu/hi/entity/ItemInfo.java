/*
 * Holds one named, versioned item of some kind together with an untyped payload. All four fields
 * are set and read through plain accessors with no checks, so callers cast the payload to the type
 * they expect.
 */
package com.baidu.hi.entity;

public class ItemInfo {

    private Object payload;

    private String name;

    private int version;

    private int kind;

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public Object getPayload() {
        return payload;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
