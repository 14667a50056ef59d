/*
 * Holds, in one process-wide instance, the recognizer's final texts for the current voice-input
 * session, keyed by request key in arrival order. recordResult fills the record. recordSubmit
 * compares the joined texts with what was sent, logs the outcome and empties the record.
 * clearRecord and release empty it without logging. These methods share the instance lock, while
 * recordAction skips the record and forwards straight to BusinessReport.
 */
package com.baidu.hi.voiceinput;

import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the record of the current voice input session: the final texts the recognizer gave, by
 * request key, and the text the user finally sent. The user's actions on the board are reported
 * as voice_input business reports.
 */
public class VoiceInputManager {

    private static final String TAG = "VoiceInputManager";

    /**
     * volatile is what makes the double-checked locking in getInstance work: no thread can see a
     * reference to an instance whose constructor has not finished.
     */
    private static volatile VoiceInputManager instance;

    /**
     * LinkedHashMap keeps first-insertion order, so the joined text follows the order in which
     * keys first arrived; replacing a key's result keeps its original position.
     */
    private final Map<String, String> results = new LinkedHashMap<>();

    private VoiceInputManager() {
    }

    public static VoiceInputManager getInstance() {
        if (instance == null) {
            synchronized (VoiceInputManager.class) {
                if (instance == null) {
                    instance = new VoiceInputManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param entry      where voice input was opened
     * @param actionName what the user did
     * @param inputCount number of characters involved, 0 for none
     */
    public void recordAction(int entry, int actionName, int inputCount) {
        BusinessReport.reportVoiceInput(entry, actionName, inputCount);
    }

    /** A final result; a later result with the same key replaces the earlier one. */
    public synchronized void recordResult(String result, String requestKey) {
        // LinkedHashMap accepts a null key, so all results recorded without a request key share
        // one slot and replace each other.
        results.put(requestKey, result);
    }

    /** The user sent text; logs whether it differs from what was recognized, then clears the record. */
    public synchronized void recordSubmit(String text) {
        StringBuilder recognized = new StringBuilder();
        for (String result : results.values()) {
            recognized.append(result);
        }
        // Example: results "你好" then "世界" and a sent text "你好世界" log edited false. With no
        // results, any non-empty text logs edited true, and so does a null text.
        LogUtil.d(TAG, "submit " + results.size() + " results, edited: " + !recognized.toString().equals(text));
        results.clear();
    }

    public synchronized void clearRecord() {
        results.clear();
    }

    /** Ends the session: its record is dropped. */
    public void release() {
        clearRecord();
    }
}
