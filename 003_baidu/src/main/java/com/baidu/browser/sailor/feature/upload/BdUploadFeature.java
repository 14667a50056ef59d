/*
 * Connects a page's file input to the system picker and back. Both entry points build an intent
 * and a result listener and pass them to start. start registers a wrapper under the activity's
 * class name, then launches the picker with REQUEST_CODE_FILE_CHOOSER. When the result reaches
 * that wrapper, the inner listener answers the page callback and the wrapper unregisters itself.
 * Each picker call therefore answers its callback once.
 */
package com.baidu.browser.sailor.feature.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.featurecenter.ActivityResultListener;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;

/**
 * File upload from pages: a page's file field opens the system's file picker, and the chosen file
 * goes back to the page. The picker's answer comes through the activity, which hands it to the
 * listener kept under the activity's class name ({@link #getListenerFromActivity}).
 */
public class BdUploadFeature extends Feature {

    public static final String NAME = "UPLOAD";
    /**
     * Results with any other request code are left alone; the inner listeners return false for
     * them.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x0BD1;

    public BdUploadFeature(Context context) {
        super(context);
        enable();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** Opens the picker the page's params describe; the chosen files go to the callback. */
    public boolean showFileChooser(Activity activity, final ValueCallback<Uri[]> callback,
            WebChromeClient.FileChooserParams params) {
        // Without params, a generic picker for any file type is used.
        Intent intent = params != null ? params.createIntent() : pickIntent(null);
        return start(activity, intent, new ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
                    return false;
                }
                // A cancelled pick, or a result without data, gives null.
                Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
                // Even a successful pick yields at most one uri, wrapped in a one-element array;
                // null tells the page that nothing was chosen.
                callback.onReceiveValue(uri != null ? new Uri[] {uri} : null);
                return true;
            }
        }, callback);
    }

    /** Opens a picker for one file of the accepted type; the chosen file goes to the callback. */
    public void openFileChooser(Activity activity, final ValueCallback<Uri> callback, String acceptType,
            String capture) {
        start(activity, pickIntent(acceptType), new ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
                    return false;
                }
                // Same rules as above, but the single uri is passed directly, with no array.
                callback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                return true;
            }
        }, callback);
    }

    private static Intent pickIntent(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        return intent;
    }

    private boolean start(Activity activity, Intent intent, final ActivityResultListener listener,
            final ValueCallback<?> callback) {
        // The class name is the key, so there is at most one pending picker listener per activity
        // class.
        final String key = activity.getClass().getName();
        // Any earlier listener under that key is dropped first, so a stale listener cannot take
        // the new result.
        unregActivityResultCallback(key);
        regActivityResultCallback(key, new ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                boolean handled = listener.onActivityResult(requestCode, resultCode, data);
                // The listener is removed only when the result was taken, so results for other
                // request codes leave it waiting.
                if (handled) {
                    unregActivityResultCallback(key);
                }
                return handled;
            }
        });
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            BdLog.e(NAME, "no file picker: " + e);
            // With no app to handle the intent, the listener is removed and the callback gets null
            // at once, so the page is not left waiting; false tells the caller the picker never
            // opened.
            unregActivityResultCallback(key);
            callback.onReceiveValue(null);
            return false;
        }
    }
}
