/*
 * Runnable that keeps one title string and, when run, passes it together with the activity to
 * HiAppActivity_._access$801.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$16 implements Runnable {
  final HiAppActivity_ activity;
  final String title;

  HiAppActivity_$16(HiAppActivity_ activity0, String s)
  {
    activity = activity0;
    title = s;
    
  }

  public void run()
  {
    HiAppActivity_._access$801(activity, title);
  }
}
