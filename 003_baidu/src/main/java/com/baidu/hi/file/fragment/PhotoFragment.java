/*
 * Shows photos in a grid for choosing files to send, and opens a full-screen preview when one is
 * tapped. The load type and data type choose the source. Load type 101 reads the path as an album
 * id, where 0 means all photos. Otherwise a data type of 202 loads by path, and any other data
 * type loads the photos of a folder. A FileDataRetEvent is accepted only when its load type, data
 * type and path all equal this fragment's own. On each accepted result the shared
 * FileSelectionManager photo set is cleared and refilled from the host's selection, so the check
 * marks and the preview bar follow the host's state.
 */
package com.baidu.hi.file.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.PhotoCache;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.data.FileDataLoader;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.file.otto.FileDataRetEvent;
import com.baidu.hi.file.view.FileActivityHandle;
import com.baidu.hi.file.view.PreviewMediaFileForSend;
import com.baidu.hi.utils.ImageLoader2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件发送图片选择界面
 */
public class PhotoFragment  extends Fragment implements AdapterView.OnItemClickListener, FileFragmentCallback {

    private GridView gridView;

    private ProgressBar progressbar;
    private RelativeLayout emptyView;

    private PicListAdapter photoAdapter;

    Activity activity;

    private String path;
    /**
     * 101 means an album id in path. When this is not 102, dataType is derived from the path
     * instead of being taken from the caller.
     */
    private int loadType;
    private int dataType;
    private boolean isWebApp = false;
    private boolean isInputBar = false;
    private boolean initOnShow = true;
    private boolean loadOnShow = true;

    /**
     * Chat id and type read from the host in onCreate and forwarded to the preview activity.
     */
    private long mChatImid;
    private int mChatType;

    FileActivityHandle activityHandle;

