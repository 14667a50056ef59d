/*
 * Receives an Activity result's request code, result code and Intent, and answers with a boolean.
 */
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Intent;

/**
 * 处理Activity的回调。
 */
public interface ActivityResultListener {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
