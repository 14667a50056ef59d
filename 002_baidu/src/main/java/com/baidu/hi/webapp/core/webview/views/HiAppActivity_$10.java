/*
 * Runnable that keeps one int and, when run, calls HiAppActivity_._access$201 with the activity
 * and that int.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$10 implements Runnable {
  final HiAppActivity_ activity;
  final int value;

  HiAppActivity_$10(HiAppActivity_ activity0, int i)
  {
    activity = activity0;
    value = i;
    
  }

  public void run()
  {
    HiAppActivity_._access$201(activity, value);
  }
}
