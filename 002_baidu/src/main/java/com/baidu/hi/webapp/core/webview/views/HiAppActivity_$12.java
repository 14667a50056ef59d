/*
 * Runnable that keeps one boolean and, when run, calls HiAppActivity_._access$401 with the
 * activity and that flag.
 */
package com.baidu.hi.webapp.core.webview.views;

class HiAppActivity_$12 implements Runnable {
  final HiAppActivity_ activity;
  final boolean enabled;

  HiAppActivity_$12(HiAppActivity_ activity0, boolean flag)
  {
    activity = activity0;
    enabled = flag;
    
  }

  public void run()
  {
    HiAppActivity_._access$401(activity, enabled);
  }
}
