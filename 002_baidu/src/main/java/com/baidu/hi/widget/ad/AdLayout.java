/*
 * Decides in show whether the ad can appear. It then either reports the ad over at once, or
 * displays its picture and posts finishRunnable on the view's message queue. The finished flag is
 * reset for each show and guards every way out (timer, skip and tap), so the listener hears at
 * most one of onAdFinished or onAdClicked per show.
 */
package com.baidu.hi.widget.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.hi.eapp.entity.AdEntity;

import java.io.File;

/**
 * The splash screen's ad: the picture downloaded for the ad, shown full size for the ad's
 * duration (three seconds when it has none), then the ad is over. A tap opens the ad's link; skip
 * ends it at once. With no ad, no picture on disk, or an ad not to be shown now, it is over at
 * once and nothing shows.
 */
public class AdLayout extends FrameLayout {

    private static final long DEFAULT_DURATION_MS = 3000L;

    private AdEventListener listener;
    private boolean adShown;
    private boolean finished;
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void show(AdEntity ad, AdEventListener listener) {
        this.listener = listener;
        finished = false;
        Bitmap picture = null;
        // Every condition must hold before the file is decoded; a null result from BitmapFactory,
        // as for an unreadable file, takes the same path as having no ad.
        if (ad != null && ad.isShowable(System.currentTimeMillis()) && !TextUtils.isEmpty(ad.filePath)
                && new File(ad.filePath).isFile()) {
            picture = BitmapFactory.decodeFile(ad.filePath);
        }
        if (picture == null) {
            adShown = false;
            setVisibility(View.GONE);
            // Reports the ad over right away, so the listener is told even though nothing was
            // shown.
            finish();
            return;
        }
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(picture);
        // Clears the picture from an earlier show before adding the new one.
        removeAllViews();
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final String link = ad.linkUrl;
        if (!TextUtils.isEmpty(link)) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap after the ad has ended, or a second tap, does nothing; cancelling the
                    // timer keeps onAdFinished from following the click.
                    if (!finished) {
                        finished = true;
                        removeCallbacks(finishRunnable);
                        if (AdLayout.this.listener != null) {
                            AdLayout.this.listener.onAdClicked(link);
                        }
                    }
                }
            });
        }
        adShown = true;
        setVisibility(View.VISIBLE);
        // The ad's duration is in seconds, so 5 becomes 5000 ms.
        long duration = ad.hasDuration() ? ad.category.duration * 1000L : DEFAULT_DURATION_MS;
        postDelayed(finishRunnable, duration);
    }

    /** Ends the ad now. */
    public void skip() {
        removeCallbacks(finishRunnable);
        finish();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onAdFinished();
        }
    }
}
