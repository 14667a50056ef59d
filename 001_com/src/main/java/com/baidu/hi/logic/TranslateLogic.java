/*
 * Keeps a single instance that tracks a translation state and a finished translation for each
 * message key, in two maps each guarded by its own lock. translateMessage goes ahead only when a
 * message has no state: it splits the text, marks it PROCESS, makes one result slot per segment
 * and posts one request per segment, each tagged with its slot index. The callbacks fill the
 * slots, buildResult joins them once none is missing, and updateState records the outcome on the
 * message and redraws it on the main thread. The target language comes from a set index or from
 * preferences.
 */
package com.baidu.hi.logic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Translates text messages into the language the user picked (translate_language, saved as its
 * index). A message's text goes out in segments, one request each, to the translation service
 * under Constant.API_BASE_URL; the segments' translations are joined once all are back. State
 * and result are kept per message (its identity key) until the language or the locale changes.
 */
public class TranslateLogic {
    private static final String TAG = "TranslateLogic";

    /** The translation service, on the app's own API host. */
    private static final String TRANSLATE_URL = Constant.API_BASE_URL + "translate";

    /** Longest text sent in one request; longer messages go out line by line, then cut. */
    static final int MAX_SEGMENT_LENGTH = 1000;

    /** Service codes of the languages of the translate_language array, in its order. */
    private static final String[] LANGUAGE_CODES = {"zh", "en", "jp", "kor", "fra", "de", "spa"};

    /** Active translations after which the chat suggests turning on auto-translate. */
    private static final int ACTIVE_TRANSLATE_HINT_COUNT = 3;

    /**
     * Translation states of a message. The callbacks set only SUCCESS and FAILURE.
     */
    public enum State {
        /**
         * A null state means never asked; any non-null state, ACTIVE_SHOW_ORIGINAL included, makes
         * translateMessage skip the message.
         */
        PROCESS, SUCCESS, FAILURE, ACTIVE_SHOW_ORIGINAL
    }

    /**
     * UNDEFINED is first, so ordinal 0 means the language is unknown.
     */
    enum Language {
        UNDEFINED, // 未知语言
        CHINESE, // 中文
        JAPANESE, // 日文
        KOREAN, // 韩文
        ENGLISH // 英文
    }

    private static volatile TranslateLogic instance;

    /**
     * Both maps are keyed by message key; states and results are updated apart, never under one
     * lock.
     */
    private final Map<String, State> states = new HashMap<>();
    private final Map<String, String> results = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no index has been set, so targetLanguage reads the saved preference instead.
     */
    private volatile int currentIndex = -1;

    private TranslateLogic() {
    }

