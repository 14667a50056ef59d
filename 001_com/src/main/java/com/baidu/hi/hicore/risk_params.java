/*
 * Wraps a native record of device and environment details, all held as strings, and reads or
 * writes each field through sessionJNI using the stored address. The public constructor allocates
 * and owns the record; delete frees it at most once and only when owned, then zeroes the address,
 * and finalize calls delete as a fallback when the wrapper is collected. Accessors rely on the
 * address, so they belong before delete.
 */
package com.baidu.hi.hicore;

public class risk_params {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    /**
     * Adopts an existing native address; with cMemoryOwn false, delete only forgets the address
     * and leaves freeing to its owner.
     */
    protected risk_params(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(risk_params obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public void delete() {
        synchronized (this) {
            // The zero-address check makes a second delete a no-op, and the lock keeps finalize
            // and an explicit call from both freeing.
            if (swigCPtr != 0) {
                if (swigCMemOwn) {
                    // Cleared before the native free so the ownership flag never claims a record
                    // already released.
                    swigCMemOwn = false;
                    sessionJNI.delete_risk_params(swigCPtr);
                }
                swigCPtr = 0;
            }
        }
    }

    protected void finalize() {
        delete();
    }

    public void setImei(String value) {
        // Each setter hands the value to native code along with this, which keeps the wrapper
        // reachable until the call returns.
        sessionJNI.risk_params_imei_set(swigCPtr, this, value);
    }

    public String getImei() {
        return sessionJNI.risk_params_imei_get(swigCPtr, this);
    }

    public void setMac(String value) {
        sessionJNI.risk_params_mac_set(swigCPtr, this, value);
    }

    public String getMac() {
        return sessionJNI.risk_params_mac_get(swigCPtr, this);
    }

    public void setDevice_sn(String value) {
        sessionJNI.risk_params_device_sn_set(swigCPtr, this, value);
    }

    public String getDevice_sn() {
        return sessionJNI.risk_params_device_sn_get(swigCPtr, this);
    }

    public void setApp_version(String value) {
        sessionJNI.risk_params_app_version_set(swigCPtr, this, value);
    }

    public String getApp_version() {
        return sessionJNI.risk_params_app_version_get(swigCPtr, this);
    }

    public void setSdk_version(String value) {
        sessionJNI.risk_params_sdk_version_set(swigCPtr, this, value);
    }

    public String getSdk_version() {
        return sessionJNI.risk_params_sdk_version_get(swigCPtr, this);
    }

    public void setOs_version(String value) {
        sessionJNI.risk_params_os_version_set(swigCPtr, this, value);
    }

    public String getOs_version() {
        return sessionJNI.risk_params_os_version_get(swigCPtr, this);
    }

    public void setModel(String value) {
        sessionJNI.risk_params_model_set(swigCPtr, this, value);
    }

    public String getModel() {
        return sessionJNI.risk_params_model_get(swigCPtr, this);
    }

    public void setCpu(String value) {
        sessionJNI.risk_params_cpu_set(swigCPtr, this, value);
    }

    public String getCpu() {
        return sessionJNI.risk_params_cpu_get(swigCPtr, this);
    }

    /**
     * Sizes are passed as text, so callers format the numbers themselves.
     */
    public void setMem_size(String value) {
        sessionJNI.risk_params_mem_size_set(swigCPtr, this, value);
    }

    public String getMem_size() {
        return sessionJNI.risk_params_mem_size_get(swigCPtr, this);
    }

    public void setStorage(String value) {
        sessionJNI.risk_params_storage_set(swigCPtr, this, value);
    }

    public String getStorage() {
        return sessionJNI.risk_params_storage_get(swigCPtr, this);
    }

    public void setDisk_size(String value) {
        sessionJNI.risk_params_disk_size_set(swigCPtr, this, value);
    }

    public String getDisk_size() {
        return sessionJNI.risk_params_disk_size_get(swigCPtr, this);
    }

    public void setFile_system(String value) {
        sessionJNI.risk_params_file_system_set(swigCPtr, this, value);
    }

    public String getFile_system() {
        return sessionJNI.risk_params_file_system_get(swigCPtr, this);
    }

    public void setIp(String value) {
        sessionJNI.risk_params_ip_set(swigCPtr, this, value);
    }

    public String getIp() {
        return sessionJNI.risk_params_ip_get(swigCPtr, this);
    }

    public void setWifi(String value) {
        sessionJNI.risk_params_wifi_set(swigCPtr, this, value);
    }

    public String getWifi() {
        return sessionJNI.risk_params_wifi_get(swigCPtr, this);
    }

    public risk_params() {
        // Allocates a fresh native record and takes ownership, so delete or finalize will free it.
        this(sessionJNI.new_risk_params(), true);
    }

}
