/*
 * Contract for the screen that hosts a web app. It covers toasts, list and yes/no dialogs, text,
 * tab and selectable titles, and button, list and selectable menus. It also covers loading and
 * download progress, loading URLs and JavaScript, and the callbacks for title, menu, dialog and QR
 * code events.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.TitleItemFastJson;

import java.util.List;

/**
 * Menu, title and dialog data arrive as lists of FastJson items. setListMenu also receives the
 * click listener to attach. showLoadingProgress has two overloads, one of which adds a title.
 */
public interface WebAppView {		

	/**
	 * 弹出消息
	 **/		
    void showToast(String msg, int time);

	/**
	 * 显示列表对话框
	 **/
    void showListDialog(String msg, boolean flag, String json, List<DialogItemFastJson> dialogList);

	/**
	 * 显示确认对话框
	 **/
    void showYesnoDialog(String dialog_title, boolean flag, String text, DialogItemFastJson agree_Item, DialogItemFastJson disagree_Item);
	
	/**
	 * 设置文字标题
	 **/		
    void setTextTitle(String title);

	/**
	 * 设置tab标题
	 **/
    void setTabTitle(List<TitleItemFastJson> titleItem);

	/**
	 * 标题点击回调
	 **/		
    void clickTitle(String name);

	/**
	 * 设置按钮型菜单栏
	 */
    void setButtonMenu(String text, String name);
	
	/**
	 * 设置列表型菜单栏 
	 **/					
    void setListMenu(String text, final List<MenuItemFastJson> msgList, final View.OnClickListener listener);

	/**
	 * 对下载bar隐藏操作
	 **/
    void hideDownloadingAndReload();

	/**
	 * 设置可选菜单
	 **/
    void setSelectMenu(List<MenuItemFastJson> menuItem);

	/**
	 * 设置多选tab
	 **/
    void setSelectTitle(List<TitleItemFastJson> titleItem);
	
	/**
	 * 加载URL
	 * @param url url地址
	 */
    void loadURL(String url);
	
	/**
	 * 显示loading框
	 */
    void showLoadingProgress(String title, boolean clickable);
	
	/**
	 * 显示loading框
	 */
    void showLoadingProgress(boolean clickable);
	
	/**
	 * 加载JS字串 
	 * @param js javascript代码
	 */
    void loadJS(String js);

	/**
	 * 是否显示loading框标志
	 */
    boolean isProgressShown();	
	
	/**
	 * 隐藏loading框
	 */
    void hideLoadingProgress();	
	
	/**
	 * 点击菜单按钮
	 */
    void clickMenu(String name);
	
	/**
	 * dialog的按钮点击事件
	 */
    void clickDialog(String dialog, String name);
	
	/**
	 * 下载bar
	 */
    void showDownloadingToBlockUI(final int progress);
	
	/**
	 * 获取到二维码的回调
	 */
    void onQrCodeGet(String jsonStr);
	
}
