/*
 * Declares the operations a web view screen's presenter offers, on top of those it inherits from
 * WebEventPresenter. It covers page callbacks that receive the HiWebView, title and menu setup,
 * dialogs, an input bar, shake sensing, media picking, login, meetings, wallet pages and a small
 * SQL-backed web database. The interface holds no state, so any shared state lives in its
 * implementations. The listeners that setListMenu and setIconMenu accept have the same type that
 * getListMenuClickListener and getIconMenuClickListener return.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.baidu.hi.beep.entity.BeepEntity;
import com.baidu.hi.email.models.CalendarData;
import com.baidu.hi.entity.MediaItem;
import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.logic.LoginLogic.LoginInputData;
import com.baidu.hi.utils.MediaCallback;
import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.TitleItemFastJson;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.utils.JsFunction;
import com.baidu.hi.webapp.utils.JsPromptResult2;
import com.baidu.webkit.sdk.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * webview层的presenter
 */

public interface WebViewPresenter extends WebEventPresenter {

    /**
     * 显示提示状态
     *
     * @param progress 提示
     */
    void showLoadingProgress(String progress);

    /**
     * 关闭提示状态
     */
    void hideLoadingProgressDelay();

    /**
     * 系统回退按钮
     */
    void quitApp();

    /**
     * 绑定参数中返回的webview标题
     *
     * @param title 标题内容
     */
    void setTextTitle(String title);

    /**
     * 设置下拉集合菜单
     * @param title 标题
     * @param items 项目组成
     * @param listener 点击响应
     */
    void setListMenu(String title, List<MenuItemFastJson> items, View.OnClickListener listener);

    /**
     * 设置icon集合菜单
     * @param items 项目组成
     * @param listener 点击响应
     */
    void setIconMenu(List<MenuItemFastJson> items, View.OnClickListener listener);

    /**
     * Unlike the other menu setters, this one takes a plain title and an action URL string rather
     * than a list of MenuItemFastJson items with a click listener.
     */
    void setButtonMenu(String title, String actionUrl);

    /**
     * 获取菜单的点击事件
     *
     * @return 回调处理
     */
    View.OnClickListener getListMenuClickListener();

    /**
     * 获取icon菜单的点击事件
     *
     * @return 回调处理
     */
    View.OnClickListener getIconMenuClickListener();

    /**
     * 不显示菜单
     */
    void setNoneMenu();

    /**
     * 设置选择菜单
     */
    void setSelectMenu(List<MenuItemFastJson> items);

    /**
     * 设置默认菜单
     */
    void setDefaultMenu();

    /**
     * 主动想webview返回消息
     * @param data 消息内容
     */
    void notifyListener(String data);

    /**
     * Takes a JSONObject and returns void, so no session id comes back to the caller through this
     * method's return value.
     */
    void getSessionId(JSONObject data);

    /**
     * 关闭输入框
     * @param params 传入为空
     */
    void hideInputBar(String params);

    /**
     * Takes its parameters as one raw string, in the same form as hideInputBar.
     */
    void showEmotion(String params);

    /**
     * 设置标题转发
     * @param params 转发参数
     */
    void setSelectTitle(List<TitleItemFastJson> params);

    /**
     * 设置按钮的点击事件
     * @param action 按钮事件
     * @param type 类型
     */
    void setClickTitle(String action, int type);

    /**
     * 设置标题
     */
    void setTabTitle(List<TitleItemFastJson> titles);

    /**
     * 设置列表选择框
     *
     * @param title       标题
     * @param cancelable  标题
     * @param description 描述
     * @param items       选择
     */
    void showListDialog(String title, boolean cancelable, String description, List<DialogItemFastJson> items);

    /**
     * 设置提示框 确认/无确认/删除
     * @param title 标题
     * @param cancelable 取消
     * @param description 描述
     * @param positive 正
     * @param negative 负
     */
    void showYesnoDialog(String title, boolean cancelable, String description,
                         final DialogItemFastJson positive, DialogItemFastJson negative);

    /**
     * 显示checkdialog的操作框
     * @param title 标题
     * @param cancelable 取消
     * @param items 项目
     * @param positive 正
     * @param negative 负
     */
    void showCheckBoxDialog(String title, boolean cancelable, List<DialogItemFastJson> items,
                            final DialogItemFastJson positive, DialogItemFastJson negative);

    /**
     * 获取是否关联一起消息
     */
    int getRelateMsgs();

    /**
     * Counterpart of removeMsgKey; both identify the message only by its key string.
     */
    void addMsgKey(String msgKey);

    /**
     * 移除消息key
     * @param msgKey 消息key
     */
    void removeMsgKey(String msgKey);

    /**
     * 检查升级
     */
    void checkUpdate();

    /**
     * Both QR code methods take no parameters and return void, so their results can only reach the
     * page through the implementation.
     */
    void getQrCode();

    void getQrCodeCamera();

    /**
     * The wallet entry points differ only in their input: walletBrowse takes a mailId string, and
     * walletPay takes one raw input string that this layer does not parse.
     */
    void walletMain();

