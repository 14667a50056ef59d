/*
 * Builds a screenshot view holding text made from the current account uid and hands it to the
 * callback. Below API 21 it first renders that view into an ARGB_8888 bitmap and delivers a second
 * view wrapping the bitmap; from 21 on it delivers the plain view.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.WindowManager;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.ui.ScreenshotView;
import com.baidu.hi.utils.LogUtil;

class ScreenshotTask implements Runnable {
    private final MessageManager owner;
    private final ScreenshotCallback callback;
    private final Context context;

    ScreenshotTask(MessageManager owner
            , Context context, ScreenshotCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    /**
     * 预处理 - 生成截图图像
     */
    @Override
    public void run() {
        String sendText = NetManager.getInstance().buildScreenshotText(
                AccountManager.getInstance().getUid()
        );
        ScreenshotView content = new ScreenshotView(context, sendText);

        if (Build.VERSION.SDK_INT < 21) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a window manager there is no display size, so the task ends and the callback
            // is never called.
            if (manager == null) {
                return;
            }
            // The bitmap is 200 pixels wider and taller than the default display; for example, a
            // 720x1280 display gives 920x1480.
            Bitmap bitmap = Bitmap.createBitmap(manager.getDefaultDisplay().getWidth() + 200, manager.getDefaultDisplay().getHeight() + 200,
                    Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                LogUtil.e("ChatLogic", "createBitmap null");
                return;
            }
            Canvas can = new Canvas(bitmap);
            content.draw(can);
            ScreenshotView bitmapView = new ScreenshotView(context, sendText, bitmap);
            callback.onScreenshot(bitmapView);
        } else {
            callback.onScreenshot(content);
        }
    }
}
