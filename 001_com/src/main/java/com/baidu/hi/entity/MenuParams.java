/*
 * Plain holder with public fields and no logic; icons is an Integer array, so its entries are
 * boxed and may be null, and titleY and chatY are read along with anchorView to place the menu.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * What a long-press menu shows and where: its kind, the item titles and their icons in the same
 * order, the view it points at with the y positions of the title bar and the chat, and who hears
 * a click. Without a context the menu takes the top activity.
 */
public class MenuParams {

    public int type;

    public Context context;

    public String[] titles;

    public Integer[] icons;

    public View anchorView;

    public int titleY;

    public int chatY;

    public AdapterView.OnItemClickListener itemClickListener;
}