    public static PhotoFragment newInstance(String path, int loadType, int dataType) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle(3);
        args.putString("path", path);
        args.putInt("load_type", loadType);
        args.putInt("data_type", dataType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Redraws the grid so its check marks follow the host's selection.
        if (null != photoAdapter) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only redraws the grid; the selection itself is held elsewhere.
     */
    @Override
    public void clear() {
        if (null != photoAdapter) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This repeats the derivation in onCreate. For example, load_type 101 with path "0" gives 201,
     * and path "12" gives 202. Path must be non-null whenever load_type is not 102.
     */
    @Override
    public void setArgs(String path, int load_type, int data_type, boolean initOnShow, boolean loadOnShow) {
        this.path = path;
        this.initOnShow = initOnShow;
        this.loadOnShow = loadOnShow;
        this.loadType = load_type;

        if (load_type == 102) {
            this.dataType = data_type;
        } else {
            int newType;
            if (path.equals("0")) {
                newType = 201;
            } else {
                newType = 202;
            }
            this.dataType = newType;
        }
    }

    /**
     * Stored only to be forwarded as an extra to the preview activity.
     */
    public void setWebApp(boolean isWebApp) {
        this.isWebApp = isWebApp;
    }

    public void setInputBar(boolean isInputBar) {
        this.isInputBar = isInputBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiApplication.getInstance().registerBus(this);
        Bundle b = getArguments();
        path = b.getString("path");
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("paramter path should not be null");
        }

        // A missing load type reads as -1, which is not 102, so the data type is then derived from
        // the path.
        loadType = b.getInt("load_type" , -1);
        if (loadType == 102) {
            dataType = b.getInt("data_type", -1);
        } else {
            int newType;
            if (path.equals("0")) {
                newType = 201;
            } else {
                newType = 202;
            }
            dataType = newType;
        }

        activity = getActivity();

        if (activity instanceof FileActivityHandle) {
            activityHandle = (FileActivityHandle) activity;
        }

        if (null != activityHandle) {
            activityHandle.setFragmentHandle(this);
            mChatImid = activityHandle.getChatImid();
            mChatType = activityHandle.getChatType();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_file_pic_layout, container, false);
        gridView = (GridView) fragmentView.findViewById(R.id.grid);
        emptyView = (RelativeLayout) fragmentView.findViewById(R.id.empty_list_view);
        progressbar = (ProgressBar) fragmentView.findViewById(R.id.loading);

        // Density level 0 or 1 gives 3 columns; any higher level gives 4.
        int densityLevel = ImageLoader2.getInstance().getDensityLevel();

        if (densityLevel <= 1) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(4);
        }

        photoAdapter = new PicListAdapter(this, activity, new ArrayList<Photo>());

        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(this);

        initViews();
        loadData();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    /**
     * All three keys must match, so a reply for another album or path never replaces this grid.
     */
    @Subscribe
    public void onGetFileData(FileDataRetEvent event) {
        if (event != null && event.photoList != null &&
                loadType == event.loadType && dataType == event.dataType && path.equals(event.path)) {

            hideAllViews();

            if (event.photoList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                photoAdapter.photoList = event.photoList;
                photoAdapter.notifyDataSetChanged();
            }
            // The selection set is cleared before updatePreview re-adds only the photos the host
            // reports as selected in the new list.
            FileSelectionManager.getInstance().clearPhotos();
            updatePreview();
        }
    }

    private void initViews() {
        hideAllViews();
        progressbar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
    }

    private void hideAllViews() {
        gridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
    }

    /**
     * For load type 101, a path that is not a number returns without a request, so the spinner
     * stays up. For example, "0" loads all photos and "42" loads album 42. For other load types,
     * data type 202 loads by path and any other value loads a folder's photos.
     */
    private void loadData() {
        if (loadType == 101) {
            long albumId = 0;
            try {
                albumId = Long.parseLong(path);
            } catch (Exception e) {
                return;
            }
            if (albumId == 0) {
                new FileDataLoader().loadPhotos(activity);
            } else {
                new FileDataLoader().loadPhotosInFolder(activity, albumId);
            }
        } else {
            if (dataType == 202) {
                new FileDataLoader().loadPhotosByPath(activity, path);
            } else {
                new FileDataLoader().loadFolderPhotos(activity, path);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike the other file fragments, showing this one does not refresh the host's preview
        // bar here; updatePreview does that after data arrives.
        if (!hidden && activityHandle != null) {
            activityHandle.setFragmentHandle(this);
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
        Photo photo = null;
        if (photoAdapter.photoList != null) {
            photo = photoAdapter.photoList.get(position);
        }
        if (null == photo) {
            return;
        }

        // The whole current list is copied so the preview can page through every photo, starting
        // at the tapped position.
        Photo[] photos = new Photo[photoAdapter.photoList.size()];
        photoAdapter.photoList.toArray(photos);


        // The preview activity reads the host through this static field rather than through the
        // intent.
        PreviewMediaFileForSend.activityHandle = activityHandle;

        Intent intent = new Intent(activity, PreviewMediaFileForSend.class);
        intent.putExtra("com.baidu.hi.file.view.FileFolder.chatImid", mChatImid);
        intent.putExtra("com.baidu.hi.file.view.FileFolder.chatType", mChatType);

        // The photos are cached under the intent's hash before the activity starts, and the same
        // value is sent as the lookup key, so the preview can fetch the array.
        PhotoCache.putPhotos(intent.hashCode(), photos);
        intent.putExtra("key_images_array_id", intent.hashCode());
        intent.putExtra("key_image_position", position);
        intent.putExtra("isWebApp", isWebApp);
        intent.putExtra("isInputBar", isInputBar);

        startActivity(intent);
    }

    /**
     * 刷新
     */
    private void updatePreview() {
        // Marks each photo whose path the host reports as selected and adds it to the selection
        // manager, then asks the host to redraw its preview. This needs a non-null activityHandle.
        List<Photo> photoList = photoAdapter.photoList;
        for (Photo photo : photoList) {
            if (activityHandle.isFileElementSelected(photo.photoPath)) {
                photo.isChecked = true;
                FileSelectionManager.getInstance().addPhoto(photo);
            }
        }
        activityHandle.updatePreviewView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
