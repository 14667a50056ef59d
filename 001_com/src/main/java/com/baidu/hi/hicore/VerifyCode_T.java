/*
 * Wraps a native record of four string fields, reading and writing each through sessionJNI with
 * the stored address. The public constructor allocates the record and owns it; delete frees it
 * only if owned and then zeroes the address, and finalize calls delete as a fallback.
 */
package com.baidu.hi.hicore;

public class VerifyCode_T {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    /**
     * Wraps an existing address; cMemoryOwn decides whether delete frees it.
     */
    protected VerifyCode_T(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(VerifyCode_T obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public void delete() {
        synchronized (this) {
            // Locked and zeroed afterward, so repeated or concurrent calls free the record at most
            // once.
            if (swigCPtr != 0) {
                if (swigCMemOwn) {
                    swigCMemOwn = false;
                    sessionJNI.delete_VerifyCode_T(swigCPtr);
                }
                swigCPtr = 0;
            }
        }
    }

    protected void finalize() {
        delete();
    }

    public void setV_url(String value) {
        // Passing this keeps the wrapper reachable during the native call, so finalize cannot free
        // the record midway.
        sessionJNI.VerifyCode_T_v_url_set(swigCPtr, this, value);
    }

    public String getV_url() {
        return sessionJNI.VerifyCode_T_v_url_get(swigCPtr, this);
    }

    public void setV_time(String value) {
        sessionJNI.VerifyCode_T_v_time_set(swigCPtr, this, value);
    }

    public String getV_time() {
        return sessionJNI.VerifyCode_T_v_time_get(swigCPtr, this);
    }

    public void setV_period(String value) {
        sessionJNI.VerifyCode_T_v_period_set(swigCPtr, this, value);
    }

    public String getV_period() {
        return sessionJNI.VerifyCode_T_v_period_get(swigCPtr, this);
    }

    public void setV_code(String value) {
        sessionJNI.VerifyCode_T_v_code_set(swigCPtr, this, value);
    }

    public String getV_code() {
        return sessionJNI.VerifyCode_T_v_code_get(swigCPtr, this);
    }

    public VerifyCode_T() {
        this(sessionJNI.new_VerifyCode_T(), true);
    }

}
