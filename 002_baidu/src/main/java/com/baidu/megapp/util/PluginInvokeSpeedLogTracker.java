/*
 * Collects plugin-call timing records as JSON objects, batches them, and hands each batch as one
 * string to a background thread that writes it through LogFileManager. It also zips the files
 * LogFileManager lists and POSTs the archive to a URL. A JSON settings file on external storage
 * supplies the file size limit and server address. The static state is shared between the calling
 * threads and the upload thread: appContext is set by store and read by the upload thread, and
 * zipFile is set by createZipFile and deleted by multiFileUpload.
 */
package com.baidu.megapp.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginInvokeSpeedLogTracker {
    public static final String TAG = "PluginInvokeSpeedLogTracker";
    /**
     * Relative to the external storage root; readServerInfo inserts File.separator between the
     * root and this path, and setLogSettingFilePath replaces it.
     */
    public static String mLogSettingFilePath = "/baidu/searchbox/debug_megapp/plugin_invoke_speed_upload_setting.json";
    /**
     * Appended directly to the external storage root with no separator added, so it must start
     * with a slash; setLogFilePath resets both this and the tmp path.
     */
    public static String mPluginLogFilePath = "/baidu/searchbox/debug_megapp/log/";
    public static String mPluginLogTmpFilePath = "/baidu/searchbox/debug_megapp/log/tmp";
    /**
     * Buffers records across all callers of store until at least ten have gathered; the
     * synchronized wrapper guards each single add, size or clear call.
     */
    private static List<JSONObject> pendingRecords = Collections.synchronizedList(new ArrayList());
    /**
     * While true, store keeps queuing records but never hands a batch to the upload thread.
     */
    public static boolean mReadLogFlag = false;
    public static final String PLUGIN_INVOKE_SPEED_LOG_ZIP_FILE = "plugin_invoke_speed_log.zip";
    /**
     * Stays null until createZipFile finds log files; multiFileUpload reads it and deletes the
     * file after every attempt.
     */
    private static File zipFile = null;
    /**
     * Set by initFileSize, so the settings file is read for the size at most once per process, on
     * the first batch the upload thread writes.
     */
    private static boolean sizeInitialized = false;
    /**
     * The last context passed to store while uploading is enabled; the upload thread passes it to
     * LogFileManager.writeRecords.
     */
    private static Context appContext;

    private PluginInvokeSpeedLogTracker() {
    }

    public static void store(Context context, String methodName, String description, String pluginPackageName, String pluginMethodName, String descriptionCode) {
        if (MegUtils.isDebug()) {
            Log.d(TAG, "method:store.");
        }

        // Returns before capturing the context, so nothing is recorded or remembered while
        // uploading is disabled.
        if (!MegUtils.isCallPluginSpeedLogUpload()) {
            if (MegUtils.isDebug()) {
                Log.d(TAG, "method:store. CallPluginSpeedLogUpload is false.");
            }
            return;
        }
        PluginInvokeSpeedLogTracker.appContext = context;
        JSONObject record = null;
        try {
            record = new JSONObject();
            long current = System.currentTimeMillis();
            // Each record carries both a readable local time and the raw epoch milliseconds in
            // "time".
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(current);
            record.put("formattedTime", f.format(c.getTime()));
            record.put("description", description);
            record.put("time", current);
            record.put("methodName", methodName);
            record.put("pluginPackageName", pluginPackageName);
            record.put("pluginMethodName", pluginMethodName);
            record.put("descriptionCode", descriptionCode);
        } catch (JSONException e) {
            if (MegUtils.isDebug()) {
                Log.d(TAG, "method:store. JSONException.");
                e.printStackTrace();
            }
        }
        // record is assigned before any put, so a failing put still leaves a partly filled object,
        // and that object is queued.
        if (record != null) {
            pendingRecords.add(record);
        }
        if (MegUtils.isDebug()) {
            Log.d(TAG, "record size = " + pendingRecords.size());
        }
        // Records are handed to the upload thread in batches
        if (pendingRecords.size() >= 10 && !mReadLogFlag) {
            UploadManager.getInstance().addRecord(pendingRecords.toString());
            pendingRecords.clear();
        }
    }

    /**
     * Wraps one batch string; toString returns the content so a list of items prints as the batch
     * texts.
     */
    public static class UploadItem {
        public String content;

        @Override
        public String toString() {
            return content;
        }
    }

    /**
     * Drains the manager's shared list until it is empty and then ends; a finished thread is
     * replaced, not restarted.
     */
    public static class UploadThread extends Thread {
        private List<PluginInvokeSpeedLogTracker.UploadItem> records;
        /**
         * True from construction, so addRecord treats a newly created thread as busy even before
         * run starts; cleared under the manager lock just before exit.
         */
        private boolean running = false;

        public UploadThread(List<PluginInvokeSpeedLogTracker.UploadItem> records) {
            this.records = records;
            if (records == null) {
                this.running = false;
            } else {
                this.running = true;
            }
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            // Lowers the thread to Android's background priority so log writing does not compete
            // with the UI.
            android.os.Process.setThreadPriority(10);

            PluginInvokeSpeedLogTracker.UploadManager manager = PluginInvokeSpeedLogTracker.UploadManager.getInstance();
            while (true) {
                List list = null;
                // Uses the same monitor as addRecord, so the empty check and clearing running
                // happen atomically with respect to addRecord's isRunning test: an added item is
                // either picked up by this loop or starts a new thread.
                synchronized (manager) {
                    if (this.records.size() == 0) {
                        this.running = false;
                        return;
                    }
                    list = new ArrayList();
                    // Moves every pending item into a local list so the file writing below runs
                    // without holding the lock.
                    while (this.records.size() > 0) {
                        list.add(this.records.get(0));
                        this.records.remove(0);
                    }
                }
                if (!PluginInvokeSpeedLogTracker.sizeInitialized) {
                    PluginInvokeSpeedLogTracker.initFileSize();
                }
                // After writing, the loop runs again to pick up batches added meanwhile.
                LogFileManager.writeRecords(list, PluginInvokeSpeedLogTracker.appContext);
            }
        }
    }

    /**
     * Lazily created singleton that owns the pending batch list and the single upload thread
     * working on it.
     */
    public static final class UploadManager {
        private static UploadManager instance;
        private List<PluginInvokeSpeedLogTracker.UploadItem> records = new ArrayList();
        private UploadThread uploadThread;

        private UploadManager() {
        }

        public static UploadManager getInstance() {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
            return instance;
        }

        /**
         * Ignores null or empty strings. Otherwise it appends the item and starts a fresh thread
         * when none exists or the previous one has finished.
         */
        public void addRecord(String record) {
            synchronized (this) {
                if (MegUtils.isDebug()) {
                    Log.d(TAG, "method:addRecord.");
                }

                if (!TextUtils.isEmpty(record)) {
                    UploadItem item = new UploadItem();
                    item.content = record;
                    this.records.add(item);
                    if ((this.uploadThread == null) || (!this.uploadThread.isRunning())) {
                        this.uploadThread = new UploadThread(this.records);
                        this.uploadThread.start();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when LogFileManager reports no files; zipFile then keeps any earlier reference.
     */
    private static void createZipFile(Context context) {
        List<String> fileList = LogFileManager.getLogFileList(context);

        if (MegUtils.isDebug()) {
            Log.d(TAG, "method:createZipFile. filelist = " + fileList);
        }
        if ((fileList != null) && (fileList.size() > 0)) {
            File zipFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mPluginLogTmpFilePath);
            if (!zipFilePath.exists()) {
                zipFilePath.mkdirs();
            }

            // The archive always has the same name in the tmp directory, so each call overwrites
            // the previous one.
            zipFile = new File(zipFilePath, PLUGIN_INVOKE_SPEED_LOG_ZIP_FILE);
            // Creating the empty file first is required, because writeZip skips the work unless
            // the target already exists.
            if (!zipFile.exists()) {
                try {
                    zipFile.createNewFile();
                } catch (IOException e) {
                    if (MegUtils.isDebug()) {
                        Log.d(TAG, "method:createZipFile,excute zip file io exception. ");
                        e.getStackTrace();
                    }
                }
            }
            List zipsourceFileList =  new ArrayList();
            for(int i = 0; i < fileList.size(); i++) {
                File sourcefile = new File(fileList.get(i));
                zipsourceFileList.add(sourcefile);
            }

            try {
                writeZip(zipFile, zipsourceFileList);
            } catch (IOException e) {
                if (MegUtils.isDebug()) {
                    Log.d(TAG, "method:createZipFile,excute zip option io exception. ");
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * A size of 0, from a missing file, a missing key or a parse error, leaves LogFileManager's
     * own setting untouched. The flag is set anyway, so there is no retry.
     */
    private static void initFileSize() {
        long size = getLogFileSize();
        if (size != 0) {
            if (MegUtils.isDebug()) {
                Log.d(TAG, "initFileSize size = " + size);
            }

            LogFileManager.setLogFileSize(size);
        }
        sizeInitialized = true;
    }

    /**
     * Re-reads the settings file on each call; returns 0 when the file, the "file_size" key or a
     * numeric value is missing.
     */
    public static long getLogFileSize() {
        JSONObject record = readServerInfo();
        long fileSize = 0;
        if (record != null) {
            try {
                fileSize = record.getLong("file_size");
            } catch (JSONException e) {
                if (MegUtils.isDebug()) {
                    Log.d(TAG, "method:getLogFileSize,JSONException. ");
                    e.getStackTrace();
                }
            }
        }

        return fileSize;
    }

    /**
     * Returns null when the settings file or its "server_url" string is missing.
     */
    public static String getServerUrl() {
        JSONObject record = readServerInfo();
        String serverUrl = null;
        if (record != null) {
            try {
                serverUrl = record.getString("server_url");
            } catch (JSONException e) {
                if (MegUtils.isDebug()) {
                    Log.d(TAG, "method:getServerUrl,JSONException. ");
                    e.getStackTrace();
                }
            }
        }

        return serverUrl;
    }

    /**
     * Builds the zip, then sends its raw bytes as a POST body. Returns true only for HTTP 200,
     * after LogFileManager.onUploadSuccess.
     */
    public static boolean multiFileUpload(Context context, String url) {
        if (MegUtils.isDebug()) {
            Log.d(TAG, "method:multiFileUpload,excute upload start.");
        }

        createZipFile(context);
        printLog("create zip file after.");
        // zipFile can still refer to an earlier call's archive when no log files were found. Since
        // every attempt deletes that file, the exists check then fails and the method returns
        // false.
        if ((zipFile != null) && (zipFile.exists())) {
            HttpURLConnection conn = null;
            OutputStream out = null;
            FileInputStream in = null;
            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setDoOutput(true);
                // Chunk length 0 selects the default chunk size, so the body length need not be
                // known before sending.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.connect();
                out = new BufferedOutputStream(conn.getOutputStream());
                in = new FileInputStream(zipFile);
                byte[] buf = new byte[4096];
                int bytes = -1;
                while ((bytes = in.read(buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, bytes);
                }
                out.flush();

                // Reading the status code completes the request and waits for the server's reply.
                int statusCode = conn.getResponseCode();
                if (statusCode == 200) {
                    if (MegUtils.isDebug()) {
                        Log.d(TAG, "method:check,one record upload sucess.");
                    }

                    // The finally block still runs after this return and deletes the archive, so
                    // every call rebuilds it.
                    LogFileManager.onUploadSuccess();
                    return true;
                } else {
                    if (MegUtils.isDebug()) {
                        Log.d(TAG, "method:check,one record upload fail.");
                    }
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                }
            } catch (MalformedURLException e) {
                if (MegUtils.isDebug()) {
                    Log.d(TAG, "method:check,excute upload url exception. ");
                    e.getStackTrace();
                }
            } catch (IOException e) {
                if (MegUtils.isDebug()) {
                    Log.d(TAG, "method:check,excute upload io exception. ");
                    e.getStackTrace();
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        if (MegUtils.isDebug()) {
                            e.printStackTrace();
                        }

                    }

                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        if (MegUtils.isDebug()) {
                            e.printStackTrace();
                        }

                    }

                }

                // Deletes the archive whatever the outcome, including success and exceptions.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
            printLog("upload zip file after.");
            if (MegUtils.isDebug()) {
                Log.d(TAG, "method:multiFileUpload,excute upload end.");
            }
            return false;
        }
        if (MegUtils.isDebug()) {
            Log.d(TAG, "method:multiFileUpload,zip file is not exists.");
        }
        return false;
    }

    /**
     * Does nothing unless the target exists and the list is non-empty. Each source becomes an
     * entry named by its base name only, so two sources with the same name make putNextEntry throw
     * a ZipException, which reaches the caller as an IOException.
     */
    private static void writeZip(File file, List<File> lst) throws IOException {
        ZipOutputStream zipout = null;
        InputStream in = null;
        try {
            if ((file != null) && (file.exists()) && (lst != null) && (lst.size() != 0)) {
                byte[] buffer = new byte[4096];
                zipout = new ZipOutputStream(new FileOutputStream(file));
                zipout.setComment(file.getName());
                for (File f : lst) {
                    in = new FileInputStream(f);
                    zipout.putNextEntry(new ZipEntry(f.getName()));
                    int r = 0;
                    while ((r = in.read(buffer)) != -1) {
                        zipout.write(buffer, 0, r);
                    }
                    in.close();
                }
                zipout.flush();
                zipout.close();
            }
        } catch (FileNotFoundException e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (zipout != null)
                zipout.close();
        }
    }

    /**
     * Takes effect on the next settings read, since readServerInfo opens the file fresh each time.
     */
    public static void setLogSettingFilePath(String filePath) {
        mLogSettingFilePath = filePath;
    }

    /**
     * Debug only: logs the text and then each file currently in the log and tmp directories.
     */
    public static void printLog(String text) {
        if (MegUtils.isDebug()) {
            Log.d(TAG, text);
            File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mPluginLogFilePath);
            File logTmpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mPluginLogTmpFilePath);
            File[] fileList = logDir.listFiles();
            if (fileList != null) {
                for(int i = 0; i < fileList.length; i ++) {
                    Log.d(TAG, "log dir file = " + fileList[i]);
                }
            }

            File[] tmpFileList = logTmpDir.listFiles();
            if (tmpFileList != null) {
                for(int i = 0; i < tmpFileList.length; i ++) {
                    Log.d(TAG, "tmp dir file = " + tmpFileList[i]);
                }
            }
        }
    }

    /**
     * Joins the file's lines without newlines and parses the result as one JSON object. Returns
     * null when the file is absent or on any read, encoding or parse error.
     */
    public static JSONObject readServerInfo() {
        BufferedReader reader = null;

        try {
            String jsonFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + mLogSettingFilePath;
            File file = new File(jsonFilePath);
            if(!file.exists()){
                return null;
            }

            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return new JSONObject(builder.toString());
        } catch (FileNotFoundException e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
            return null;
        } catch (IOException e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
            return null;
        } catch (JSONException e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    if (MegUtils.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The tmp path is formed by plain concatenation, so the given path should end with a
     * separator; "/x/log/" yields "/x/log/tmp", matching the defaults.
     */
    public static void setLogFilePath(String filePath) {
        mPluginLogFilePath = filePath;
        mPluginLogTmpFilePath = filePath + "tmp";
    }
}
