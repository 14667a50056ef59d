/*
 * Feeds IconRoundImageView's label setters various extensions and file types and reads the result
 * back with getLabel. Each setter replaces the label, so each assert checks the last call. The dot
 * is dropped, letters are upper-cased and cut to four, and a folder or an empty extension clears
 * the label to null.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.hi.file.bos.FILE_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A file icon's label: the extension in capitals, cut to four letters; folders and files with no
 * extension get none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IconRoundImageViewTest {

    @Test
    public void theLabelIsTheExtensionInCapitals() {
        IconRoundImageView icon = new IconRoundImageView(RuntimeEnvironment.getApplication());

        icon.showExtension("pdf", false);
        assertEquals("PDF", icon.getLabel());
        icon.setFileType(".numbers", true);
        // ".numbers" loses its dot, becomes "NUMBERS", and is cut to its first four letters.
        assertEquals("NUMB", icon.getLabel());
        icon.setFileInfo(FILE_TYPE.WORD.getCode(), "docx", false);
        assertEquals("DOCX", icon.getLabel());
    }

    @Test
    public void foldersAndBareNamesHaveNoLabel() {
        IconRoundImageView icon = new IconRoundImageView(RuntimeEnvironment.getApplication());
        // A label is set first, so the nulls below show the calls clearing it rather than a fresh
        // view having none.
        icon.showFileTag("txt", false);

        icon.setFileType(FILE_TYPE.FOLDER, "txt", false);
        assertNull(icon.getLabel());
        icon.showExtension("", false);
        assertNull(icon.getLabel());
    }
}
