/*
 * Shows an AdLayout three ways: with no AdEntity, with one whose picture file is missing, and with
 * a real temporary PNG. A listener records each finish and click in order. The event list is the
 * check: finishing must come exactly once, and a tap must report the click in place of a finish.
 */
package com.baidu.hi.widget.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.hi.eapp.entity.AdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash ad: with nothing to show the splash goes straight on; a shown ad ends once, by its
 * time, by skip, or by a tap that opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdLayoutTest {

    /**
     * Records callbacks as strings, so a single toString comparison checks both their count and
     * their order.
     */
    static class Splash implements AdEventListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdFinished() {
            events.add("finished");
        }

        @Override
        public void onAdClicked(@NonNull String link) {
            events.add("clicked " + link);
        }
    }

    /**
     * Writes a real 4 by 4 PNG to a temp file so the ad has a picture that decodes; only the path
     * and the link are set on the entity.
     */
    private static AdEntity adWithPicture() throws Exception {
        File file = File.createTempFile("ad-picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing before the entity is returned makes sure the bytes are written when the layout
        // reads the file.
        out.close();
        AdEntity ad = new AdEntity();
        ad.filePath = file.getPath();
        ad.linkUrl = "https://example.invalid/ad";
        return ad;
    }

    @Test
    public void noAdOrNoPictureGoesStraightOn() {
        AdLayout layout = new AdLayout(RuntimeEnvironment.getApplication());
        Splash splash = new Splash();

        // A null ad leaves the layout gone and reports finished at once.
        layout.show(null, splash);
        assertFalse(layout.isAdShown());
        assertEquals(View.GONE, layout.getVisibility());

        // An entity whose file is absent is treated like no ad, which gives the second "finished".
        AdEntity missing = new AdEntity();
        missing.filePath = "/nonexistent/ad.png";
        layout.show(missing, splash);

        assertEquals("[finished, finished]", splash.events.toString());
    }

    @Test
    public void skippingAShownAdEndsItOnce() throws Exception {
        AdLayout layout = new AdLayout(RuntimeEnvironment.getApplication());
        Splash splash = new Splash();
        layout.show(adWithPicture(), splash);
        // A shown ad has not ended yet, so the listener has heard nothing.
        assertTrue(layout.isAdShown());
        assertTrue(splash.events.isEmpty());

        layout.skip();
        // The second skip finds the ad already ended and reports nothing more.
        layout.skip();

        assertEquals("[finished]", splash.events.toString());
    }

    @Test
    public void aTapOpensTheLinkInsteadOfEnding() throws Exception {
        AdLayout layout = new AdLayout(RuntimeEnvironment.getApplication());
        Splash splash = new Splash();
        layout.show(adWithPicture(), splash);

        // The first child takes the tap; the skip afterwards adds nothing, so the tap ended the ad
        // without a "finished" event.
        layout.getChildAt(0).performClick();
        layout.skip();

        assertEquals("[clicked https://example.invalid/ad]", splash.events.toString());
    }
}
