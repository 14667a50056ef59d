/*
 * Runs once per url download request: builds a GroupFileTask under a random key, rejects names
 * that leave the group directory, stores the task, tells the page its key when the row went in,
 * and queues it. It then renames the target so that it does not overwrite a non-empty file of the
 * same name, and stores the final name and path. Finally it asks startQueuedDownloads for three
 * downloads, and the callback given here chains one more each time one of them ends.
 */
package com.baidu.hi.logic;

import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.bean.GroupFileTask;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Queues one web app file download by url: stores a new task under a fresh key, tells the page
 * it is ready, picks a name no finished file has, and starts the queue.
 */
class DownloadByUrlTask implements Runnable {
    private final String md5;
    private final String callbackId;
    private final int fileType;
    private final String name;
    private final String url;
    private final int fileSize;

    DownloadByUrlTask(String md5, String callbackId, int fileType, String name, String url, int fileSize) {
        this.md5 = md5;
        this.callbackId = callbackId;
        this.fileType = fileType;
        this.name = name;
        this.url = url;
        this.fileSize = fileSize;
    }

    @Override
    public void run() {
        final HttpFileDownloadLogic logic = HttpFileDownloadLogic.getInstance();
        LogUtil.d("HttpFileDownloadLogic", "有网络，开始下载");
        // A random UUID without its dashes, 32 hex characters, used both as the row key and as the
        // id the page gets back.
        final String key = UUID.randomUUID().toString().replace("-", "").trim();
        GroupFileTask task = new GroupFileTask();
        task.setTaskId(key);
        task.setName(name);
        task.setUrl(url);
        task.setCallbackId(callbackId);
        // Names that resolve outside the group directory, such as ones containing "..", are
        // rejected before any row or file is created.
        if (!isInsideGroupDir(Constant.GROUP_FILE_DIR + name)) {
            LogUtil.e("HttpFileDownloadLogic", "invalid file name: " + name);
            // The rejected task is reported with 400 but is neither stored nor queued.
            logic.notifyTaskCompletion(task, 400, "文件名无效", false);
            return;
        }
        task.setSize(fileSize);
        task.setMd5(md5);
        task.setFileStaticPath(Constant.GROUP_FILE_DIR + name);
        task.setFilePath(task.getFileStaticPath());
        task.setProcess(0);
        task.setOffset(0L);
        task.setStatus(0);
        task.setUploadOrDownload(1);
        task.setReferenceCount(fileType);
        LogUtil.d("HttpFileDownloadLogic", "new data: " + task.toString());
        if (GroupAppFileDao.getInstance().insertEntity(task) > 0) {
            // The page learns the key only when the insert reports a row.
            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_READY_CALLBACK" + callbackId, key);
        } else {
            logic.notifyTaskCompletion(task, 400, "插入数据库失败", false);
        }
        HttpFileDownloadLogic.waitingQueue.add(task);

        File file = new File(task.getFileStaticPath());
        final String extName = FileUtil3.getFileExtension(name);
        String filename = name;
        // Keeps the part before the last dot as the base name; a name without a dot keeps all of
        // it.
        if (name.contains(".")) {
            filename = name.substring(0, name.lastIndexOf("."));
        }
        String target = task.getFileStaticPath();
        int num = 1;
        // append "(n)" to the name until no non-empty file with that name exists
        while (file.exists() && file.length() > 0) {
            // Example for "a.txt": first "a(1).txt", then "a(2).txt"; from the second round on the
            // cut at the last "(" replaces the number instead of stacking, and a name that already
            // had one, such as "b(7)", becomes "b(1)" on its first round.
            if (filename.contains("(")) {
                filename = filename.substring(0, filename.lastIndexOf("(")) + "(" + num + ")";
            } else {
                filename = filename + "(" + num + ")";
            }
            target = Constant.GROUP_FILE_DIR + filename + "." + extName;
            file = new File(target);
            num++;
        }
        // Name and both paths are updated together and the row is rewritten, so the database holds
        // the name the file is written under.
        task.setName(filename + "." + extName);
        task.setFileStaticPath(target);
        task.setFilePath(target);
        GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
        LogUtil.d("HttpFileDownloadLogic", "准备进行下载");
        // Starts with three parallel downloads; each finished one pulls one more while the queue
        // is non-empty.
        logic.startQueuedDownloads(3, new DownloadCallback() {
            @Override
            public void onDownloadEnd(Object object) {
                if (HttpFileDownloadLogic.waitingQueue != null && HttpFileDownloadLogic.waitingQueue.size() > 0) {
                    HttpFileDownloadLogic.getInstance().startQueuedDownloads(1, this);
                } else {
                    LogUtil.d("HttpFileDownloadLogic", "队列所有任务下载完成");
                }
            }
        });
    }

    /**
     * Compares canonical paths with a trailing separator so a sibling like "dir2" does not pass as
     * inside "dir"; an IOException counts as outside.
     */
    private static boolean isInsideGroupDir(String path) {
        try {
            String base = new File(Constant.GROUP_FILE_DIR).getCanonicalPath();
            // Example: base "/x/g" becomes "/x/g/", so "/x/g/../g2/a", which canonicalises to
            // "/x/g2/a", fails the prefix test.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