    public static TranslateLogic getInstance() {
        if (instance == null) {
            synchronized (TranslateLogic.class) {
                if (instance == null) {
                    instance = new TranslateLogic();
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ state

    public State getState(String key) {
        synchronized (states) {
            return states.get(key);
        }
    }

    public State getTranslationState(String key) {
        return getState(key);
    }

    public void setState(String key, State state) {
        synchronized (states) {
            states.put(key, state);
        }
    }

    /** The translation of a message, or null while there is none. */
    public String getResult(String key) {
        synchronized (results) {
            return results.get(key);
        }
    }

    void saveTranslation(String key, String translation) {
        synchronized (results) {
            results.put(key, translation);
        }
    }

    /** Forgets every state and translation (the language or the locale changed). */
    public void clearAll() {
        clearStateCache();
        synchronized (results) {
            results.clear();
        }
    }

    /** Forgets the states, so no translation shows until asked again (auto-translate off). */
    public void clearStateCache() {
        synchronized (states) {
            states.clear();
        }
    }

    /** The language to translate into, as its index in translate_language. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    private String targetLanguage() {
        // Example: currentIndex -1 with saved index 3 gives "kor"; a saved index of 9 gives "zh".
        int index = currentIndex >= 0 ? currentIndex : PreferenceUtil.getTranslateLanguageIndex();
        return LANGUAGE_CODES[index >= 0 && index < LANGUAGE_CODES.length ? index : 0];
    }

    // ------------------------------------------------------------------ translating

    /** Only received text messages with text are translated. */
    public boolean isTranslatable(ChatMessage2 message) {
        return message != null && message.isTextMsg() && message.isInbound()
                && !TextUtils.isEmpty(message.getDisplayMsg());
    }

    /**
     * The user asked for a translation (long press): it starts again even after "show
     * original". Some such requests without auto-translate suggest turning it on, by a note in the
     * chat.
     */
    public void translate(ChatItem item, ChatMessage2 message, boolean active) {
        // Clearing the state lets the guard in translateMessage pass, so a failed or "show
        // original" message is sent again.
        setState(message.getMessageKey(), null);
        translateMessage(item, message, true);
        // Counts only user-asked translations while auto-translate is not 1 (on).
        if (active && PreferenceUtil.getAutoTranslateKey() != 1) {
            int count = PreferenceUtil.getActiveTranslateCount() + 1;
            PreferenceUtil.setActiveTranslateCount(count);
            if (count == ACTIVE_TRANSLATE_HINT_COUNT) {
                // The hint task runs on TaskExecutor, away from the calling thread.
                TaskExecutor.getInstance().execute(new TranslateLogic$4(this, message));
            }
        }
    }

    /**
     * Translates a message unless it is being or has been translated. notifyList refreshes the
     * whole list when the translation arrives, otherwise the item alone.
     */
    public void translateMessage(ChatItem item, ChatMessage2 message, boolean notifyList) {
        String key = message.getMessageKey();
        if (getState(key) != null) {
            return;
        }
        List<String> segments = splitSegments(message.getDisplayMsg());
        // Empty or whitespace-only text yields no segments, so the state stays null and nothing is
        // shown.
        if (segments.isEmpty()) {
            return;
        }
        // PROCESS is set before any request goes out, so a repeat call while waiting returns at
        // the state check.
        updateState(State.PROCESS, item, message, notifyList);
        // Slot i belongs to segment i, so the joined result keeps the text order however the
        // replies arrive.
        List<Map<String, String>> parts = new ArrayList<>();
        for (String segment : segments) {
            Map<String, String> part = new HashMap<>();
            part.put("src", segment);
            parts.add(part);
        }
        TranslateCallback callback = new TranslateLogic$1(this, item, message, notifyList, parts);
        String to = targetLanguage();
        for (int i = 0; i < segments.size(); i++) {
            request(segments.get(i), to, callback, 0, i);
        }
    }

    /** Splits text into pieces of at most MAX_SEGMENT_LENGTH, at line ends where it can. */
    static List<String> splitSegments(String text) {
        List<String> segments = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return segments;
        }
        StringBuilder current = new StringBuilder();
        // split drops trailing empty strings, so trailing line ends never reach a segment.
        for (String line : text.split("\n")) {
            // A line over the limit first flushes the pending text, then goes out in 1000-char
            // chunks; a 2500-char line gives 1000 and 1000, and its last 500 join the pending
            // text.
            while (line.length() > MAX_SEGMENT_LENGTH) {
                if (current.length() > 0) {
                    segments.add(current.toString());
                    current.setLength(0);
                }
                segments.add(line.substring(0, MAX_SEGMENT_LENGTH));
                line = line.substring(MAX_SEGMENT_LENGTH);
            }
            // The +1 counts the joining newline: pending 600 plus a 400-char line makes 1001, so
            // the pending 600 go out alone first.
            if (current.length() > 0 && current.length() + 1 + line.length() > MAX_SEGMENT_LENGTH) {
                segments.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) {
                current.append('\n');
            }
            current.append(line);
        }
        // Whitespace-only leftovers are dropped rather than sent.
        if (current.toString().trim().length() > 0) {
            segments.add(current.toString());
        }
        return segments;
    }

    /**
     * type is handed back unchanged to the callback; every shown caller passes 0.
     */
    private void request(String text, String to, TranslateCallback callback, int type, int index) {
        JSONObject body = new JSONObject();
        try {
            body.put("q", text);
            // The service detects the source language itself.
            body.put("from", "auto");
            body.put("to", to);
        } catch (JSONException e) {
            // If the body cannot be built, the error goes to the callback and no request is sent.
            callback.onError(type, e);
            return;
        }
        HttpClientMgr.getInstance().postJson(TRANSLATE_URL, body, null,
                new TranslateLogic$3(this, callback, type, index));
    }

    /**
     * The whole translation once every segment has its text (segments joined by line ends);
     * null while one is missing.
     */
    String buildResult(int type, List results) {
        StringBuilder builder = new StringBuilder();
        for (Object item : results) {
            // Each item is a part map from translateMessage; a null item or one without "text" yet
            // makes the whole result null. Example: three parts with two translated gives null;
            // all three gives "t1\nt2\nt3".
            String text = item == null ? null : ((Map<String, String>) item).get("text");
            if (text == null) {
                return null;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * Records a message's state and shows it: the message carries its translation once it
     * succeeded, and the item (or the list) is drawn again on the main thread.
     */
    void updateState(State state, ChatItem item, ChatMessage2 message, boolean notifyList) {
        String key = message.getMessageKey();
        setState(key, state);
        // PROCESS and FAILURE clear the translated flag, so the message shows its original text.
        message.setTranslated(state == State.SUCCESS);
        if (state == State.SUCCESS) {
            // The translation must already be saved under the key, or the message gets null as its
            // translated text.
            message.setTranslatedMsg(getResult(key));
        }
        if (item != null) {
            // The redraw is posted to the main looper whatever thread calls this; with a null item
            // the state is recorded but nothing is redrawn.
            uiHandler.post(new TranslateLogic$2(this, notifyList, message, item));
        }
    }

    /** Tells the user, once, that a translation can be read aloud. */
    public void showTtsGuide(ChatMessage2 message) {
        LogUtil.d(TAG, "tts guide for " + message.getMessageKey());
        // Uses the application context and needs a thread with a Looper, as Toast does.
        Toast.makeText(HiApplication.context, R.string.translate_tts_guide, Toast.LENGTH_LONG).show();
    }
}
