/*
 * Hosts five file-picking pages under one tab strip. Each page is created the first time its tab
 * is chosen and is hidden or shown afterwards, all inside one transaction obtained from the host
 * activity. Tab titles come from a string-array resource, and each selection goes through
 * selectTab to showTab. The web-app and input-bar flags reach the two photo pages only when those
 * pages are created, so they must be set before those tabs are first shown. A needRefresh passed
 * to setArgs makes the next unhide jump back to the first tab.
 */
package com.baidu.hi.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.R;
import com.baidu.hi.common.Constant;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.otto.FileDataRetEvent;
import com.baidu.hi.file.view.FileActivityHandle;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.TabEntity;
import com.flyco.tablayout.listener.TabSelectListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class FileTabsFragment extends Fragment implements FileFragmentCallback, TabSelectListener {

    /**
     * Tab descriptors handed to the tab layout, filled in onCreateView with one entry per title in
     * the string array.
     */
    private final ArrayList<TabEntity> tabEntities = new ArrayList<>();
    /**
     * Each page stays null until its tab is first shown; after that the same instance is hidden
     * and shown rather than rebuilt.
     */
    private FileListFragment allFileFragment;
    private PhotoFragment picListFragment;
    private PhotoFragment imageFragment;
    private FileListFragment documentFragment;
    private FileListFragment otherFileFragment;

    private CommonTabLayout tabLayout;
    /**
     * Set in onCreate only when the host implements FileActivityHandle; while it is null, showTab
     * returns at once and no page is ever shown.
     */
    private FileActivityHandle activityHandle;
    private Activity activity;
    /**
     * Copied into a photo page only when that page is created, so changing these later does not
     * reach pages already built.
     */
    private boolean isWebApp = false;
    private boolean isInputBar = false;
    /**
     * Starts true and is overwritten by setArgs; onHiddenChanged reads it to reset to the first
     * tab when the fragment becomes visible, then clears it.
     */
    private boolean needsInit = true;

    /**
     * 隐藏所有的fragment
     * @param transaction transaction
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Pages not yet created are null and are skipped.
        if(allFileFragment != null) {
            transaction.hide(allFileFragment);
        }
        if(documentFragment != null) {
            transaction.hide(documentFragment);
        }
        if(picListFragment != null) {
            transaction.hide(picListFragment);
        }
        if(imageFragment != null) {
            transaction.hide(imageFragment);
        }
        if(otherFileFragment != null) {
            transaction.hide(otherFileFragment);
        }
    }

    /**
     * 显示页面
     * @param position 页面的index
     */
    private void showTab(int position) {
        if(activityHandle == null) {
            return;
        }
        // The transaction comes from the host; a null one aborts before anything is hidden.
        FragmentTransaction transaction = activityHandle.getFragmentTransaction();
        if(transaction == null) {
            return;
        }
        // Hiding every existing page first leaves only the chosen page visible after the commit;
        // for a position outside 0 to 4 the default branch adds nothing, so every page stays
        // hidden.
        hideAllFragments(transaction);
        switch (position) {
            case 0: {
                if(allFileFragment == null) {
                    // First visit: the page is created and added to the shared content container.
                    // Later visits call setArgs with the default path and both trailing flags
                    // true, then show the existing instance.
                    allFileFragment = FileListFragment.newInstance(Constant.DEFAULT_FILE_PATH, FILE_TYPE.ALL, false);
                    transaction.add(R.id.fragment_tabs_content, allFileFragment);
                } else {
                    allFileFragment.setArgs(Constant.DEFAULT_FILE_PATH, 0, 0, true, true);
                    transaction.show(allFileFragment);
                }
                break;
            }
            case 1: {
                if(documentFragment == null) {
                    documentFragment = FileListFragment.newInstance(Constant.DEFAULT_FILE_PATH, FILE_TYPE.DOCUMENT, false);
                    transaction.add(R.id.fragment_tabs_content, documentFragment);
                } else {
                    documentFragment.setArgs(Constant.DEFAULT_FILE_PATH, 0, 0, true, true);
                    transaction.show(documentFragment);
                }
                break;
            }
            case 2: {
                if(picListFragment == null) {
                    // The photo pages take the host's current path rather than the default path.
                    // Tab 3 differs from tab 2 only in its last code, 201 instead of 202.
                    picListFragment = PhotoFragment.newInstance(activityHandle.getCurrentPath(), 102, 202);
                    picListFragment.setWebApp(isWebApp);
                    picListFragment.setInputBar(isInputBar);
                    transaction.add(R.id.fragment_tabs_content, picListFragment);
                } else {
                    picListFragment.setArgs(activityHandle.getCurrentPath(), 102, 202, true, true);
                    transaction.show(picListFragment);
                }
                break;
            }
            case 3: {
                if(imageFragment == null) {
                    imageFragment = PhotoFragment.newInstance(activityHandle.getCurrentPath(), 102, 201);
                    imageFragment.setWebApp(isWebApp);
                    imageFragment.setInputBar(isInputBar);
                    transaction.add(R.id.fragment_tabs_content, imageFragment);
                } else {
                    imageFragment.setArgs(activityHandle.getCurrentPath(), 102, 201, true, true);
                    transaction.show(imageFragment);
                }
                break;
            }
            case 4: {
                if(otherFileFragment == null) {
                    otherFileFragment = FileListFragment.newInstance(Constant.DEFAULT_FILE_PATH, FILE_TYPE.OTHERS, false);
                    transaction.add(R.id.fragment_tabs_content, otherFileFragment);
                } else {
                    otherFileFragment.setArgs(Constant.DEFAULT_FILE_PATH, 0, 0, true, true);
                    transaction.show(otherFileFragment);
                }
                break;
            }
            default:
                break;
        }
        // A single commit applies the hides together with the add or show.
        transaction.commit();
    }

    /**
     * 默认选中第一个页面
     */
    private void initViews() {
        if(tabLayout != null) {
            // Keeps the tab indicator in step with the page that showTab displays next.
            tabLayout.setCurrentTab(0);
        }
        showTab(0);
    }

    /**
     * The tab pages register themselves with the host when shown, so they get the refresh.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setArgs(String path, int requestFileCode, int requestCode, boolean needRefresh, boolean fromDelDlg) {
        // Only needRefresh is kept; it decides whether the next onHiddenChanged(false) resets the
        // view to the first tab.
        needsInit = needRefresh;
    }

    public void setWebApp(boolean isWebApp) {
        this.isWebApp = isWebApp;
    }

    public void setInputBar(boolean isInputBar) {
        this.isInputBar = isInputBar;
    }

    @Override
    public void selectTab(int position) {
        // Called by the tab layout on selection; position is the title's index in the string
        // array.
        showTab(position);
    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host does not implement FileActivityHandle, activityHandle stays null and tab
        // switching does nothing.
        if(getActivity() instanceof FileActivityHandle) {
            activityHandle = (FileActivityHandle) getActivity();
        }
        activity = getActivity();
        if(activityHandle != null) {
            activityHandle.setFragmentHandle(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_tabs_layout, container, false);
        tabLayout = (CommonTabLayout) view.findViewById(R.id.tabs);
        // One tab per string, so the array order must match positions 0 to 4 as handled in
        // showTab.
        String[] tabTitles = activity.getResources().getStringArray(R.array.file_send_tabs);
        for(String tab : tabTitles) {
            tabEntities.add(new FileTabItem(tab, 0, 0));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
        // Runs on every view creation, so the first tab is shown whenever the view is built.
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetFileData(FileDataRetEvent event) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it registers itself with the host once more and
        // asks the host to refresh its preview.
        if(!hidden && activityHandle != null) {
            activityHandle.setFragmentHandle(this);
            activityHandle.updatePreviewView();
        }
        // The first-tab reset runs once per needRefresh request, because the flag is cleared right
        // after.
        if(!hidden && needsInit) {
            initViews();
            needsInit = false;
        }
    }
}
