/*
 * Base for activities shown as dialogs; it clears needTitleColor before calling the base
 * onPostCreate, so that step sees false.
 */
package com.baidu.hi.activities;

import android.os.Bundle;

import com.baidu.hi.BaseActivity;

/**
 * 对话框形式的activity。
 */
public abstract class DialogActivity extends BaseActivity {


    /**
     * 关闭标题栏颜色设置
     *
     * @param savedInstanceState 保存的值
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        needTitleColor = false;
        super.onPostCreate(savedInstanceState);
    }
}
