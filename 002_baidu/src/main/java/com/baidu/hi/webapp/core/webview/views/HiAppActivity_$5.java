/*
 * Runnable with no data of its own; run calls HiAppActivity_._access$1201 on the held activity.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$5 implements Runnable {
  final HiAppActivity_ activity;

  HiAppActivity_$5(HiAppActivity_ activity0)
  {
    activity = activity0;
    
  }

  public void run()
  {
    HiAppActivity_._access$1201(activity);
  }
}
