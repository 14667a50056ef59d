/*
 * Opaque holder for a native address that the Java side never frees; getCPtr maps null to 0.
 */
package com.baidu.hi.hicore;

public class SWIGTYPE_p_unsigned_short {
    private long swigCPtr;

    protected SWIGTYPE_p_unsigned_short(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_unsigned_short() {
        swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_unsigned_short obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
