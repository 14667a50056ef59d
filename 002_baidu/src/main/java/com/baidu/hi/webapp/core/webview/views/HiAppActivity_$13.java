/*
 * Runnable that keeps one int index and, when run, calls HiAppActivity_._access$501 with the
 * activity and that index.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$13 implements Runnable {
  final HiAppActivity_ activity;
  final int index;

  HiAppActivity_$13(HiAppActivity_ activity0, int i)
  {
    activity = activity0;
    index = i;
    
  }

  public void run()
  {
    HiAppActivity_._access$501(activity, index);
  }
}
