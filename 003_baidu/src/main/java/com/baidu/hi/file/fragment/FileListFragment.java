/*
 * Shows the entries of one directory, filtered by a FILE_TYPE, and lets a tap on a subdirectory
 * open it through the host activity. The path, type and show-path option come in through
 * newInstance arguments and are decoded in onCreate. FileDataLoader is asked for the listing when
 * the view is built. The reply arrives as a FileDataRetEvent on the application bus and is
 * accepted only when its load type is 102 and its path and file type equal this fragment's own.
 * The visibility helpers, the one-shot show flags and the host registration work as in the other
 * file fragments of this package.
 */
package com.baidu.hi.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.data.FileDataLoader;
import com.baidu.hi.file.util.FileEntry;
import com.baidu.hi.file.otto.FileDataRetEvent;
import com.baidu.hi.file.view.FileActivityHandle;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表界面
 */
public class FileListFragment extends Fragment implements AdapterView.OnItemClickListener, FileFragmentCallback {

    private ListView listView;

    private ProgressBar progressbar;
    private RelativeLayout emptyView;

    private TextView pathView;

    private FileListAdapter fileAdapter;

    private Activity activity;

    /**
     * Package-private and set only when the host activity implements FileActivityHandle.
     */
    FileActivityHandle activityHandle;

    private boolean initOnShow = true;
    private boolean loadOnShow = true;

    private FILE_TYPE fileType;

    private String path;
    private boolean showPath;

    /**
     * The type is stored as its code and decoded with FILE_TYPE.parse in onCreate; type must be
     * non-null because getCode is called on it.
     */
    public static FileListFragment newInstance(String path, FILE_TYPE type, boolean showPath) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle(3);
        args.putString("path", path);
        args.putInt("file_type", type.getCode());
        args.putBoolean("show_path", showPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Redraws the rows so their check marks follow the host's selection.
        if (null != fileAdapter) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
    }

    /**
     * Only path and the show flags change here; the file type set at creation stays.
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
        path = getArguments().getString("path");
        if (null == path) {
            throw new RuntimeException("paramter path should not be null");
        }
        fileType = FILE_TYPE.parse(getArguments().getInt("file_type"));
        showPath = getArguments().getBoolean("show_path");

        if (getActivity() instanceof FileActivityHandle) {
            activityHandle = (FileActivityHandle) getActivity();
        }

        activity = getActivity();

        if (null != activityHandle) {
            activityHandle.setFragmentHandle(this);
        }

        // The three date strings are computed once at creation and are not refreshed while the
        // fragment lives.
        today = DateUtil.getToday();
        yesterday = DateUtil.getYesterday();
        dayBeforeYesterday = DateUtil.getDayBeforeYesterday();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_file_list_layout, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.list_file_list);
        emptyView = (RelativeLayout) fragmentView.findViewById(R.id.empty_list_view);
        progressbar = (ProgressBar) fragmentView.findViewById(R.id.loading);
        pathView = (TextView) fragmentView.findViewById(R.id.path);
        View diver = fragmentView.findViewById(R.id.divider);

        // Starts with an empty list rather than null, so the adapter has something to draw before
        // the loader replies.
        List<FileEntry> fileList = new ArrayList<FileEntry>();
        fileAdapter = new FileListAdapter(this, activity, fileList);

        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);

        // Without showPath, both the path label and its divider are removed from the layout.
        if (!showPath) {
            pathView.setVisibility(View.GONE);
            diver.setVisibility(View.GONE);
        }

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
        // Matching on path and on file type lets two fragments for the same directory but
        // different types ignore each other's results.
        if (event != null && event.fileList != null && !TextUtils.isEmpty(event.path) &&
                event.loadType == 102 &&
                path.equals(event.path) && fileType == event.fileType) {
            hideAllViews();
            // The label is updated even when it is hidden by showPath being false.
            pathView.setText(event.path);
            if (event.fileList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                fileAdapter.fileList = event.fileList;
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list stays visible next to the spinner here, unlike the album screen, which shows only
     * the spinner.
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

    /**
     * The request carries the same path and type that onGetFileData later matches against the
     * reply.
     */
    private void loadData() {
        new FileDataLoader().loadFileList(path, fileType);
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

        if (!hidden && loadOnShow) {
            loadData();
            loadOnShow = false;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FileEntry fileItem = fileAdapter.fileList.get(position);

        // Only directories respond to a tap; a tap on a plain file does nothing here, and a
        // directory with an empty path is only logged.
        if (fileItem.isDirectory) {
            if (!TextUtils.isEmpty(fileItem.filePath)) {
                activityHandle.enterFragment(fileItem.filePath);
            } else {
                LogUtil.e("FileSendChooseListFragment", "initListener-fileList.get-null");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Date labels filled in onCreate from DateUtil.
     */
    String today;
    String yesterday;
    String dayBeforeYesterday;
}
