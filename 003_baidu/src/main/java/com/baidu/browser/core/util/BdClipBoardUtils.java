/*
 * Reads and writes the system clipboard through the application context that BdCore provides.
 * Devices at API 10 or below use the legacy android.text.ClipboardManager, and newer devices use
 * android.content.ClipboardManager. Every method catches exceptions and logs them through BdLog,
 * so a failure shows up only as a null result or an unchanged clipboard.
 */
package com.baidu.browser.core.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.baidu.browser.core.BdCore;

/**
 * description: android剪贴板util
 */
public class BdClipBoardUtils {

    /**
     * constructor
     */
    protected BdClipBoardUtils() {
        super();
    }
    
    /**
     *
     * getLastCopyText:(获取剪贴板中的文字，仅API 10及以下版本)
     */
    public static String getLastCopyText() {
        // The result stays null if the clipboard service is missing, if the device runs above API
        // 10, if the clipboard has no text, or if an exception is thrown.
        String result = null;
        try {
            ClipboardManager clipBoard = (ClipboardManager) BdCore.getInstance().getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (null == clipBoard) {
                return result;
            }
            // The legacy hasText/getText pair is used only up to API 10, so on newer devices this
            // method always returns null and callers need getLastCopyTexts instead.
            if (Build.VERSION.SDK_INT <= 10) {
                if (clipBoard.hasText() && (null != clipBoard.getText())) {
                    result = clipBoard.getText().toString();
                }
            }
        } catch (Exception e) {
            BdLog.d("wgn_clip:" + e);
        }
        return result;
    }
    
    /**
     *
     * getLastCopyTexts:(获取剪贴板中的内容 保持顺序)
     * @TargetApi(honeycomb)  
     */
    @SuppressLint("NewApi")
    public static String[] getLastCopyTexts() {
        // The result is null if there is no service, if the device is at API 10 or below, if there
        // is no primary clip, or if an exception is thrown; otherwise it holds one slot per clip
        // item.
        String[] result = null;
        try {
            android.content.ClipboardManager clipBoard = (android.content.ClipboardManager) BdCore
                    .getInstance().getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (null == clipBoard) {
                return result;
            }
            if (Build.VERSION.SDK_INT > 10) {
                if (clipBoard.hasPrimaryClip()) {
                    ClipData clip = clipBoard.getPrimaryClip();
                    if (null == clip) {
                        return null;
                    }
                    int count = clip.getItemCount();
                    // Slots are filled by item index, so item order is kept. An item without text
                    // leaves its slot null; for example, three items where only the first and last
                    // carry text give [text, null, text].
                    result = new String[count];
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = clip.getItemAt(i);
                        if (null != item) {
                            if (null != item.getText()) {
                                result[i] = item.getText().toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            BdLog.d("wgn_clip:" + e);
        }
        return result;
    }
    
    /**
     * 
     *
     * setClipBoardText:(给剪贴板设置文本)
     * @params text 文本内容
     */
    public static void setClipBoardText(String text) {
        // Picks the clipboard class by SDK level; each helper checks the level again before
        // writing.
        if (Build.VERSION.SDK_INT > 10) {
            // API 11及以上版本使用新API设置剪贴板文字
            setClipBoardTextOnNewAPI(text);
        } else {
            // 旧版本使用旧API
            setClipBoardTextOnOldAPI(text);
        }
    }
    
    /**
     * 
     *
     * setClipBoardTextOnNewAPI:(API 11及以上版本设置剪贴板文字)
     * @param text 文本内容
     */
    @SuppressLint("NewApi")
    private static void setClipBoardTextOnNewAPI(String text) {
        try {
            // 将文本内容放到系统剪贴板里。
            android.content.ClipboardManager cmb = (android.content.ClipboardManager)
                    BdCore.getInstance().getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != cmb && (Build.VERSION.SDK_INT > 10)) {
                cmb.setText(text);
            }
        } catch (Exception e) {
            BdLog.d("wgn_clip:" + e);
        }
    }
    
    /**
     * 
     *
     * setClipBoardTextOnOldAPI:(API 11之前的版本上设置剪贴板文字)
     * @param text 文本内容
     */
    private static void setClipBoardTextOnOldAPI(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) BdCore.getInstance().getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != cmb && (Build.VERSION.SDK_INT <= 10)) {
                cmb.setText(text);
            }
        } catch (Exception e) {
            BdLog.d("wgn_clip:" + e);
        }
    }

}
