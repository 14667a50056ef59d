/*
 * Mutable holder for an update check result: two int flags, a signature string, a download url,
 * detail text and a version string. An instance starts with zeros and nulls and is filled through
 * one setter per field.
 */
package com.baidu.hi.entity;

public class AutoUpdateEntity {

    public int update;
    public int forceUpdate;
    public String sign;
    public String url;
    public String detail;
    public String version;

    public AutoUpdateEntity(){

    }
    public void setUpdate(int update) {
        this.update = update;
    }
    
    public void setForceUpdate(int forceUpdate) {
    	this.forceUpdate = forceUpdate;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setVersion(String version) {
    	this.version = version;
    }
    
    /**
     * Prints all six fields, in a different order from their declaration.
     */
    public String toString() {
    	return "AutoUpdateEntity [update=" + update +
                ", url=" + url +
                ", version=" + version +
                ", detail=" + detail +
                ", sign=" + sign +
                ", forceUpdate=" + forceUpdate +"]";
    }

}
