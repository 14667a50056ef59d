/*
 * Runnable that keeps one title string and, when run, passes it together with the activity to
 * HiAppActivity_._access$001.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$1 implements Runnable {
  final HiAppActivity_ activity;
  final String title;

  HiAppActivity_$1(HiAppActivity_ activity0, String s)
  {
    activity = activity0;
    title = s;
    
  }

  public void run()
  {
    HiAppActivity_._access$001(activity, title);
  }
}
