/*
 * Drives JsBridge the way a web view's prompt handler would. A module is registered, and
 * callJsPrompt gets text that starts with "BdHiJs:" followed by JSON naming a module, a method and
 * its args. The bridge finds the module by getModuleName, calls the method only if it carries
 * @JSBridgeMethod, and passes the JSON-encoded return value to IPromptResult.confirm. A prompt
 * without the prefix returns false and confirm is never called. A prompt with the prefix returns
 * true even when nothing can answer it, and then confirms an empty string.
 */
package com.baidu.hi.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.jsbridge.common.IPromptResult;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.JsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's prompt in the bridge's protocol reaches the named module's marked method, and the
 * answer goes back as JSON; other prompts are left to the page. (HiApplication sets the protocol.)
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /** A page module: sum adds two numbers, greet reads a map. */
    public static class CalcModule extends JsModule {
        @Override
        public String getModuleName() {
            // The "module" field of a prompt must equal this name for the call to reach this
            // class.
            return "appnative.calc";
        }

        @JSBridgeMethod
        public int sum(int a, int b) {
            return a + b;
        }

        @JSBridgeMethod
        public String greet(JBMap map) {
            return "hi " + map.getString("name");
        }

        public int hidden() {
            return 42;
        }
    }

    /**
     * Keeps the last text confirmed; it stays null when the bridge never confirms, which is how an
     * ignored prompt is detected.
     */
    private static class Answer implements IPromptResult {
        String value;

        @Override
        public void confirm(String jsMsg) {
            value = jsMsg;
        }
    }

    private JsBridge bridge;

    @Before
    public void setUp() {
        bridge = JsBridge.loadModule(new JsModule[]{new CalcModule()});
    }

    @Test
    public void pageCallReachesModuleAndAnswersAsJson() {
        Answer answer = new Answer();
        // The JSON args [2,3] are bound to sum's two int parameters; its return value 5 comes back
        // as the JSON text "5".
        assertTrue(bridge.callJsPrompt(
                "BdHiJs:{\"module\":\"appnative.calc\",\"method\":\"sum\",\"args\":[2,3]}", answer));
        assertEquals("5", answer.value);

        Answer greeting = new Answer();
        bridge.callJsPrompt("BdHiJs:{\"module\":\"appnative.calc\",\"method\":\"greet\",\"args\":[{\"name\":\"Li\"}]}",
                greeting);
        // A String result is JSON-encoded, so it comes back wrapped in quotes.
        assertEquals("\"hi Li\"", greeting.value);
    }

    @Test
    public void otherPromptsAreLeftToThePage() {
        Answer answer = new Answer();
        // Without the "BdHiJs:" prefix the bridge returns false, leaving the prompt to the page's
        // own handling.
        assertFalse(bridge.callJsPrompt("baiduhi,getHtml,1", answer));
        assertNull(answer.value);
    }

    @Test
    public void unmarkedMethodsAndUnknownModulesAnswerEmpty() {
        Answer hidden = new Answer();
        assertTrue(bridge.callJsPrompt(
                "BdHiJs:{\"module\":\"appnative.calc\",\"method\":\"hidden\",\"args\":[]}", hidden));
        // The prompt is claimed (true) but answered with an empty string, both for an unmarked
        // method and for an unknown module.
        assertEquals("", hidden.value);

        Answer unknown = new Answer();
        assertTrue(bridge.callJsPrompt("BdHiJs:{\"module\":\"nope\",\"method\":\"sum\",\"args\":[1,2]}", unknown));
        assertEquals("", unknown.value);
    }
}
