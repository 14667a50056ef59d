/*
 * Plain JUnit test of the FileSelectionManager singleton: selected ids are paths, and the running
 * total size is kept apart from them through addTotalSize. containsFolder reflects whether any
 * selected path is a directory. The instance is cleared after each test so no selection carries
 * over.
 */
package com.baidu.hi.file.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file chooser refuses to send while a folder is selected and shows the running size.
 */
public class FileSelectionManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // The manager is shared process-wide and would otherwise keep this test's paths.
        FileSelectionManager.getInstance().clear();
    }

    @Test
    public void aSelectedFolderBlocksSendingUntilItIsRemoved() throws IOException {
        File file = tmp.newFile("a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Ten zero bytes give the file a length of 10.
            out.write(new byte[10]);
        }
        File folder = tmp.newFolder("dir");
        FileSelectionManager selection = FileSelectionManager.getInstance();

        selection.addSelectedId(file.getPath());
        // The size is added by the caller; adding an id does not change the total.
        selection.addTotalSize(file.length());
        assertFalse(selection.containsFolder());

        selection.addSelectedId(folder.getPath());
        assertTrue(selection.containsFolder());

        // removeSelectedId returns true here because the folder's path was selected.
        assertTrue(selection.removeSelectedId(folder.getPath()));
        assertFalse(selection.containsFolder());
        // The total is still 10 because only the file's length was ever added.
        assertEquals(10L, selection.getTotalSize());
    }
}
