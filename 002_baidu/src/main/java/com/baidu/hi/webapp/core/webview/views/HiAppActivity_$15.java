/*
 * Runnable that captures a title, a flag, an item list and two DialogItemFastJson values, then,
 * when run, forwards them to HiAppActivity_._access$701 after the activity.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.webapp.core.DialogItemFastJson;

import java.util.List;

class HiAppActivity_$15 implements Runnable {
  final HiAppActivity_ activity;
  final List items;
  final DialogItemFastJson negativeItem;
  final DialogItemFastJson positiveItem;
  final String title;
  final boolean flag;

  /**
   * The parameter order is title, flag, list, then positive item, then negative item, and run
   * passes them on in the same order, so swapping the two DialogItemFastJson arguments swaps what
   * _access$701 receives for each.
   */
  HiAppActivity_$15(HiAppActivity_ activity0, String s, boolean flag, List list, DialogItemFastJson dialogitemfastjson, DialogItemFastJson dialogitemfastjson1)
  {
    activity = activity0;
    title = s;
    this.flag = flag;
    items = list;
    positiveItem = dialogitemfastjson;
    negativeItem = dialogitemfastjson1;
    
  }

  public void run()
  {
    HiAppActivity_._access$701(activity, title, flag, items, positiveItem, negativeItem);
  }
}
