/*
 * Downloads an update APK, checks its MD5 against a signature stored in preferences, and then
 * either installs it at once or hands the file back for a forced update. download either reuses an
 * already downloaded file that passes verification or fetches a new copy into TEMP.apk. The
 * listener's onSuccess hands off to finishDownload, which renames and verifies the file and then
 * fills the same UpdateResult that download returns. Both paths need the "update_sign" preference
 * to be set, because verifySignature returns false without it. Progress goes to the optional
 * UpdateNotifier only when the update is not forced.
 */
package com.baidu.hi.update;

import android.text.TextUtils;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.crypto.AppUpdateVerifier;
import com.baidu.hi.entity.UpdateResult;
import com.baidu.hi.http.DownloadListener2;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;

public class ApkDownloader {

    /**
     * Static and overwritten by every download call, so it always holds the URL of the latest
     * call.
     */
    public static String downloadUrl = null;

    /**
     * 下载状态清理（当前无操作）
     */
    static void clearState() {
    }

    /**
     * 升级文件下载
     * @param notifier 下载进度通知，可为空
     * @param downloadUrl 下载地址
     * @param mustUpdate 是否强制更新
     * @return 下载结果
     */
    public static UpdateResult download(final UpdateNotifier notifier, String downloadUrl, final boolean mustUpdate) {
        LogUtil.d("DownLoad", "AppUpdate::receiveApkData --> downloadUrl : " + downloadUrl);
        // Status starts at 0, and the response code is set later by whichever branch or callback
        // runs.
        final UpdateResult result = new UpdateResult();
        result.setStatus(0);
        clearState();
        ApkDownloader.downloadUrl = downloadUrl;
        //取文件名
        final String fileName = FileUtil3.getFileNameFromUrl(downloadUrl);
        //构建下载路径
        final String filePath = Constant.APK_DOWNLOAD_DIR + fileName;

        //非强制更新下才检查本地已下载版本
        if (!mustUpdate && new File(filePath).exists() && verifySignature(filePath)) {
            // Reached only when the update is not forced, the final file already exists and its
            // MD5 verifies. A forced update always downloads again, even if a valid file is
            // already present.
            LogUtil.d("DownLoad", "AppUpdate::已经下载完毕！");
            UpdateNotifier.cancelUpdateNotification();
            FileUtil3.installApk(filePath, fileName);
            result.setResponseCode(200);
        } else {
            //先下载到临时文件，下载完成后改名
            final String tempPath = Constant.APK_DOWNLOAD_DIR + "TEMP.apk";
            // Writes to a fixed TEMP.apk name in the same directory, so a partial download does
            // not take the final file name; finishDownload renames it after success.
            HttpClientMgr.getInstance().downloadFile(downloadUrl, Constant.APK_DOWNLOAD_DIR,
                    "TEMP.apk", null, new DownloadListener2() {
                @Override
                public void setProxy(Proxy proxy) {
                }

                @Override
                public void onSuccess(int statusCode, HttpHeader[] headers, String responseBody) {
                    LogUtil.d("DownLoad", "AppUpdate::receiveApkData download file name : " + tempPath);
                    // The response code, and for forced updates the file details, are written into
                    // result by finishDownload.
                    finishDownload(mustUpdate, tempPath, filePath, fileName, result);
                }

                @Override
                public void onFailure(int statusCode, HttpHeader[] headers, String responseBody) {
                    clearState();
                    // A status of -2 maps to 10007, which the log calls a user stop. Any other
                    // failure code maps to 10002.
                    if (statusCode == -2) {
                        LogUtil.e("DownLoad", "AppUpdate::download stop by user!");
                        result.setResponseCode(10007);
                    } else {
                        LogUtil.e("DownLoad", "AppUpdate::download error! err code: " + statusCode + ", msg: " + responseBody);
                        result.setResponseCode(10002);
                    }
                }

                @Override
                public void onProgress(long downloadSize, long totalSize) {
                    //进度条控制
                    if (downloadSize <= totalSize) {
                        // The multiplication happens before the division, in long arithmetic. For
                        // example, 2,500,000 of 10,000,000 bytes gives 25. The guard above skips
                        // any report where downloadSize is larger than totalSize.
                        int curProgress = (int) (downloadSize * 100 / totalSize);
                        LogUtil.w("DownLoad", "AppUpdate::download --> totalSize : " + totalSize
                                + " downloadSize : " + downloadSize + " progress : " + curProgress);
                        // Forced updates never show progress in the notification.
                        if (!mustUpdate && notifier != null) {
                            notifier.updateProgress(totalSize, downloadSize, curProgress);
                        }
                    }
                }

                @Override
                public void onRedirect(String remark) {

                }
            });

            if (!mustUpdate) {
                // Clears the progress notification once downloadFile returns in non-forced mode.
                UpdateNotifier.cancelUpdateNotification();
            }
        }

        return result;
    }

