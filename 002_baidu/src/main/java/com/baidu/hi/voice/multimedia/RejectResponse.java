/*
 * Holds one flag that only code in this package can set.
 */
package com.baidu.hi.voice.multimedia;

public class RejectResponse {
    private boolean flag;

    void setFlag(boolean flag) {
        this.flag = flag;
    }
}
