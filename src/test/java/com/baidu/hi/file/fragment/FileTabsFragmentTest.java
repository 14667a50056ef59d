/*
 * Opens the file-send chooser with a bound core service and checks that exactly one file list
 * fragment is visible at a time. The visible list's file_type argument identifies its tab: ALL on
 * start, then DOCUMENT after the second tab is clicked. visibleLists collects every non-hidden
 * FileListFragment from the support fragment manager, so a tab switch that left an old list
 * visible would make the count 2.
 */
package com.baidu.hi.file.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The file chooser opens on the downloaded files, whose tabs (all, documents, ...) each show one
 * file list; switching a tab hides the others' lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTabsFragmentTest {

    @Test
    public void switchingToDocumentsShowsOnlyTheDocumentList() {
        Application app = RuntimeEnvironment.getApplication();
        // The chooser binds CoreService while it starts; the real binder is registered with the
        // shadow application so that bind returns it.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, FileSendChooser.class);
        intent.putExtra(FileSendChooser.CHATIMID, 1001L);
        intent.putExtra(FileSendChooser.CHATTPYE, 1);
        FileSendChooser chooser = Robolectric.buildActivity(FileSendChooser.class, intent).setup().get();
        // Idling drains the fragment transactions posted during setup so the first tab's list is
        // attached.
        shadowOf(Looper.getMainLooper()).idle();

        // The list is looked up afresh each time because the fragment set changes as tabs are
        // switched.
        assertEquals(1, visibleLists(chooser).size());
        assertEquals(FILE_TYPE.ALL.getCode(), visibleLists(chooser).get(0).getArguments().getInt("file_type"));

        ViewGroup tabs = (ViewGroup) chooser.findViewById(R.id.tabs);
        assertNotNull(tabs);
        // Child 1 of the tab container is the documents tab, as the assertion on
        // FILE_TYPE.DOCUMENT below shows.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<FileListFragment> shown = visibleLists(chooser);
        assertEquals(1, shown.size());
        assertEquals(FILE_TYPE.DOCUMENT.getCode(), shown.get(0).getArguments().getInt("file_type"));
    }

    /**
     * Returns every attached FileListFragment that is not hidden, in the manager's order.
     */
    private static List<FileListFragment> visibleLists(FileSendChooser chooser) {
        List<FileListFragment> lists = new ArrayList<>();
        for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment && !f.isHidden()) {
                lists.add((FileListFragment) f);
            }
        }
        return lists;
    }
}
