/*
 * Holds an extension URL, a start mode, a tgt string and a code as plain mutable properties on top
 * of BaseEntity. startMode reads 0 and the strings read null until they are set.
 */
package com.baidu.hi.beep.entity;

import com.baidu.hi.BaseEntity;

public class BeepEntity extends BaseEntity {
    private String extensionUrl;
    private int startMode;
    private String tgt;
    private String code;

    public String getCode() {
        return code;
    }

    public String getExtensionUrl() {
        return extensionUrl;
    }

    public int getStartMode() {
        return startMode;
    }

    public String getTgt() {
        return tgt;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtensionUrl(String extensionUrl) {
        this.extensionUrl = extensionUrl;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
