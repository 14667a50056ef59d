/*
 * Drives the AudioPlayer singleton against Robolectric's shadow media player, which reports the
 * clip lengths registered for each path. Each play call takes a key, a path, a start callback, a
 * completion callback, a next callback, an int and a playNext flag. The key scopes pause, resume
 * and stop, while the completion and next callbacks receive the path. Completion after a clip
 * plays out is delivered through the main looper, so the second test advances it before asserting.
 */
package com.baidu.hi.player;

import android.os.Looper;

import com.baidu.hi.progress.PlayProgressCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /** Playing a voice message: a second play ends the first, pause/resume/stop act only under their key. */
    @Test
    public void playPauseResumeStopByKey() {
        String a = "/sdcard/a.amr";
        String b = "/sdcard/b.amr";
        // Registering media info gives each path its length, 3000 ms and 2000 ms; the 3000 is what
        // onDuration reports below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), new ShadowMediaPlayer.MediaInfo(2000, 0));
        final List<String> done = new ArrayList<>();
        final List<String> started = new ArrayList<>();
        // A one-element array lets the anonymous callback write the duration back to the test.
        final int[] duration = new int[1];
        AudioPlayCallback onComplete = new AudioPlayCallback() {
            @Override
            public void callback(String param) {
                done.add(param);
            }
        };
        PlayProgressCallback onStart = new PlayProgressCallback() {
            @Override
            public void callback(String param) {
                started.add(param);
            }

            @Override
            public void onDuration(int totalDuration) {
                duration[0] = totalDuration;
            }
        };
        AudioPlayer player = AudioPlayer.getInstance();
        // onStart receives the key, not the path, and the duration has already arrived by the time
        // play returns.
        player.play("ka", a, onStart, onComplete, null, 1, false);
        assertEquals("ka", started.get(0));
        assertEquals(3000, duration[0]);
        assertTrue(player.isPlaying("ka"));

        // Starting kb while ka plays ends ka first: onComplete gets a's path, and ka no longer
        // counts as playing.
        player.play("kb", b, null, onComplete, null, 1, false);
        assertEquals(a, done.get(0));
        assertFalse(player.isPlaying("ka"));
        assertTrue(player.isPlaying("kb"));

        // A pause under a key that isn't current is ignored, and kb keeps playing.
        player.pause("ka");
        assertTrue(player.isPlaying("kb"));
        player.pause("kb");
        assertTrue(player.isPaused("kb"));
        // While kb is paused, getPlayingPath is null but getCurrentPath still names b.
        assertNull(player.getPlayingPath());
        assertEquals(b, player.getCurrentPath());
        // resume returns false for a key that isn't current and true for the paused current key,
        // after which b is playing again.
        assertFalse(player.resume("ka"));
        assertTrue(player.resume("kb"));
        assertEquals(b, player.getPlayingPath());

        player.stop("ka");
        assertTrue(player.isPlaying("kb"));
        // Stopping kb reports completion with b's path, the second entry in done, and leaves
        // nothing playing.
        player.stop("kb");
        assertEquals(b, done.get(1));
        assertFalse(player.isPlaying());
        // Idling the main looper runs whatever the player posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A clip played out tells onComplete, and onNext only when playNext is set. */
    @Test
    public void playedOutCallsNextOnlyWhenAsked() {
        String a = "/sdcard/c.amr";
        // A 500 ms clip ends well within the one second the looper is advanced below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<String> events = new ArrayList<>();
        AudioPlayCallback onComplete = new AudioPlayCallback() {
            @Override
            public void callback(String param) {
                events.add("done " + param);
            }
        };
        AudioPlayCallback onNext = new AudioPlayCallback() {
            @Override
            public void callback(String param) {
                events.add("next " + param);
            }
        };
        AudioPlayer player = AudioPlayer.getInstance();
        // With playNext true, a clip that plays out calls onComplete and then onNext, both with
        // the path and in that order.
        player.play("k", a, null, onComplete, onNext, 1, true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("[done " + a + ", next " + a + "]", events.toString());
        assertFalse(player.isPlaying());

        events.clear();
        // The same key and clip with playNext false report only done.
        player.play("k", a, null, onComplete, onNext, 1, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("[done " + a + "]", events.toString());
    }
}
