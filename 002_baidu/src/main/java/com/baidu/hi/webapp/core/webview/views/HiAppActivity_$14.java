/*
 * Runnable that stores a title, flag, label and list from its constructor and, when run, forwards
 * them to HiAppActivity_._access$601 after the activity, in that same order.
 */
package com.baidu.hi.webapp.core.webview.views;

import java.util.List;

class HiAppActivity_$14 implements Runnable {
  final HiAppActivity_ activity;
  final List items;
  final String label;
  final String title;
  final boolean flag;

  HiAppActivity_$14(HiAppActivity_ activity0, String s, boolean flag, String s1, List list)
  {
    activity = activity0;
    title = s;
    this.flag = flag;
    label = s1;
    items = list;
    
  }

  public void run()
  {
    HiAppActivity_._access$601(activity, title, flag, label, items);
  }
}
