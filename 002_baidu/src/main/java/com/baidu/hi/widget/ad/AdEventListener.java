/*
 * Each AdLayout.show leads to at most one of these calls, because both are guarded by the same
 * finished flag.
 */
package com.baidu.hi.widget.ad;

import android.support.annotation.NonNull;

/**
 * What the splash screen hears from its ad: the ad is over (shown to its end, skipped, or there
 * was none to show), or the user tapped it and wants its link.
 */
public interface AdEventListener {

    void onAdFinished();

    void onAdClicked(@NonNull String link);
}
