/*
 * Computes horizontal positions for chat menu items from the screen width and dimension resources,
 * caching them in one process-wide instance. getItemOffset adds a fixed first-item width to a
 * spacing multiplied by the item's position minus one. The spacing is recomputed on each call and
 * stored, so a later call with a non-positive menu size reuses the last value.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.res.Resources;

public class ChatMenuLayout {
	private static ChatMenuLayout instance;
	private final Context context;
	private int cachedSpacing = 0;
	private int cachedMenuWidth = -1;
	private int cachedUpperHeight = -1;
	private ChatMenuLayout(Context context){
		this.context = context;
	}
	
	private int getMenuItemWidth(){
		if(cachedMenuWidth<0){
			cachedMenuWidth = (int) (context.getResources().getDimension(com.baidu.hi.qr.R.dimen.chat_menu_height) + context.getResources().getDimension(com.baidu.hi.qr.R.dimen.chat_menu_divider_width));
		}
		return cachedMenuWidth;
	}
	
	public static ChatMenuLayout getInstance(Context context){
		synchronized (ChatMenuLayout.class) {
			if(instance == null){
				// Only the first caller's context is kept; contexts passed in later calls are
				// ignored.
				instance = new ChatMenuLayout(context);
			}
			return instance;
		}
	}
	
	private int computeSpacing(int menuSize){
		if(menuSize>0){
			Resources r = context.getResources();
			// Example: width 1080, menu height 100 and divider 2 over 3 items gives (int)(978 / 3)
			// - 1 = 325.
			int spacing = (int) ((r.getDisplayMetrics().widthPixels 
					- r.getDimension(com.baidu.hi.qr.R.dimen.chat_menu_height)
					- r.getDimension(com.baidu.hi.qr.R.dimen.chat_menu_divider_width))/menuSize) - 1;
			this.cachedSpacing = spacing;
		}
		return this.cachedSpacing; 
	}
	
	/**
	 * 获取指定Item应在的位移
	 * @param itemPos Item位置
	 * @param menuSize 菜单项数量
	 * @return 位移
	 */
	public int getItemOffset(int itemPos,int menuSize){
		// With a first width of 102 and spacing 325, item 1 sits at 102 and item 3 at 752; item 0
		// would step back to -223.
		return getMenuItemWidth() + computeSpacing(menuSize)*(itemPos-1);
	}
	
	public int getUpperHeight(){
		if(cachedUpperHeight<0){
			cachedUpperHeight = (int) (context.getResources().getDimension(com.baidu.hi.qr.R.dimen.chat_menu_upper_height));
		}
		return cachedUpperHeight;
	}
	
	public int getSpacing(int menuSize){
		return computeSpacing(menuSize);
	}
}
