/*
 * Builds the root of the file screen: a list of fixed entry points such as downloads, albums,
 * phone memory and SD card, each of which opens another fragment through the host activity. Its
 * root entries come from FileDataLoader.loadVirtualRoots. It accepts a FileDataRetEvent only when
 * the path is "*" and the load type is 102. A tap is mapped by row position to a path string that
 * the host uses to choose the next fragment. Bus registration, the visibility helpers, the
 * one-shot show flags and host registration follow the same pattern as the album and file-list
 * fragments.
 */
package com.baidu.hi.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.file.data.FileDataLoader;
import com.baidu.hi.file.otto.FileDataRetEvent;
import com.baidu.hi.file.view.FileActivityHandle;
import com.baidu.hi.file.view.FileSendChooser;
import com.squareup.otto.Subscribe;

/**
 * 文件tab页主界面
 */
public class FileMainFragment extends Fragment implements AdapterView.OnItemClickListener, FileFragmentCallback {

    private ListView listView;

    private ProgressBar progressbar;
    private RelativeLayout emptyView;

    private MainAdapter mainAdapter;

    /**
     * Package-private host reference passed to the adapter and to the loader.
     */
    Activity activity;

    private FileActivityHandle activityHandle;

    private boolean initOnShow = true;
    private boolean loadOnShow = true;

    @Override
    public void onRefresh() {
        if (null != mainAdapter) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
    }

    /**
     * The root screen has no path or data type, so only the two show flags are kept.
     */
    @Override
    public void setArgs(String path, int load_type, int data_type, boolean initOnShow, boolean loadOnShow) {
        this.initOnShow = initOnShow;
        this.loadOnShow = loadOnShow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiApplication.getInstance().registerBus(this);
        if (getActivity() instanceof FileActivityHandle) {
            activityHandle = (FileActivityHandle) getActivity();
        }

        activity = getActivity();

        if (null != activityHandle) {
            activityHandle.setFragmentHandle(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_file_main_layout, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.list_main);
        progressbar = (ProgressBar) fragmentView.findViewById(R.id.loading);
        emptyView = (RelativeLayout) fragmentView.findViewById(R.id.empty_list_view);

        // The adapter starts without a list; the first matching event provides it.
        mainAdapter = new MainAdapter(this, activity, null);

        listView.setAdapter(mainAdapter);
        listView.setOnItemClickListener(this);

        initViews();
        loadData();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void onGetFileData(FileDataRetEvent event) {
        // "*" marks the root listing, which keeps this screen from taking the directory or album
        // results sent over the same bus.
        if (null != event && null != event.fileList &&
                "*".equals(event.path) &&
                event.loadType == 102) {
            hideAllViews();
            if (event.fileList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                mainAdapter.fileList = event.fileList;
                mainAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The spinner and the list are both made visible until a reply decides between the list and
     * the empty placeholder.
     */
    private void initViews() {
        hideAllViews();
        progressbar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    private void hideAllViews() {
        progressbar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void loadData() {
        new FileDataLoader().loadVirtualRoots(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && activityHandle != null) {
            activityHandle.setFragmentHandle(this);
            activityHandle.updatePreviewView();
        }
        if (!hidden && initOnShow) {
            initViews();
            initOnShow = false;
        }

        // The reload runs once, on the first show, unless setArgs re-arms the flag.
        if (!hidden && loadOnShow) {
            loadData();
            loadOnShow = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The mapping relies on the roots arriving in the order download, album, memory, SD.
        // Position 1 sends "virtual_album", the same path the album fragment's event filter
        // expects. Any position past 3 is ignored.
        switch (position) {
            case 0:
                activityHandle.enterFragment(FileSendChooser.PATH_VIRTUAL_DOWNLOAD);
                break;
            case 1:
                activityHandle.enterFragment("virtual_album");
                break;
            case 2:
                activityHandle.enterFragment(FileSendChooser.PATH_VIRTUAL_MEMORY);
                break;
            case 3:
                activityHandle.enterFragment(FileSendChooser.PATH_VIRTUAL_SD);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
