/*
 * StaffDetail reads a staff card from a staff_detail element and writes it back with toXml. The
 * tests check exact round trips with escaped values, which card wins when there are several, null
 * for empty or null text, and where parse leaves a pull parser that a caller is walking through a
 * larger document.
 */
package com.baidu.hi.entity;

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
 * A staff member's directory card as the friends table stores it: read from its staff_detail
 * element and written back with every value escaped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StaffDetailXmlTest {

    /**
     * Each of the escapes &amp;, &lt;, &gt; and &quot; appears, so an exact string match shows
     * toXml escapes all of them and keeps this attribute order and spacing.
     */
    private static final String CARD = "<staff_detail name=\"Li &amp; Wang\" email=\"li@corp.example\" "
            + "dept=\"R&lt;D&gt;\" mobile=\"138\" seat=\"8&quot;1\" />";

    @Test
    public void cardReadFromItsXmlIsWrittenBackTheSame() {
        StaffDetail staff = StaffDetail.fromXml(CARD);

        // The &quot; entity in seat is decoded to a plain double quote in the model.
        assertEquals("8\"1", staff.getSeat());
        assertEquals(CARD, staff.toXml());
        // A second round trip gives the same text, so reading and writing are stable together.
        assertEquals(CARD, StaffDetail.fromXml(staff.toXml()).toXml());
    }

    @Test
    public void documentWithSeveralCardsKeepsTheLastAndEmptyTextHasNone() {
        StaffDetail staff = StaffDetail.fromXml(
                "<list><staff_detail seat=\"1\" /><staff_detail seat=\"2\" /></list>");

        // With two cards in one document, the later card's seat 2 replaces the earlier 1.
        assertEquals("2", staff.getSeat());
        assertNull(StaffDetail.fromXml(""));
        assertNull(StaffDetail.fromXml(null));
    }

    @Test
    public void parseStopsAtTheCardsEndTag() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(
                "<contact><staff_detail seat=\"7\" /><other seat=\"9\" /></contact>"));
        // Moves to the card's start tag, because parse is handed a parser already positioned
        // there.
        while (!(parser.getEventType() == XmlPullParser.START_TAG
                && "staff_detail".equals(parser.getName()))) {
            parser.next();
        }

        StaffDetail staff = StaffDetail.parse(parser);

        assertEquals("7", staff.getSeat());
        // parse stops on the card's own end tag and consumes nothing after it, so the caller's
        // next() reaches the sibling element.
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("staff_detail", parser.getName());
        parser.next();
        assertEquals("other", parser.getName());
    }
}
