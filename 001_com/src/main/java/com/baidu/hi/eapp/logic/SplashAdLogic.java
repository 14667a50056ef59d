/*
 * Keeps the splash-ad calls the start page makes, but never obtains an ad. fetchSplashScreenInfo
 * only logs, hasAd always answers false, getAd always returns null, and onAdShown does nothing. A
 * caller that checks hasAd before getAd therefore skips the ad every time.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.eapp.entity.AdEntity;
import com.baidu.hi.utils.LogUtil;

/**
 * Stand-in for the client of the enterprise splash-ad service (the ad shown on the start page).
 * The ad service is not reached: fetching brings nothing, so there is never an ad to show and the
 * start page goes straight on.
 */
public class SplashAdLogic {
    private static final String TAG = "AdLogic";

    private static volatile SplashAdLogic instance;

    private SplashAdLogic() {
    }

    public static SplashAdLogic getInstance() {
        if (instance == null) {
            synchronized (SplashAdLogic.class) {
                if (instance == null) {
                    instance = new SplashAdLogic();
                }
            }
        }
        return instance;
    }

    /**
     * @param preview true when a preview of the splash page was pushed
     */
    public void fetchSplashScreenInfo(boolean preview) {
        LogUtil.d(TAG, "fetchSplashScreenInfo preview=" + preview + ": no ad service");
    }

    public boolean hasAd() {
        return false;
    }

    public AdEntity getAd() {
        return null;
    }

    public void onAdShown() {
    }
}
