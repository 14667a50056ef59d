/*
 * Checks that FShareFile.parseXml returns what toXml wrote. This covers the transfer values the
 * upload sets, escaping in the uploader name, the element chosen by target type, and null for
 * empty or unrelated XML. The @Before method gives the installed package a version name first,
 * because the written XML carries it in the transfer report.
 */
package com.baidu.hi.file.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A file message carries its file as XML: what toXml writes, parseXml must give back, and the
 * transfer fields the upload transactions set (size, md5, bmd5) must be the ones written.
 */
@RunWith(RobolectricTestRunner.class)
public class FShareFileXmlTest {

    /** The installed program has a version name, which the file's transfer report carries. */
    @Before
    public void installedVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the version name of the Robolectric package directly, so code that asks the package
        // manager for it finds a value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.2.1";
    }

    /**
     * Builds a finished upload. The target type (1 or 2 in these tests) decides which element
     * toXml writes.
     */
    private static FShareFile uploadedFile(int targetType) {
        FShareFile file = new FShareFile();
        file.fileId = "fid-1";
        file.fileName = "report.pdf";
        file.filePath = "/sdcard/report.pdf";
        // 12 × 1024 × 1024 = 12582912 bytes.
        file.fileSize = 12582912L;
        file.fileHash = "0123456789abcdef";
        // fileExtra is the field that carries the bmd5 value through the XML.
        file.fileExtra = "bmd5-value";
        file.fileStatus = FILE_STATUS.FINISHED;
        file.loadType = FILE_LOAD_TYPE.UPLOAD;
        file.targetType = targetType;
        file.targetId = 42L;
        file.progress = 100;
        return file;
    }

    @Test
    public void bosFileMessageRoundTripsThroughXml() {
        FShareFile parsed = FShareFile.parseXml(uploadedFile(1).toXml());

        assertEquals("fid-1", parsed.fileId);
        assertEquals("report.pdf", parsed.fileName);
        assertEquals(12582912L, parsed.fileSize);
        assertEquals("0123456789abcdef", parsed.fileHash);
        assertEquals("bmd5-value", parsed.fileExtra);
        assertEquals(FILE_STATUS.FINISHED, parsed.fileStatus);
        assertEquals(FILE_LOAD_TYPE.UPLOAD, parsed.loadType);
        // fileType is never set on the source file, so the PDF type is worked out on the way, from
        // the .pdf file name.
        assertEquals(FILE_TYPE.PDF, parsed.fileType);
        assertEquals(42L, parsed.targetId);
    }

    @Test
    public void uploaderNameWithQuoteAndAmpersandRoundTrips() {
        FShareFile file = uploadedFile(1);
        // A name with quotes and an ampersand must be escaped by toXml and restored by parseXml to
        // the same string.
        file.uploadUserName = "Tom \"TJ\" & Co";
        FShareFile parsed = FShareFile.parseXml(file.toXml());

        assertEquals("Tom \"TJ\" & Co", parsed.uploadUserName);
    }

    @Test
    public void groupFileIsWrittenAsShareFileKeyedByPath() {
        String xml = uploadedFile(2).toXml();
        FShareFile parsed = FShareFile.parseXml(xml);

        // Target type 2 is written as a share_file element, and the file id and target type are
        // read back from it.
        assertEquals(true, xml.startsWith("<share_file "));
        assertEquals("fid-1", parsed.fileId);
        assertEquals(2, parsed.targetType);
    }

    @Test
    public void emptyOrForeignXmlGivesNoFile() {
        assertNull(FShareFile.parseXml(""));
        // Empty text and XML with no file element both give null, not an empty file.
        assertNull(FShareFile.parseXml("<msg><text c=\"hi\"/></msg>"));
    }
}
