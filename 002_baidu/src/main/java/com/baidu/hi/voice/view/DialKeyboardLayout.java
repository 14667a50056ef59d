/*
 * Inflates a twelve-key phone keypad (0 to 9, * and #), tints its digit labels, key backgrounds
 * and dividers from styled attributes, and plays a short tone for each key press. The constructor
 * first fills the view lists, then makes this class the touch listener of every key, then builds a
 * single-stream SoundPool with three tones. On touch down, onTouch plays the key column's tone and
 * reports the key character to the registered listener. On touch up it stops the tone. Callers set
 * the listener, may toggle input with setKeyEnabled, and call release when done with the sounds.
 */
package com.baidu.hi.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R.styleable;
import com.baidu.hi.qr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialKeyboardLayout extends LinearLayout implements View.OnTouchListener {
    /**
     * These are resolved once in the constructor from styled attributes, with resource defaults,
     * and initView applies them to every label, key and divider.
     */
    private final int numberColor;
    private final int dividerColor;
    private final int keyBackgroundRes;

    /**
     * Maps '1', '2' and '3' to SoundPool sound IDs. onTouch unboxes these, so every key it handles
     * needs one of these three entries.
     */
    private final Map<Character, Integer> soundIds = new HashMap<Character, Integer>();
    private final List<TextView> numberViews = new ArrayList<TextView>();
    /**
     * Key containers. initAction attaches the touch listener to each one, so this list must be
     * filled before it runs.
     */
    private final List<LinearLayout> keyLayouts = new ArrayList<LinearLayout>();
    private final List<View> dividers = new ArrayList<View>();

    private boolean keyEnabled = true;

    private SoundPool soundPool;
    /**
     * These hold the stream of the latest tone and whether one was started. ACTION_UP stops the
     * tone only if both show it is live. SoundPool.play returns 0 on failure, which the streamId
     * check excludes.
     */
    private int streamId;
    private boolean playing;

    /**
     * Null until set. While it is null, onTouch neither plays tones nor reports keys.
     */
    private KeyPressedListener keyPressedListener;

    public interface KeyPressedListener {
        void onKeyPressed(char key);
    }

    public DialKeyboardLayout(Context context) {
        this(context, null);
    }

    public DialKeyboardLayout(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialKeyboardLayout(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                styleable.DialKeyboardLayout);
        // Attribute indices 2, 0 and 1 of the styleable array feed the text color, the key
        // background and the divider color. Each falls back to an app resource when its attribute
        // is absent.
        numberColor = typedArray.getColor(2,
                getResources().getColor(R.color.dial_num_color));
        keyBackgroundRes = typedArray.getResourceId(
                0,
                R.drawable.voice_dial_num_selector);
        dividerColor = typedArray.getColor(1,
                getResources().getColor(R.color.dial_num_divider_color));
        // All values have been read, so the TypedArray is returned to the pool.
        typedArray.recycle();

        // The order matters because initView fills keyLayouts, which initAction then walks. If the
        // two calls were swapped, no key would get the listener. The color fields are already
        // assigned because initView reads them.
        initView(context);

        initAction();

        initSounds(context);
    }

    private void initSounds(final Context context) {
        // SoundPool.Builder exists only from Lollipop on. Older devices use the deprecated
        // constructor with the same single stream on the ring stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // With one stream, starting a new tone while another still sounds stops the older one,
            // so quick presses don't overlap.
            builder.setMaxStreams(1);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .build();
            builder.setAudioAttributes(attributes);
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 1);
        }
        // load returns the sound ID at once while decoding continues in the background.
        soundIds.put('1', soundPool.load(context, 2131492877, 1));
        soundIds.put('2', soundPool.load(context, 2131492878, 1));
        soundIds.put('3', soundPool.load(context, 2131492879, 1));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAction() {
        // Every key sends its touches to this one onTouch, which tells the keys apart by view ID.
        for (LinearLayout linearLayout : keyLayouts) {
            linearLayout.setOnTouchListener(this);
        }
    }

    private void initView(final Context context) {
        // Inflates with attachToRoot true, so the findViewById calls below search the inflated
        // children of this layout.
        LayoutInflater.from(context).inflate(2131362591, this, true);

        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_0));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_1));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_2));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_3));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_4));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_5));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_6));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_7));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_8));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_9));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_star));
        keyLayouts.add((LinearLayout) findViewById(R.id.ll_key_pound));

        numberViews.add((TextView) findViewById(R.id.tv_0_num));
        numberViews.add((TextView) findViewById(R.id.tv_1_num));
        numberViews.add((TextView) findViewById(R.id.tv_2_num));
        numberViews.add((TextView) findViewById(R.id.tv_3_num));
        numberViews.add((TextView) findViewById(R.id.tv_4_num));
        numberViews.add((TextView) findViewById(R.id.tv_5_num));
        numberViews.add((TextView) findViewById(R.id.tv_6_num));
        numberViews.add((TextView) findViewById(R.id.tv_7_num));
        numberViews.add((TextView) findViewById(R.id.tv_8_num));
        numberViews.add((TextView) findViewById(R.id.tv_9_num));
        numberViews.add((TextView) findViewById(R.id.tv_pound_num));
        numberViews.add((TextView) findViewById(R.id.tv_star_num));

        dividers.add(findViewById(R.id.v_1_divider));
        dividers.add(findViewById(R.id.v_2_divider));
        dividers.add(findViewById(R.id.v_3_divider));
        dividers.add(findViewById(R.id.v_4_divider));
        dividers.add(findViewById(R.id.v_5_divider));
        dividers.add(findViewById(R.id.v_6_divider));
        dividers.add(findViewById(R.id.v_7_divider));
        dividers.add(findViewById(R.id.v_8_divider));
        dividers.add(findViewById(R.id.v_9_divider));
        dividers.add(findViewById(R.id.v_0_divider));
        dividers.add(findViewById(R.id.v_pound_divider));
        dividers.add(findViewById(R.id.v_star_divider));
        dividers.add(findViewById(2131232247));

        for (TextView textView : numberViews) {
            textView.setTextColor(numberColor);
        }

        for (LinearLayout linearLayout : keyLayouts) {
            linearLayout.setBackgroundResource(keyBackgroundRes);
        }

        for (View divider : dividers) {
            divider.setBackgroundColor(dividerColor);
        }
    }

    /**
     * Plays at volume 0.3 on both channels, with priority 1, loop 0 (play once) and rate 1 (normal
     * speed). The stream ID is kept so that ACTION_UP can stop it.
     */
    private void play(int soundId) {
        playing = true;
        streamId = soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1f);
    }

    /**
     * Frees the pool and its loaded sounds. The pool is created only in the constructor and is
     * never rebuilt, so the owner calls this once the keypad no longer needs sound.
     */
    public void release() {
        soundPool.release();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // A disabled keypad or a missing listener skips both the tone and the callback, but the
        // event still flows on to the view.
        if (keyPressedListener != null && keyEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tone per keypad column: left '1', middle '2', right '3'.
                    switch (v.getId()) {
                        // For example, pressing 5 (middle column) plays tone '2' and then calls
                        // onKeyPressed('5'). The tone always starts before the callback.
                        case R.id.ll_key_0:
                            play(soundIds.get('2'));
                            keyPressedListener.onKeyPressed('0');
                            break;
                        case R.id.ll_key_1:
                            play(soundIds.get('1'));
                            keyPressedListener.onKeyPressed('1');
                            break;
                        case R.id.ll_key_2:
                            play(soundIds.get('2'));
                            keyPressedListener.onKeyPressed('2');
                            break;
                        case R.id.ll_key_3:
                            play(soundIds.get('3'));
                            keyPressedListener.onKeyPressed('3');
                            break;
                        case R.id.ll_key_4:
                            play(soundIds.get('1'));
                            keyPressedListener.onKeyPressed('4');
                            break;
                        case R.id.ll_key_5:
                            play(soundIds.get('2'));
                            keyPressedListener.onKeyPressed('5');
                            break;
                        case R.id.ll_key_6:
                            play(soundIds.get('3'));
                            keyPressedListener.onKeyPressed('6');
                            break;
                        case R.id.ll_key_7:
                            play(soundIds.get('1'));
                            keyPressedListener.onKeyPressed('7');
                            break;
                        case R.id.ll_key_8:
                            play(soundIds.get('2'));
                            keyPressedListener.onKeyPressed('8');
                            break;
                        case R.id.ll_key_9:
                            play(soundIds.get('3'));
                            keyPressedListener.onKeyPressed('9');
                            break;
                        case R.id.ll_key_pound:
                            play(soundIds.get('3'));
                            keyPressedListener.onKeyPressed('#');
                            break;
                        case R.id.ll_key_star:
                            play(soundIds.get('1'));
                            keyPressedListener.onKeyPressed('*');
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.ll_key_0:
                        case R.id.ll_key_1:
                        case R.id.ll_key_2:
                        case R.id.ll_key_3:
                        case R.id.ll_key_4:
                        case R.id.ll_key_5:
                        case R.id.ll_key_6:
                        case R.id.ll_key_7:
                        case R.id.ll_key_8:
                        case R.id.ll_key_9:
                        case R.id.ll_key_pound:
                        case R.id.ll_key_star:
                            // Lifting any key stops the current tone, not only that key's own
                            // tone, since the single stream can hold only one. Other actions, such
                            // as ACTION_CANCEL, fall through and leave any tone to finish by
                            // itself.
                            if (playing && streamId != 0) {
                                soundPool.stop(streamId);
                                playing = false;
                            }
                            break;
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the key view's own touch handling,
            // such as its pressed state, still runs.
            return false;
        }
        return false;
    }

    /**
     * Toggles input without detaching any listener. A tone already playing is not stopped, and
     * while the keypad is disabled ACTION_UP is skipped as well.
     */
    public void setKeyEnabled(boolean keyEnabled) {
        this.keyEnabled = keyEnabled;
    }

    /**
     * Passing null silences the keypad and stops key reports, because onTouch then skips all
     * handling.
     */
    public void setKeyPressedListener(KeyPressedListener keyPressedListener) {
        this.keyPressedListener = keyPressedListener;
    }
}
