/*
 * Task for the androidannotations BackgroundExecutor that carries one url and, when executed,
 * calls HiAppActivity_._access$1401 with the activity and that url.
 */
package com.baidu.hi.webapp.core.webview.views;

import org.androidannotations.api.BackgroundExecutor;

class HiAppActivity_$7 extends BackgroundExecutor.Task {
  final HiAppActivity_ activity;
  final String url;

  HiAppActivity_$7(HiAppActivity_ activity0, String s, long l, String s1, String s2)
  {
    // The three arguments given to the super constructor are passed to BackgroundExecutor.Task
    // unchanged.
    super(s, l, s1);
    activity = activity0;
    url = s2;
    
  }

  public void execute()
  {
    try {
      HiAppActivity_._access$1401(activity, url);
    }
    catch (Throwable throwable) {
      // Any Throwable, errors included, is handed to the default uncaught-exception handler for
      // the current thread.
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
    }
  }
}
