/*
 * Builds `ActionItem` objects from url and selector tags with a pull-parser loop, then checks
 * which selector `getSelector` returns. The cases cover several situations. Among platforms 1 and
 * 9, the 9 selector is taken. A selector without a platform is chosen over one for platform 1.
 * None is returned when both name platforms 1 and 2. An unreadable platform counts for every
 * platform. A lone selector is followed whatever its platform.
 */
package com.baidu.hi.message.richmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Which of a rich message url's selectors the phone follows: the one for platform 8, else the one
 * for no platform in particular.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionItemSelectorTest {

    /** Parses a url tag and its selector tags the way the message body parser does. */
    private static ActionItem parseUrl(String xml) throws Exception {
        // Under Robolectric, `Xml.newPullParser` gives a working `XmlPullParser` over the string.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        ActionItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // Each url tag starts a new `ActionItem`, and selectors that follow are added to it. A
            // selector must come after a url tag, since the item is null until one is seen.
            if ("url".equals(parser.getName())) {
                item = new ActionItem();
                item.parse(parser);
            } else if ("selector".equals(parser.getName())) {
                item.parseSelector(parser);
            }
        }
        // Returns the last url item parsed, or null when the input holds no url tag.
        return item;
    }

    @Test
    public void urlKeepsItsTextAndFollowsTheMobileSelector() throws Exception {
        ActionItem item = parseUrl("<url id=\"u1\" c=\"Open\">"
                + "<selector platform=\"1\" ref=\"http://pc.example\"/>"
                + "<selector platform=\"9\" ref=\"http://mobile.example\"/>"
                + "</url>");

        assertEquals("u1", item.getId());
        assertEquals("Open", item.getContent());
        // Of the selectors for platforms 1 and 9, the one for platform 9 supplies the ref.
        assertEquals("http://mobile.example", item.getSelector().ref);
    }

    @Test
    public void withoutAMobileSelectorThePlatformFreeOneIsTaken() throws Exception {
        ActionItem item = parseUrl("<url id=\"u2\">"
                + "<selector platform=\"1\" ref=\"http://pc.example\"/>"
                + "<selector ref=\"http://any.example\"/>"
                + "</url>");

        // With no selector for the phone's platform, the one without a platform attribute wins
        // over platform 1.
        assertEquals("http://any.example", item.getSelector().ref);
    }

    @Test
    public void selectorsOnlyForOtherPlatformsGiveNoTarget() throws Exception {
        ActionItem item = parseUrl("<url id=\"u3\">"
                + "<selector platform=\"1\" ref=\"http://pc.example\"/>"
                + "<selector platform=\"2\" ref=\"http://mac.example\"/>"
                + "</url>");

        // Both selectors name other platforms, so `getSelector` gives null and the url has no
        // target.
        assertNull(item.getSelector());
    }

    @Test
    public void anUnreadablePlatformCountsForEveryPlatform() throws Exception {
        ActionItem item = parseUrl("<url id=\"u4\">"
                + "<selector platform=\"1\" ref=\"http://pc.example\"/>"
                + "<selector platform=\"x\" ref=\"http://all.example\"/>"
                + "</url>");

        // Platform "x" cannot be read as a number and is counted for every platform, so it beats
        // platform 1.
        assertEquals("http://all.example", item.getSelector().ref);
    }

    @Test
    public void aSingleSelectorIsFollowedWhateverItsPlatform() throws Exception {
        ActionItem item = parseUrl("<url id=\"u5\"><selector platform=\"1\" ref=\"http://pc.example\"/></url>");

        // A lone selector is taken even for platform 1, which lost in the earlier cases whenever
        // another selector was present.
        assertEquals("http://pc.example", item.getSelector().ref);
    }
}