    /**
     * 下载文件完成后处理
     * @param mustUpdate 是否强制更新
     * @param tempPath  临时文件路径
     * @param filePath  最终文件路径
     * @param fileName  文件名
     * @param result  下载结果
     */
    static UpdateResult finishDownload(final boolean mustUpdate, final String tempPath, final String filePath,
                                       final String fileName, final UpdateResult result) {
        // Renames the temp file to filePath, removes any leftover temp file, and then verifies the
        // result. On success a non-forced update installs at once, while a forced one records the
        // name and path with readyToInstall set so the caller can install later. An exception
        // during the rename returns 10002 before any verification.
        final File tempFile = new File(tempPath);
        try {
            //临时文件改名
            File finalFile = new File(filePath);
            LogUtil.d("DownLoad", "AppUpdate::final apk File: " + finalFile.getAbsolutePath());
            tempFile.renameTo(finalFile);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("DownLoad", "AppUpdate::TEMP TO FINAL APK FAIL. " + e.getMessage());
            clearState();
            result.setResponseCode(10002);
            return result;
        } finally {
            //删除临时文件
            if (tempFile.exists()) {
                // This runs after both success and exception. After a successful rename the temp
                // file no longer exists, so the delete only matters if it was left behind.
                tempFile.delete();
            }
        }

        if (verifySignature(filePath)) {
            //APK文件校验成功
            if (!mustUpdate) {//提示并安装更新
                FileUtil3.installApk(filePath, fileName);
            } else {
                result.setFileName(fileName);
                result.setFilePath(filePath);
                result.setReadyToInstall(true);
            }
            result.setResponseCode(200);
            return result;
        } else {
            // Empties the stored URL and signature, so verifySignature returns false until a new
            // signature is stored, and then reports 10008.
            PreferenceUtil.putString("update_url", "");
            PreferenceUtil.putString("update_sign", "");
            result.setResponseCode(10008);
            return result;
        }
    }

    /**
     * 验证升级用的Apk文件签名
     * @param apkFilePath apk文件路径
     * @return 签名是否有效
     */
    private static boolean verifySignature(String apkFilePath) {
        // With no stored signature the method returns false at once, so no local or downloaded
        // file can pass.
        String originalSign = PreferenceUtil.getString("update_sign");
        if (!TextUtils.isEmpty(originalSign)) {
            String apkMd5 = "";
            try {
                // A RuntimeException here leaves apkMd5 empty, and the check below then returns
                // false.
                apkMd5 = FileUtil3.getFileMd5(apkFilePath);
            } catch (RuntimeException e) {
                e.printStackTrace();
                LogUtil.e("DownLoad", "AppUpdate::verifyDownloadSign Get apk md5 fail.");
            }

            if (TextUtils.isEmpty(apkMd5)) {
                LogUtil.e("DownLoad", "AppUpdate::verifyDownloadSign Get apk md5 is null.");
                return false;
            }
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDG6yMs/A3tpWjWgqT79zZ72yRso4sDl0bnJ9yFc91UMpFot3o2lT0YCxR1+OKlCMw88QEmf3UTKGf1SXCFrV29hxvxHbEktjC9Wce5z1kn4PPOYiGrSAyVOSDDuDcElYQrz/6Lm+mSwbXfzm05xLgXlSKxCJtpCtOsDGgKC8SZYwIDAQAB";
            if (TextUtils.isEmpty(publicKey)) {
                LogUtil.e("DownLoad", "AppUpdate::verifyDownloadSign Get public key is null.");
                return false;
            } else {
                LogUtil.d("DownLoad", "AppUpdate::verifyDownloadSign md5: " + apkMd5
                        + " sign: " + originalSign + " key: " + publicKey);
                // Checks the hex MD5 string against the stored signature using the embedded public
                // key, with the text encoded as utf-8.
                return AppUpdateVerifier.verifySignature(apkMd5, originalSign, publicKey, "utf-8");
            }
        }
        return false;
    }
}