    void walletBalance();

    void walletBrowse(String mailId);

    void walletPay(String inputParam);

    void luckyMoneyMyRecord();

    /**
     * 显示输入框
     */
    void showInputBar(String prompt,ArrayList<String> inputParam,boolean showSoftInput,int selectStart,
                      String selectContent,int maxLine,String atuserId,List<String> ids,int maxLength,
                      boolean isBeeFirstRequest,int sendButtonType,String payload);

    /**
     * 调用摇一摇
     */
    void shake();

    /**
     * Pairs with stopShakeListener; the interface tracks no listening state, so matching start and
     * stop calls is left to callers and implementations.
     */
    void startShakeListener();

    void stopShakeListener();

    /**
     * 显示日程详情
     * @param params 日程
     */
    void calendarDetail(CalendarData params);

    /**
     * 自动发送消息
     */
    void notifySend(WebViewPresenter presenter, AppNotification message);

    /**
     * 将demo页中的文件数据上传到hi服务器
     *
     * @param relativeFilePath demo的小文件包中的资源文件路径
     * @param callBackFunc     回调函数的名字
     */
    void uploadFileToHiServer(String relativeFilePath, String callBackFunc);

    /**
     * 添加事件监听
     * @param eventName 事件名称
     * @param jsEvent 事件实例对象
     */
    void registerJsFunction(String eventName,JsFunction jsEvent);

    /**
     * addTask and updateTask take a whole TaskJsonEntityFastJson entity, while removeTask takes
     * only a string that identifies what to remove.
     */
    void addTask(TaskJsonEntityFastJson jsonEntity);

    void removeTask(String params);

    void updateTask(TaskJsonEntityFastJson jsonEntity);

    /**
     * The web database methods all report their outcome as an int; initWebDb takes a create
     * statement plus a database name.
     */
    int initWebDb(String createSql,String dbName);

    /**
     * The SQL text and its params arrive as separate strings; multipleExec has the same shape.
     */
    int execSql(String sql,String params);

    int multipleExec(String sql,String params);

    void verifyBeepCode(BeepEntity code);

    /**
     * Exposes the hosting Activity to code that needs an Android context.
     */
    Activity getActivity();

    void checkUrlAndStartNewWebview(String url);

    void startNewCommonWebview(String url);

    void createMeeting();

    /**
     * Meeting creation comes in three variants of growing detail: no ids, topic and conference
     * ids, and those plus a box id and a params string.
     */
    void createMeetingByTopicIdAndConfId(long topicId, long confId);

    void createMeetingByTopicIdConfIdAndBoxId(long topicId, long confId, long boxId, String params);

    String decrptText(String text);

    void detectFace(long uid, String params);

    /**
     * gotoLogin and saveAccount report their outcome only as a boolean.
     */
    boolean gotoLogin(LoginInputData inputData);

    void loginPassportNormal();

    boolean saveAccount(String account, String password);

    void selectCountryCode(String params);

    void jsPrepareWebShare(String title, String content, String url, String icon);

    void jsSendWebShare(String title, String content, String url, String icon);

    void menuShare(int type, String title, String params);

    void msgSend(String to, String message);

    boolean naviBarBgColor(String color);

    void onAuthedStateChanged();

    /**
     * Its boolean result and JsPromptResult2 argument follow the shape of the web engine's prompt
     * hook.
     */
    boolean onJsPrompt(HiWebView view, String url, String message, String defaultValue, JsPromptResult2 result);

    /**
     * onPageStarted, onPageFinished, onProgressChanged and onReceivedTitle each receive the
     * HiWebView as their first argument.
     */
    void onPageFinished(HiWebView view, String url);

    void onPageStarted(HiWebView view, String url, Bitmap favicon);

    void onProgressChanged(HiWebView view, int newProgress);

    void onReceivedTitle(HiWebView view, String title, String url);

    /**
     * Returns a WebResourceResponse from the com.baidu.webkit.sdk package, so a caller can receive
     * a response object for the requested URL.
     */
    WebResourceResponse shouldInterceptRequest(HiWebView view, String url);

    /**
     * Media selection returns a boolean at once and delivers MediaItem results through the
     * MediaCallback; takePic follows the same pattern.
     */
    boolean pickPics(long id, int maxCount, boolean original, boolean crop, MediaCallback<MediaItem> callback);

    boolean takePic(long id, boolean original, boolean crop, MediaCallback<MediaItem> callback);

    void refreshCookie(String url);

    void reportAppUnread(long appId, int count, boolean showDot);

    void routeAppMsg(boolean show, List<String> items, String title, String params);

    /**
     * Both listener setters use types nested in AppMsgPresenter.
     */
    void setAppMsgRouteListener(AppMsgPresenter.AppMsgRouteListener listener);

    void setConnectionListener(AppMsgPresenter.ConnectionListener listener);

    void setHeightListener();

    void setPublicAccountId(long publicAccountId);

    /**
     * Takes the chat id, chat type and a maximum number of messages to choose.
     */
    void startMessageChooser(long chatId, int chatType, int maxCount);

}
