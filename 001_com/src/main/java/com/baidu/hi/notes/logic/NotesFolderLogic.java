/*
 * Sends folder create and folder list requests to the note server and reports the outcomes on the
 * application event bus. createFolder builds a folder entity on a background thread, stamped with
 * server time and using that time as a provisional id, then sends it. On a 200 reply the server's
 * dirId replaces the provisional id, the folder is saved through NotesDirLogic, and an update
 * event is posted. fetchDirList always asks for the first 30 folders and posts the parsed list.
 * Failures are only logged.
 */
package com.baidu.hi.notes.logic;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.notes.bean.NotesDirEntity;
import com.baidu.hi.notes.bean.NotesDirListEntity;
import com.baidu.hi.notes.otto.NotesDirListOtto;
import com.baidu.hi.notes.otto.NotesDirUpdateOtto;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

public class NotesFolderLogic {

    private static volatile NotesFolderLogic instance;

    private NotesFolderLogic() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static NotesFolderLogic getInstance() {
        if (instance == null) {
            synchronized (NotesFolderLogic.class) {
                if (instance == null) {
                    instance = new NotesFolderLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 创建事项文件夹
     */
    public void createFolder(final Context context, final String folderName) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Create, update and provisional dir id all take the same server time value; the
                // id is replaced once the server replies.
                NotesDirEntity notesDirEntity = new NotesDirEntity();
                notesDirEntity.setCreateTime(ServerTimeManager.getInstance().getServerTime());
                notesDirEntity.setDirId(notesDirEntity.getCreateTime());
                notesDirEntity.setUpdateTime(notesDirEntity.getCreateTime());
                notesDirEntity.setDirName(folderName);

                // 发到后台服务器
                sendCreateDir(context, notesDirEntity);
            }
        });
    }

    /**
     * 通知后台创建文件夹
     */
    void sendCreateDir(final Context context, final NotesDirEntity dir) {

        // Only the name and create time are sent; the server supplies the real id.
        JSONObject body = new JSONObject();
        body.put("dirName", dir.getDirName());
        body.put("createTime", dir.getCreateTime());

        HttpClientMgr.getInstance().requestJson(Constant.NOTE_SERVER_URL
                + "note/dir/create", body, null, new MessageListener() {

            @Override
            public void receive(String content) {
                LogUtil.D("NotesFolderLogic", "--createDir--onSuccess--" + content);

                JSONObject json = JSONObject.parseObject(content);
                int code = json.getInteger("code");
                // Only code 200 is a success; any other code is passed to fail, which only logs.
                if (code == 200) {
                    long dirId = json.getLong("dirId");
                    dir.setDirId(dirId);

                    // Saved after the server id is set, so the stored folder carries the id
                    // returned by the server.
                    NotesDirLogic.getInstance().updateDir(dir);

                    // 发送otto事件，通知ui界面更新列表
                    HiApplication.getInstance().postEvent(new NotesDirUpdateOtto(dir));

                } else {
                    fail(code, null);
                }
            }

            @Override
            public void fail(int code, String content) {
                LogUtil.E("NotesFolderLogic", "--createDir--onFailure--" + code);
            }
        });
    }

    private void requestDirList(Context context, long lastSyncTime, long sessionId, long lastDirType, long lastDirId) {
        JSONObject body = new JSONObject();
        body.put("sortType", 3);
        body.put("pageSize", 30);
        // The four paging cursor fields are sent only when all of them are nonzero; if any one is
        // 0, a first-page request is made.
        if (!(lastSyncTime == 0 || sessionId == 0 || lastDirType == 0 || lastDirId == 0)) {
            body.put("lastSyncTime", lastSyncTime);
            body.put("sessionId", sessionId);
            body.put("lastDirType", lastDirType);
            body.put("lastDirId", lastDirId);
        }
        HttpClientMgr.getInstance().requestJson(Constant.NOTE_SERVER_URL + "note/dir/get",
                body, null, new MessageListener() {
                    @Override
                    public void receive(String content) {
                        LogUtil.D("NotesFolderLogic", "--dirListGet--onSuccess--" + content);

                        NotesDirListEntity dirListEntity = JSONObject.parseObject(content, NotesDirListEntity.class);
                        HiApplication.getInstance().postEvent(new NotesDirListOtto(dirListEntity));
                    }

                    @Override
                    public void fail(int statusCode, String content) {
                        LogUtil.E("NotesFolderLogic", "--dirListGet--onFailure--" + statusCode);
                    }
                });
    }

    /**
     * 获取文件夹列表
     */
    public void fetchDirList(final Context context) {
        // Passing all zeros always requests the first page.
        requestDirList(context, 0, 0, 0, 0);
    }

}
