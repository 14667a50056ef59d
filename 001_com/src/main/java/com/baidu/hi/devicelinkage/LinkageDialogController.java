/*
 * Drives the bottom dialog shown while a transfer to another device runs. It posts messages to one
 * main-looper Handler that creates, updates and dismisses a single static Dialog. The public
 * methods only package strings or Bundles and send them, so the UI work runs on the main thread
 * against the current top activity. A countdown starts a ten-second timeout, which success,
 * failure, message updates, a list and dismissal each cancel; if it fires it becomes a failure.
 * The failure buttons either end the transfer by setting transferState to 7 or restore
 * previousState and retry.
 */
package com.baidu.hi.devicelinkage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ItemListAdapter;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.entity.EventFuncEntity;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 转接至Hibox相关提示UI控制
 */
public class LinkageDialogController {
    /**
     * Shared by every instance and by the handler. It is replaced when a countdown or list dialog
     * is built and stays non-null after it is dismissed.
     */
    static Dialog dialog;
    /**
     * This is static, so building a new controller overwrites the state that the retry button of
     * an earlier one restores.
     */
    static int previousState;

    // 图标映射
    static final Map<Integer, Integer> iconResIds = new ArrayMap<Integer, Integer>();

    /**
     * Each construction puts the same two function ids, 4 and 5, into the shared icon map. Only
     * functions with those ids appear in list dialogs.
     */
    public LinkageDialogController(int previousState) {
        super();
        LinkageDialogController.previousState = previousState;
        iconResIds.put(4, R.drawable.device_linkage_cast_code);
        iconResIds.put(5, R.drawable.device_linkage_call);
    }

