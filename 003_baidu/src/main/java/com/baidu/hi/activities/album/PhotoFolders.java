/*
 * Shows the device's photo folders and opens the chosen one in FolderPhotos. initParam reads the
 * caller's selection settings from the launch intent, onCreate fills the list with albums from
 * MediaLibrary, and a tap forwards those same settings plus the folder's id. Backing out, by the
 * navigation bar or the back key, first runs cancelHandle. A weakly linked handler closes the page
 * when UIEvent sends it certain message codes.
 */
package com.baidu.hi.activities.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.PhotoFolderAdapter;
import com.baidu.hi.entity.Album;
import com.baidu.hi.logic.PicUploadLogic;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.MediaLibrary;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoFolders extends BaseActivity {
    private ListView folderList;
    private List<Album> folders;
    private PhotoFolderAdapter folderAdapter;
    private NaviBar naviBar;
    /**
     * True from onPause until the next onResume; callers read it through isPaused.
     */
    private boolean mPause;
    public static final String SELECT_IMAGE_TYPE = "select_image_type";

    /**
     * The one handler instance returned by both initHandler and getHandler, so the instance
     * removed from UIEvent is the same one this page uses.
     */
    private final FolderHandler handler = new FolderHandler(this);

    public static final String SELECT_CUSTOM_FACE_COUNT = "select_custom_face_count";
    public static final String KEY_SHOW_ORIGINAL_MENU = "KEY_SHOW_ORIGINAL_MENU";
    public static final String SELECT_MAX_COUNT = "select_max_count";
    int curCustomFaceCount = 0;
    /**
     * Nine is the default selection limit, used again in initParam when the intent carries no
     * value.
     */
    int maxCount = 9;
    int selectImageType;
    public static final int SELECT_IMAGE_FOR_CHAT = 0;
    public static final int SELECT_IMAGE_FOR_QR_CODE = 1;
    public static final int SELECT_IMAGE_FOR_CUSTOM_FACE_CODE = 2;
    public static final int SELECT_IMAGE_FOR_JS_UPLOAD_CODE = 3;
    public static final int SELECT_IMAGE_FOR_NOTE = 4;
    String fromClassName = "";
    boolean showBottomMenu = true;
    /** 页面进入可选择类型 */
    List<String> acceptArray = null;

    @Override
    protected void initParam(Context context) {
        // Every extra falls back to a default except fromClassName and acceptArray, which stay
        // null when the caller omits them.
        Intent intent = getIntent();
        curCustomFaceCount = intent.getIntExtra(SELECT_CUSTOM_FACE_COUNT, 0);
        maxCount = intent.getIntExtra(SELECT_MAX_COUNT, 9);
        selectImageType = intent.getIntExtra(SELECT_IMAGE_TYPE, SELECT_IMAGE_FOR_CHAT);
        fromClassName = getIntent().getStringExtra("from_class_name");
        showBottomMenu = getIntent().getBooleanExtra(KEY_SHOW_ORIGINAL_MENU, true);
        acceptArray = intent.getStringArrayListExtra("accept");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_folders;
    }

    @Override
    protected void initView(Context context) {
        folderList = (ListView) findViewById(R.id.folder_list);
        folders = new ArrayList<>();
        folderAdapter = new PhotoFolderAdapter(this, folders);
        folderList.setAdapter(folderAdapter);
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    @Override
    protected void initListener(Context context) {
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each selection setting is passed on unchanged, so the folder's photo page
                // applies the same limits and type; the row id the adapter reports for the tapped
                // folder travels as bucket_id.
                Intent intent = new Intent(PhotoFolders.this, FolderPhotos.class);
                intent.putExtra(SELECT_CUSTOM_FACE_COUNT, curCustomFaceCount);
                intent.putExtra(SELECT_MAX_COUNT, maxCount);
                intent.putExtra(SELECT_IMAGE_TYPE, selectImageType);
                intent.putExtra("bucket_id", id);
                intent.putExtra("from_class_name", fromClassName);
                intent.putExtra(KEY_SHOW_ORIGINAL_MENU, showBottomMenu);
                // The cast holds because acceptArray came from getStringArrayListExtra; a null
                // list is passed on as null.
                intent.putStringArrayListExtra("accept", (ArrayList<String>) acceptArray);
                startActivity(intent);
            }
        });

        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Running cancelHandle before finish keeps the navigation bar's cancel in step
                // with the back key path in onBackPressed.
                cancelHandle();
                finish();
            }
        });
    }

    /**
     * 点击取消次要的操作
     */
    void cancelHandle() {
        // Only the JS upload type reports a cancel; every other selection type closes without
        // notifying anyone.
        if (selectImageType == SELECT_IMAGE_FOR_JS_UPLOAD_CODE) {
            PicUploadLogic.getInstance().notifyUploadEvent(2);
        }
    }

    @Override
    public void onBackPressed() {
        this.cancelHandle();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // The album style depends on the selection type: chat (0) keeps 1000, while QR code,
        // custom face, JS upload and note (1 to 4) switch to 1001.
        int albumStyle = 1000;
        if (selectImageType == SELECT_IMAGE_FOR_CUSTOM_FACE_CODE || selectImageType == SELECT_IMAGE_FOR_QR_CODE
                || selectImageType == SELECT_IMAGE_FOR_JS_UPLOAD_CODE
                || selectImageType == SELECT_IMAGE_FOR_NOTE) {
            albumStyle = 1001;
        }

        // Relies on folders, folderAdapter and selectImageType already being set by initView and
        // initParam before this point, otherwise addAll would fail or the wrong style would be
        // chosen.
        List<Album> folderList = MediaLibrary.getInstance().listAlbums(this, albumStyle);
        folders.addAll(folderList);
        folderAdapter.notifyDataSetChanged();
    }

    /** 处理UIEvent消息，收到后关闭页面 */
    private static class FolderHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a closed page in memory.
         */
        private final WeakReference<PhotoFolders> activityRef;

        FolderHandler(PhotoFolders activity) {
            this.activityRef = new WeakReference<PhotoFolders>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 12346, 12347 and 12344 unregister this page's handler from UIEvent and
                // then close it; 12343 only closes it; all other codes are ignored.
                case 12346:
                case 12347:
                    UIEvent.getInstance().removeHandler(activityRef.get().initHandler());
                    activityRef.get().cleanFinish();
                    break;
                case 12343:
                    activityRef.get().cleanFinish();
                    break;
                case 12344:
                    UIEvent.getInstance().removeHandler(activityRef.get().initHandler());
                    activityRef.get().cleanFinish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void checkFling(int count) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here means isPaused reports false again once the page is back in
        // front.
        if (mPause) {
            mPause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isPaused() {
        return mPause;
    }
}
