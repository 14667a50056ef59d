/*
 * Runnable whose constructor takes value and then message, and whose run hands both to
 * HiAppActivity_._access$901, after the activity, in that order.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$2 implements Runnable {
  final HiAppActivity_ activity;
  final String message;
  final String value;

  HiAppActivity_$2(HiAppActivity_ activity0, String s, String s1)
  {
    activity = activity0;
    value = s;
    message = s1;
    
  }

  public void run()
  {
    HiAppActivity_._access$901(activity, value, message);
  }
}
