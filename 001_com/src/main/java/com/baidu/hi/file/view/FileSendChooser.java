/*
 * Lets the user browse a download tab, a photo and video album, internal storage and the SD card,
 * and pick files either to send into a chat or to hand back to a JavaScript listener for a web app
 * or input bar. Navigation is a path stack kept in the FileSelectionManager singleton: its first
 * entry chooses the root, its last the current location, and switchFragment shows one of five
 * reused fragments for that pair. The fragments call back through FileActivityHandle to add or
 * remove selections, which are checked against existence, size, extension and count limits.
 * Sending checks the network, then delivers and clears the shared selection before finishing.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.activities.album.PhotoCache;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.fragment.AlbumFragment;
import com.baidu.hi.file.fragment.FileListFragment;
import com.baidu.hi.file.fragment.FragmentHandle;
import com.baidu.hi.file.fragment.FileMainFragment;
import com.baidu.hi.file.fragment.PhotoFragment;
import com.baidu.hi.file.fragment.FileTabsFragment;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileSendChooser extends BaseActivity implements View.OnClickListener, FileActivityHandle {
    /**
     * Byte units for the size limits and for the limit text shown in toasts: 1,048,576,
     * 1,073,741,824 and 4,294,967,296. They are long, so the 4G value does not overflow an int.
     */
    private static final long NUM_1M = 1024 * 1024;
    private static final long NUM_1G = NUM_1M *1024;
    private static final long NUM_4G = NUM_1G * 4;
    /**
     * When true, the result goes to the LISTENER_INPUT_METHOD JavaScript function, and file size
     * is checked against inputBarFileMaxSize rather than the chat limit.
     */
    boolean isInputBar=false;
    /**
     * A limit in megabytes, multiplied by NUM_1M in addFileElement; initParam replaces this
     * default with the intent extra, which also defaults to 300.
     */
    private int inputBarFileMaxSize=300;
    private static final String BUNDLE_KEY_CURRENT_SELECT_NAVI_INDEX = "cur_selected_navi_index";
    private static final int NAVI_INDEX_LEFT = 0;
    private static final int NAVI_INDEX_RIGHT = 1;
    /**
     * Entries pushed on the path stack. "*" is what the getters return for an empty stack. The SD
     * and memory values are real directories resolved when the class loads, the memory one being
     * the parent of the system root directory. The album value is a marker, not a filesystem path.
     */
    public static final String PATH_VIRTUAL_ROOT = "*";
    public static final String PATH_VIRTUAL_SD = Environment.getExternalStorageDirectory().getPath();
    public static final String PATH_VIRTUAL_MEMORY = Environment.getRootDirectory().getParent();
    public static final String PATH_VIRTUAL_DOWNLOAD = Constant.VIRTUAL_DOWNLOAD_PATH;
    public static final String PATH_VIRTUAL_ALBUM = "virtual_album";
    /**
     * Used both as intent extra keys and as keys in the saved instance bundle.
     */
    public static final String CHATIMID = "com.baidu.hi.file.view.FileFolder.chatImid";
    public static final String CHATTPYE = "com.baidu.hi.file.view.FileFolder.chatType";
    private RadioButton leftRbt;
    private RadioButton rightRbt;
    private Button forwardBtn;
    private Button backBtn;
    private TextView titleTxt;
    private Button sendBtn;
    private Button previewBtn;
    private TextView selectedSizeTxt;
    private RadioGroup radioGrp;

    private FileListFragment folderListFragment;
    private PhotoFragment picListFragment;
    private FileTabsFragment tabsListFragment;
    private FileMainFragment mainFragment;
    private AlbumFragment albumListFragment;

    /**
     * The radio tab that is currently shown; onClick uses it to ignore taps on the tab that is
     * already active, and it is saved across recreation.
     */
    private int curSelectedNaviIndex = NAVI_INDEX_LEFT;
    private FragmentManager fragmentManager;

    boolean isWebApp = false;
    /**
     * Null means no extension filter; when set, it is compared with the lower-cased extension of
     * each file added in web app or input bar mode.
     */
    private List<String> acceptArray;//接受的文件后缀名
    /**
     * The selection cap in web app and input bar mode; the default of 1 allows a single file.
     */
    private int multiple = 1;//最大选择个数


    /**
     * Holds the activity through a WeakReference so pending messages do not keep a finished
     * activity reachable; every message is dropped once the reference has been cleared.
     */
    private static class ChooserHandler extends Handler {
        private final WeakReference<FileSendChooser> activityRef;

        ChooserHandler(FileSendChooser activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // Refreshes the preview button and asks the current fragment to redraw its
                    // selection marks; this does nothing until a fragment has registered through
                    // setFragmentHandle.
                    case 16389:
                        if (activityRef.get().fragmentHandle != null) {
                            activityRef.get().updatePreview();
                            activityRef.get().fragmentHandle.onRefresh();//更新列表文件选中状态
                        }
                        break;
                    case 131128:
                        // msg.obj must carry a Boolean, which is unboxed to show or hide the
                        // free-data tip.
                        activityRef.get().freeDataTips.setVisibility((boolean)msg.obj ? View.VISIBLE : View.GONE);
                        break;
                    case 16388:
                        // Removes this handler from UIEvent before finishing, so no further UI
                        // events are routed to the closing screen.
                        UIEvent.getInstance().removeHandler(activityRef.get().handler);
                        activityRef.get().finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The single handler instance, returned to the base class through initHandler.
     */
    final ChooserHandler handler = new ChooserHandler(this);
    TextView freeDataTips;
    FragmentHandle fragmentHandle;
    long chatImid;
    int chatType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_send_chooser;
    }

    @Override
    protected void initParam(final Context context) {
    }

    /**
     * Reads the launch options. Missing extras fall back to 0 for the chat id and type, false for
     * both modes, null for accept, 1 for multiple and 300 MB for the input bar limit.
     */
    private void initParam() {
        Intent intent = getIntent();
        chatImid = intent.getLongExtra(CHATIMID, 0);
        chatType = intent.getIntExtra(CHATTPYE, 0);
        isWebApp = intent.getBooleanExtra("isWebApp", false);
        acceptArray = intent.getStringArrayListExtra("accept");
        multiple = intent.getIntExtra("multiple", 1);
        isInputBar = intent.getBooleanExtra("isInputBar", false);
        inputBarFileMaxSize = intent.getIntExtra("inputbarFileMaxSize", 300);
    }

    @Override
    protected void initView(final Context context) {
        titleTxt = (TextView) findViewById(R.id.title_text);
        selectedSizeTxt = (TextView) findViewById(R.id.file_send_chooser_size_txt);
        radioGrp = (RadioGroup) findViewById(R.id.file_send_chooser_radio_grp);
        leftRbt = (RadioButton) findViewById(R.id.file_send_chooser_left_rbt);
        rightRbt = (RadioButton) findViewById(R.id.file_send_chooser_right_rbt);
        forwardBtn = (Button) findViewById(R.id.forward_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        sendBtn = (Button) findViewById(R.id.file_send_chooser_send_btn);
        previewBtn = (Button) findViewById(R.id.file_send_chooser_preview_btn);
        freeDataTips = (TextView) findViewById(R.id.file_send_freedata_tips);
        // Starts with a count of zero and a size of "0B", and keeps send disabled until
        // updateSelectedFileInfo sees a selection.
        sendBtn.setText(String.format(getString(R.string.file_send_choose_send_btn), 0));
        selectedSizeTxt.setText(String.format(getString(R.string.file_send_choose_size_txt), "0B"));
        sendBtn.setEnabled(false);
    }

    @Override
    protected void initListener(final Context context) {
        leftRbt.setOnClickListener(this);
        rightRbt.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
    }

    protected Handler initHandler() {
        return handler;
    }

    /**
     * Rebuilds the header from the path stack after everything is hidden. An empty stack shows the
     * "all" title. Otherwise the back button appears and the root decides the rest: the download
     * root shows the tab group, and the album root shows the tabs only on the album list itself.
     * For example, the stack [virtual_album, "0"] shows the video title, and any other album
     * sub-path shows the photo title. Roots that match none of the branches leave the title
     * hidden.
     */
    private void initViews() {
        backBtn.setVisibility(View.GONE);
        radioGrp.setVisibility(View.GONE);
        titleTxt.setVisibility(View.GONE);
        if (FileSelectionManager.getInstance().isPathStackEmpty()) {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(R.string.file_send_choose_all);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            String rootPath = FileSelectionManager.getInstance().getFirstPath();
            String curPath = FileSelectionManager.getInstance().getLastPath();
            if (rootPath.equals(PATH_VIRTUAL_DOWNLOAD)) {
                radioGrp.setVisibility(View.VISIBLE);
            } else if (rootPath.equals(PATH_VIRTUAL_ALBUM)) {
                if (curPath.equals(PATH_VIRTUAL_ALBUM)) {
                    radioGrp.setVisibility(View.VISIBLE);
                } else if (curPath.equals("0")) {
                    titleTxt.setVisibility(View.VISIBLE);
                    titleTxt.setText(R.string.file_send_choose_title_video);
                } else {
                    titleTxt.setVisibility(View.VISIBLE);
                    titleTxt.setText(R.string.file_send_choose_title_photo);
                }
            } else if (rootPath.equals(PATH_VIRTUAL_MEMORY)) {
                titleTxt.setVisibility(View.VISIBLE);
                titleTxt.setText(R.string.file_send_choose_memory);
            } else if (rootPath.equals(PATH_VIRTUAL_SD)) {
                titleTxt.setVisibility(View.VISIBLE);
                titleTxt.setText(R.string.file_send_choose_sd_card);
            }
        }
        // Set from HolyCardLogic here; handler message 131128 can change it later.
        freeDataTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
    }

    /**
     * Both getters return "*" for an empty stack, which switchFragment maps to the main fragment.
     */
    private String getCurPath() {
        return FileSelectionManager.getInstance().getLastPathOr(PATH_VIRTUAL_ROOT);
    }

    private String getRootPath() {
        return FileSelectionManager.getInstance().getFirstPathOr(PATH_VIRTUAL_ROOT);
    }

    private boolean checkFileSelected(String path) {
        return FileSelectionManager.getInstance().containsSelectedId(path);
    }

    /**
     * Pops first, because switchFragment and initViews both read the stack to decide what to show.
     */
    private void backFragment() {
        FileSelectionManager.getInstance().removeLastPath();
        switchFragment();
        initViews();
    }

    /**
     * Hides every fragment created so far, so after switchFragment shows or adds one, only that
     * one is visible. Fragments are added once and then reused.
     */
    private void hideFragment(FragmentTransaction fragTransaction) {
        if (null != fragTransaction) {
            if (null != picListFragment) {
                fragTransaction.hide(picListFragment);
            }
            if (null != folderListFragment) {
                fragTransaction.hide(folderListFragment);
            }
            if (null != tabsListFragment) {
                fragTransaction.hide(tabsListFragment);
            }
            if (null != albumListFragment) {
                fragTransaction.hide(albumListFragment);
            }
            if (null != mainFragment) {
                fragTransaction.hide(mainFragment);
            }
        }
    }

    /**
     * Send is enabled only with at least one selection. The size text formats the running total
     * that addFileElement and removeFileElement keep through addTotalSize and subtractTotalSize.
     */
    private void updateSelectedFileInfo() {
        if (FileSelectionManager.getInstance().getSelectedCount() > 0) {
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setEnabled(false);
        }
        selectedSizeTxt.setText(String.format(getString(R.string.file_send_choose_size_txt), Formatter.formatShortFileSize(this, FileSelectionManager.getInstance().getTotalSize())));
        String getSelectedNum = String.format(getString(R.string.file_send_choose_send_btn), FileSelectionManager.getInstance().getSelectedCount());
        sendBtn.setText(getSelectedNum);
    }

    /**
     * The web app and input bar listeners receive a null list to signal that nothing was chosen.
     * The shared selection is cleared so the next chooser starts empty.
     */
    private void cancel() {
        if (isWebApp) {
            List list = null;
            CallJsFunctionEvent.callFunction("LISTENR_FILE_CHOOSER", list);
        }
        if (isInputBar) {
            List list = null;
            CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", list);
        }
        FileSelectionManager.getInstance().clear();
        finish();
    }

    private void switchFragment() {
        // fragmentManager is assigned in onCreate; calls made before that do nothing.
        if (null == fragmentManager) {
            return;
        }
        String rootPath = getRootPath();
        String curPath = getCurPath();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        hideFragment(fragTransaction);
        // The memory and SD roots match any non-empty current path and share one
        // folderListFragment, which setArgs re-targets to the new directory instead of adding
        // another fragment.
        if (rootPath.equals(PATH_VIRTUAL_MEMORY) && !TextUtils.isEmpty(curPath)) {
            if (null == folderListFragment) {
                folderListFragment = FileListFragment.newInstance(curPath, FILE_TYPE.ALL, true);
                fragTransaction.add(R.id.main_layout, folderListFragment);
            } else {
                folderListFragment.setArgs(curPath, 0, 0,
                        true, true);
                fragTransaction.show(folderListFragment);
            }
        } else if (rootPath.equals(PATH_VIRTUAL_SD) && !TextUtils.isEmpty(curPath)) {
            if (null == folderListFragment) {
                folderListFragment = FileListFragment.newInstance(curPath, FILE_TYPE.ALL, true);
                fragTransaction.add(R.id.main_layout, folderListFragment);
            } else {
                folderListFragment.setArgs(curPath, 0, 0,
                        true, true);
                fragTransaction.show(folderListFragment);
            }
        } else if (rootPath.equals(PATH_VIRTUAL_ROOT) && curPath.equals(PATH_VIRTUAL_ROOT)) {
            // The main fragment is shown only for an empty stack, where both getters return "*".
            if (null == mainFragment) {
                mainFragment = new FileMainFragment();
                fragTransaction.add(R.id.main_layout, mainFragment);
            } else {
                mainFragment.setArgs(curPath, 0, 0,
                        true, true);
                fragTransaction.show(mainFragment);
            }
        } else if (rootPath.equals(PATH_VIRTUAL_ALBUM) && curPath.equals(PATH_VIRTUAL_ALBUM)) {
            if (null == albumListFragment) {
                albumListFragment = AlbumFragment.newInstance(curPath);
                fragTransaction.add(R.id.main_layout, albumListFragment);
            } else {
                albumListFragment.setArgs(curPath, 0, 0,
                        true, true);
                fragTransaction.show(albumListFragment);
            }
            // Checking the radio button here keeps curSelectedNaviIndex matching the shown tab, so
            // the guard in onClick stays right after back navigation.
            rightRbt.setChecked(true);
            curSelectedNaviIndex = NAVI_INDEX_RIGHT;
        } else if (rootPath.equals(PATH_VIRTUAL_DOWNLOAD) && curPath.equals(PATH_VIRTUAL_DOWNLOAD)) {
            // The web app and input bar flags are passed only when the fragment is created; a
            // reused instance keeps the flags it was built with.
            if (null == tabsListFragment) {
                tabsListFragment = new FileTabsFragment();
                tabsListFragment.setWebApp(isWebApp);
                tabsListFragment.setInputBar(isInputBar);
                fragTransaction.add(R.id.main_layout, tabsListFragment);
            } else {
                tabsListFragment.setArgs(curPath, 0, 0,
                        true, true);
                fragTransaction.show(tabsListFragment);
            }
            leftRbt.setChecked(true);
            curSelectedNaviIndex = NAVI_INDEX_LEFT;
        } else if (rootPath.equals(PATH_VIRTUAL_ALBUM) && !TextUtils.isEmpty(curPath)) {
            if (null == picListFragment) {
                // The same arguments are passed on reuse through setArgs, so a reused fragment
                // keeps the mode it was created with.
                picListFragment = PhotoFragment.newInstance(curPath, 101, 0);
                picListFragment.setWebApp(isWebApp);
                picListFragment.setInputBar(isInputBar);
                fragTransaction.add(R.id.main_layout, picListFragment);
            } else {
                picListFragment.setArgs(curPath, 101, 0,
                        true, true);
                fragTransaction.show(picListFragment);
            }
        }
        // The commit runs even when no branch matched, which leaves every fragment hidden.
        fragTransaction.commit();
    }

    /**
     * Chat types 6 and 2 read the group limit from preferences, passing NUM_1G in the array
     * argument. Type 1 reads the other key, passing NUM_4G. Every other type gets a fixed 300 ×
     * 1,048,576 = 314,572,800 bytes.
     */
    private long getMaxFileSize() {
        if ((chatType == 6) || (chatType == 2)) {
            return PreferenceUtil.getLong("KEY_FILE_MAX_SIZE_GROUP", new long[]{NUM_1G});
        } else if (chatType == 1) {
            return PreferenceUtil.getLong("KEY_FILE_MAX_SIZE_DOUBLE", new long[]{NUM_4G});
        }
        return 300 * NUM_1M;
    }

    /**
     * With no network, only an alert is shown and the selection is kept. On Wi-Fi, or when free
     * data is active, the files are delivered at once. Otherwise a confirmation dialog appears:
     * its right button delivers in the same three ways, and its left button just closes it,
     * keeping the selection.
     */
    private void sendFile(final List<String> selectedPaths) {
        if (BOSNetworkTypeUtil.isNetworkConnected(this)) {
            if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI == BOSNetworkTypeUtil.getNetworkType(FileSendChooser.this) || HolyCardLogic.getInstance().isFree()) {
                if (isWebApp) {
                    CallJsFunctionEvent.callFunction("LISTENR_FILE_CHOOSER", selectedPaths);
                    FileSelectionManager.getInstance().clear();
                    FileSendChooser.this.finish();
                } else if (isInputBar) {
                    // The input bar list starts with an empty string, followed by the ids read
                    // from FileSelectionManager rather than from the selectedPaths argument; in
                    // onClick both come from getSelectedIds.
                    List selectPaths = new ArrayList<String>();
                    selectPaths.add("");
                    selectPaths.addAll(FileSelectionManager.getInstance().getSelectedIds());
                    CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", selectPaths);
                    FileSelectionManager.getInstance().clear();
                    FileSendChooser.this.finish();
                } else {
                    // Each delivery path clears the shared selection before finishing, so it does
                    // not carry over to the next chooser.
                    MessageManager.getInstance().sendFiles(selectedPaths, FileSendChooser.this.chatImid, FileSendChooser.this.chatType);
                    FileSelectionManager.getInstance().clear();
                    FileSendChooser.this.finish();
                }
            } else {
                DialogManager.getInstance().showConfirmDialog(FileSendChooser.this,
                        FileSendChooser.this.getString(R.string.fshare_title_toast),
                        FileSendChooser.this.getString(R.string.fshare_networktoast_upload),
                        FileSendChooser.this.getString(R.string.fshare_button_cancel),
                        FileSendChooser.this.getString(R.string.fshare_button_send),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                if (isWebApp) {
                                    CallJsFunctionEvent.callFunction("LISTENR_FILE_CHOOSER", selectedPaths);
                                    FileSelectionManager.getInstance().clear();
                                    FileSendChooser.this.finish();
                                } else if (isInputBar) {
                                    List selectPaths = new ArrayList<String>();
                                    selectPaths.add("");
                                    selectPaths.addAll(FileSelectionManager.getInstance().getSelectedIds());
                                    CallJsFunctionEvent.callFunction("LISTENER_INPUT_METHOD", selectPaths);
                                    FileSelectionManager.getInstance().clear();
                                    FileSendChooser.this.finish();
                                } else {
                                    MessageManager.getInstance().sendFiles(selectedPaths, FileSendChooser.this.chatImid, FileSendChooser.this.chatType);
                                    FileSelectionManager.getInstance().clear();
                                    FileSendChooser.this.finish();
                                }
                                return true;
                            }
                        });
            }
        } else {
            // Both callbacks return true and do nothing else, so closing the alert leaves the
            // screen and its selection as they were.
            DialogManager.getInstance().showAlertDialog(FileSendChooser.this,
                    FileSendChooser.this.getString(R.string.fshare_title_network_toast),
                    FileSendChooser.this.getString(R.string.fshare_no_network_toast),
                    FileSendChooser.this.getString(R.string.fshare_no_network_button),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.file_send_chooser_left_rbt:
                // Switching tabs replaces the top of the stack instead of pushing, so the stack
                // [download] becomes [virtual_album] and back history does not grow.
                // switchFragment then updates curSelectedNaviIndex.
                if (curSelectedNaviIndex != NAVI_INDEX_LEFT) {
                    FileSelectionManager.getInstance().removeLastPath();
                    FileSelectionManager.getInstance().pushPath(PATH_VIRTUAL_DOWNLOAD);
                    switchFragment();
                }
                break;
            case R.id.file_send_chooser_right_rbt:
                if (curSelectedNaviIndex != NAVI_INDEX_RIGHT) {
                    FileSelectionManager.getInstance().removeLastPath();
                    FileSelectionManager.getInstance().pushPath(PATH_VIRTUAL_ALBUM);
                    switchFragment();
                }
                break;
            case R.id.back_btn:
                backFragment();
                break;
            case R.id.forward_btn:
                cancel();
                break;
            case R.id.file_send_chooser_send_btn:
                // While any folder is among the selections, the tap is ignored with no message.
                if (FileSelectionManager.getInstance().containsFolder()) {//判断发送文件夹，返回
                    return;
                }
                sendFile(FileSelectionManager.getInstance().getSelectedIds());
                break;
            case R.id.file_send_chooser_preview_btn:
                //发送文件预览
                List<Photo> photoList = FileSelectionManager.getInstance().getPhotos();
                Photo []photos = new Photo[photoList.size()];
                photoList.toArray(photos);

                // This static field lets the preview screen call back into this activity through
                // FileActivityHandle.
                PreviewMediaFileForSend.activityHandle = FileSendChooser.this;
                final Intent intent = new Intent(FileSendChooser.this, PreviewMediaFileForSend.class);
                intent.putExtra(CHATIMID, chatImid);
                intent.putExtra(CHATTPYE, chatType);

                // The photo array is handed over through PhotoCache, keyed by the intent's
                // hash code, instead of going in the extras. The preview screen looks it up with
                // key_images_array_id.
                final int arrayID = intent.hashCode();
                PhotoCache.putPhotos(arrayID, photos);
                intent.putExtra("key_images_array_id", arrayID);
                intent.putExtra("key_image_position", 0);
                // Passes the mode flags on, so the preview screen knows which kind of delivery
                // applies.
                intent.putExtra("isWebApp",isWebApp);
                intent.putExtra("isInputBar",isInputBar);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_KEY_CURRENT_SELECT_NAVI_INDEX, curSelectedNaviIndex);
        outState.putLong(CHATIMID, chatImid);
        outState.putInt(CHATTPYE, chatType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the chat ids and tab index come back from the bundle, and the intent
        // options such as isWebApp, accept, multiple and the size limits are read again. No start
        // path is pushed.
        initParam();
        if (null != savedInstanceState) {
            // 从意外中恢复
            chatImid = savedInstanceState.getLong(CHATIMID);//设置ChatImid
            chatType = savedInstanceState.getInt(CHATTPYE);
            curSelectedNaviIndex = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_SELECT_NAVI_INDEX);
        } else {
            // A fresh start begins on the download tabs, with the stack [download].
            FileSelectionManager.getInstance().pushPath(PATH_VIRTUAL_DOWNLOAD);//设置起始文件路径
        }
        fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment fields are null, so switchFragment would add new
        // fragments. Removing the ones the framework restored into main_layout keeps stale copies
        // from stacking under them.
        if (null != savedInstanceState && null != fragmentManager.getFragments()) {
            FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (null != fragment && fragment.getId() == R.id.main_layout) {
                    removeTransaction.remove(fragment);
                }
            }
            removeTransaction.commit();
        }
        // The header is built before switchFragment. updatePreview returns early here because no
        // fragment has registered yet.
        initViews();
        updatePreview();
        updateSelectedFileInfo();
        switchFragment();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back pops while the stack has entries. For example, [download] becomes empty, which
        // shows the main fragment with the "all" title, and a further back press cancels.
        if (!FileSelectionManager.getInstance().isPathStackEmpty()) {
            backFragment();
        } else {
            cancel();
        }
    }
    //Fragment接口回调代码
    //展示 更新
    void updatePreview() {
        // The preview button is shown only after a fragment has registered, and only while at
        // least one selected item is a photo.
        if (fragmentHandle == null) {
            return;
        }
        if (FileSelectionManager.getInstance().getPhotoCount() >0) {
            previewBtn.setVisibility(View.VISIBLE);
        } else {
            previewBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFragmentHandle(FragmentHandle fragment) {
        fragmentHandle = fragment;
    }

    @Override
    public long getChatImid() {
        return chatImid;
    }

    @Override
    public int getChatType() {
        return chatType;
    }

    @Override
    public int addFileElement(String path) {
        if (checkFileSelected(path)) {
            LogUtil.e("file_send_choose", "adding already added file");
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(FileSendChooser.this, R.string.file_send_choose_msg_no_file, Toast.LENGTH_SHORT).show();
                return 23;
            } else if (FileUtil3.getFileSize(file) == 0) {
                Toast.makeText(FileSendChooser.this, R.string.file_send_choose_msg_empty_file, Toast.LENGTH_SHORT).show();
                return 26;
            }

            long fileMaxSize = getMaxFileSize();
            // The chat limit applies only outside input bar mode. The limit text switches unit at
            // 1G: 1,073,741,824 gives "1.0G", and 314,572,800 gives "300.0M".
            if (file.length() > fileMaxSize&&!isInputBar) {
                DecimalFormat dfs = new DecimalFormat("#.0");
                String maxSizeText = "";
                if (fileMaxSize >= NUM_1G) {
                    maxSizeText = dfs.format(fileMaxSize * 1.0 / NUM_1G) + "G";
                } else {
                    maxSizeText = dfs.format(fileMaxSize * 1.0 / NUM_1M) + "M";
                }
                Toast.makeText(FileSendChooser.this, getString(R.string.file_send_choose_msg_too_large_file_args, maxSizeText), Toast.LENGTH_SHORT).show();
                return 24;
            }
            else if (isInputBar&&file.length() > inputBarFileMaxSize * NUM_1M) {
                Toast.makeText(FileSendChooser.this, getString(R.string.group_app_inputbar_file_out_maxsize, inputBarFileMaxSize), Toast.LENGTH_SHORT).show();
                return 24;
            } else if ((isWebApp || isInputBar) && null != acceptArray) {
                String type = "";
                if (null == FileUtil3.getExtension(file.getName())) {
                    type = "";
                } else {
                    type = FileUtil3.getExtension(file.getName()).toLowerCase();
                }
                if (!acceptArray.contains(type)) {
                    Toast.makeText(FileSendChooser.this, R.string.web_input_bar_file_no_accept, Toast.LENGTH_SHORT).show();
                    return 27;
                }
            }
            if (isWebApp || isInputBar) { //webapp自带的文件选择组件
                // A count above multiple − 1 means this file would exceed the cap. With multiple
                // at 1, one existing selection blocks a second file. Chat mode uses a fixed cap of
                // 9.
                if (FileSelectionManager.getInstance().getSelectedCount() > multiple - 1) {
                    Toast.makeText(FileSendChooser.this, String.format(getString(R.string.file_send_choose_msg_too_many_file), multiple),
                            Toast.LENGTH_SHORT).show();
                    return 22;
                }
            } else {
                if (FileSelectionManager.getInstance().getSelectedCount() > 9 - 1) {
                    Toast.makeText(FileSendChooser.this, String.format(getString(R.string.file_send_choose_msg_too_many_file), 9),
                            Toast.LENGTH_SHORT).show();
                    return 22;
                }
            }
            // The total grows by file.length() here and shrinks by file.length() in
            // removeFileElement, so the two stay paired per path.
            FileSelectionManager.getInstance().addSelectedId(path);//添加更新
            FileSelectionManager.getInstance().addTotalSize(file.length());
            updateSelectedFileInfo();
        }
        return 21;
    }

    @Override
    public int removeFileElement(String path) {
        // An empty path returns 32. A file that no longer exists returns 34 and stays selected. A
        // path that was not selected returns 33. A successful removal lowers the total and returns
        // 31.
        if (TextUtils.isEmpty(path)) {
            return 32;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 34;
        }
        if (FileSelectionManager.getInstance().removeSelectedId(path)) {
            FileSelectionManager.getInstance().subtractTotalSize(file.length());
            updateSelectedFileInfo();
            return 31;
        } else {
            return 33;
        }
    }

    @Override
    public String getCurrentPath() {
        return getCurPath();
    }

    @Override
    public void enterFragment(String path) {
        // Pushes before switchFragment and initViews, since both read the new top of the stack.
        FileSelectionManager.getInstance().pushPath(path);//添加
        switchFragment();
        initViews();
    }

    @Override
    public FragmentTransaction getFragmentTransaction() {
        // Each call starts a new transaction for the caller to commit; it needs fragmentManager,
        // which onCreate sets.
        return fragmentManager.beginTransaction();
    }

    @Override
    public boolean isFileElementSelected(String path) {
        return checkFileSelected(path);
    }

    @Override
    public void updatePreviewView() {
         updatePreview();
    }
}
