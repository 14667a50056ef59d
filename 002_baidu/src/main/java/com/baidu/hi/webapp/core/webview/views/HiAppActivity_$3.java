/*
 * Runnable whose constructor takes value and then message, and whose run hands both to
 * HiAppActivity_._access$1001, after the activity, in that order.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$3 implements Runnable {
  final HiAppActivity_ activity;
  final String message;
  final String value;

  HiAppActivity_$3(HiAppActivity_ activity0, String s, String s1)
  {
    activity = activity0;
    value = s;
    message = s1;
    
  }

  public void run()
  {
    HiAppActivity_._access$1001(activity, value, message);
  }
}
