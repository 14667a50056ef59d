/*
 * Round trip: buildQrUrl with type 1, imid 42 and name "bob", then parseQrContent on the URL's p
 * parameter, must give back the same three values.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.openapis.model.QrParseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeLogicTest {

    @Test
    public void builtQrUrlParsesBackToTheSameTarget() {
        QrCodeLogic logic = QrCodeLogic.getInstance();
        String url = logic.buildQrUrl(1, 42L, "bob");
        // Takes the text between "p=" and "&v=", so it relies on p coming before v in the URL;
        // otherwise substring throws.
        String p = url.substring(url.indexOf("p=") + 2, url.indexOf("&v="));

        QrParseResult result = logic.parseQrContent(p);

        assertEquals(1, result.type);
        assertEquals(42L, result.imid);
        assertEquals("bob", result.name);
    }
}
