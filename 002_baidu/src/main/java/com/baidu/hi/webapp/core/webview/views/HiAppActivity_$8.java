/*
 * Task for the androidannotations BackgroundExecutor with no data of its own. When executed, it
 * calls HiAppActivity_._access$1501 on the activity and sends any Throwable to the default
 * uncaught-exception handler for the current thread.
 */
package com.baidu.hi.webapp.core.webview.views;

import org.androidannotations.api.BackgroundExecutor;

class HiAppActivity_$8 extends BackgroundExecutor.Task {
  final HiAppActivity_ activity;

  HiAppActivity_$8(HiAppActivity_ activity0, String s, long l, String s1)
  {
    super(s, l, s1);
    activity = activity0;
    
  }

  public void execute()
  {
    try {
      HiAppActivity_._access$1501(activity);
    }
    catch (Throwable throwable) {
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
    }
  }
}
