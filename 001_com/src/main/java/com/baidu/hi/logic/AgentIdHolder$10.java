/*
 * Prepares and starts a group file download. It checks that the name resolves inside the group
 * file directory, records the task as a GroupAppFileEntity in the group file DAO and adds it to
 * the shared AgentIdHolder.downloadQueue. It then picks a local file name not yet in use and asks
 * the outer holder to start downloads. Results reach the page through CallJsFunctionEvent
 * callbacks whose names end in the group id, or through outer.notifyResult with code 400 on
 * rejection or insert failure. After the first batch, each finished download starts one more while
 * the queue still holds entries.
 */
package com.baidu.hi.logic;

import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

class AgentIdHolder$10 implements Runnable {
    final String groupId;
    final int fileSize;
    final AgentIdHolder outer;
    final String md5;
    final int fileType;
    final String name;
    final String url;

    AgentIdHolder$10(final AgentIdHolder agent, final String groupId, final String name, final int fileSize, final String md5, final String url, final int fileType) {
        this.outer = agent;
        this.groupId = groupId;
        this.name = name;
        this.fileSize = fileSize;
        this.md5 = md5;
        this.url = url;
        this.fileType = fileType;
    }

    @Override
    public void run() {
        LogUtil.d("HttpFileDownloadLogic", "有网络，开始下载");
        // The task key is a random UUID with its dashes removed, 32 hex characters. It serves both
        // as the DAO key and as the value sent to the ready callback.
        final String key = UUID.randomUUID().toString().replace("-", "").trim();
        // The canonical-path check rejects names that resolve outside the group directory, such as
        // ones containing "..". In that case nothing is stored or queued.
        if (!isInsideGroupDir(Constant.GROUP_FILE_DIR + name)) {
            LogUtil.e("HttpFileDownloadLogic", "invalid file name: " + name);
            GroupAppFileEntity rejected = new GroupAppFileEntity();
            rejected.setTaskId(key);
            rejected.setName(name);
            rejected.setUrl(url);
            // filePath carries the group id rather than a path; the JS callback names used later
            // are built from it.
            rejected.setFilePath(groupId);
            outer.notifyResult(rejected, 400, "文件名无效", false);
            return;
        }
        // The lookup uses the freshly generated key. When a row is found, it is reused and queued
        // without its fields being reset.
        GroupAppFileEntity entity = (GroupAppFileEntity) GroupAppFileDao.getInstance().get(key);
        if (entity != null) {
            entity.setFilePath(groupId);
            LogUtil.d("HttpFileDownloadLogic", "get data from db: " + entity.toString());
            AgentIdHolder.downloadQueue.add(entity);
            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_READY_CALLBACK" + groupId, key);
        } else {
            entity = new GroupAppFileEntity();
            entity.setTaskId(key);
            entity.setName(name);
            entity.setSize(fileSize);
            entity.setMd5(md5);
            entity.setUrl(url);
            entity.setFileStaticPath(Constant.GROUP_FILE_DIR + entity.getName());
            entity.setProcess(0);
            entity.setOffset(0l);
            entity.setStatus(0);
            entity.setUploadOrDownload(1);
            // The referenceCount field stores the fileType argument.
            entity.setReferenceCount(fileType);
            entity.setFilePath(groupId);

            LogUtil.d("HttpFileDownloadLogic", "new data: " + entity.toString());

            // The entity is added to the queue whether or not the insert returns a positive row
            // id. On failure, the caller is notified first.
            long rowId = GroupAppFileDao.getInstance().insertEntity(entity);
            if (rowId > 0) {
                CallJsFunctionEvent.callFunction("DOWNLODE_FILE_READY_CALLBACK" + groupId, key);
            } else {
                outer.notifyResult(entity, 400, "插入数据库失败", false);
            }
            AgentIdHolder.downloadQueue.add(entity);
        }
        File file = new File(entity.getFileStaticPath());
        // For the name "a.txt", filename is "a" and extName is "txt". If a non-empty a.txt already
        // exists, the loop tries a(1).txt and then a(2).txt, replacing the text after the last "("
        // on each pass.
        final String extName = FileUtil3.getFileExtension(name);
        String filename = name;
        if (name.contains(".")) {
            filename = name.substring(0, name.lastIndexOf("."));
        }
        String target = entity.getFileStaticPath();
        int num = 1;
        // append "(n)" to the name until no non-empty file with that name exists
        while (file.exists() && file.length() > 0) {
            if (filename.contains("(")) {
                filename = filename.substring(0, filename.lastIndexOf("(")) + "(" + num + ")";
            } else {
                filename = filename + "(" + num + ")";
            }
            LogUtil.d("HttpFileDownloadLogic", "filename: " + filename);
            target = Constant.GROUP_FILE_DIR + filename + "." + extName;
            file = new File(target);
            num++;
        }
        // The final name and path are written back to the row under the task key before any
        // download starts.
        entity.setName(filename + "." + extName);
        entity.setFileStaticPath(target);
        GroupAppFileDao.getInstance().updateEntityByKey(entity, entity.getTaskId());
        LogUtil.d("HttpFileDownloadLogic", "准备进行下载");
        // The first call passes 3, and the end callback passes 1 while re-passing itself. This
        // continues while downloadQueue still holds entries; once the queue is empty the chain
        // stops.
        outer.startDownloads(3, new AgentIdHolder.HttpDownloadCallback() {
            @Override
            public void onDownloadEnd(final Object object) {
                if (AgentIdHolder.downloadQueue != null && AgentIdHolder.downloadQueue.size() > 0) {
                    outer.startDownloads(1, this);
                } else {
                    LogUtil.d("HttpFileDownloadLogic", "队列所有任务下载完成");
                }
            }
        });
    }

    /**
     * Returns true only when the canonical form of path starts with the canonical group directory
     * plus a trailing separator. The separator keeps a sibling directory whose name merely begins
     * with the same text from matching. Any IOException while resolving the path counts as
     * outside.
     */
    private static boolean isInsideGroupDir(final String path) {
        try {
            String base = new File(Constant.GROUP_FILE_DIR).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
