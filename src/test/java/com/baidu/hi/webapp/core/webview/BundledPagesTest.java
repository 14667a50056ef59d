/*
 * Collects every bridge method name the registered modules serve, then scans the text of each page
 * the program ships for BdHiJs calls. Every name found must be in that set. A page that names no
 * bridge call at all also fails.
 */
package com.baidu.hi.webapp.core.webview;

import static org.junit.Assert.assertTrue;

import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.JsModule;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pages the program ships call the native side only by methods the bridge serves: each
 * BdHiJs.module.method( on a page names a bridge method of a module JsBridgeManager registers.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledPagesTest {

    private static final String[] PAGES = {"noteEditor.min.html", "multipleMsgFoward.min.html"};

    @Test
    public void eachBridgeCallOnAPageNamesARegisteredMethod() throws Exception {
        Set<String> served = new HashSet<>();
        for (JsModule module : JsBridgeManager.getInstance().getModules()) {
            // getMethods also returns public inherited methods, so annotated methods a module
            // inherits count as served.
            for (Method method : module.getClass().getMethods()) {
                JSBridgeMethod mark = method.getAnnotation(JSBridgeMethod.class);
                if (mark != null) {
                    // An empty methodName means pages call the Java name: a module named m with an
                    // annotated method save gives m.save.
                    served.add(module.getModuleName() + "."
                            + (mark.methodName().isEmpty() ? method.getName() : mark.methodName()));
                }
            }
        }
        for (String page : PAGES) {
            String text = BridgePage.asset("file:///android_asset/" + page);
            // Captures the dotted name between BdHiJs. and the opening parenthesis, so
            // BdHiJs.ui.alert( gives ui.alert; whitespace before the parenthesis would not match.
            Matcher call = Pattern.compile("BdHiJs\\.([\\w.]+)\\(").matcher(text);
            int calls = 0;
            while (call.find()) {
                calls++;
                assertTrue(page + " calls " + call.group(1), served.contains(call.group(1)));
            }
            assertTrue(page, calls > 0);
        }
    }
}
