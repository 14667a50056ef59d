/*
 * Two stateless helpers for login inputs: one strips whitespace and moves the cursor, the other
 * shows or hides a clear button from focus and content.
 */
package com.baidu.hi.sapi2.util;

import android.view.View;
import android.widget.EditText;

/**
 * 登录表单输入框的小工具
 */
public final class HiViewUtils {

    private HiViewUtils() {
    }

    /**
     * 去掉输入框中的空白字符（账号、密码、验证码都不含空白），光标移到末尾
     */
    public static void kickWhiteSpace(EditText editText) {
        String text = editText.getText().toString();
        String kicked = text.replaceAll("\\s", "");
        // The text is rewritten only when something was removed, so ordinary typing never resets
        // it; for example "ab c" becomes "abc" with the cursor at 3, and a repeat call then
        // changes nothing.
        if (!kicked.equals(text)) {
            editText.setText(kicked);
            editText.setSelection(kicked.length());
        }
    }

    /**
     * 输入框有焦点且有内容时显示清除按钮，否则隐藏
     */
    public static void setClearBtnVisibility(View clearButton, EditText editText) {
        boolean show = editText.hasFocus() && editText.getText().length() > 0;
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        clearButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
