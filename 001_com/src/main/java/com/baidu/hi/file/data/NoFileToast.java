/*
 * When run, shows a short toast with the no-file message, using the application context.
 */
package com.baidu.hi.file.data;

import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;

final class NoFileToast implements Runnable {
    @Override
    public void run() {
        Toast.makeText(HiApplication.context, R.string.file_send_choose_msg_no_file, Toast.LENGTH_SHORT).show();
    }
}
