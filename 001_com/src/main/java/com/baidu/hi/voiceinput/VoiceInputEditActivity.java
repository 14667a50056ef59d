/*
 * Edit screen for recognized text, built on BaseActivity's hooks. initView finds the title and
 * text field, initParam fills them from the starting intent, and initListener wires the two
 * buttons. Both buttons end the activity through finishWith with RESULT_OK and differ only in the
 * extra key. The caller tells confirm from send by which key is present.
 */
package com.baidu.hi.voiceinput;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;

/**
 * Lets the user edit the text that voice input recognized. Started for a result with the text in
 * "voice_result" (and, from an audio message, a title in "VOICE_EDIT_TITLE"). Confirming returns
 * the edited text in "voice_result"; sending returns it in "voice_send" for the caller to send.
 */
public class VoiceInputEditActivity extends BaseActivity {

    private TextView titleView;
    private EditText editText;

    @Override
    protected void initView(Context context) {
        titleView = (TextView) findViewById(R.id.voice_edit_title);
        editText = (EditText) findViewById(R.id.voice_edit_text);
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        // A missing title extra gives null, which setText shows as empty text.
        titleView.setText(intent.getStringExtra("VOICE_EDIT_TITLE"));
        String text = intent.getStringExtra("voice_result");
        if (text != null) {
            editText.setText(text);
            // The cursor goes to the end of the text so that editing continues after it.
            editText.setSelection(text.length());
        }
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.voice_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("voice_result");
            }
        });
        findViewById(R.id.voice_edit_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("voice_send");
            }
        });
    }

    private void finishWith(String key) {
        Intent data = new Intent();
        // The field's current text is returned, even when it is empty.
        data.putExtra(key, editText.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected Handler initHandler() {
        // This screen uses no Handler.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_input_edit;
    }
}
