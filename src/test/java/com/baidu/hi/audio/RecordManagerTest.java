/*
 * Robolectric tests that run the RecordManager singleton against ShadowAudioRecord, with a source
 * that supplies the microphone's reads. record() sets the output path and a data listener that
 * logs each packet as its index, with " last <isContinued>" added on the finished one. A
 * FileSavedListener counts down a latch when the recording is written. Packets are added off the
 * test thread, so the log is a synchronized list and the tests poll it with a time limit. tearDown
 * clears both listeners and the audio source, because every test shares the one manager.
 */
package com.baidu.hi.audio;

import android.media.AudioRecord;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    /**
     * getInstance gives every test the same manager, so listeners set here outlive a test unless
     * tearDown clears them.
     */
    private final RecordManager manager = RecordManager.getInstance();
    /**
     * Entries look like "-1", "0" or "5 last true". The list is synchronized because the recorder
     * adds to it while the test thread reads it.
     */
    private final List<String> packets = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returns the absolute path so a test can compare it with the path that onFileSaved reports.
     */
    private String record(File out) {
        manager.setFilePath(out.getAbsolutePath());
        manager.setDataListener(new RecordManager.AudioDataListener() {
            @Override
            public void onAudioData(String file, byte[] audio, long index, boolean finished, boolean isContinued) {
                // A finished packet with index 5 and isContinued true logs "5 last true", and a
                // packet that is not finished logs just its index, such as "0".
                packets.add(index + (finished ? " last " + isContinued : ""));
            }
        });
        return out.getAbsolutePath();
    }

    /**
     * Each read reports the full requested size without writing any bytes, so the recorder always
     * gets full buffers.
     */
    private void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return sizeInBytes;
            }
        });
    }

    /**
     * Counts down once on the first save. Any later save lands on a latch that is already at zero
     * and has no effect.
     */
    private CountDownLatch whenSaved() {
        final CountDownLatch saved = new CountDownLatch(1);
        manager.setFileCallback(new RecordManager.FileSavedListener() {
            @Override
            public void onFileSaved(String file, boolean fromCancel) {
                saved.countDown();
            }
        });
        return saved;
    }

    /**
     * Polls every 10 ms for up to 5 s and returns quietly on timeout, so a shortfall shows up in
     * the asserts that follow.
     */
    private void waitForPackets(int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (packets.size() < count && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        manager.setDataListener(null);
        manager.setFileCallback(null);
        ShadowAudioRecord.clearSource();
    }

    /** The capture engine reports no device: nothing is opened, written or sent. */
    @Test
    public void noCaptureDeviceOpensNothing() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "engine.amr");
        record(out);
        // A freshly obtained Message carries no what code and no data.
        manager.handleRecordMessage(Message.obtain());
        assertFalse(out.exists());
        assertTrue(packets.isEmpty());
    }

    /** PCM from the microphone: the AMR file starts with its header, a stop ends it with a last packet and reports the file. */
    @Test
    public void recordedPcmIsSavedAsAmrAndStopEndsIt() throws Exception {
        // Fills each read with bytes that run 0, 1, …, 63 and then start again, and reports every
        // read as full.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) (i % 64);
                }
                return sizeInBytes;
            }
        });
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.amr");
        String path = record(out);
        final CountDownLatch saved = new CountDownLatch(1);
        final String[] savedAs = new String[1];
        // Starts as true, so the assert below proves the callback itself set it to false.
        final boolean[] cancelled = {true};
        manager.setFileCallback(new RecordManager.FileSavedListener() {
            @Override
            public void onFileSaved(String file, boolean fromCancel) {
                savedAs[0] = file;
                cancelled[0] = fromCancel;
                saved.countDown();
            }
        });
        manager.start();
        // Three packets means the first one (index -1) plus at least two numbered audio packets.
        waitForPackets(3);
        manager.stop(true);
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        assertEquals(path, savedAs[0]);
        assertFalse(cancelled[0]);
        // Packet numbering starts at -1, and the audio packets count up from 0.
        assertEquals("-1", packets.get(0));
        assertEquals("0", packets.get(1));
        String last = packets.get(packets.size() - 1);
        // The finished packet after stop(true) carries isContinued true. The stop(false) test
        // expects false.
        assertTrue(last, last.endsWith(" last true"));
        // The AMR header "#!AMR\n" is six bytes, so the first six bytes of the file must be
        // exactly that.
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(out)) {
            assertEquals(6, in.read(head));
        }
        assertArrayEquals("#!AMR\n".getBytes(), head);
    }

    /** Let go at once: the stop that comes before the recorder runs still ends the recording with a last packet. */
    @Test
    public void stopRightAfterStartEndsTheRecording() throws Exception {
        // No source is set, so reads fall back to ShadowAudioRecord's default.
        record(new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.amr"));
        CountDownLatch saved = whenSaved();
        manager.start();
        // Called straight after start(), before the recorder has run, and it must still produce a
        // save and a finished packet.
        manager.stop(false);

        assertTrue(saved.await(5, TimeUnit.SECONDS));
        String last = packets.get(packets.size() - 1);
        assertTrue(last, last.endsWith(" last false"));
    }

    /** The microphone gives only error codes: a cancel still ends the recording and reports it cancelled. */
    @Test
    public void cancelEndsARecordingWhoseMicrophoneFails() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Every read fails with an error code, so no audio ever reaches the recorder.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        record(new File(RuntimeEnvironment.getApplication().getCacheDir(), "nomic.amr"));
        final CountDownLatch saved = new CountDownLatch(1);
        // Starts as false, so the assert below proves the callback set it to true.
        final boolean[] cancelled = {false};
        manager.setFileCallback(new RecordManager.FileSavedListener() {
            @Override
            public void onFileSaved(String file, boolean fromCancel) {
                cancelled[0] = fromCancel;
                saved.countDown();
            }
        });
        manager.start();
        waitForPackets(1);
        // Gives the recorder time to reach its failing reads before the cancel arrives.
        Thread.sleep(100);
        manager.cancel();

        assertTrue(saved.await(5, TimeUnit.SECONDS));
        assertTrue(cancelled[0]);
        String last = packets.get(packets.size() - 1);
        // A cancel marks the finished packet with isContinued false.
        assertTrue(last, last.endsWith(" last false"));
    }

    /** Pressed again while still recording: the earlier recording is replaced, so a stop ends one recording, not two. */
    @Test
    public void startAgainWhileRecordingLeavesOneRecording() throws Exception {
        speak();
        record(new File(RuntimeEnvironment.getApplication().getCacheDir(), "again.amr"));
        CountDownLatch saved = whenSaved();
        manager.start();
        waitForPackets(3);
        // A second start while the first recording is still running.
        manager.start();
        // Waits for three more packets beyond those already logged, so the new recording is
        // producing.
        waitForPackets(packets.size() + 3);
        manager.stop(true);

        assertTrue(saved.await(5, TimeUnit.SECONDS));
        // Leaves time for a second finished packet from the replaced recording to arrive, if one
        // were coming, before the count.
        Thread.sleep(300);
        int ends = 0;
        // Iterates over a copy, because the recorder may still be adding to the shared list.
        for (String packet : new ArrayList<>(packets)) {
            ends += packet.contains(" last ") ? 1 : 0;
        }
        assertEquals(1, ends);
    }

    /** A second recording in the same run numbers its audio packets from 0 again. */
    @Test
    public void secondRecordingNumbersItsPacketsFromZero() throws Exception {
        speak();
        record(new File(RuntimeEnvironment.getApplication().getCacheDir(), "twice.amr"));
        for (int i = 0; i < 2; i++) {
            // Cleared each round, so after the loop the list holds only the second recording's
            // packets.
            packets.clear();
            // Set once start() has waited for the last recording's thread, which clears the
            // callback it reported to.
            manager.start();
            CountDownLatch saved = whenSaved();
            waitForPackets(3);
            manager.stop(true);
            assertTrue(saved.await(5, TimeUnit.SECONDS));
        }

        // The second recording starts again at -1, then 0, rather than going on from the first
        // recording's numbers.
        assertEquals("-1", packets.get(0));
        assertEquals("0", packets.get(1));
    }
}
