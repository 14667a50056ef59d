/*
 * Shows the list of note directories, with a create action on the navigation bar and rename or
 * delete options on long press. onCreate asks NotesDirManager to load the directories and
 * registers for bus events. The list, update and delete events then change NotesDirAdapter, so the
 * screen changes only when those events arrive, not directly when a dialog is confirmed. Creating
 * and renaming share createOrRenameDialog, which chooses create or update by whether it got a
 * title, and renameDir carries the entity being renamed from the long-press menu to that dialog.
 */
package com.baidu.hi.notes.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.notes.adapter.NotesDirAdapter;
import com.baidu.hi.notes.bean.NotesDirEntity;
import com.baidu.hi.notes.logic.NotesDirManager;
import com.baidu.hi.notes.otto.DeleteNoteDirOtto;
import com.baidu.hi.notes.otto.NotesDirListOtto;
import com.baidu.hi.notes.otto.NotesDirUpdateOtto;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.AlertOnItemClickDialog;
import com.baidu.hi.widget.ConfirmOrCancelTextDialog;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 备忘录的目录页面
 * 
 */
public class NotesDirActivity extends BaseActivity {

    private NaviBar naviBar;
    private View notesFolderAll;
    private ListView notesFolders;
    NotesDirAdapter adapter;
    /**
     * Set by the long-press menu just before the rename dialog opens, and read only when the
     * dialog has a non-empty title.
     */
    NotesDirEntity renameDir;

    /**
     * 创建/重命名笔记本分类
     */
    void createOrRenameDialog(final String title) {
        DialogManager.getInstance().showInputDialog(this, title, null, getString(R.string.notes_create_dir_title),
                -1, 0, getString(R.string.cancel), getString(R.string.notes_create_dir),
                new ConfirmOrCancelTextDialog.OnConfirmCancelListener() {

                    @Override
                    public void onConfirm(String dialogContent, String dialogInputContent, List<Integer> selectItemLists) {
                        // Empty input shows a toast and returns without creating or updating
                        // anything.
                        if (TextUtils.isEmpty(dialogInputContent)) {
                            MiscUtils.showToast(R.string.group_setting_group_name_cannot_empty);
                            return;
                        }
                        // Rename changes renameDir in place before passing it to update.
                        NotesDirEntity dir = TextUtils.isEmpty(title) ? new NotesDirEntity() : renameDir;
                        dir.setDirName(dialogInputContent);
                        // Rank is the current time in whole seconds, for example 1,000,000,000,000
                        // ms gives 1,000,000,000.
                        dir.setRank((int) (System.currentTimeMillis() / 1000));
                        // The title, not the input, decides the action: the create dialog has none
                        // and creates a new directory, while the rename dialog (titled with the
                        // directory's name) calls update with the chosen directory's entity.
                        if (TextUtils.isEmpty(title)) {
                            NotesDirManager.getInstance().create(NotesDirActivity.this, dir);
                        } else {
                            NotesDirManager.getInstance().update(NotesDirActivity.this, dir);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                });
    }
    
    /**
     * 删除笔记本分类
     */
    void deleteDialog() {
        // Shows the delete options from the notes_delete_item string array in an items dialog.
        String dialogTitle = getString(R.string.notes_dir_delete_info);
        String[] items = getResources().getStringArray(R.array.notes_delete_item);
        DialogManager.getInstance().showItemsDialog(this, dialogTitle, items, new AlertOnItemClickDialog.OnMulItemsSelectedListener() {

            @Override
            public void onClick(DialogInterface dialog, List<Integer> selectedItemLists, List<String> selectedItemList) {
            }

            @Override
            public void onConfirm(DialogInterface dialog, List<Integer> selectedItemLists, List<String> selectedItemList) {

            }
        }, true, false, null);
    };

    @Subscribe
    public void dirList(NotesDirListOtto event) {
        if (event != null) {
            // Replaces the adapter's contents with the loaded directory list; getDirListEntity()
            // is dereferenced without a null check.
            adapter.setDirs(event.getDirListEntity().getDir());
        }
    }

    @Subscribe
    public void updateNoteDir(NotesDirUpdateOtto event) {
        if (event != null) {
            // Inserts or replaces the single directory carried by the event.
            adapter.upsertDir(event.getEntity());
        }
    }

    @Subscribe
    public void deleteNoteDir(DeleteNoteDirOtto event) {
        if (event != null) {
            // Removes the directory with the event's id from the list.
            adapter.removeDir(event.getNoteDirId());
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_notes_dir;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context mCxt) {
        naviBar = (NaviBar) findViewById(R.id.navibar);
        notesFolderAll = findViewById(R.id.notes_folder_all);
        notesFolders = (ListView) findViewById(R.id.notes_folders);
    }

    @Override
    protected void initListener(final Context mCxt) {
        notesFolderAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //TODO 跳转到首页

            }
        });
        
        notesFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                NotesDirEntity item = (NotesDirEntity) parent.getAdapter().getItem(position);
                // Stores the tapped directory in NotesDirManager.
                NotesDirManager.getInstance().putEntity(item);
                //TODO 跳转到列表页
            }
        });

        notesFolders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> view, View arg1, int position, long arg3) {
                // The tapped entity is made final so the menu callback can pass it to the rename
                // dialog.
                final NotesDirEntity item = (NotesDirEntity) view.getAdapter().getItem(position);
                String dialogTitle = getString(R.string.do_next);
                String modifyName = getString(R.string.notes_dir_modify);
                String delete = getString(R.string.group_setting_confirm_delete);
                String cancal = getString(R.string.cancel);
                String[] items = new String[]{modifyName, delete, cancal};
                DialogManager.getInstance().showItemsDialog(mCxt, dialogTitle, items, new AlertOnItemClickDialog.OnMulItemsSelectedListener() {

                    @Override
                    public void onClick(DialogInterface dialog, List<Integer> selectedItemLists,
                            List<String> selectedItemList) {
                        // Only the first selected index is used: 0 renames, 1 opens the delete
                        // dialog, and 2 (cancel) falls to default.
                        if (selectedItemLists == null || selectedItemLists.size() == 0) {
                            return;
                        }
                        switch (selectedItemLists.get(0)) {
                        case 0:
                            // renameDir must be set before the dialog opens, because its onConfirm
                            // updates this field's entity.
                            renameDir = item;
                            createOrRenameDialog(item.getDirName());
                            break;
                        case 1:
                            deleteDialog();
                            break;
                        default:
                            break;
                        }

                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, List<Integer> selectedItemLists,
                            List<String> selectedItemList) {

                    }

                }, true, false, null);
                return true;
            }
        });

        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null title puts createOrRenameDialog in create mode.
                createOrRenameDialog(null);
            }
        });

    }

    @Override
    protected void initParam(Context mCxt) {
        // The adapter is created here and filled only by the bus handlers above.
        adapter = new NotesDirAdapter(this);
        naviBar.setForwardVisibility(View.VISIBLE);
        notesFolders.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loaded directories arrive through the dirList event handler rather than as a return
        // value.
        NotesDirManager.getInstance().loadDirs(this);
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }
}
