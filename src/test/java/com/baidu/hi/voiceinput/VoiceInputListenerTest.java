/*
 * Builds a real VoiceInputLogic whose web callback records every result and every error, wraps it
 * in a VoiceInputListener, and feeds plugin events through onResult. Each test reads the recorded
 * lists afterwards. results holds, in arrival order, the JSON the page would receive, and errors
 * holds the raw first argument of each notifyError.
 */
package com.baidu.hi.voiceinput;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.logic.VoiceInputLogic;
import com.baidu.hi.webapp.utils.WebCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The voice input plugin's answers, as VoiceInputListener hands them to VoiceInputLogic, reach the
 * web page as the status and error codes the page expects.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputListenerTest {

    /**
     * Indexed by event order in the tests: the first onResult's output is entry 0.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();
    private VoiceInputListener listener;

    @Before
    public void setUp() {
        VoiceInputLogic logic = new VoiceInputLogic();
        logic.setWebCallback(new WebCallback() {
            @Override
            public void notifyResult(Object... args) {
                // Parsing args[0].toString() lets the test read fields whatever object type the
                // logic passes.
                results.add(JSONObject.parseObject(args[0].toString()));
            }

            @Override
            public void notifyError(Object... args) {
                errors.add(args[0]);
            }
        });
        // The listener forwards plugin events to this logic, which turns them into calls on the
        // callback above.
        listener = new VoiceInputListener(logic);
    }

    @Test
    public void missingPluginIsReportedToThePage() {
        // A null payload is accepted for this event; it must still produce an error call, a result
        // and a not-installed state.
        listener.onResult(-2, null);

        assertFalse(listener.isInstalled());
        assertEquals(1, errors.size());
        assertEquals(4, results.get(0).getIntValue("status"));
        assertEquals(6, results.get(0).getIntValue("errCode"));
    }

    @Test
    public void finalTextIsSentWithItsStatus() {
        // The payload is the plugin's JSON text; the result field reaches the page unchanged, and
        // this event also marks the plugin as installed.
        listener.onResult(VoiceInputListener.EVENT_FINAL_RESULT, "{\"result\":\"hello\",\"request_key\":\"k1\"}");

        assertTrue(listener.isInstalled());
        assertEquals(2, results.get(0).getIntValue("status"));
        assertEquals("hello", results.get(0).getString("result"));
    }

    @Test
    public void errorCodesMapToThePageCategories() {
        // Three errors from different code ranges, answered in call order: 3002 gives errCode 2,
        // 3500 gives 5 and 9001 gives 1.
        listener.onResult(VoiceInputListener.EVENT_ERROR, "{\"error\":3002,\"message\":\"net\"}");
        listener.onResult(VoiceInputListener.EVENT_ERROR, "{\"error\":3500,\"message\":\"server\"}");
        listener.onResult(VoiceInputListener.EVENT_ERROR, "{\"error\":9001,\"message\":\"asr\"}");

        assertEquals(2, results.get(0).getIntValue("errCode"));
        assertEquals(5, results.get(1).getIntValue("errCode"));
        assertEquals(1, results.get(2).getIntValue("errCode"));
    }
}
