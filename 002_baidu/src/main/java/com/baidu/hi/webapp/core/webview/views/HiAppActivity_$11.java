/*
 * Runnable that keeps one int and, when run, calls HiAppActivity_._access$301 with the activity
 * and that int.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$11 implements Runnable {
  final HiAppActivity_ activity;
  final int value;

  HiAppActivity_$11(HiAppActivity_ activity0, int i)
  {
    activity = activity0;
    value = i;
    
  }

  public void run()
  {
    HiAppActivity_._access$301(activity, value);
  }
}
