/*
 * Checks FileOpenUtil.getLocalFilePath for three cloud files. The folder constant is chosen by the
 * file type, and the file name is the name, a dot, the id, then the type, which already carries
 * its own dot.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.CloudFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cloud file is kept locally in the folder of its kind, named by its name, id and type; an id
 * holding characters a file name can't have still gives a single file in that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpenUtilTest {

    private static CloudFile cloudFile(String name, String id, String type) {
        CloudFile file = new CloudFile();
        file.fileName = name;
        file.fileId = id;
        file.fileType = type;
        return file;
    }

    @Test
    public void localPathIsInTheFolderOfTheKindAndNamedByNameIdAndType() {
        assertEquals(Constant.DOCUMENT_PATH + "report.12.pdf",
                FileOpenUtil.getLocalFilePath(cloudFile("report", "12", ".pdf")));
        assertEquals(Constant.IMAGE_PATH + "photo.7.png",
                FileOpenUtil.getLocalFilePath(cloudFile("photo", "7", ".png")));
        // The id a/b becomes a_b, so the slash does not create a subfolder; a zip lands in
        // OTHER_PATH.
        assertEquals(Constant.OTHER_PATH + "pack.a_b.zip",
                FileOpenUtil.getLocalFilePath(cloudFile("pack", "a/b", ".zip")));
    }
}
