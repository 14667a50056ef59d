/*
 * Runnable that keeps a name and a count and, when run, passes them to
 * HiAppActivity_._access$1101, after the activity, in that order.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$4 implements Runnable {
  final HiAppActivity_ activity;
  final int count;
  final String name;

  HiAppActivity_$4(HiAppActivity_ activity0, String s, int i)
  {
    activity = activity0;
    name = s;
    count = i;
    
  }

  public void run()
  {
    HiAppActivity_._access$1101(activity, name, count);
  }
}
