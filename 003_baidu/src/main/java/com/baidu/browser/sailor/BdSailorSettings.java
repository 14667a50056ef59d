/*
 * Browser-wide switches kept in one Observable. Every setter stores its value, then notifies
 * observers synchronously on the caller's thread with no argument, so an observer must read back
 * whatever settings it needs. Fields start as false and the user agent as null.
 */
package com.baidu.browser.sailor;

import java.util.Observable;

/**
 * Settings that hold for every page view of the browser. The views' own settings watch these and
 * take a change as it is made.
 */
public class BdSailorSettings extends Observable {

    private String userAgent;
    private boolean adBlockEnable;
    private boolean nightTheme;
    private boolean noPicMode;
    private boolean gestureBackForwardEnabled;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        changed();
    }

    public boolean isAdBlockEnable() {
        return adBlockEnable;
    }

    public void setAdBlockEnable(boolean enable) {
        adBlockEnable = enable;
        changed();
    }

    public boolean isNightTheme() {
        return nightTheme;
    }

    public void setNightTheme(boolean night) {
        nightTheme = night;
        changed();
    }

    /** Pages are shown without their pictures. */
    public boolean isNoPicMode() {
        return noPicMode;
    }

    public void setNoPicMode(boolean noPic) {
        noPicMode = noPic;
        changed();
    }

    /** Pages may be swiped back and forward. */
    public boolean isGestrueBackForwardEnabled() {
        return gestureBackForwardEnabled;
    }

    public void setGestrueBackForwardEnabled(boolean enabled) {
        gestureBackForwardEnabled = enabled;
        changed();
    }

    private void changed() {
        // setChanged is needed because notifyObservers does nothing without it; observers are told
        // even when the new value equals the old one.
        setChanged();
        notifyObservers();
    }
}
