/*
 * Records microphone audio by one of two paths, chosen by AudioMessage.FORMAT, and sends the
 * encoded result both to a file at filePath and to an AudioDataListener. With ".amr", start() runs
 * a thread that reads 16-bit mono PCM at 8000 Hz from AudioRecord, AMR-encodes each read and
 * writes it after an AMR header. Otherwise start() queues startBvRecording, which drives
 * VoiceInputPresenter speech recognition, buffers its audio chunks and has a Timer encode them
 * with BVCoderUtils about once a second. stop() and cancel() only set the shared flags
 * isRecording, isCancelled and isContinue, which the recording work polls to end the session and
 * choose its final report. A third path, handleRecordMessage, records through the native
 * AudioMessage term and is reached through the two Handlers.
 */
package com.baidu.hi.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AnyThread;
import android.support.annotation.WorkerThread;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.presenter.VoiceInputPresenter;
import com.baidu.hi.utils.AmrCoder;
import com.baidu.hi.utils.BVCoderUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.voiceinput.VoiceInputCallbackWrapper;
import com.example.audiomessage.AudioMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static volatile RecordManager instance = null;
    /**
     * True from start() until stop() or cancel(); the AMR loop and the BV callbacks poll it to end
     * a session.
     */
    boolean isRecording = false;
    private final boolean enabled = true;
    /**
     * The AMR thread overwrites this with the value rounded up to whole 320-byte frames, and the
     * rounded size carries over to later sessions.
     */
    static int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);// 声明最小缓冲区
    /**
     * Used by every recording path whatever it writes; the extension does not change with the
     * format, and the BV path adds a sibling file with ".pcm" appended.
     */
    String filePath = Environment.getExternalStorageDirectory().getPath() + "/RecordedWaveFileJ.wav";
    RecordCallback uiCallback;
    FileSavedListener fileCallback;
    private AudioDataListener dataListener;
    /**
     * Set only by cancel(). It is passed to onFileSaved as fromCancel, and in the BV path it
     * suppresses the closing data packet.
     */
    boolean isCancelled = false;
    /**
     * Holds the last value given to stop(), or false after cancel(), and is forwarded as
     * isContinued with the closing packet.
     */
    boolean isContinue = true;
    /**
     * frameCount, totalBytes and energySum are the volume statistics of the AudioMessage callback
     * in handleRecordMessage; the AMR thread keeps its own local copies.
     */
    int frameCount = 0;
    /**
     * Used as the number of reads that make up one volume update in the AMR loop.
     */
    private final int channelCount = 2;
    double totalBytes = 0;
    long energySum = 0;
    /**
     * Sequence number for dispatched audio packets, reset to 0 when an AMR or AudioMessage session
     * begins.
     */
    long packetIndex = 0;
    /**
     * Output stream of the AudioMessage path only.
     */
    FileOutputStream outputStream;
    private Thread thread;
    final AtomicBoolean startedFlag = new AtomicBoolean(true);

    /**
     * Every call takes the lock on MessageManager.class before checking instance, so at most one
     * RecordManager is created.
     */
    public static RecordManager getInstance() {
        synchronized (MessageManager.class) {
            if (instance == null) {
                instance = new RecordManager();
            }
        }
        return instance;
    }

    /**
     * Both handlers use Handler's no-argument constructor, so they bind to the Looper of the
     * thread that first calls getInstance().
     */
    private RecordManager() {
        recordHandler = new RecordHandler(this);
        messageHandler = new RecordMessageHandler(this);
    }

    public void setUiCallback(RecordCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public void setFileCallback(FileSavedListener fileCallback) {
        this.fileCallback = fileCallback;
    }

    public void setDataListener(AudioDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Listeners should be set before each start, because every path clears fileCallback after
     * reporting a saved file.
     */
    public void start() {
        LogUtil.d(TAG, "start -------- 1");
        if (".amr".equals(AudioMessage.FORMAT)) {
            LogUtil.d(TAG, "start --------21");
            // The flags are set before the thread starts, so a stop or cancel that comes before
            // it runs is kept.
            isRecording = true;
            isCancelled = false;
            isContinue = true;
            // A recording thread that is still running is interrupted and waited for, so it lets
            // go of the microphone and the encoder and only the newest thread records.
            if (null != thread && thread.isAlive()) {
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                thread = null;
            }
            thread = new Thread(runnable);
            thread.start();
        } else {
            LogUtil.d(TAG, "start -------- 3");
            isRecording = true;
            isContinue = true;
            isCancelled = false;
            startedFlag.set(true);
            // BV setup runs off the caller's thread; startBvRecording checks the flags again in
            // case stop() or cancel() arrived before the task ran.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    startBvRecording();
                }
            });
        }
    }

    @WorkerThread
    void startBvRecording() {
        // Holding this monitor keeps two queued starts from setting up the streams and the timer
        // at the same time.
        synchronized (this) {
            if (!isRecording || isCancelled) {
                return;
            }

            final File outputFile = new File(filePath);
            final File rawPcmFile = new File(filePath + ".pcm");
            // Old output and .pcm files are deleted and recreated, so each session writes into
            // empty files.
            FileUtil.deleteRecursively(outputFile, false);
            FileUtil.deleteRecursively(rawPcmFile, false);
            FileUtil.ensureFile(outputFile.getAbsolutePath());
            FileUtil.ensureFile(rawPcmFile.getAbsolutePath());
            // A failure to open is only logged; the field keeps whatever it held before, and the
            // write sites check for null and catch IOException.
            try {
                this.rawOutput = new FileOutputStream(rawPcmFile);
                this.bvOutput = new FileOutputStream(outputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            final VoiceInputPresenter presenter = VoiceInputPresenter.getInstance(HiApplication.context);
            // The BV coder is initialized per session and released at the very end of onFinish.
            BVCoderUtils.initialize();
            // packetCounter numbers encoded packets. The two flags start true, so getAndSet(false)
            // lets cancelVoice and stopVoice each be sent at most once per session.
            final AtomicInteger packetCounter = new AtomicInteger(0);
            final AtomicBoolean cancelSent = new AtomicBoolean(true);
            final AtomicBoolean stopSent = new AtomicBoolean(true);
            // Holds recognizer audio chunks between timer ticks; onAudioData adds and the Timer
            // thread drains, both under lock.
            final List<byte[]> pendingData = new ArrayList<>(20);
            // Cancelling an earlier Timer keeps one ticking per session; the first tick comes
            // after 800 ms and then one every 1000 ms, each draining whatever arrived since.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    encodeAndWrite(pendingData, packetCounter);
                }
            }, 800, 1000);
            presenter.setVoiceListener(new VoiceInputCallbackWrapper(new VoiceInputCallbackWrapper.Callback() {
                @Override
                public void onPartialResult(CharSequence text, String extra) {
                    super.onPartialResult(text, extra);
                    if (uiCallback != null) {
                        uiCallback.onPartialResult(text);
                    }
                }

                // Stop and cancel requests reach the recognizer only here, on the next non-empty
                // chunk, and cancel is checked first so it wins when both flags apply. The chunk
                // is queued either way, so audio arriving after a stop is still encoded.
                public void onAudioData(byte[] data) {
                    if (data == null || data.length == 0) {
                        LogUtil.d(TAG, "readAudioData none");
                    } else {
                        if (isCancelled && cancelSent.getAndSet(false)) {
                            presenter.cancelVoice();
                            LogUtil.w(TAG, "user cancelVoice");
                        } else if (!isRecording && stopSent.getAndSet(false)) {
                            presenter.stopVoice();
                            LogUtil.w(TAG, "user stopVoice");
                        }

                        synchronized (lock) {
                            pendingData.add(data);
                        }
                    }
                }

                public void onVolume(int volmn) {
                    if (uiCallback != null) {
                        uiCallback.onVolumeChanged(volmn);
                    }
                }

                @Override
                public void onResult(CharSequence text) {
                    super.onResult(text);
                    if (uiCallback != null) {
                        uiCallback.onResult(text);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs on TaskExecutor: the timer is cancelled first so no tick overlaps the
                    // final drain, then leftovers are encoded and both files flushed and closed,
                    // and only then are listeners told, so they see complete files.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (timer != null) {
                                timer.cancel();
                            }
                            encodeAndWrite(pendingData, packetCounter);
                            try {
                                if (rawOutput != null) {
                                    rawOutput.flush();
                                    rawOutput.close();
                                }
                                if (bvOutput != null) {
                                    bvOutput.flush();
                                    bvOutput.close();
                                }
                            } catch (IOException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                            }

                            // The closing packet has no audio, the packet count as its index and
                            // finished set to true; for example, after three ticks that encoded
                            // something the index is 3. A cancelled session sends none.
                            if (!isCancelled) {
                                dispatchData(filePath, new byte[0], packetCounter.get(), true, isContinue);
                            }
                            if (fileCallback != null) {
                                fileCallback.onFileSaved(filePath, isCancelled);
                                // Cleared so the file is reported once; a new listener must be set
                                // for the next session.
                                fileCallback = null;
                            }
                            BVCoderUtils.release();
                        }
                    });
                }

                @Override
                public void onRecordEnd() {
                    super.onRecordEnd();

                    if (!isCancelled && !isRecording) {
                        presenter.cancelVoice();
                        LogUtil.w(TAG, "system cancelVoice");
                    }
                }

                @Override
                public void onError(int step, String msg) {
                    // Any error stops the session without continuation. The toast is picked by the
                    // first decimal digit of step: for example 3101 gives "3" and the
                    // recording-not-available text, while 205 gives "2" and the network hint.
                    stop(false);
                    super.onError(step, msg);
                    switch (Integer.parseInt(String.valueOf(step).substring(0, 1))) {
                        case 1:
                        case 2:
                            MiscUtils.showToastResourceAsync(R.string.audio_network_hint);
                            break;
                        case 3:
                            MiscUtils.showToastResourceAsync(R.string.audio_recording_not_available);
                            break;
                        case 9:
                            MiscUtils.showToastResourceAsync(R.string.audio_record_permission_deny);
                            break;
                        default:
                            MiscUtils.showToastResourceAsync(R.string.audio_service_exception);
                    }
                }

                @Override
                public void onSpeechEnd() {
                    super.onSpeechEnd();
                    if (uiCallback != null) {
                        uiCallback.onSpeechEnd();
                    }
                    // Index -1 marks a packet that is not numbered audio; here it tells the data
                    // listener that speech ended while the session goes on.
                    dispatchData(outputFile.getAbsolutePath(), new byte[0], -1, false, true);
                }
            }));
            presenter.startVoice(true, "", "", "", "");
        }
    }

    /**
     * The only route to the AudioDataListener for all paths; with no listener set the data is
     * dropped.
     */
    void dispatchData(String path, byte[] audio, long index, boolean last, boolean isContinued) {
        if (dataListener != null) {
            dataListener.onAudioData(path, audio, index, last, isContinued);
        }
    }

    void encodeAndWrite(List<byte[]> pendingData, AtomicInteger packetCounter) {
        // Leaving the logged-in state stops the session, but this tick still encodes what is
        // queued; the next chunk in onAudioData then sends stopVoice.
        if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
            stop(false);
            LogUtil.w(TAG, "stop record: " + HiApplication.getAppStatus2());
        }

        // Chunks are joined in arrival order and the queue is emptied in the same locked block, so
        // no chunk is encoded twice.
        byte[] dataArray = new byte[0];
        synchronized (lock) {
            for (byte[] data : pendingData) {
                dataArray = MiscUtils.concatBytes(dataArray, data);
            }
            pendingData.clear();
        }

        // Raw PCM goes to the .pcm file before encoding, so it is kept even when encoding fails.
        if (rawOutput != null) {
            try {
                rawOutput.write(dataArray);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The output buffer is the input length plus 4 bytes, and bvResult is the count of encoded
        // bytes. A result of 0 or less drops this batch, which is already gone from the queue, and
        // packetCounter does not advance.
        byte[] buf = new byte[dataArray.length + 4];
        int bvResult = BVCoderUtils.encode(dataArray, dataArray.length, buf, dataArray.length);
        if (bvResult <= 0) {
            LogUtil.w(TAG, "convertBV error: bvResult=" + bvResult);
            return;
        }

        // Only the first bvResult bytes are copied out; if bvResult is 400, a 400-byte packet is
        // written to the BV file and dispatched.
        byte[] output = new byte[bvResult];
        System.arraycopy(buf, 0, output, 0, bvResult);
        if (bvOutput != null) {
            try {
                bvOutput.write(output);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // getAndIncrement numbers packets 0, 1, 2 and so on, so the log line shows the count after
        // the increment.
        dispatchData(filePath, output, packetCounter.getAndIncrement(), false, true);
        LogUtil.d(TAG, "index=" + packetCounter.get() + ", output=" + output.length
                + ", bvResult=" + bvResult + ", dataArray=" + dataArray.length);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Sets the flags only; the running path notices them on its next read or chunk, and the file
     * listener then gets fromCancel as true.
     */
    public void cancel() {
        isCancelled = true;
        isRecording = false;
        isContinue = false;
        if (".amr".equals(AudioMessage.FORMAT)) {
            LogUtil.d(TAG, "cancel -------- 1");
        } else {
            LogUtil.d(TAG, "recording cancel by BV");
        }

    }

    /**
     * contin becomes isContinued on the closing packet; isCancelled keeps its value.
     */
    public void stop(boolean contin) {
        LogUtil.I(TAG, "stop:: 结束 isContinue->" + contin);
        isRecording = false;
        isContinue = contin;
        if (".amr".equals(AudioMessage.FORMAT)) {
            LogUtil.d(TAG, "stop -------- 1");
        } else {
            LogUtil.d(TAG, "recording stop by BV");
        }
    }

    /**
     * Holds the manager through a WeakReference and ignores messages once it is gone; every
     * message, whatever its what field, runs handleRecordMessage.
     */
    private static class RecordHandler extends Handler {
        private final WeakReference<RecordManager> managerRef;

        RecordHandler(RecordManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            super.handleMessage(msg);
            manager.handleRecordMessage(msg);
        }
    }

    /**
     * Routes messages the same way as RecordHandler, as a separate Handler instance.
     */
    private static class RecordMessageHandler extends Handler {
        private final WeakReference<RecordManager> managerRef;

        RecordMessageHandler(RecordManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            super.handleMessage(msg);
            manager.handleRecordMessage(msg);
        }
    }

    /**
     * Records through the native AudioMessage term: once the term is created and configured and
     * the device opens, audio arrives in onRecordData, is written raw to filePath and dispatched
     * as numbered packets. If creation or opening fails, nothing else happens and no file is
     * touched.
     */
    void handleRecordMessage(Message msg) {
        boolean s = false;
        AudioMessage.getInstance().SetJniEnvForCallBack();
        LogUtil.d(TAG, "recordHandler -------- 1");
        // Statistics are reset per message, so a new session does not inherit the previous volume
        // window.
        packetIndex = 0;
        energySum = 0;
        totalBytes = 0;
        frameCount = 0;
        if (AudioMessage.CreateAudioTerm()) {
            LogUtil.d(TAG, "recordHandler -------- 2");
            AudioMessage.EnableAPMAudioTerm(true);
            AudioMessage.EnableNSinAPMAudioTerm(true);
            AudioMessage.EnableHPFinAPMAudioTerm(true);
            AudioMessage.SetSndAudioTypeAudioTerm(3);
            if (Build.VERSION.SDK_INT >= 21) {
                s = AudioMessage.OpenDeviceAudioTerm(16000, 1);
            } else {
                s = AudioMessage.OpenDeviceAudioTerm(0, 0);
            }
            LogUtil.d(TAG, "recordHandler -------- 4");
            if (s) {
                try {
                    LogUtil.d(TAG, "recordHandler -------- 5");
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    LogUtil.d(TAG, "recordHandler -------- 6");
                    FileUtil.ensureFile(filePath);
                    outputStream = new FileOutputStream(filePath);
                    // An empty packet with index -1 announces the new file before any audio
                    // arrives.
                    dispatchData(filePath, new byte[0], -1, false, true);
                    // The handler is registered before OpenAudioInAudioTerm, so it is in place
                    // when input opens.
                    AudioMessage.setAudioRecordHandler(new AudioMessage.AudioRecordHandler() {

                        @Override
                        public void onRecordData(byte[] audioShortData, int leng) {
                            if (leng > 0) {
                                LogUtil.d(TAG, "recordHandler -------- 7");
                                try {
                                    if (outputStream != null) {
                                        outputStream.write(audioShortData, 0, leng);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                dispatchData(filePath, audioShortData, packetIndex, false, true);
                                packetIndex++;

                                // Energy sums squared byte values. Every second callback, or once
                                // recording stops, the volume is the square root of the mean; two
                                // 320-byte callbacks whose bytes are all 5 give 16000 / 640 = 25
                                // and a volume of 5.
                                for (int i = 0; i < leng; i++) {
                                    energySum += audioShortData[i] * audioShortData[i];
                                }

                                frameCount++;
                                totalBytes += leng;

                                if (frameCount == 2 || !isRecording) {
                                    long volume = (long) Math.sqrt(energySum / totalBytes);
                                    if (uiCallback != null) {
                                        uiCallback.onVolumeChanged((int) volume);
                                    }

                                    // Reset statistics
                                    frameCount = 0;
                                    totalBytes = 0;
                                    energySum = 0;
                                }

                            }

                        }
                    });
                    AudioMessage.OpenAudioInAudioTerm();
                    LogUtil.d(TAG, "recordHandler -------- 8");
                } catch (Exception e) {
                    LogUtil.d(TAG, "recordHandler -------- 9 Exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * rawOutput and bvOutput are the BV session's .pcm and encoded streams, opened in
     * startBvRecording and closed in onFinish.
     */
    FileOutputStream rawOutput = null;

    FileOutputStream bvOutput = null;

    /**
     * Guards pendingData between onAudioData and encodeAndWrite.
     */
    final Object lock = new Object();

    Timer timer;

    private final Handler recordHandler;

    private final Handler messageHandler;

    /**
     * Body of the AMR recording thread: one session from opening the microphone to reporting the
     * file. It ends normally when isRecording turns false, or early on an interrupt or an
     * IOException.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            LogUtil.d(TAG, "thread -------- 1");
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = 0;
            // Reads are sized in 320-byte frames of 160 16-bit samples, and the local bufferSize
            // counts frames, not bytes. A 700-byte minimum gives 700 / 320 = 2 plus one for the
            // remainder, so 3 frames or 960 bytes; storing that back means later sessions divide
            // evenly and keep it.
            int repackFrameSize = 160 * 2;
            if (RecordManager.bufferSize % repackFrameSize == 0) {
                bufferSize = RecordManager.bufferSize / repackFrameSize;
            } else {
                bufferSize = RecordManager.bufferSize / repackFrameSize + 1;
            }
            RecordManager.bufferSize = bufferSize * repackFrameSize;
            int sampleRateInHz = 8000;
            AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, RecordManager.bufferSize);
            final byte[] data = new byte[RecordManager.bufferSize];
            // Any earlier file is deleted, then recreated and opened for writing below.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            LogUtil.d(TAG, "thread -------- 2");
            final AmrCoder amrCoder = AmrCoder.getInstance();
            amrCoder.encodeInit();
            FileOutputStream os = null;
            try {
                FileUtil.ensureFile(filePath);
                os = new FileOutputStream(filePath);
                // The file starts with the AMR magic line, which is also sent to the listener as
                // the index -1 packet so its copy starts the same way.
                byte[] amr = "#!AMR\n".getBytes();
                os.write(amr);
                dispatchData(filePath, amr, -1, false, true);

                mAudioRecord.startRecording();// 让录制状态为true
                // Volume statistics are local to this thread; only packetIndex is shared.
                packetIndex = 0;
                int count = 0;
                double totalBytes = 0;
                long energySum = 0;

                // An interrupt from a later start() ends the loop, and the thread then reports nothing.
                while (!Thread.currentThread().isInterrupted()) {
                    int recordSize = mAudioRecord.read(data, 0, data.length);
                    // A read of zero or less (an error code) is retried while recording. After a
                    // stop or cancel it counts as an empty read, so the session ends below.
                    if (recordSize <= 0) {
                        // nothing read yet, keep polling
                        os.flush();
                        if (isRecording) {
                            continue;
                        }
                        recordSize = 0;
                    }

                    LogUtil.d(TAG, "thread -------- 3");
                    // Only the bytes actually read are encoded; on the final pass after a stop the
                    // length may be 0, and an empty array is encoded.
                    byte[] recordData = new byte[recordSize];
                    System.arraycopy(data, 0, recordData, 0, recordSize);
                    final byte[] output = amrCoder.encode(recordData);
                    // The encoded chunk is written before the recording check, so the last read's
                    // audio reaches the file even after stop or cancel.
                    os.write(output, 0, output.length);
                    if (isRecording) {
                        LogUtil.d(TAG, "thread -------- 4");
                        dispatchData(filePath, output, packetIndex, false, true);
                        packetIndex++;
                        for (byte element : recordData) {
                            energySum += element * element;
                        }
                        count++;
                        totalBytes += recordData.length;
                        // Volume in decibels: the energy of channelCount reads is divided by the
                        // length of the last read, then 10 * log10 is taken. Two 640-byte reads
                        // with every byte at ±10 give 128000 / 640 = 200 and 10 * log10(200) ≈
                        // 23.0.
                        if (count == channelCount || !isRecording) {
                            final float volume = (float) (Math.log10(energySum / (double) recordData.length) * 10);
                            if (uiCallback != null) {
                                // Posted to the main thread, whereas the BV and AudioMessage paths
                                // call onVolumeChanged on their callback thread.
                                HiApplication.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uiCallback.onVolumeChanged(volume);
                                    }
                                });
                            }
                            // Reset statistics
                            count = 0;
                            totalBytes = 0;
                            energySum = 0;
                        }
                    } else {
                        // Normal end: the recorder and encoder are released and the file closed
                        // before the closing packet and the file report, so listeners see a
                        // complete file. Setting mAudioRecord and os to null keeps the finally
                        // block from releasing them again.
                        LogUtil.d(TAG, "thread -------- 5");
                        mAudioRecord.stop();
                        mAudioRecord.release();
                        mAudioRecord = null;
                        amrCoder.encodeExit();
                        try {
                            os.flush();
                            os.close();
                            os = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        LogUtil.d(TAG, "thread -------- 6");
                        // The closing packet carries the last encoded chunk with finished set to
                        // true, and its index is the next unused number.
                        dispatchData(filePath, output, packetIndex, true, isContinue);
                        LogUtil.d(TAG, "thread -------- 7");
                        if (fileCallback != null) {
                            fileCallback.onFileSaved(filePath, isCancelled);
                            fileCallback = null;
                        }
                        LogUtil.d(TAG, "thread -------- 8");
                        return;
                    }

                    os.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                LogUtil.d(TAG, "thread -------- 9");
                // After an interrupt or IOException the recorder is still set, so it is stopped
                // and released here, and the encoder is shut down.
                if (mAudioRecord != null) {
                    try {
                        mAudioRecord.stop();
                        mAudioRecord.release();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        amrCoder.encodeExit();
                    }
                }

                LogUtil.d(TAG, "thread -------- 10");
                // isInterrupted does not clear the flag, so an interrupted session is not
                // reported; after a normal end fileCallback is already null, so the file is not
                // reported twice.
                if (fileCallback != null && !Thread.currentThread().isInterrupted()) {
                    fileCallback.onFileSaved(filePath, isCancelled);
                    fileCallback = null;
                }
                LogUtil.d(TAG, "thread -------- 11");
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
            }
            LogUtil.d(TAG, "thread -------- 12");
        }
    };

    /**
     * onVolumeChanged gets decibels from the AMR path, a root-mean-square byte level from the
     * AudioMessage path, and the recognizer's onVolume value from the BV path.
     */
    public interface RecordCallback {
        @AnyThread
        void onResult(CharSequence result);

        @AnyThread
        void onPartialResult(CharSequence result);

        @AnyThread
        void onSpeechEnd();

        void onVolumeChanged(float volume);
    }

    /**
     * Each path clears fileCallback right after calling it; fromCancel is the isCancelled flag at
     * that moment.
     */
    public interface FileSavedListener {
        void onFileSaved(String file, boolean fromCancel);
    }

    /**
     * index is -1 for header and marker packets and the packet number otherwise; finished is true
     * only for the closing packet, where isContinued carries the isContinue flag.
     */
    public interface AudioDataListener {
        void onAudioData(String file, byte[] audio, long index, boolean finished, boolean isContinued);
    }
}
