/*
 * Item-click handler for the image menu, bound to one image file path and a compression callback.
 * Position 0 compresses the file in a background task and reports to the callback, position 1
 * saves it to the album, and position 2 shows the activity's stored qrResult as a scan result.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.beep.BeepPlayer;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;

/**
 * 图片菜单点击事件
 */
class HiAppActivity$18 implements AdapterView.OnItemClickListener {
    final /* synthetic */ HiAppActivity this$0;
    final /* synthetic */ String filePath;
    final /* synthetic */ ImageCompressor.CompressCallback callback;

    HiAppActivity$18(final HiAppActivity activity, final String str, final ImageCompressor.CompressCallback compressCallback) {
        this.this$0 = activity;
        this.filePath = str;
        this.callback = compressCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // A null or empty path shows the download-error toast instead.
                if (this.filePath != null && !this.filePath.isEmpty()) {
                    final File file = new File(this.filePath);
                    // If the path is set but the file does not exist, no task runs and no toast
                    // appears.
                    if (file.exists()) {
                        // Hashing and compression run on TaskExecutor, off the click handler.
                        TaskExecutor.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                // The output name is the file's MD5 plus .png, so the same image
                                // content always yields the same name.
                                String fileName = FileHelper.getFileMd5(HiAppActivity$18.this.filePath) + ".png";
                                LogUtil.i("HiAppActivity", "filename:" + fileName);
                                ImageCompressor.compressAndNotify(true, file.length(), false, HiAppActivity$18.this.filePath, fileName, HiAppActivity$18.this.callback);
                            }
                        });
                    }
                    break;
                }
                ToastUtil.showToast(R.string.download_img_error_try_later);
                break;
            case 1:
                if (this.filePath != null && !this.filePath.isEmpty()) {
                    ImageUtil.saveImageToAlbum(this.this$0.getApplicationContext(), this.filePath);
                } else {
                    ToastUtil.showToast(R.string.download_img_error_try_later);
                }
                break;
            case 2:
                // The beep player is prepared before the scan result is shown.
                BeepPlayer.getInstance().prepare();
                QrCodeLogic.getInstance().showScanResult(this.this$0, this.this$0.qrResult);
                break;
        }

    }
}
