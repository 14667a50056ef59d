/*
 * Lists the device's photo album folders and hands a tap on a folder to the host activity. It
 * registers on the application event bus in onCreate. It asks FileDataLoader for folders when its
 * view is built, and again on first show while loadOnShow is set. It fills the adapter only from a
 * FileDataRetEvent with load type 102 and path "virtual_album". The spinner, list and empty
 * placeholder are switched by hiding all three first and then showing one. A host that implements
 * FileActivityHandle is told this fragment is current on creation and each time it is shown.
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
import com.baidu.hi.entity.Album;
import com.baidu.hi.file.data.FileDataLoader;
import com.baidu.hi.file.otto.FileDataRetEvent;
import com.baidu.hi.file.view.FileActivityHandle;
import com.squareup.otto.Subscribe;

/**
 * 相册文件夹列表界面
 */
public class AlbumFragment  extends Fragment implements AdapterView.OnItemClickListener, FileFragmentCallback {

    private ListView listView;

    private ProgressBar progressbar;
    private RelativeLayout emptyView;

    private AlbumAdapter albumAdapter;

    private Activity activity;

    private FileActivityHandle activityHandle;

    /**
     * One-shot flags consumed by onHiddenChanged, so the spinner reset and the reload each run on
     * the first show only; setArgs can re-arm them.
     */
    private boolean initOnShow = true;
    private boolean loadOnShow = true;

    private String path;

    /**
     * Keeps the path in the argument bundle, which Android restores when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static AlbumFragment newInstance(String path) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle(1);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only redraws the current rows; it does not request the folders again.
     */
    @Override
    public void onRefresh() {
        if (null != albumAdapter) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
    }

    /**
     * Only path and the two show flags are kept; load_type and data_type are ignored by this
     * screen.
     */
    @Override
    public void setArgs(String path, int load_type, int data_type, boolean initOnShow, boolean loadOnShow) {
        this.path = path;
        this.initOnShow = initOnShow;
        this.loadOnShow = loadOnShow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiApplication.getInstance().registerBus(this);
        // Arguments are read without a null check, so the fragment must be built through
        // newInstance; a missing path stops creation with an exception.
        path = getArguments().getString("path");

        if (null == path) {
            throw new RuntimeException("paramter path should not be null");
        }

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
        View fragmentView = inflater.inflate(R.layout.fragment_file_album_layout, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.list_main);
        progressbar = (ProgressBar)fragmentView.findViewById(R.id.loading);
        emptyView = (RelativeLayout) fragmentView.findViewById(R.id.empty_list_view);
        // The adapter starts with no folder list; onGetFileData supplies one when the loader
        // replies.
        albumAdapter = new AlbumAdapter(this, activity, null);

        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(this);

        // The spinner is shown before the request starts, so it stays up until a matching event
        // swaps it out.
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
        // Every bus subscriber receives every FileDataRetEvent, so this filter keeps only
        // album-folder results and ignores replies meant for other screens.
        if (null != event && null != event.folderList &&
                event.loadType == 102 &&
                event.path.equals("virtual_album")) {
            hideAllViews();
            // An empty result shows the placeholder and leaves the list hidden.
            if (event.folderList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                albumAdapter.folders = event.folderList;
                albumAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews() {
        hideAllViews();
        progressbar.setVisibility(View.VISIBLE);
    }

    private void hideAllViews() {
        progressbar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void loadData() {
        new FileDataLoader().loadAlbumFolders(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && activityHandle != null) {
            activityHandle.setFragmentHandle(this);
            activityHandle.updatePreviewView();
        }
        // Each block runs only when the fragment becomes visible; hiding it changes nothing.
        if (!hidden && initOnShow) {
            initViews();
            initOnShow = false;
        }

        if (!hidden && loadOnShow) {
            loadData();
            loadOnShow = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped folder's bucketId is turned into a string and passed as the next path; a null
        // entry is skipped.
        Album folder = albumAdapter.folders.get(position);
        if (null == folder) {
            return;
        }
        activityHandle.enterFragment(folder.bucketId + "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
