/*
 * A ShareInfo card is written with toShareInfoXml and read back with fromShareInfoXml. The tests
 * check the fields a friend card keeps, how an image's md5 attribute carries width and height, and
 * that bad or empty text gives null.
 */
package com.baidu.hi.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.share.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A shared card travels as shareinfo XML: the sender writes it with toShareInfoXml and the
 * receiver reads it back with fromShareInfoXml.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoTest {

    @Test
    public void friendCardSurvivesTheTrip() {
        ShareInfo card = new ShareInfo();
        card.setSourceName("hi");
        card.setContentType(ContentType.VCARDFRIEND);
        card.setTitle("Li Lei");
        card.setDigest("dept");
        card.setContentMd5("abc");
        // param is a public string field. It is read back as the number 1234 and makes
        // isVCardWithParam true for this friend card.
        card.param = "1234";

        ShareInfo read = ShareInfo.fromShareInfoXml(card.toShareInfoXml());

        assertEquals(ContentType.VCARDFRIEND, read.getContentType());
        assertEquals("Li Lei", read.getTitle());
        assertEquals("dept", read.getDigest());
        assertEquals("abc", read.getContentMd5());
        assertEquals(1234L, read.getParamAsLong());
        assertTrue(read.isVCardWithParam());
    }

    @Test
    public void imageSizeInTheMd5IsTakenApart() {
        // The md5 attribute "m5;640;480" carries the hash followed by width 640 and height 480,
        // separated by semicolons.
        String xml = "<shareinfo src=\"a\" srcinfo=\"b\" appkey=\"k\">"
                + "<content ctype=\"image\" md5=\"m5;640;480\" t=\"\" url=\"\" param=\"\"/></shareinfo>";

        ShareInfo read = ShareInfo.fromShareInfoXml(xml);

        assertEquals("m5", read.getContentMd5());
        assertEquals(640, read.contentWidth);
        assertEquals(480, read.contentHeight);
    }

    @Test
    public void badImageSizeFailsTheWholeParse() {
        // A non-numeric width makes the whole result null rather than a partly filled card; empty
        // text also gives null.
        String xml = "<shareinfo><img w=\"wide\" h=\"1\"/></shareinfo>";

        assertNull(ShareInfo.fromShareInfoXml(xml));
        assertNull(ShareInfo.fromShareInfoXml(""));
    }
}