    /**
     * 转接成功
     *
     * @param message 成功提示文案
     */
    public void showSuccess(String message) {
        // Without a dialog the text goes to a toast and no message is sent, so no pending timeout
        // is cancelled on this path.
        if (dialog == null) {
            // 对话框未创建
            ToastUtil.showToast(message);
            return;
        }
        Message msg = mHandler.obtainMessage(HANDLE_SUCCESS, message);
        // The success message is queued ahead of the dismiss, which is delayed, so the success
        // state stays visible for about one second.
        mHandler.sendMessage(msg);

        // 一秒后关闭对话框
        mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS, 1000);
    }

    /**
     * 转接失败
     *
     * @param message 错误文案
     */
    public void showFailure(String message) {
        if (dialog == null) {
            // 对话框未创建
            ToastUtil.showToast(message);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        // No "leftButMsg" key is set, so the handler reads null and shows the default cancel and
        // reconnect buttons.
        Message msg = mHandler.obtainMessage(HANDLE_FAILURE, bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 转接失败左按钮可配置
     *
     * @param message    错误文案
     * @param leftButMsg 左按钮文案
     */
    public void showFailureWithLeftButton(String message, String leftButMsg) {
        if (dialog == null) {
            // 对话框未创建
            ToastUtil.showToast(message);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        // A non-null left label makes the handler pass null as the right button text.
        bundle.putString("leftButMsg", leftButMsg);
        Message msg = mHandler.obtainMessage(HANDLE_FAILURE, bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 制定倒计时气泡的展示类型
     *
     * @param title    气泡标题
     * @param aniRes   动画名
     * @param im       图标id
     * @param buttonTx 取消按键文字
     */
    public void showCountdownDialog(String title, String aniRes, int im, String buttonTx) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", buttonTx);
        bundle.putString("aniRes", aniRes);
        bundle.putInt("drawableId", im);
        Message message = mHandler.obtainMessage(HANDLE_COUNTDOWN_BEGIN, bundle);
        // Removing any pending timeout before sending restarts the ten-second window. A second
        // countdown 8 s after the first therefore fails 10 s after the second, not 2 s after it.
        mHandler.removeMessages(HANDLE_TIMEOUT);
        mHandler.sendMessage(message);
        mHandler.sendEmptyMessageDelayed(HANDLE_TIMEOUT, 10000);
    }

    /**
     * 展示列表气泡
     *
     * @param title        气泡标题
     * @param listTitle    列表标题
     * @param eventFuncEntities 列表数据
     */
    public void showListDialog(
            String title,
            String listTitle,
            List<EventFuncEntity> eventFuncEntities) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("listTitle", listTitle);
        // The cast throws ClassCastException unless the caller passes an ArrayList; the bundle
        // also needs each entity to be Parcelable.
        bundle.putParcelableArrayList("entities", (ArrayList<? extends Parcelable>) eventFuncEntities);
        Message message = mHandler.obtainMessage(HANDLE_LIST_BEGIN, bundle);
        mHandler.sendMessage(message);
    }

    /**
     * 变更气泡标题
     *
     * @param title 变更后的标题
     */
    public void updateTitle(String title) {
        // Unlike updateMessage, a title change does not cancel a pending timeout.
        Message message = mHandler.obtainMessage(HANDLE_TITLE_UPDATE, title);
        mHandler.sendMessage(message);
    }

    /**
     * 变更气泡提示信息
     *
     * @param msg 变更后的提示信息
     */
    public void updateMessage(String msg) {
        Message message = mHandler.obtainMessage(HANDLE_MSG_UPDATE, msg);
        mHandler.sendMessage(message);
    }

    static String getString(int resId) {
        // Reads through the application context, so it works even when no activity is on top.
        return HiApplication.context.getResources().getString(resId);
    }
    static void dismissDialog() {
        // Does nothing when no dialog exists or when it is already hidden. The dismiss is skipped
        // while the owner activity is finishing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        Activity activity = dialog.getOwnerActivity();
        if (activity == null || !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * The what codes that the public methods send and that handleMessage switches on.
     */
    static final int HANDLE_COUNTDOWN_BEGIN = 1;
    static final int HANDLE_SUCCESS = 2;
    static final int HANDLE_FAILURE = 3;
    static final int HANDLE_TITLE_UPDATE = 4;
    static final int HANDLE_DISMISS = 5;
    static final int HANDLE_TIMEOUT = 6;
    static final int HANDLE_LIST_BEGIN = 7;
    static final int HANDLE_MSG_UPDATE = 8;
    /**
     * 弹框控制handler
     */
    @SuppressLint("ObsoleteSdkInt")
    final static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped, not retried, when there is no top activity or when it is
            // destroyed; a dropped timeout therefore shows no failure.
            Activity activity = BaseBridgeActivity.getTopActivity();
            if (activity == null) {
                return;
            }
            // Activity.isDestroyed exists only from API 17, so older devices skip that part of the
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            Bundle bundle;
            switch (msg.what) {
                case HANDLE_COUNTDOWN_BEGIN:
                    LogUtil.d("LinkageDialogController", "create dialog" + hashCode());

                    // 关闭对话框
                    dismissDialog();

                    // The countdown replaces any open dialog; the new one is created against the
                    // current top activity by DialogManager.
                    bundle = (Bundle)msg.obj;
                    String title = bundle.getString("title");
                    String content = bundle.getString("content");
                    String aniRes = bundle.getString("aniRes");
                    int drawableId = bundle.getInt("drawableId");
                    // 生成新的对话框
                    dialog = DialogManager.getInstance().createCountdownDialog(title, aniRes, drawableId, content, true);
                    break;
                case HANDLE_SUCCESS:
                    LogUtil.d("LinkageDialogController", "success" + hashCode());
                    // Cancelling the timeout keeps a later failure from replacing the success
                    // state, and state 7 marks the transfer as ended.
                    mHandler.removeMessages(HANDLE_TIMEOUT);
                    if (dialog != null) {
                        DeviceLinkageLogic.transferState = 7;
                        DialogManager.getInstance().showDialogSuccess(
                                dialog,
                                HiApplication.context.getResources()
                                        .getDrawable(R.drawable.custom_bottom_dialog_success),
                                (String) msg.obj);
                    }
                    break;
                case HANDLE_FAILURE:
                    LogUtil.d("LinkageDialogController", "failure" + hashCode());
                    bundle = (Bundle)msg.obj;
                    String errorTx = bundle.getString("msg");
                    String leftButMsg = bundle.getString("leftButMsg");

                    // The timeout is cancelled before the null check, so it is cleared even when
                    // no dialog exists.
                    mHandler.removeMessages(HANDLE_TIMEOUT);
                    if (dialog != null) {

                        // With leftButMsg null the dialog gets cancel on the left and reconnect on
                        // the right. Otherwise it gets the given left label and no right label.
                        DialogManager.getInstance().showDialogFailure(
                                dialog,
                                HiApplication.context.getResources()
                                        .getDrawable(R.drawable.custom_bottom_dialog_failure),
                                errorTx,
                                leftButMsg == null ?getString(com.baidu.hi.email.R.string.cancel) : leftButMsg,
                                leftButMsg == null ?getString(com.baidu.hi.email.R.string.transfer_to_hibox_reconnect) : null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 终态，不再转接
                                        DeviceLinkageLogic.transferState = 7;
                                        dialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // 保持当前转接态
                                        dialog.dismiss();
                                        // Restores the state captured by the most recent
                                        // constructor and then asks DeviceLinkageLogic to run the
                                        // transfer again.
                                        DeviceLinkageLogic.transferState = previousState;
                                        DeviceLinkageLogic.getInstance().transferAndFinish(false);
                                    }
                                },
                                false);
                    }
                    break;
                case HANDLE_TITLE_UPDATE:
                    LogUtil.d("LinkageDialogController", "update title" + hashCode());
                    if (dialog != null) {
                        DialogManager.getInstance().updateDialogTitle(dialog, (String) msg.obj);
                    }
                    break;
                case HANDLE_MSG_UPDATE:
                    LogUtil.d("LinkageDialogController", "update msg" + hashCode());
                    // A message update counts as progress and cancels the timeout; a title update
                    // does not.
                    mHandler.removeMessages(HANDLE_TIMEOUT);
                    if (dialog != null) {
                        DialogManager.getInstance().updateDialogMessage(dialog, (String) msg.obj);
                    }
                    break;
                case HANDLE_DISMISS:
                    LogUtil.d("LinkageDialogController", "dismiss dialog" + hashCode());
                    mHandler.removeMessages(HANDLE_TIMEOUT);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case HANDLE_TIMEOUT:
                    LogUtil.d("LinkageDialogController", "timeout dialog" + hashCode());
                    // The timeout becomes an ordinary failure with the service-error text and no
                    // left label, so the default cancel and reconnect buttons appear.
                    bundle = new Bundle();
                    bundle.putString("msg", getString(com.baidu.hi.email.R.string.transfer_to_hibox_service_error));
                    Message message = mHandler.obtainMessage(HANDLE_FAILURE, bundle);
                    mHandler.sendMessage(message);
                    break;
                case HANDLE_LIST_BEGIN:
                    LogUtil.d("LinkageDialogController", "create list dialog" + hashCode());
                    mHandler.removeMessages(HANDLE_TIMEOUT);

                    bundle = (Bundle)msg.obj;
                    String dialogTitle = bundle.getString("title");
                    String dialogListTitle = bundle.getString("listTitle");
                    final List<EventFuncEntity> entities = bundle.getParcelableArrayList("entities");
                    // A null list leaves the current dialog untouched, although the timeout has
                    // already been cancelled.
                    if (entities != null) {
                        Locale locale = HiApplication.getLocale();
                        // Both arrays are sized for all entities but filled only for ids that have
                        // an icon. With ids 4, 9 and 5, slots 0 and 1 are filled and slot 2 stays
                        // 0 and null.
                        int[] iconIds = new int[entities.size()];
                        String[] names = new String[entities.size()];
                        final List<EventFuncEntity> shownEntities = new ArrayList<EventFuncEntity>();

                        int index = 0;
                        for (EventFuncEntity entity : entities) {
                            if (iconResIds.containsKey(entity.getFuncId())) {
                                // The plain name is shown only for exactly the China or Chinese
                                // locale; any other locale, including other Chinese regions, gets
                                // the i18n name.
                                if (Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale)) {
                                    names[index] = entity.getFuncName();
                                } else {
                                    names[index] = entity.getFuncI18nName();
                                }
                                // containsKey was checked just above, so unboxing the map value
                                // cannot meet a null.
                                iconIds[index] = iconResIds.get(entity.getFuncId());
                                shownEntities.add(entity);
                                index ++;
                            }
                        }

                        // 关闭对话框
                        dismissDialog();

                        // 生成新的对话框
                        dialog = DialogManager.getInstance().createListDialog(
                                dialogTitle,
                                R.drawable.custom_bottom_dialog_meeting,
                                dialogListTitle,
                                iconIds,
                                names,
                                new ItemListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Taps made while offline are ignored without any
                                        // feedback.
                                        if (!NetworkUtil2.isNetworkAvailable()) {
                                            return;
                                        }
                                        LogUtil.d("LinkageDialogController", "position: " + position);
                                        DeviceEventInfo deviceEventInfo = new DeviceEventInfo();
                                        // The position counts filled rows, and shownEntities holds
                                        // the same filtered entities in row order.
                                        deviceEventInfo.setFuncId(shownEntities.get(position).getFuncId());
                                        // The transfer request carries only the chosen function
                                        // id.
                                        DeviceLinkageLogic.getInstance().transferToHibox(deviceEventInfo);
                                    }
                                },
                                getString(com.baidu.hi.email.R.string.cancel),
                                false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
