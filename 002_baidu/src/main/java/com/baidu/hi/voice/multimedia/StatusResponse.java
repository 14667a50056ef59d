package com.baidu.hi.voice.multimedia;

public class StatusResponse {
    private boolean confirmed;

    /**
     * This setter is package-private. confirmed starts false and nothing here reads it.
     */
    void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
