/*
 * Builds, shows and tracks the app's dialogs through one shared instance returned by getInstance.
 * Most builders fill a DialogParams with a layout number, a button number, texts and callbacks,
 * and wrap it in a CustomDialog. When that yields a Dialog, they record it in dialogsByContext
 * under the context or activity it was built on. They then show it only if that host is an
 * Activity that is not finishing. Builders that take no context use BaseActivity's top or second
 * activity, and several show only if that activity is still on top after construction.
 * dismissDialogs and hasShowingDialog read the same map, so they see a dialog only when its
 * builder called trackDialog.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Login;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.DialogParams;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.hi.widget.ShareDialog;
import com.baidu.hi.widget.VcardShareDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogFactory {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check in getInstance also
     * sees the fully constructed object.
     */
    private static volatile DialogFactory instance;

    /**
     * Declared with no assignment anywhere in this class, so it stays null.
     */
    private Dialog pendingDialog = null;

    /**
     * Written by showIdListDialog and showInputDialog with the dialog each last built. A later
     * call to either replaces it, and nothing in this class clears it when that dialog closes.
     */
    public Dialog currentDialog;

    /**
     * Set alongside currentDialog by showIdListDialog, and only after its dialog was built; every
     * other builder leaves it unchanged.
     */
    public long  requestId;

    // 按Context记录已创建的对话框
    private Map<Context, List<Dialog>> dialogsByContext = new HashMap<>();

    /**
     * 双重检查方式获取单例
     *
     * @return 单例
     */
    public static DialogFactory getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (DialogFactory.class) {
                if (null == instance) {
                    instance = new DialogFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the only instance comes from getInstance; all public builders run on that one
     * object and share its map and fields.
     */
    private DialogFactory() {
        if (null != dialogsByContext) {
            dialogsByContext = new HashMap<>();
        }
    }

    /**
     * Ready-made callback whose two handlers do nothing and both return true. What CustomDialog
     * does with a true result is decided there.
     */
    public static class EmptyDialogCallback implements DialogCallback {

        @Override
        public boolean leftLogic() {
            return true;
        }

        @Override
        public boolean rightLogic() {
            return true;
        }
    }

    /**
     * 简单的Dialog回调
     */
    public interface DialogCallback extends DialogManager.DialogCallback {

        /**
         * 左侧按钮回调
         */
        boolean leftLogic();

        /**
         * 右侧按钮回调
         */
        boolean rightLogic();
    }

    /**
     * showInputDialog hands this listener to CustomDialog as selectCallback; the two methods
     * receive the current input text.
     */
    public interface CharSequenceChoiceListener extends DialogManager.CharSequenceChoiceListener {

        boolean onInputValidated(CharSequence charSequence);

        boolean onInputChanged(CharSequence charSequence);
    }

    /**
     * 选择对话框的回调
     */
    public interface IntArrayChoiceListener extends DialogManager.IntArrayChoiceListener {

        /**
         * Passed through showChoiceDialog as the dialog's dismissCallback; both methods receive
         * index arrays supplied by CustomDialog.
         */
        boolean onItemsSelected(int[] selectedItems);

        boolean onItemsDeselected(int[] selectedItems);
    }

    /**
     * Adapts the boolean onClick of the DialogManager callback to a single onConfirm.
     * showConfirmDialog installs it as the negative callback.
     */
    public interface ConfirmCallback extends DialogManager.ConfirmCallback {

        void onConfirm();

        /**
         * Only a true flag reaches onConfirm; onClick(false) calls nothing, so implementers handle
         * just the confirming path.
         */
        @Override
        default void onClick(boolean confirm) {
            if (confirm) {
                onConfirm();
            }
        }
    }

    /**
     * Lets implementers write onAction instead of onCancel. The bitmap widget builders store it as
     * the neutral callback.
     */
    public interface DialogCancelCallback extends DialogManager.DialogCancelCallback {

        void onAction();

        @Override
        default void onCancel() {
            onAction();
        }
    }

    /**
     * A finishing activity is about to lose its window, so show is skipped there. The dialog is
     * still built and returned to the caller.
     */
    private void showIfActive(
            @NonNull final Activity activity,
            @NonNull final Dialog dialog) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Accepts any Context but shows only for an Activity that is not finishing. With an
     * application context the dialog is built and tracked but never shown; for example, passing
     * HiApplication.context returns a dialog whose isShowing() is false.
     */
    private void showIfActivity(@NonNull final Context context, @NonNull final Dialog dialog) {
        if ((context instanceof Activity) && !(((Activity) context).isFinishing())) {
            dialog.show();
        }
    }

    /**
     * Appends the dialog to the list kept for this context and creates the list on first use; the
     * put stores that new list. Tracking the same dialog twice lists it twice. Entries stay until
     * dismissDialogs removes the whole context, so the map keeps the context referenced until
     * then.
     */
    private void trackDialog(Context context, Dialog dialog) {
        List<Dialog> dialogList = dialogsByContext.get(context);
        if (null == dialogList) {
            dialogList = new ArrayList<>();
        }
        dialogList.add(dialog);
        dialogsByContext.put(context, dialogList);
    }

    /**
     * flag becomes isCancelable. Both button texts are set and the one callback goes in
     * positiveCallback.
     */
    public Dialog showCancelableDialog(Context context, String title, String message,
                                       String okText, String cancelText, DialogCallback callback, boolean flag) {
        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();
        // Worked case: a title of "Notice" gives layout 1, while "" or null gives layout 3, since
        // both fail the length test above.
        DialogParams params = new DialogParams(hasTitle ? 1 : 3,
                1,
                context);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.isCancelable = flag;
        CustomDialog dialog = new CustomDialog(params);

        // CustomDialog can leave its dialog null. In that case nothing is tracked or shown, and
        // the caller gets null.
        if (null != dialog.dialog) {
            trackDialog(context, dialog.dialog);
            // A failure inside show is logged and swallowed, so the caller still receives the
            // built and tracked dialog.
            try {
                showIfActivity(context, dialog.dialog);
            } catch (Exception e) {
                LogUtil.e("DialogLogic", "dialog show occur error", e);
            }
            return dialog.dialog;
        }

        return null;
    }

    /**
     * Only the positive text and callback are filled, with 2 as the second argument; no negative
     * text is supplied.
     */
    public Dialog showTwoButtonDialog(Context context, String title, String message,
                                      String okText, DialogCallback callback) {
        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();
        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                2,
                context);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(context, dialog.dialog);
            // Unlike showCancelableDialog, an exception thrown by show reaches the caller here.
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }

    public Dialog showTwoButtonDialogRes(Context context, int title, String message, int okText,
                                         DialogCallback callback) {
        // The ids are resolved through HiApplication.context rather than the passed context, which
        // only hosts the dialog.
        return showTwoButtonDialog(context, HiApplication.context.getString(title), message,
                HiApplication.context.getString(okText), callback);
    }

    public Dialog showBitmapDialog(
            final Bitmap bitmap,
            final String okText,
            final String cancelText,
            DialogCallback callback) {
        // Uses whichever activity is on top at call time. With no top activity nothing is built
        // and null is returned.
        Activity activity = BaseActivity.getTopActivity();
        if (null != activity) {
            // The bitmap goes in params.bitmap, and no title or message is set for this layout.
            DialogParams params = new DialogParams(10, 1, activity);
            params.bitmap = bitmap;
            params.positiveButton = okText;
            params.negativeButton = cancelText;
            params.positiveCallback = callback;
            CustomDialog dialog = new CustomDialog(params);
            if (dialog.dialog != null) {
                trackDialog(activity, dialog.dialog);
                showIfActive(activity, dialog.dialog);
                return dialog.dialog;
            }
        }
        return null;
    }

    public Dialog showDismissableDialog(
            final Context context,
            final String title,
            final String message,
            final String okText,
            final String cancelText,
            DialogCallback callback,
            DialogInterface.OnDismissListener onDismissListener) {
        // A null context returns null before any DialogParams is created.
        if (null == context) {
            return null;
        }
        // Layout 3 is used whatever the title, so a supplied title still goes through the layout
        // chosen for untitled dialogs.
        DialogParams params = new DialogParams(3,
                1, context);
        params.title = title;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.message = message;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (dialog.dialog == null) {
            return null;
        }
        // Dialog keeps a single dismiss listener, so this one replaces any set earlier on the same
        // Dialog. It is attached before show, so it is in place for the first dismissal.
        dialog.dialog.setOnDismissListener(onDismissListener);
        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    /**
     * Same construction as showDismissableDialog, without a dismiss listener.
     */
    public Dialog showContextTwoButtonDialog(
            final Context context,
            final String title,
            final String message,
            final String okText,
            final String cancelText,
            DialogCallback callback) {
        if (null == context) {
            return null;
        }
        DialogParams params = new DialogParams(3,
                1, context);
        params.title = title;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.message = message;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (dialog.dialog == null) {
            return null;
        }
        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    //带选择的对话框
    /**
     * 创建一个多选对话框
     *
     * @param context        上下文
     * @param title          标题
     * @param okText         确认
     * @param cancelText     取消
     * @param contentStrs    内容列表
     * @param selectedIdx    默认选择项
     * @param onMultiChoice  多项选择回调
     * @return 多选对话框
     */
    public Dialog showChoiceDialog(
            Context context,
            String title,
            String okText,
            String cancelText,
            String[] contentStrs,
            int[] selectedIdx,
            IntArrayChoiceListener onMultiChoice) {
        // selectedIdx preselects entries through selectedIndexes. The listener travels in
        // dismissCallback rather than positiveCallback.
        DialogParams params = new DialogParams(11, 6, context);
        params.title = title;
        params.items = contentStrs;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.dismissCallback = onMultiChoice;
        params.selectedIndexes = selectedIdx;

        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    public Dialog showConfirmDialog(Context context, String title, String message,
                                    final ConfirmCallback callback) {
        // No button texts are set; the callback sits in negativeCallback, where ConfirmCallback
        // turns onClick(true) into onConfirm.
        DialogParams params = new DialogParams(1,
                4,
                context);
        params.title = title;
        params.message = message;
        params.negativeCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(context, dialog.dialog);
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }

    /**
     * 列表选择框
     *
     * @param context    上下文
     * @param title      标题
     * @param contentStrs 内容列表
     * @param listener   点击Item回调
     * @return 列表选择框
     */
    public Dialog showListDialog(Context context, String title,
                                 String[] contentStrs, OnItemClickListener listener) {
        // Items plus an item-click listener, with no button text or callback; the listener is the
        // only way the caller learns a choice.
        DialogParams params = new DialogParams(4, 5, context);
        params.title = title;
        params.items = contentStrs;
        params.itemClickListener = listener;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        return dialog.dialog;
    }

    public Dialog showListDialogWithButton(Context context, String title, String[] contentStrs,
                                           String okText, OnItemClickListener listener,
                                           DialogCallback callback) {
        // Same list as showListDialog, but with second argument 2 and a positive button whose
        // callback is separate from the item listener.
        DialogParams params = new DialogParams(4, 2, context);
        params.title = title;
        params.items = contentStrs;
        params.itemClickListener = listener;
        params.positiveButton = okText;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        return dialog.dialog;
    }

    public Dialog showNonCancelableListDialog(Context context, String title,
                                 String[] contentStrs, OnItemClickListener listener) {
        DialogParams params = new DialogParams(4, 5, context);
        params.title = title;
        params.items = contentStrs;
        // Differs from showListDialog only in setting isTouchOutside to true.
        params.isTouchOutside = true;
        params.itemClickListener = listener;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        return dialog.dialog;
    }

    public Dialog showListDialogWithFlag(Context context, String title,
                                         String[] contentStrs, OnItemClickListener listener, boolean flag) {
        // flag is passed as isCancelable, back-key dismissal is false and there is no checkbox
        // listener. The title ends up in the message field of the check-list layout.
        return showCheckListDialog(context, title, contentStrs, listener, flag, false, null);
    }

    /**
     * 带复选框的列表选择框
     *
     * @param context    上下文
     * @param title      内容文字
     * @param contentStrs 内容列表
     * @param listener   点击Item回调
     * @return 列表选择框
     */
    public Dialog showCheckListDialog(Context context, String title, String[] contentStrs,
                                      OnItemClickListener listener, boolean flag1, boolean flag,
                                      CompoundButton.OnCheckedChangeListener checkListener) {
        // flag1 becomes isCancelable and flag becomes isDismissOnBack.
        DialogParams params = new DialogParams(13, 5, context);
        // The title is stored in params.message, not params.title, so it appears wherever layout
        // 13 puts its message.
        params.message = title;
        params.items = contentStrs;
        params.itemClickListener = listener;
        params.isCancelable = flag1;
        params.isDismissOnBack = flag;
        params.onCheckedChangeListener = checkListener;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        return dialog.dialog;
    }

    public void showCopyDialog(final Context context, String title, final String copyStr) {
        // The entries come from the copy_strs array resource, and the method runs on the singleton
        // via getInstance.
        getInstance().showListDialog(context, title,
                context.getResources().getStringArray(com.baidu.hi.push.R.array.copy_strs), new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty or null copyStr makes every entry a no-op.
                if (!TextUtils.isEmpty(copyStr)) {
                    switch (i) {
                        // Only index 0 copies and toasts. Any other index falls out of the switch
                        // without effect; for example, tapping the second entry does nothing here.
                        case 0:
                            StringUtil.copyToClipboard(context, copyStr);//复制
                            ToastUtil.show(R.string.qr_diaplay_copy_success);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 创建底部弹出的对话框。
     *
     * @param context           上下文
     * @param title             标题
     * @param iconRid           图标
     * @param content           内容
     * @param okText            按钮文字
     * @param callback          按钮回调
     * @param isCanceledOnTouchOutside 是否可取消
     * @return 底部对话框
     */
    public Dialog showBottomDialog(Context context, String title, int iconRid,
                                   String content, String okText,
                                   DialogCallback callback, boolean isCanceledOnTouchOutside) {
        DialogParams params = new DialogParams(15,
                2,
                context);
        params.title = title;
        // The drawable is loaded only for a positive id, so passing 0 leaves params.icon unset.
        if (iconRid > 0) {
            params.icon = context.getResources().getDrawable(iconRid);
        }
        params.message = content;
        params.positiveButton = okText;
        params.positiveCallback = callback;
        // The parameter named for touch-outside behaviour is stored in isCancelable.
        params.isCancelable = isCanceledOnTouchOutside;
        CustomDialog dialog = new CustomDialog(params);
        // Bottom gravity plus a MATCH_PARENT width turn the dialog into a full-width panel at the
        // bottom of the screen. The attributes are applied before show so the first layout already
        // uses them.
        Window window = dialog.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // trackDialog is not called, so dismissDialogs and hasShowingDialog never see this dialog.
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    public Dialog showIdListDialog(long requestId, Context context, String title,
                                   String[] contentStrs, OnItemClickListener listener) {

        DialogParams params = new DialogParams(4, 5, context);
        params.title = title;
        params.items = contentStrs;
        params.itemClickListener = listener;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        // Both fields are written only after construction succeeded, so a failed build leaves the
        // previous requestId and currentDialog in place.
        this.requestId = requestId;
        currentDialog = dialog.dialog;
        trackDialog(context, dialog.dialog);

        showIfActivity(context, dialog.dialog);

        return dialog.dialog;
    }

    public Dialog showThreeButtonDialog(Context context, String title, String message,
                                        String okText, String otherText, DialogCallback callback) {
        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();
        // Built like showCancelableDialog except that isCancelable keeps the DialogParams default
        // and otherText fills the negative button.
        DialogParams params = new DialogParams(hasTitle ? 1 : 3,
                1,
                context);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = otherText;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(context, dialog.dialog);
            try {
                showIfActivity(context, dialog.dialog);
            } catch (Exception e) {
                LogUtil.e("DialogLogic", "dialog show occur error", e);
            }
            return dialog.dialog;
        }

        return null;
    }

    private Dialog createDialog(
            final Context context,
            final String title,
            final View view,
            final String okText,
            final String cancelText,
            final DialogCallback callback,
            boolean isCancellable,
            boolean isTouchOutside) {
        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();

        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                1,
                context);
        params.title = title;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.isCancelable = isCancellable;
        CustomDialog dialog = new CustomDialog(params);
        // Touch-outside dismissal is turned off only when isTouchOutside is false; cancelability
        // is set separately through params.isCancelable.
        if (!isTouchOutside) {
            dialog.disableTouchOutside();
        }

        if (null != dialog.dialog) {
            // The custom view is installed after the null check and before show, so the dialog
            // appears with the view already in place.
            dialog.setCustomView(view);
            trackDialog(context, dialog.dialog);
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }

    public Dialog showViewDialog(
            final Context context,
            final String title,
            final View view,
            final String okText,
            final String cancelText,
            DialogCallback callback) {
        // Cancelable, and touch-outside dismissal left on.
        return createDialog(context, title, view, okText, cancelText, callback, true, true);
    }

    public Dialog showViewDialogWithoutTouchOutside(
            final Context context,
            final String title,
            final View view,
            final String okText,
            final String cancelText,
            DialogCallback callback) {
        // Cancelable, but touch-outside dismissal turned off through createDialog.
        return createDialog(context, title, view, okText, cancelText, callback, true, false);
    }

    public Dialog showViewDialogNoCancel(
            final Context context,
            final String title,
            final View view,
            final String okText,
            final String cancelText,
            DialogCallback callback) {
        if (null == context) {
            return null;
        }

        // Layout 3 is used regardless of the title, and isCancelable is not set here, so it keeps
        // the DialogParams default.
        DialogParams params = new DialogParams(
                3,
                1,
                context);
        params.title = title;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            dialog.setCustomView(view);
            trackDialog(context, dialog.dialog);
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }

    /**
     * 适配器的Dialog
     */
    public Dialog showAdapterDialog(
            final Context context,
            final String title,
            final BaseAdapter adapter,
            final OnItemClickListener listener,
            DialogCallback callback) {
        // Worked case: a null callback gives DialogParams(12, 3, context), while a non-null one
        // gives (12, 2, context).
        int type = 2;
        if (null == callback) {
            type = 3;
        }
        DialogParams params = new DialogParams(
                12,
                type,
                context);
        params.title = title;
        params.adapter = adapter;
        params.itemClickListener = listener;
        // The positive text is always button_cancel, even when no callback is attached to it.
        params.positiveButton = context.getString(R.string.button_cancel);
        if (callback != null) {
            params.positiveCallback = callback;
        }
        CustomDialog dialog = new CustomDialog(params);
        if (null != dialog.dialog) {
            trackDialog(context, dialog.dialog);
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }

    /**
     * 升级弹框
     *
     * @param context      上下文
     * @param content      升级弹框内容
     * @param isInstall    按钮显示为安装
     * @param forceUpdate  强制升级 true:只有一个按钮 false:带取消按钮
     * @param callback     回调
     * @return 升级弹框
     */
    public Dialog showUpdateDialog(
            final Context context,
            final String content,
            final boolean isInstall,
            final boolean forceUpdate,
            final DialogCallback callback) {
        // A null context is logged and returns null before any dialog is built.
        if (null == context) {
            LogUtil.e("DialogLogic", "AppUpdate::showUpdateOrInstall fail.");
            return null;
        }
        LogUtil.d("DialogLogic", "AppUpdate::showUpdateOrInstall");

        // Forced path: a single positive text, the callback on it, and no way to cancel.
        if (forceUpdate) {
            DialogParams params = new DialogParams(
                    1,
                    2,
                    context);
            params.title = HiApplication.context.getString(R.string.app_update);
            params.message = content;
            // isInstall picks button_install; otherwise button_confirm is used.
            params.positiveButton = HiApplication.context
                    .getString(isInstall ? R.string.button_install : R.string.button_confirm);
            params.positiveCallback = callback;
            params.isCancelable = false;
            CustomDialog dialog = new CustomDialog(params);
            if (null == dialog.dialog) {
                LogUtil.e("DialogLogic", "AppUpdate::showUpdateOrInstall compulsory dialog null.");
                return null;
            }
            trackDialog(context, dialog.dialog);
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        } else {
            // Optional path: the cancel text fills the positive slot and the install or confirm
            // text fills the negative slot. The single callback is still stored as
            // positiveCallback, and the dialog is not cancelable either.
            DialogParams params = new DialogParams(1,
                    1,
                    context);
            params.title = HiApplication.context.getString(R.string.app_update);
            params.message = content;
            params.positiveButton = HiApplication.context.getString(R.string.button_cancel);
            params.negativeButton = HiApplication.context
                    .getString(isInstall ? R.string.button_install : R.string.button_confirm);
            params.positiveCallback = callback;
            params.isCancelable = false;
            CustomDialog dialog = new CustomDialog(params);

            if (null == dialog.dialog) {
                LogUtil.e("DialogLogic", "AppUpdate::showUpdateOrInstall dialog null.");
                return null;
            }

            trackDialog(context, dialog.dialog);
            showIfActivity(context, dialog.dialog);
            return dialog.dialog;
        }
    }

    public Dialog showInputDialog(Context context, String title, String message,
                                  String neutralText, int maxLength, int type,
                                  String okText, String cancelText,
                                  final CharSequenceChoiceListener choiceListener) {
        DialogParams params = new DialogParams(14, 7, context);
        params.title = title;
        params.message = message;
        params.selectCallback = choiceListener;
        params.neutralButton = neutralText;
        // maxLength travels in params.gravity and type in params.layoutId; CustomDialog interprets
        // them for this layout.
        params.gravity = maxLength;
        params.layoutId = type;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        CustomDialog dialog = new CustomDialog(params);
        if (null == dialog.dialog) {
            return null;
        }
        // Replaces currentDialog but leaves requestId untouched.
        currentDialog = dialog.dialog;
        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    // 图片列表框
    public Dialog showImageListDialog(String title, int flag,
                                      String positiveText, int[]idxs, String[] names,
                                      final com.baidu.hi.adapter.OnItemClickListener listener,
                                      String iconUrl, boolean isTouchOutside) {
        Activity topActivity = BaseActivity.getTopActivity();
        // If the top activity is finishing, the second activity from BaseBridgeActivity is used
        // instead. If both are missing, null is returned.
        if (null != topActivity && topActivity.isFinishing()) {
            topActivity = BaseBridgeActivity.getSecondActivity();
        }

        if (null == topActivity) {
            return null;
        }

        DialogParams params = new DialogParams(16, 8, topActivity);
        params.title = title;
        // flag is used directly as a drawable resource id, with no positive check like the one in
        // showTopImageDialog.
        params.icon = topActivity.getResources().getDrawable(flag);
        params.positiveText = positiveText;
        params.items = names;
        params.itemIcons = idxs;
        params.adapterConfig = listener;
        // iconUrl is stored in positiveButton and positiveText in its own field; idxs becomes
        // itemIcons, paired with names.
        params.positiveButton = iconUrl;
        params.isCancelable = isTouchOutside;
        CustomDialog dialog = new CustomDialog(params);
        // Same bottom, full-width window setup as showBottomDialog, applied before show.
        Window window = dialog.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Shown only if the chosen activity is not finishing; like the other bottom panels, it is
        // never tracked.
        showIfActive(topActivity, dialog.dialog);
        return dialog.dialog;
    }

    // 顶层弹出框
    public Dialog showTopImageDialog(String title, String dialogIcon, int flag,
                                     String content, boolean isCanceledOnTouchOutside) {
        Activity topActivity = BaseActivity.getTopActivity();
        // Same fallback as showImageListDialog: a finishing top activity is swapped for the second
        // activity.
        if (null != topActivity && topActivity.isFinishing()) {
            topActivity = BaseBridgeActivity.getSecondActivity();
        }

        if (null == topActivity) {
            return null;
        }

        DialogParams params = new DialogParams(15,
                3,
                topActivity);
        params.title = title;
        // Both the URL and, for a positive flag, a drawable are set, so the layout can have both
        // sources available.
        params.iconUrl = dialogIcon;
        if (flag > 0) {
            params.icon = topActivity.getResources().getDrawable(flag);
        }
        params.message = content;
        params.isCancelable = isCanceledOnTouchOutside;
        CustomDialog dialog = new CustomDialog(params);
        // Bottom, full-width window set before show; the dialog is not tracked.
        Window window = dialog.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        showIfActive(topActivity, dialog.dialog);
        return dialog.dialog;
    }

    public void showOkDialog(final DialogCallback callback, int flag) {
        // flag is a string resource id for the message; the OK and cancel texts are fixed, and the
        // dialog goes on the top activity through showTopTwoButtonDialog.
        getInstance().showTopTwoButtonDialog(HiApplication.context.getString(flag),
                HiApplication.context.getString(R.string.ok),
                HiApplication.context.getString(R.string.button_cancel), callback);
    }

    // 关闭该Context下正在显示的dialog
    public void dismissDialogs(Context context) {
        // An empty map means nothing was tracked, so there is nothing to dismiss.
        if (null == dialogsByContext || dialogsByContext.isEmpty()) {
            return;
        }
        List<Dialog> dialogList = dialogsByContext.get(context);
        if (null != dialogList) {
            // Only dialogs still showing are dismissed. Each dismiss has its own try, so a context
            // with three dialogs whose second throws still gets the third dismissed, and the entry
            // is removed afterwards.
            for (Dialog dialog : dialogList) {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtil.e("", "Exception", e);
                    }
                }
            }
            // Only this context's entry is removed, so other contexts' dialogs stay tracked.
            dialogsByContext.remove(context);
        } else {
            return;
        }
    }

    /**
     * Returns true at the first tracked dialog of this context that is showing. Untracked dialogs,
     * such as the bottom panels, never count.
     */
    public boolean hasShowingDialog(Context context) {
        if (null == dialogsByContext || dialogsByContext.isEmpty()) {
            return false;
        }
        List<Dialog> dialogList = dialogsByContext.get(context);
        if (null != dialogList) {
            for (Dialog dialog : dialogList) {
                if (dialog != null && dialog.isShowing()) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    // 顶层带确认对话框
    public Dialog showConfirmTop(String title, String message) {
        final boolean hasTitle = null != title && 0 < title.length();
        // The top activity is held as a Context, but showIfActivity still shows it because the
        // object is an Activity.
        Context topActivity = BaseActivity.getTopActivity();
        if (null == topActivity) {
            return null;
        }

        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                2,
                topActivity);
        params.title = title;
        params.message = message;
        // The confirm text is resolved through the top activity instead of HiApplication.context.
        params.positiveButton = topActivity.getString(R.string.button_confirm);
        CustomDialog dialog = new CustomDialog(params);

        if (null == dialog.dialog) {
            return null;
        }

        trackDialog(topActivity, dialog.dialog);
        showIfActivity(topActivity, dialog.dialog);
        return dialog.dialog;
    }

    public Dialog showFourStringDialog(int title, int message, int leftBt, int rightBt,
                                       DialogCallback callback) {
        // Goes through showSecondaryDialog and so through showTopDialogWithFlag with isCancelable
        // true, which uses the top activity rather than the second one.
        return showSecondaryDialog(
                HiApplication.context.getString(title),
                HiApplication.context.getString(message),
                HiApplication.context.getString(leftBt),
                HiApplication.context.getString(rightBt),
                callback
        );
    }

    public Dialog showFourStringDialogWithFlag(int title, int message, int leftBt, int rightBt,
                                               DialogCallback callback, boolean flag) {
        // Same resolution as showFourStringDialog, but the caller chooses isCancelable.
        return showTopDialogWithFlag(
                HiApplication.context.getString(title),
                HiApplication.context.getString(message),
                HiApplication.context.getString(leftBt),
                HiApplication.context.getString(rightBt),
                callback, flag
        );
    }

    public Dialog createFourStringTopDialog(int title, int message, int leftBt, int rightBt,
                                            DialogCallback callback, boolean flag) {
        // Builds and tracks a dialog on the top activity without showing it; the caller must call
        // show.
        return createTopDialog(
                HiApplication.context.getString(title),
                HiApplication.context.getString(message),
                HiApplication.context.getString(leftBt),
                HiApplication.context.getString(rightBt),
                callback, flag
        );
    }

    public Dialog showThreeStringDialog(int title, int message, int bt,
                                        DialogCallback callback) {
        // A single-button dialog with the top activity recheck done in showTopConfirmDialog.
        return showTopConfirmDialog(
                HiApplication.context.getString(title),
                HiApplication.context.getString(message),
                HiApplication.context.getString(bt),
                callback
        );
    }

    public Dialog showThreeStringDialogWithFlag(int title, int message, int bt,
                                                DialogCallback callback, boolean flag) {
        // Same as showThreeStringDialog, but flag sets isCancelable.
        return showTopConfirmDialogWithFlag(
                HiApplication.context.getString(title),
                HiApplication.context.getString(message),
                HiApplication.context.getString(bt),
                callback, flag
        );
    }

    /**
     * Works on any dialog whose layout has these plugin view ids; a missing message or image view
     * is simply skipped.
     */
    public Dialog fillDialogContent(Dialog dialog, Drawable icon, String content) {
        TextView message = (TextView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_message);
        ImageView iconView = (ImageView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_image);
        LottieAnimationView animationView =
                (LottieAnimationView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_image_animation);
        View btContainer = dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_bt_container);

        if (null != message) {
            message.setVisibility(View.VISIBLE);
            message.setText(content);
        }
        // With a null icon, the image and animation views keep their current visibility; the
        // animation is hidden only when a drawable replaces it.
        if (null != iconView && null != icon) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
            animationView.setVisibility(View.GONE);
        }
        if (null != btContainer) {
            // Hiding the button container leaves a content-only state; fillDialogButtons makes it
            // visible again.
            btContainer.setVisibility(View.GONE);
        }
        return dialog;
    }

    public Dialog fillDialogButtons(Dialog dialog, Drawable icon,
                                    String content, String left, String right,
                                    View.OnClickListener listenerLeft,
                                    View.OnClickListener listenerRight,
                                    boolean flag) {
        TextView message = (TextView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_message);
        ImageView iconView = (ImageView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_image);
        LottieAnimationView animationView =
                (LottieAnimationView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_image_animation);
        View btContainer = dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_bt_container);
        Button bt_left = (Button) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_left_bt);
        Button bt_right = (Button) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_right_bt);

        if (null != message) {
            message.setVisibility(View.VISIBLE);
            message.setText(content);
        }
        if (null != iconView && null != icon) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
            animationView.setVisibility(View.GONE);
        }
        // The container is shown unconditionally, before either button is configured.
        btContainer.setVisibility(View.VISIBLE);

        // A null or empty label hides the button and leaves its listener unset; for example, left
        // "" and right "OK" gives a single right button.
        if (StringUtils2.isNotEmpty(left)) {
            bt_left.setVisibility(View.VISIBLE);
            bt_left.setText(left);
            bt_left.setOnClickListener(listenerLeft);
        } else {
            bt_left.setVisibility(View.GONE);
        }

        if (StringUtils2.isNotEmpty(right)) {
            bt_right.setVisibility(View.VISIBLE);
            bt_right.setText(right);
            bt_right.setOnClickListener(listenerRight);
        } else {
            bt_right.setVisibility(View.GONE);
        }

        // This overrides any cancelable setting CustomDialog applied to this Dialog; the same
        // dialog is returned for chaining.
        dialog.setCancelable(flag);
        return dialog;
    }

    public Dialog setDialogMessage(Dialog dialog, String content) {
        TextView message = (TextView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_message);
        // If the layout has no message view, the dialog is returned unchanged.
        if (null != message) {
            message.setVisibility(View.VISIBLE);
            message.setText(content);
        }
        return dialog;
    }

    public Dialog showThreeStringTopDialog(int title, int message, int bt,
                                           DialogCallback callback) {
        Activity topActivity = BaseActivity.getTopActivity();
        // The strings come from resources, so titleStr is never null and only its length decides
        // the layout.
        String titleStr = HiApplication.context.getString(title);
        String msg = HiApplication.context.getString(message);
        String bts = HiApplication.context.getString(bt);

        final boolean hasTitle = 0 < titleStr.length();
        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                2,
                topActivity);
        params.title = titleStr;
        params.message = msg;
        params.positiveButton = bts;
        params.positiveCallback = callback;
        // Never cancelable, and the dialog is not tracked, so dismissDialogs will not close it.
        params.isCancelable = false;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            // Shown only if the same activity is still on top after construction; otherwise the
            // dialog is returned unshown.
            if (topActivity.equals(BaseActivity.getTopActivity())) {
                showIfActive(topActivity, dialog.dialog);
            }
            return dialog.dialog;
        }

        return null;
    }

    // 顶层对话框，只创建不显示
    private Dialog createTopDialog(String title, String message,
                                   String okText, String cancelText, DialogCallback callback,
                                   boolean isCancelable) {
        Activity topActivity = BaseActivity.getTopActivity();
        if (null == topActivity) {
            return null;
        }

        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();

        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                1,
                topActivity);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.isCancelable = isCancelable;
        CustomDialog dialog = new CustomDialog(params);

        // Tracked but not shown; the callers receive it and decide when to show it.
        if (null != dialog.dialog) {
            trackDialog(topActivity, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }

    //顶层对话框
    public Dialog showTopDialogWithFlag(String title, String message,
                                        String okText, String cancelText, DialogCallback callback,
                                        boolean isCancelable) {
        Activity topActivity = BaseActivity.getTopActivity();
        if (null == topActivity) {
            return null;
        }

        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();

        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                1,
                topActivity);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.isCancelable = isCancelable;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(topActivity, dialog.dialog);
            // The top activity is read again after construction. If another activity has come on
            // top meanwhile, the dialog stays tracked under the first one and is returned without
            // being shown.
            if (topActivity.equals(BaseActivity.getTopActivity())) {
                showIfActive(topActivity, dialog.dialog);
            }
            return dialog.dialog;
        }

        return null;
    }

    //顶层对话框
    public Dialog showTopDialogWithTitle(String title, String message,
                                         String okText, String cancelText, DialogCallback callback) {
        Activity topActivity = BaseActivity.getTopActivity();
        if (null == topActivity) {
            return null;
        }

        // Layout 3 is used whatever the title, and it is shown without rechecking the top
        // activity.
        DialogParams params = new DialogParams(
                3,
                1,
                topActivity);
        params.title = title;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.message = message;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(topActivity, dialog.dialog);
            showIfActive(topActivity, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }
    public Dialog showTopTwoButtonDialog(String message, String okText, String cancelText,
                                         DialogCallback callback) {
        Activity topActivity = BaseActivity.getTopActivity();
        if (null == topActivity) {
            return null;
        }

        // Message and two buttons with no title; the top activity is not rechecked before show.
        DialogParams params = new DialogParams(
                3,
                1,
                topActivity);
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(topActivity, dialog.dialog);
            showIfActive(topActivity, dialog.dialog);
            return dialog.dialog;
        }

        return null;
    }
    public Dialog showSecondaryDialog(String title, String message,
                                      String okText, String cancelText, DialogCallback callback) {
        // Despite its name, this builds on the top activity; isCancelable is fixed to true.
        return showTopDialogWithFlag(title, message, okText, cancelText, callback, true);
    }
    public Dialog showSecondaryDialogWithFlag(String title, String message,
                                              String okText, String cancelText, DialogCallback callback,
                                              boolean isCancelable) {
        // Uses BaseActivity's second activity and returns null when there is none.
        Activity secondActivity = BaseActivity.getSecondActivity();
        if (null == secondActivity) {
            return null;
        }

        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();

        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                1,
                secondActivity);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.isCancelable = isCancelable;
        CustomDialog dialog = new CustomDialog(params);

        if (null != dialog.dialog) {
            trackDialog(secondActivity, dialog.dialog);
            // Shown only if the same activity is still second after construction; otherwise it is
            // tracked and returned unshown.
            if (secondActivity.equals(BaseActivity.getSecondActivity())) {
                showIfActive(secondActivity, dialog.dialog);
            }
            return dialog.dialog;
        }
        return null;
    }

    public Dialog showPlainViewDialog(
            final Context context,
            final String title,
            final View view,
            final String okText,
            final String cancelText,
            DialogCallback callback) {

        // Layout 17, cancelable, with touch-outside dismissal turned off right after construction.
        DialogParams params = new DialogParams(
                17,
                1,
                context);
        params.title = title;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.isCancelable = true;
        CustomDialog dialog = new CustomDialog(params);
        dialog.disableTouchOutside();

        if (null == dialog.dialog) {
            return null;
        }

        // The view is set before show so the dialog opens with it in place.
        dialog.setCustomView(view);
        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    public Dialog showTwoButtonDialogNoShow(final Context context, final String title,
                                            final String message, final String okText, final String cancelText,
                                            DialogCallback callback) {
        // 标题为空时使用无标题类型
        final boolean hasTitle = null != title && 0 < title.length();
        DialogParams params = new DialogParams(hasTitle ? 1 : 3,
                1,
                context);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        // Tracked but never shown here; the caller calls show, and dismissDialogs can still close
        // it afterwards.
        if (null != dialog.dialog) {
            trackDialog(context, dialog.dialog);
            return dialog.dialog;
        }
        return null;
    }

    public Dialog showTwoButtonDialogNoShowRes(Context context, int title, String message,
                                               int okText, int cancelText, DialogCallback callback) {
        // All three string ids are resolved through HiApplication.context before delegating.
        return showTwoButtonDialogNoShow(context, HiApplication.context.getString(title), message,
                HiApplication.context.getString(okText), HiApplication.context.getString(cancelText), callback);
    }

    public CustomDialog createListWidget(
            Context context,
            String title,
            String[] contentStrs,
            boolean isCancelable,
            OnItemClickListener listener) {
        DialogParams params = new DialogParams(4, 5, context);
        params.title = title;
        params.items = contentStrs;
        params.itemClickListener = listener;
        // isCancelable controls isCancelableOnKey here, not isCancelable.
        params.isCancelableOnKey = isCancelable;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        // Returns the CustomDialog wrapper rather than its Dialog, so the caller keeps access to
        // the wrapper's methods.
        return dialog;
    }

    public CustomDialog createBitmapWidget(Context context, String title, String message,
                                           String okText, String cancelText, DialogCallback callback,
                                           DialogCancelCallback cancelCallback, Bitmap bitmap) {
        DialogParams params = new DialogParams(6, 1, context);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        // The cancel callback goes in neutralCallback, separate from the button callback.
        params.neutralCallback = cancelCallback;
        params.bitmap = bitmap;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        return dialog;
    }

    public CustomDialog createAlternateBitmapWidget(Context context, String title, String message,
                                                    String okText, String cancelText, DialogCallback callback,
                                                    DialogCancelCallback cancelCallback, Bitmap bitmap) {
        // Same as createBitmapWidget except for layout 8 in place of 6.
        DialogParams params = new DialogParams(8, 1, context);
        params.title = title;
        params.message = message;
        params.positiveButton = okText;
        params.negativeButton = cancelText;
        params.positiveCallback = callback;
        params.neutralCallback = cancelCallback;
        params.bitmap = bitmap;
        CustomDialog dialog = new CustomDialog(params);
        if (dialog.dialog == null) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);

        return dialog;
    }

    public Dialog showShareDialog(DialogManager.DialogCallback callback, ShareInfo shareInfo, String title, String content) {
        // The dialog is created and tracked but not shown here. The top activity is read twice,
        // once for construction and once as the tracking key. A card (friend, group, public
        // account or phone contact) gets the card's own confirm box.
        if (shareInfo.isVCardContent()) {
            VcardShareDialogBuilder builder = new VcardShareDialogBuilder(BaseActivity.getTopActivity(), callback);
            builder.setShareInfo(shareInfo);
            builder.setTargetName(title);
            builder.setContentText(content);
            Dialog dialog = builder.buildDialog();
            trackDialog(BaseActivity.getTopActivity(), dialog);
            return dialog;
        }
        ShareDialog shareDialog = new ShareDialog(BaseActivity.getTopActivity(), callback);
        shareDialog.setTitle(title);
        shareDialog.setShareInfo(shareInfo);
        shareDialog.setContent(content);
        Dialog dialog = shareDialog.create();
        trackDialog(BaseActivity.getTopActivity(), dialog);
        return dialog;
    }

    public Dialog showAccountCancelDialog(DialogCallback callback, String account) {
        // The account is appended directly after the resource text with no separator; a null
        // account appends the text "null".
        return showTopTwoButtonDialog(HiApplication.context
                        .getString(R.string.public_account_cancel_added_text) + account,
                HiApplication.context.getString(R.string.yes),
                HiApplication.context.getString(R.string.no), callback);
    }

    public Dialog showConfirmTextDialog(final Context context, String title, String message) {
        final boolean hasTitle = null != title && 0 < title.length();

        DialogParams params = new DialogParams(hasTitle ? 1 : 3,
                2,
                context);
        params.title = title;
        params.message = message;
        // The confirm text comes from the passed context, which must therefore be non-null.
        params.positiveButton = context.getString(R.string.button_confirm);
        CustomDialog dialog = new CustomDialog(params);

        if (null == dialog.dialog) {
            return null;
        }

        trackDialog(context, dialog.dialog);
        showIfActivity(context, dialog.dialog);
        return dialog.dialog;
    }

    public Dialog showViewDialogWithCheck(Dialog dialog, String title) {

        // Writes the text into the dialog's title view; a dialog without that view is returned
        // unchanged.
        TextView message = (TextView) dialog.findViewById(com.baidu.hi.plugin.R.id.dialog_title);
        if (null != message) {
            message.setVisibility(View.VISIBLE);
            message.setText(title);
        }
        return dialog;
    }

    public Dialog showReloginDialog(DialogCallback callback, String message) {
        // The message is shown with the quit-login and cancel texts, without a title.
        return showTopTwoButtonDialog(
                message,
                HiApplication.context.getString(R.string.dialog_msg_quit_login_btn),
                HiApplication.context.getString(R.string.button_cancel),
                callback);
    }

    public Dialog showKickedDialog(int resId) {
        return showThreeStringDialog(R.string.title_dialog_title, resId,
                R.string.button_relogin,
                new DialogCallback() {

                    @Override
                    public boolean leftLogic() {
                        // Logs out, finishes the top activity and then starts Login from it.
                        // BaseActivity.getTopActivity() is read afresh for each of these calls.
                        LoginLogic.getInstance().logout();
                        BaseActivity.getTopActivity().finish();
                        Intent intent = new Intent(BaseActivity.getTopActivity(), Login.class);
                        BaseActivity.getTopActivity().startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        // The second handler does nothing but return true.
                        return true;
                    }
                });
    }

    public Dialog showQuitDialog(DialogCallback callback) {
        // The message, quit and cancel texts are fixed; only the callback varies.
        return showTopTwoButtonDialog(
                HiApplication.context.getString(R.string.group_info_group_quit),
                HiApplication.context.getString(R.string.button_quit),
                HiApplication.context.getString(R.string.button_cancel),
                callback);
    }

    public Dialog showDeleteCloudDialog(DialogCallback callback) {
        // Goes through showFourStringDialog, so the dialog is cancelable and built on the top
        // activity.
        return showFourStringDialog(
                        R.string.dialog_delete_all_cloudfile_title,
                        R.string.dialog_delete_all_cloudfile_text,
                        R.string.button_delete,
                        R.string.button_cancel,
                        callback);
    }

    public Dialog showDeleteUserDialog(String userName, DialogCallback callback) {
        // userName is formatted into the dialog_msg_delete_user resource string before delegating.
        String message = String.format(HiApplication.context
                        .getString(R.string.dialog_msg_delete_user), userName);
        return showSecondaryDialog(HiApplication.context.getString(R.string.title_dialog_title),
                message,
                HiApplication.context.getString(R.string.button_delete),
                HiApplication.context.getString(R.string.button_cancel),
                callback);
    }

    public Dialog showDeleteConfirmDialog(DialogCallback callback) {
        // The message, confirm and cancel texts are fixed, on the top activity, without a title.
        return showTopTwoButtonDialog(
                HiApplication.context.getString(R.string.public_msg_delete),
                HiApplication.context.getString(R.string.button_confirm),
                HiApplication.context.getString(R.string.button_cancel),
                callback);
    }

    public Dialog showTopConfirmDialog(String title, String message,
                                       String ok, final DialogCallback callback) {
        // 标题为空时使用无标题类型
        Activity topActivity = BaseActivity.getTopActivity();
        final boolean hasTitle = null != title && 0 < title.length();

        // The top activity is read before construction and compared again after it; the dialog is
        // shown only if it is unchanged.
        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                2,
                topActivity);
        params.title = title;
        params.message = message;
        params.positiveButton = ok;
        params.positiveCallback = callback;
        CustomDialog dialog = new CustomDialog(params);

        if (null == dialog.dialog) {
            return null;
        }

        trackDialog(topActivity, dialog.dialog);
        if (topActivity.equals(BaseActivity.getTopActivity())) {
            showIfActive(topActivity, dialog.dialog);
        }
        return dialog.dialog;
    }

    public Dialog showTopConfirmDialogWithFlag(String title, String message,
                                               String ok, final DialogCallback callback, boolean flag) {
        // 标题为空时使用无标题类型
        Activity topActivity = BaseActivity.getTopActivity();
        final boolean hasTitle = null != title && 0 < title.length();

        DialogParams params = new DialogParams(
                hasTitle ? 1 : 3,
                2,
                topActivity);
        params.title = title;
        params.message = message;
        params.positiveButton = ok;
        params.positiveCallback = callback;
        // Identical to showTopConfirmDialog except that flag sets isCancelable.
        params.isCancelable = flag;
        CustomDialog dialog = new CustomDialog(params);

        if (null == dialog.dialog) {
            return null;
        }

        trackDialog(topActivity, dialog.dialog);
        if (topActivity.equals(BaseActivity.getTopActivity())) {
            showIfActive(topActivity, dialog.dialog);
        }
        return dialog.dialog;
    }
}
