/*
 * Checks ContentType's conversions. Each of the four name-card types must survive valyeToXml
 * followed by valueFromXml. An unrecognized XML value maps to NAMECARDERROR. The string and int
 * lookups fall back to WEB for null or unknown input.
 */
package com.baidu.hi.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentTypeTest {

    @Test
    public void nameCardTypeRoundTripsAndUnknownTypesFallBack() {
        for (ContentType t : new ContentType[]{ContentType.VCARDFRIEND, ContentType.VCARDGROUP,
                ContentType.VCARDPUBLIC, ContentType.PHONE_CONTACT}) {
            assertEquals(t, ContentType.valueFromXml(ContentType.valyeToXml(t)));
        }
        assertEquals(ContentType.NAMECARDERROR, ContentType.valueFromXml("9"));
        assertEquals(ContentType.IMAGE, ContentType.valueFromString("image"));
        assertEquals(ContentType.WEB, ContentType.valueFromString(null));
        assertEquals(ContentType.MUSIC, ContentType.valueOf(4));
        assertEquals(ContentType.WEB, ContentType.valueOf(99));
    }
}
