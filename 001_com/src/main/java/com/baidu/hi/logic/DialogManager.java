/*
 * Turns a few inputs (texts or resource ids, a context or none, one or two button labels, a
 * callback) into dialogs, nearly all of them by filling a DialogConfig and handing it to
 * CommonDialog. The many public methods are thin entry points that differ mostly in defaults such
 * as cancelability, button texts and whether the dialog is shown. They funnel into build or
 * showBuilt for plain dialogs, list for item lists and verifyCode for the picture-and-input
 * dialog. Every dialog made is recorded per context in dialogsByContext, so onActivityDestroy can
 * close it and hasActiveDialog can ask about it. A missing context is resolved through orTop, and
 * every path returns null when no usable activity is found.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.baidu.hi.adapter.BottomDialogImageListAdapter;
import com.baidu.hi.adapter.ItemListAdapter;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.DialogConfig;
import com.baidu.hi.entity.DialogParams;
import com.baidu.hi.file.view.LongMenuClickNewCallback;
import com.baidu.hi.widget.AlertOnItemClickDialog;
import com.baidu.hi.widget.CommonDialog;
import com.baidu.hi.widget.ConfirmOrCancelTextDialog;
import com.baidu.hi.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the program's dialogs: confirm and tip dialogs, lists, inputs and verify codes, each a
 * CommonDialog built from a DialogConfig, a free view in place of the message (but a web page
 * and three buttons, which CommonDialog has no kind for: those are AlertDialogs). Buttons call DialogCallback: the left
 * button (or a lone one) leftLogic(), the right button rightLogic(); a callback that returns false keeps the dialog open. The create* and build*
 * methods return the dialog unshown (but the countdown and verify code dialogs, which callers
 * only update); the show* methods show it when the context is an activity that is not finishing. Methods without a context use the activity in front (set by setActivity,
 * or the last resumed one once DialogManager has seen the application).
 */
public class DialogManager {

    /**
     * Volatile so that getInstance's double-checked creation publishes a fully built manager to
     * other threads.
     */
    private static volatile DialogManager instance;

    /**
     * The last list dialog opened for a message (showListDialog with an id), and that id, so the
     * dialog can be closed when the message is recalled.
     */
    public Dialog currentDialog;
    public long pendingMsgId;

    /**
     * Holds every dialog made here under the context it was built on, in order of creation.
     * onActivityDestroy is the only place that drops an activity's entry, and it dismisses the
     * dialogs as it does so.
     */
    private final Map<Context, List<Dialog>> dialogsByContext = new HashMap<>();
    /**
     * Weak, so the held front activity can be collected once it is destroyed; topActivity treats a
     * cleared reference like no reference.
     */
    private WeakReference<Activity> activityRef;

    public static DialogManager getInstance() {
        // The unlocked check skips synchronisation once the instance exists. The locked second
        // check stops two racing callers from each creating a manager.
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    private DialogManager() {
    }

    /**
     * 简单的Dialog回调; true closes the dialog.
     */
    public interface DialogCallback {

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
     * A DialogCallback whose buttons only close the dialog until overridden.
     */
    public abstract static class DialogListener implements DialogCallback {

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
     * A DialogCallback whose buttons do nothing until overridden.
     */
    public abstract static class OnConfirmListenerEmpty implements DialogCallback {

        public void onLeftBtnClick() {
        }

        public void onRightBtnClick() {
        }

        @Override
        public boolean leftLogic() {
            onLeftBtnClick();
            return true;
        }

        @Override
        public boolean rightLogic() {
            onRightBtnClick();
            return true;
        }
    }

    /**
     * Maps both buttons onto one method: the left button gives onClick(false) and the right gives
     * onClick(true). Both always return true, so either button closes the dialog.
     */
    public interface ConfirmCallback extends DialogCallback {

        /**
         * @param confirm true for the right (confirm) button
         */
        void onClick(boolean confirm);

        @Override
        default boolean leftLogic() {
            onClick(false);
            return true;
        }

        @Override
        default boolean rightLogic() {
            onClick(true);
            return true;
        }
    }

    /**
     * The left button is the negative one and the right the positive one. Both close the dialog
     * after the call.
     */
    public interface ConfirmDialogListener extends DialogCallback {

        void onPositive();

        void onNegative();

        @Override
        default boolean leftLogic() {
            onNegative();
            return true;
        }

        @Override
        default boolean rightLogic() {
            onPositive();
            return true;
        }
    }

    /**
     * Only the right button reports anything, through onConfirm. The left button just closes the
     * dialog, as showConfirmDialog with this listener uses it for cancel.
     */
    public interface DialogConfirmListener extends DialogCallback {

        void onConfirm();

        @Override
        default boolean leftLogic() {
            return true;
        }

        @Override
        default boolean rightLogic() {
            onConfirm();
            return true;
        }
    }

    /**
     * Passes each button straight through to its own method and always closes the dialog
     * afterwards.
     */
    public interface DialogLeftBtnRightBtnListener extends DialogCallback {

        void onLeftClick();

        void onRightClick();

        @Override
        default boolean leftLogic() {
            onLeftClick();
            return true;
        }

        @Override
        default boolean rightLogic() {
            onRightClick();
            return true;
        }
    }

    /**
     * Declares nothing of its own: it is a DialogCallback under another name, so leftLogic and
     * rightLogic must both be implemented.
     */
    public interface ChoiceListener extends DialogCallback {
    }

    /**
     * Like DialogCallback, but each button also receives the typed text.
     */
    public interface InputListener {

        boolean leftLogic(CharSequence text);

        boolean rightLogic(CharSequence text);
    }

    public interface CheckboxDialogCallback {

        boolean leftLogic(int[] selected);

        boolean rightLogic(int[] selected);
    }

    public interface DialogCancelCallback {

        void onCancel();
    }

    public interface RefreshCallback {

        void onRefresh();
    }

    public interface IntArrayChoiceListener {

        boolean onItemsSelected(int[] selectedItems);

        boolean onItemsDeselected(int[] selectedItems);
    }

    public interface CharSequenceChoiceListener {

        boolean onInputValidated(CharSequence charSequence);

        boolean onInputChanged(CharSequence charSequence);
    }

    public interface DialogInputCallback {

        boolean onCancelClick(CharSequence text);

        boolean onConfirmClick(CharSequence text);
    }

    public interface YesNoDialogNeutralClickListener {

        void onClick(DialogInterface dialog, int which);
    }

    /**
     * In showCheckBoxDialog, button is DialogInterface.BUTTON_NEUTRAL for the left button and
     * BUTTON_POSITIVE for the right one. positions holds the checked rows.
     */
    public interface CheckBoxDialogOkClickListener {

        void onClick(DialogInterface dialog, int button, int[] positions);
    }

    /**
     * Handed to DialogLeftBtnListener.onLeftClick for an image being uploaded; none is at present.
     */
    public interface UploadImagePressListenser {
    }

    /**
     * showShareDialog calls onLeftClick(null, null, null) for its left button and
     * onShareText(null) for its right one; the other methods are not called from here.
     */
    public interface DialogLeftBtnListener {

        void onShareText(String text);

        void onShareImage(String text);

        void onShareLink(String title, String description, String link, String text);

        void onLeftClick(String text, UploadImagePressListenser listenser, String path);
    }

    // ------------------------------------------------------------------ activities

    /**
     * Makes activity the one that dialogs without a context are shown on.
     */
    public void setActivity(Activity activity) {
        // A null activity clears the choice, so topActivity falls back to
        // BaseBridgeActivity.getTopActivity.
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * Closes and forgets the dialogs of an activity that is being destroyed.
     */
    public void onActivityDestroy(Activity activity) {
        // Removing the entry before dismissing means later calls such as hasActiveDialog no longer
        // see these dialogs. A context with no tracked dialogs gives null and is skipped.
        List<Dialog> dialogs = dialogsByContext.remove(activity);
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // currentDialog would otherwise keep pointing at a dialog whose window is gone.
            if (dialogs.contains(currentDialog)) {
                currentDialog = null;
            }
        }
        // The remembered activity is cleared only when it is this very one, so destroying a
        // background activity leaves the current choice in place.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    /**
     * @return whether a dialog of this context is showing
     */
    public boolean hasActiveDialog(Context context) {
        // Only dialogs made through this manager are known, and a dialog that was built but never
        // shown, or already dismissed, does not count.
        List<Dialog> dialogs = dialogsByContext.get(context);
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when neither the set activity nor the top screen is usable. The callers then
     * build nothing and return null.
     */
    private Activity topActivity() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            // None set, or it is closing: the program's own top screen.
            activity = com.baidu.hi.BaseBridgeActivity.getTopActivity();
        }
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * A given context is used as is, even when it is not an activity; show() will then build the
     * dialog but not display it.
     */
    private Context orTop(Context context) {
        if (context != null) {
            return context;
        }
        return topActivity();
    }

    /**
     * Id 0 means no text. A missing title then selects the untitled dialogType, and a missing
     * right button gives the one-button layout, as showRes relies on.
     */
    private static String text(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    /**
     * Creates the context's list on first use. The same dialog added twice would appear twice,
     * which only repeats the dismiss in onActivityDestroy.
     */
    private void track(Context context, final Dialog dialog) {
        List<Dialog> dialogs = dialogsByContext.get(context);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            dialogsByContext.put(context, dialogs);
        }
        dialogs.add(dialog);
    }

    /**
     * Shows dialog when its context is an activity that is not finishing.
     */
    private Dialog show(Context context, Dialog dialog) {
        // A non-activity context, such as the application, or a finishing activity leaves the
        // dialog built but unshown. The dialog is still returned, so the caller can tell that
        // building worked.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                // The activity's window may be gone already; the dialog is kept unshown.
            }
        }
        return dialog;
    }

    // ------------------------------------------------------------------ builders

    private DialogParams params(Context context, CharSequence title, CharSequence message,
                                CharSequence left, CharSequence right, DialogCallback callback,
                                boolean cancelable) {
        // dialogType is 3 for an empty title and 1 otherwise; the button count is 1 only when both
        // labels are given. Example: left "No", right "Yes" gives negativeButton "No" and
        // positiveButton "Yes". Left "OK", right null gives negativeButton null and positiveButton
        // "OK".
        DialogParams params = new DialogParams(TextUtils.isEmpty(title) ? 3 : 1,
                left != null && right != null ? 1 : 2, context);
        params.title = title;
        params.message = message;
        // The lone button of a one-button dialog is the left one.
        params.negativeButton = right == null ? null : left;
        params.positiveButton = right == null ? left : right;
        // The same callback serves both buttons, as with CommonDialog's buttonLogic.
        params.positiveCallback = callback;
        params.isCancelable = cancelable;
        return params;
    }

    /**
     * Makes the CommonDialog of config on context and keeps its dialog with the context's others.
     */
    private CommonDialog common(Context context, DialogConfig config) {
        // The context is written into the config here rather than by callers, so the dialog and
        // the tracking key always use the same context.
        config.context = context;
        CommonDialog commonDialog = new CommonDialog(config);
        // A CommonDialog without a dialog is neither tracked nor returned, and every caller turns
        // that into a null result.
        if (commonDialog.dialog == null) {
            return null;
        }
        track(context, commonDialog.dialog);
        return commonDialog;
    }

    /**
     * Lets callers chain common(...) without checking for null first.
     */
    private static Dialog dialogOf(CommonDialog commonDialog) {
        return commonDialog == null ? null : commonDialog.dialog;
    }

    private static String string(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /**
     * Builds (does not show) a dialog with a title, a message or a view, and one or two buttons
     * (a lone button is the left one); none when both are null.
     */
    private Dialog build(Context context, CharSequence title, CharSequence message, View view,
                         CharSequence left, CharSequence right, DialogCallback callback,
                         boolean cancelable) {
        // A null context is resolved to the front activity. When none is usable, nothing is built.
        context = orTop(context);
        if (context == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = TextUtils.isEmpty(title) ? 3 : 1;
        // buttonType is 1 with two labels, 2 with one and 3 with none. Example: left null, right
        // "OK" gives buttonType 2.
        config.buttonType = left != null && right != null ? 1 : (left == null && right == null ? 3 : 2);
        config.title = string(title);
        config.message = string(message);
        // A lone label always lands on the left button whichever argument carried it. So with left
        // null and right "OK", the "OK" button fires callback.leftLogic, not rightLogic.
        config.leftButtonText = string(left != null ? left : right);
        // The right text is set only when there is also a left one; otherwise the lone label is
        // already on the left.
        config.rightButtonText = left != null ? string(right) : null;
        config.buttonLogic = callback;
        config.isCancelable = cancelable;
        CommonDialog commonDialog = common(context, config);
        // The view is attached after creation, so the config carries no message slot for it. A
        // null commonDialog skips this and yields null below.
        if (commonDialog != null && view != null) {
            // A free view takes the place of the message.
            commonDialog.setCustomView(view);
        }
        return dialogOf(commonDialog);
    }

    /**
     * A web page has no kind of CommonDialog: such a dialog is an AlertDialog.
     */
    private Dialog alert(Context context, CharSequence title, CharSequence message,
                         CharSequence left, CharSequence right, DialogCallback callback,
                         boolean cancelable) {
        // Same resolution as build: no usable context means no dialog.
        context = orTop(context);
        if (context == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(params(context, title, message, left, right,
                callback, cancelable));
        // Checked like common(): a CustomDialog without a dialog is neither tracked nor returned.
        if (dialog.dialog == null) {
            return null;
        }
        track(context, dialog.dialog);
        return dialog.dialog;
    }

    private Dialog showBuilt(Context context, CharSequence title, CharSequence message, View view,
                             CharSequence left, CharSequence right, DialogCallback callback,
                             boolean cancelable) {
        // The context is resolved once here, so build and show use the same target. The orTop
        // inside build then returns it unchanged.
        Context target = orTop(context);
        return show(target, build(target, title, message, view, left, right, callback, cancelable));
    }

    private Dialog showRes(int title, int message, int left, int right, DialogCallback callback,
                           boolean cancelable) {
        // Resource texts need a Context to be read, so the front activity is resolved before the
        // ids are turned into strings.
        Activity activity = topActivity();
        if (activity == null) {
            return null;
        }
        // Passing 0 for right makes text() return null, which build turns into a one-button
        // dialog, as every single-button resource caller does.
        return showBuilt(activity, text(activity, title), text(activity, message), null,
                text(activity, left), text(activity, right), callback, cancelable);
    }

    /**
     * A CommonDialog handed to callers that take a CustomDialog: a list that keeps its last item
     * back, or a verify code with its input and picture.
     */
    private static final class CommonCustomDialog extends CustomDialog {

        /**
         * The CommonDialog that really draws the dialog. The overridden methods below pass through
         * to it.
         */
        private final CommonDialog commonDialog;
        /**
         * Set by setOnItemDismiss and read by list()'s click listener after each pick, with the
         * dialog and the picked position.
         */
        private CustomDialogDismiss itemDismiss;
        /**
         * Read by list()'s click listener: when true, a pick leaves the list open. Only
         * showItemsDialog sets it.
         */
        private boolean keepOpen;

        CommonCustomDialog(CommonDialog commonDialog) {
            super(null);
            this.commonDialog = commonDialog;
            // Copies the inner dialog, input field and picture into CustomDialog's fields, so
            // callers that use those fields reach the CommonDialog's own views.
            dialog = commonDialog.dialog;
            verifyCodeInput = commonDialog.extraEdit;
            verifyCodeImage = (ImageView) dialog.findViewById(R.id.img_custom);
        }

        @Override
        public void setOnItemDismiss(CustomDialogDismiss listener) {
            itemDismiss = listener;
        }

        @Override
        public void showQrCodeItem() {
            commonDialog.appendItem();
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            commonDialog.showBitmap(bitmap);
        }
    }

    private CommonCustomDialog list(Context context, String title, String[] items, BaseAdapter adapter,
                                    final OnItemClickListener listener, String cancelText,
                                    boolean cancelable, boolean hideLastItem) {
        context = orTop(context);
        if (context == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        // A string array gives dialogType 4, while a null array (an adapter list) gives 12.
        config.dialogType = items != null ? 4 : 12;
        // Without a cancel text the list gets buttonType 5; with one, buttonType 2, the
        // single-button kind, labelled cancelText.
        config.buttonType = cancelText == null ? 5 : 2;
        config.title = title;
        config.items = items;
        config.adapter = adapter;
        config.hideLastItem = hideLastItem;
        config.leftButtonText = cancelText;
        config.isCancelable = cancelable;
        // A one-slot array lets the click listener, which is made before the dialog, reach the
        // wrapper assigned once common() returns.
        final CommonCustomDialog[] dialog = new CommonCustomDialog[1];
        // A pick closes the list (unless it is kept open), then tells the listener and whoever waits for the close.
        config.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes before the listener runs, so a listener that opens a new dialog
                // does not end up with both open.
                if (!dialog[0].keepOpen) {
                    dialog[0].dismiss();
                }
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                // The close listener hears the position after the item listener has already
                // handled it.
                if (dialog[0].itemDismiss != null) {
                    dialog[0].itemDismiss.onDissmiss(dialog[0].dialog, position);
                }
            }
        };
        // An adapter-backed list (items null) relies on config.adapter for its rows.
        CommonDialog commonDialog = common(context, config);
        if (commonDialog == null) {
            return null;
        }
        dialog[0] = new CommonCustomDialog(commonDialog);
        // Unlike build(), list() shows the dialog itself, so every list entry point returns a
        // dialog that is already on screen.
        show(context, commonDialog.dialog);
        return dialog[0];
    }

    private static Dialog dialogOf(CustomDialog customDialog) {
        return customDialog == null ? null : customDialog.dialog;
    }

    private CustomDialog verifyCode(Context context, String title, String message, String left,
                                    String right, DialogCallback callback,
                                    final DialogCancelCallback cancelCallback, Bitmap bitmap) {
        context = orTop(context);
        if (context == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = 6;
        config.buttonType = 1;
        config.title = title;
        // Missing labels fall back to the platform's own cancel and OK strings, so this dialog
        // always has two buttons.
        config.leftButtonText = left == null ? context.getString(android.R.string.cancel) : left;
        config.rightButtonText = right == null ? context.getString(android.R.string.ok) : right;
        config.buttonLogic = callback;
        // Without a cancel callback no image listener is set, so tapping the picture does nothing.
        if (cancelCallback != null) {
            // Tapping the picture asks for a new one.
            config.imageClickListener = new DialogConfig.ImageClickListener() {
                @Override
                public void onImageClick() {
                    cancelCallback.onCancel();
                }
            };
        }
        config.bitmap = bitmap;
        // Not cancelable, so only the buttons close it, whatever the caller wanted.
        config.isCancelable = false;
        // The message is written into the subtile_title view after creation, because the config
        // above carries no message for this kind.
        CommonDialog commonDialog = common(context, config);
        if (commonDialog == null) {
            return null;
        }
        ((TextView) commonDialog.dialog.findViewById(R.id.subtile_title)).setText(message);
        show(context, commonDialog.dialog);
        // A new wrapper is made on each call. The inner dialog was already tracked in common(), so
        // tracking sees it only once.
        return new CommonCustomDialog(commonDialog);
    }

    // ------------------------------------------------------------------ create (not shown)

    public Dialog buildDialog(Context context, String title, String message) {
        // Resolved first because the default OK label needs a Context. The result is built but not
        // shown, has no callback and is cancelable.
        Context target = orTop(context);
        return target == null ? null
                : build(target, title, message, null, target.getString(android.R.string.ok), null, null, true);
    }

    /**
     * Ids of 0 give no text. The lone button is the left one, so callback.leftLogic runs when it
     * is pressed.
     */
    public Dialog createAlertDialog(int title, int message, int button, DialogCallback callback) {
        Activity activity = topActivity();
        return activity == null ? null : build(activity, text(activity, title), text(activity, message),
                null, text(activity, button), null, callback, true);
    }

    /**
     * A null context means the front activity. Nothing is shown.
     */
    public Dialog createConfirmDialog(String title, String message, String left, String right,
                                      DialogCallback callback) {
        return build(null, title, message, null, left, right, callback, true);
    }

    public Dialog createConfirmDialog(Context context, String title, String message, String left,
                                      String right, DialogCallback callback) {
        return build(context, title, message, null, left, right, callback, true);
    }

    /**
     * A dialog that waits for a device: its picture and text, until showDialogSuccess or
     * showDialogFailure fill in the outcome.
     */
    public Dialog createCountdownDialog(String title, String aniRes, int drawableId, String content,
                                        boolean cancelable) {
        // Despite the name, this one is shown at once: callers keep the returned dialog only to
        // pass it to showDialogSuccess or showDialogFailure.
        Activity activity = topActivity();
        if (activity == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = 15;
        // buttonType 3 is the value build uses when neither button has a label. The buttons are
        // revealed later by showDialogFailure.
        config.buttonType = 3;
        config.title = title;
        config.animationName = aniRes;
        // drawableId 0 means no picture, the same rule text() applies to strings.
        config.iconDrawable = drawableId == 0 ? null : activity.getResources().getDrawable(drawableId);
        config.message = content;
        config.isCancelable = cancelable;
        return show(activity, dialogOf(common(activity, config)));
    }

    public Dialog createCustomDialog(Context context, String title, View view, String left,
                                     String right, DialogCallback callback) {
        return build(context, title, null, view, left, right, callback, true);
    }

    public Dialog createDialog(Context context, String title, View view, String left, String right,
                               DialogCallback callback) {
        return build(context, title, null, view, left, right, callback, true);
    }

    public Dialog createDialog(Context context, String title, String message, String left,
                               String right, DialogCallback callback) {
        return build(context, title, message, null, left, right, callback, true);
    }

    /**
     * A list of functions to pick from, each an icon and a name, under a title with its own icon
     * and a line saying what to pick. Picking one closes the dialog and tells listener.
     */
    public Dialog createListDialog(String title, int titleIcon, String listTitle, int[] iconIds,
                                   String[] names, final ItemListAdapter.OnItemClickListener listener,
                                   String cancelText, boolean cancelable) {
        // Needs the front activity, both to read resources and to lay out the RecyclerView.
        Activity activity = topActivity();
        if (activity == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = 16;
        config.buttonType = 2;
        config.title = title;
        config.iconDrawable = titleIcon == 0 ? null : activity.getResources().getDrawable(titleIcon);
        config.gridTitle = listTitle;
        config.leftButtonText = cancelText;
        config.isCancelable = cancelable;
        // Made before the rows, because the row adapter is attached to a view inside this dialog.
        final CommonDialog commonDialog = common(activity, config);
        if (commonDialog == null) {
            return null;
        }
        // The rows end at the first empty slot: a caller may size its arrays for more than it fills.
        int count = 0;
        while (count < names.length && names[count] != null) {
            count++;
        }
        // Example: names {"Mail", "Drive", null, null} gives count 2, so both arrays are cut to 2.
        // If iconIds is shorter than count, Arrays.copyOf pads it with zeros.
        BottomDialogImageListAdapter adapter = new BottomDialogImageListAdapter(activity,
                Arrays.copyOf(iconIds, count), Arrays.copyOf(names, count));
        adapter.setOnItemClickListener(new BottomDialogImageListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The dialog closes first and the listener runs after, as list() does with its own
                // rows.
                commonDialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        RecyclerView list = (RecyclerView) commonDialog.dialog.findViewById(R.id.grid_content);
        // The list is laid out by LinearLayoutManager, so it shows one row per function.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return show(activity, commonDialog.dialog);
    }

    /**
     * Despite the name, list() shows this dialog.
     */
    public Dialog createListDialog(Context context, String title, BaseAdapter adapter,
                                   OnItemClickListener listener, String cancelText) {
        return dialogOf(list(context, title, null, adapter, listener, cancelText, true, false));
    }

    /**
     * The same as buildDialog: built but not shown, with one platform OK button and no callback.
     */
    public Dialog createMessageDialog(Context context, String title, String message) {
        Context target = orTop(context);
        return target == null ? null
                : build(target, title, message, null, target.getString(android.R.string.ok), null, null, true);
    }

    /**
     * Not cancelable, so Back and outside taps are ignored and only the button closes it.
     */
    public Dialog createMessageDialog(Context context, String title, String message, String button,
                                      DialogCallback callback) {
        return build(context, title, message, null, button, null, callback, false);
    }

    public Dialog createTextDialog(Context context, String title, String message, String left,
                                   String right, DialogCallback callback) {
        return build(context, title, message, null, left, right, callback, true);
    }

    /**
     * Shown at once by verifyCode, which also makes it non-cancelable and fills in default button
     * texts.
     */
    public CustomDialog createVerifyCodeDialog(Context context, String title, String message,
                                               String left, String right, DialogCallback callback,
                                               DialogCancelCallback cancelCallback, Bitmap bitmap) {
        return verifyCode(context, title, message, left, right, callback, cancelCallback, bitmap);
    }

    public CustomDialog createVerifyCodeDialog(Context context, String title, String message,
                                               String left, String right, DialogCallback callback,
                                               final RefreshCallback refreshCallback, Bitmap bitmap) {
        // Adapts the refresh callback to the cancel callback that verifyCode wires to taps on the
        // picture, so a tap asks for a new code.
        return verifyCode(context, title, message, left, right, callback,
                refreshCallback == null ? null : new DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        refreshCallback.onRefresh();
                    }
                }, bitmap);
    }

    public Dialog createViewDialog(Context context, String title, View view, String left,
                                   String right, DialogCallback callback) {
        return build(context, title, null, view, left, right, callback, true);
    }

    /**
     * Not cancelable, and built through alert() with the left and right labels in the negative and
     * positive slots.
     */
    public Dialog createWebDialog(Context context, String title, String message, String left,
                                  String right, DialogCallback callback) {
        return alert(context, title, message, left, right, callback, false);
    }

    // ------------------------------------------------------------------ one or two buttons

    public Dialog show(Context context, int title, String message, int button, DialogCallback callback) {
        // Mixes a resource title with a plain message. A title id of 0 gives no title and so the
        // untitled dialogType.
        Context target = orTop(context);
        return target == null ? null
                : showBuilt(target, text(target, title), message, null, text(target, button), null, callback, true);
    }

    public Dialog showResourceDialogSimple(Context context, int title, String message, int button,
                                           DialogCallback callback) {
        return show(context, title, message, button, callback);
    }

    /**
     * One button with the left callback, cancelable, on the given context or the front activity.
     */
    public Dialog showAlertDialog(Context context, String title, String message, String button,
                                  DialogCallback callback) {
        return showBuilt(context, title, message, null, button, null, callback, true);
    }

    public Dialog showAlertDialog(String title, String message, String button, DialogCallback callback,
                                  boolean cancelable) {
        return showBuilt(null, title, message, null, button, null, callback, cancelable);
    }

    /**
     * Resource ids are read on the front activity, and a button of 0 gives a dialog with no
     * button.
     */
    public Dialog showAlertDialog(int title, int message, int button, DialogCallback callback,
                                  boolean cancelable) {
        return showRes(title, message, button, 0, callback, cancelable);
    }

    public Dialog showOneButtonDialog(String title, String message, String button,
                                      DialogCallback callback, boolean cancelable) {
        return showBuilt(null, title, message, null, button, null, callback, cancelable);
    }

    public Dialog showOneButtonDialog(Context context, String title, String message, String button,
                                      DialogCallback callback) {
        return showBuilt(context, title, message, null, button, null, callback, true);
    }

    public Dialog showSingleButtonDialog(String title, String message, String button,
                                         DialogCallback callback) {
        return showBuilt(null, title, message, null, button, null, callback, true);
    }

    public Dialog showPromptDialog(String title, String message, String button,
                                   DialogCallback callback, boolean cancelable) {
        return showBuilt(null, title, message, null, button, null, callback, cancelable);
    }

    /**
     * Not cancelable: only the button closes it.
     */
    public Dialog showGuideDialog(String title, String message, String button, DialogCallback callback) {
        return showBuilt(null, title, message, null, button, null, callback, false);
    }

    /**
     * Always cancelable, unlike the otherwise identical showNoticeDialog and
     * showTipDialog(int...), which take the choice as an argument.
     */
    public Dialog showHintDialog(int title, int message, int button, DialogCallback callback) {
        return showRes(title, message, button, 0, callback, true);
    }

    public Dialog showNoticeDialog(int title, int message, int button, DialogCallback callback,
                                   boolean cancelable) {
        return showRes(title, message, button, 0, callback, cancelable);
    }

    public Dialog showTipDialog(String title, String message, String button, DialogCallback callback) {
        return showBuilt(null, title, message, null, button, null, callback, true);
    }

    public Dialog showTipDialog(int title, int message, int button, DialogCallback callback,
                                boolean cancelable) {
        return showRes(title, message, button, 0, callback, cancelable);
    }

    /**
     * The platform OK label needs a Context, so the target is resolved before building.
     */
    public Dialog showTipDialog(Context context, String title, String message) {
        Context target = orTop(context);
        return target == null ? null
                : showBuilt(target, title, message, null, target.getString(android.R.string.ok), null, null, true);
    }

    /**
     * The title is null, so the untitled dialogType is used.
     */
    public Dialog showTipDialog(Context context, String message) {
        return showTipDialog(context, null, message);
    }

    public Dialog showMessageDialog(Context context, String title, String message) {
        return showTipDialog(context, title, message);
    }

    public Dialog showMessageDialog(Context context, String title, String message, String button,
                                    DialogCallback callback) {
        return showBuilt(context, title, message, null, button, null, callback, true);
    }

    public Dialog showMessageDialog(Context context, String title, String message, String left,
                                    String right, DialogCallback callback) {
        return showBuilt(context, title, message, null, left, right, callback, true);
    }

    /**
     * The same as showTipDialog(context, title, message), except that the button reads the
     * program's own confirm string.
     */
    public Dialog showConfirmTextDialog(Context context, String title, String message) {
        Context target = orTop(context);
        return target == null ? null : showBuilt(target, title, message, null,
                target.getString(R.string.button_confirm), null, null, true);
    }

    public Dialog showContextDialog(Context context, String title, String message, String button,
                                    DialogCallback callback) {
        return showBuilt(context, title, message, null, button, null, callback, true);
    }

    /**
     * name becomes the title, and the button is the platform OK string with no callback.
     */
    public Dialog showTimeoutDialog(String name, String message) {
        Activity activity = topActivity();
        return activity == null ? null : showBuilt(activity, name, message, null,
                activity.getString(android.R.string.ok), null, null, true);
    }

    public Dialog showConfirmDialog(Context context, String title, String message, String left,
                                    String right, DialogCallback callback) {
        return showBuilt(context, title, message, null, left, right, callback, true);
    }

    public Dialog showConfirmDialog(Context context, String title, String message, String left,
                                    String right, DialogCallback callback, boolean cancelable) {
        return showBuilt(context, title, message, null, left, right, callback, cancelable);
    }

    public Dialog showConfirmDialog(Context context, String title, String message, String left,
                                    String right, final DialogInterface.OnClickListener listener) {
        // The holder is filled only after showBuilt returns, and button presses come later, so
        // listener receives the real dialog. If building fails it receives null, but then no
        // button exists to press.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = showBuilt(context, title, message, null, left, right, forward(listener, dialog), true);
        return dialog[0];
    }

    /**
     * The buttons as a DialogInterface listener hears them: left BUTTON_NEGATIVE, right
     * BUTTON_POSITIVE, on the dialog held in dialog[0]; each closes it.
     */
    private static DialogCallback forward(final DialogInterface.OnClickListener listener, final Dialog[] dialog) {
        // Both methods return true, so whatever the listener does, the dialog closes. A null
        // listener just closes it.
        return new DialogCallback() {
            @Override
            public boolean leftLogic() {
                if (listener != null) {
                    listener.onClick(dialog[0], DialogInterface.BUTTON_NEGATIVE);
                }
                return true;
            }

            @Override
            public boolean rightLogic() {
                if (listener != null) {
                    listener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
                }
                return true;
            }
        };
    }

    public Dialog showConfirmDialog(Context context, String title, String message,
                                    DialogConfirmListener listener) {
        // Left is the platform cancel and right is OK. DialogConfirmListener ignores the left
        // button, so onConfirm runs only on OK.
        Context target = orTop(context);
        return target == null ? null : showBuilt(target, title, message, null,
                target.getString(android.R.string.cancel), target.getString(android.R.string.ok),
                listener, true);
    }

    public Dialog showConfirmDialog(String title, String message, String left, String right,
                                    DialogCallback callback) {
        return showBuilt(null, title, message, null, left, right, callback, true);
    }

    public Dialog showConfirmDialog(String title, String message, String left, String right,
                                    DialogCallback callback, boolean cancelable) {
        return showBuilt(null, title, message, null, left, right, callback, cancelable);
    }

    public Dialog showConfirmDialog(String title, String message, String button,
                                    DialogCallback callback) {
        return showBuilt(null, title, message, null, button, null, callback, true);
    }

    public Dialog showConfirmDialog(String title, String message, String button,
                                    DialogCallback callback, boolean cancelable) {
        return showBuilt(null, title, message, null, button, null, callback, cancelable);
    }

    public Dialog showConfirmDialog(int title, int message, int left, int right,
                                    DialogCallback callback, boolean cancelable) {
        // Both ids are resolved on the front activity; a right id of 0 makes a one-button dialog.
        return showRes(title, message, left, right, callback, cancelable);
    }

    public Dialog showConfirmDialog(int title, int message, int button, DialogCallback callback,
                                    boolean cancelable) {
        return showRes(title, message, button, 0, callback, cancelable);
    }

    public Dialog showConfirmDialog(DialogCallback callback, String message) {
        Activity activity = topActivity();
        // The left button is labelled confirm and the right one cancel, so callback.leftLogic is
        // what runs on confirm.
        return activity == null ? null : showBuilt(activity, activity.getString(R.string.title_dialog_title),
                message, null, activity.getString(R.string.button_confirm),
                activity.getString(R.string.button_cancel), callback, true);
    }

    public Dialog showConfirmDialog(DialogCallback callback, int message) {
        Activity activity = topActivity();
        // The string is read here and the front activity is looked up again in the method called.
        // A null result from either lookup gives null.
        return activity == null ? null : showConfirmDialog(callback, activity.getString(message));
    }

    public Dialog showTextConfirmDialog(String title, String message, String left, String right,
                                        DialogCallback callback) {
        return showBuilt(null, title, message, null, left, right, callback, true);
    }

    public Dialog showTwoButtonDialog(String title, String message, String left, String right,
                                      DialogCallback callback) {
        return showBuilt(null, title, message, null, left, right, callback, true);
    }

    public Dialog showTwoButtonDialog(String title, String message, String left, String right,
                                      DialogCallback callback, boolean cancelable) {
        return showBuilt(null, title, message, null, left, right, callback, cancelable);
    }

    public Dialog showTwoButtonDialog(Context context, String title, String message, String left,
                                      String right, DialogCallback callback) {
        return showBuilt(context, title, message, null, left, right, callback, true);
    }

    public Dialog showSecondaryDialog(String title, String message, String left, String right,
                                      DialogCallback callback) {
        return showBuilt(null, title, message, null, left, right, callback, true);
    }

    public Dialog showChoiceDialog(Context context, String title, String message, String left,
                                   String right, DialogCallback callback) {
        return showBuilt(context, title, message, null, left, right, callback, true);
    }

    public Dialog showChoiceDialog(String title, String message, String left, String right,
                                   DialogCallback callback) {
        return showBuilt(null, title, message, null, left, right, callback, true);
    }

    public Dialog showChoiceDialogCancelable(String title, String message, String left, String right,
                                             DialogCallback callback, boolean cancelable) {
        return showBuilt(null, title, message, null, left, right, callback, cancelable);
    }

    public Dialog showDialog(String title, String message, String left, String right,
                             DialogCallback callback) {
        return showBuilt(null, title, message, null, left, right, callback, true);
    }

    public Dialog showDialog(String title, String message, String button, DialogCallback callback) {
        return showBuilt(null, title, message, null, button, null, callback, true);
    }

    public Dialog showDialog(String title, String message, String button, DialogCallback callback,
                             boolean cancelable) {
        return showBuilt(null, title, message, null, button, null, callback, cancelable);
    }

    public Dialog showDialog(int title, int message, int left, int right, DialogCallback callback) {
        return showRes(title, message, left, right, callback, true);
    }

    public Dialog showDialog(int title, int message, int button, DialogCallback callback) {
        return showRes(title, message, button, 0, callback, true);
    }

    public Dialog showDialog(int title, int message, int button, DialogCallback callback,
                             boolean cancelable) {
        return showRes(title, message, button, 0, callback, cancelable);
    }

    public Dialog showDialog(Context context, String title, String message, String left, String right,
                             DialogCallback callback) {
        return showBuilt(context, title, message, null, left, right, callback, true);
    }

    public Dialog showDialog(Context context, String title, String message, String left, String right,
                             DialogCallback callback, DialogInterface.OnDismissListener dismissListener) {
        // The dismiss listener is set before the dialog is shown, so a dismiss that happens
        // straight away still reaches it.
        Context target = orTop(context);
        Dialog dialog = build(target, title, message, null, left, right, callback, true);
        if (dialog != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return show(target, dialog);
    }

    public Dialog showDialog(Context context, String title, String[] items, OnItemClickListener listener) {
        return dialogOf(list(context, title, items, null, listener, null, true, false));
    }

    /**
     * A list dialog for one message or chat (id), kept as currentDialog with pendingMsgId.
     */
    public Dialog showDialog(long id, Context context, String title, String[] items,
                             OnItemClickListener listener) {
        // Records the list as currentDialog with pendingMsgId, so it can be found again when the
        // message changes.
        return showListDialog(id, context, title, items, listener);
    }

    public Dialog showImageDialog(Context context, String title, int drawableId, String content,
                                  String button, DialogCallback callback, boolean cancelable) {
        Context target = orTop(context);
        if (target == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = 15;
        // buttonType 2 with one label gives a single left button, so callback.leftLogic handles
        // the press.
        config.buttonType = 2;
        config.title = title;
        config.iconDrawable = drawableId == 0 ? null : target.getResources().getDrawable(drawableId);
        config.message = content;
        config.leftButtonText = button;
        config.buttonLogic = callback;
        config.isCancelable = cancelable;
        return show(target, dialogOf(common(target, config)));
    }

    public Dialog showImageConfirmDialog(Bitmap bitmap, String left, String right, DialogCallback callback) {
        Activity activity = topActivity();
        if (activity == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        // No cancelable value is set, so whatever default DialogConfig gives is kept.
        config.dialogType = 10;
        config.buttonType = 1;
        config.bitmap = bitmap;
        config.leftButtonText = left;
        config.rightButtonText = right;
        config.buttonLogic = callback;
        return show(activity, dialogOf(common(activity, config)));
    }

    /**
     * Fills a dialog made by createCountdownDialog with its success picture and text.
     */
    public void showDialogSuccess(Dialog dialog, Drawable icon, String message) {
        // A null dialog, as returned when createCountdownDialog found no activity, is ignored.
        if (dialog == null) {
            return;
        }
        // The outcome's picture takes the place of the waiting animation.
        View animation = dialog.findViewById(R.id.dialog_lottie_view);
        // Each view is looked up and may be missing. A dialog without them just skips that step.
        if (animation != null) {
            animation.setVisibility(View.GONE);
        }
        ImageView iconView = (ImageView) dialog.findViewById(R.id.img_view);
        if (iconView != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        updateDialogMessage(dialog, message);
    }

    /**
     * Fills a dialog made by createCountdownDialog with its failure picture, text and buttons;
     * cancelable says whether Back closes it.
     */
    public void showDialogFailure(Dialog dialog, Drawable icon, String message, String left,
                                  String right, View.OnClickListener leftListener,
                                  View.OnClickListener rightListener, boolean cancelable) {
        if (dialog == null) {
            return;
        }
        // Set first, because the failure dialog may let Back close it while the waiting one may
        // not.
        dialog.setCancelable(cancelable);
        // Shares the picture and text steps with success, then adds the buttons below.
        showDialogSuccess(dialog, icon, message);
        View buttons = dialog.findViewById(R.id.buttonPanel);
        if (buttons != null) {
            buttons.setVisibility(View.VISIBLE);
        }
        setButton((Button) dialog.findViewById(R.id.dialog_left_bt), left, leftListener);
        setButton((Button) dialog.findViewById(R.id.dialog_right_bt), right, rightListener);
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        // A null text hides the button but still sets its listener. Each call replaces the
        // button's earlier listener.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void updateDialogTitle(Dialog dialog, String title) {
        if (dialog == null) {
            return;
        }
        // CommonDialog layouts carry dialog_title; any other dialog falls back to Dialog.setTitle.
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            dialog.setTitle(title);
        }
    }

    public void updateDialogMessage(Dialog dialog, String message) {
        if (dialog == null) {
            return;
        }
        // Without a dialog_msg view the message is set only on an AlertDialog; other dialogs are
        // left unchanged.
        TextView messageView = (TextView) dialog.findViewById(R.id.dialog_msg);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(message);
        }
    }

    // ------------------------------------------------------------------ views

    public Dialog showCustomDialog(Context context, String title, View view, String left, String right,
                                   DialogCallback callback) {
        // The view takes the place of the message; left and right follow build's rule that a lone
        // label is the left button.
        return showBuilt(context, title, null, view, left, right, callback, true);
    }

    public Dialog showCustomViewDialog(Context context, String title, View view, String left,
                                       String right, DialogCallback callback) {
        return showBuilt(context, title, null, view, left, right, callback, true);
    }

    public Dialog showViewDialog(Context context, String title, View view, String left, String right,
                                 DialogCallback callback) {
        return showBuilt(context, title, null, view, left, right, callback, true);
    }

    /**
     * A dialog around a view: the right button shares (onShareText), the left one cancels.
     */
    public Dialog showShareDialog(Context context, String title, View view, String left, String right,
                                  final DialogLeftBtnListener listener) {
        // Both buttons close the dialog after the call, and a null listener leaves them only
        // closing it.
        return showBuilt(context, title, null, view, left, right, new DialogCallback() {
            @Override
            public boolean leftLogic() {
                if (listener != null) {
                    listener.onLeftClick(null, null, null);
                }
                return true;
            }

            @Override
            public boolean rightLogic() {
                if (listener != null) {
                    listener.onShareText(null);
                }
                return true;
            }
        }, true);
    }

    // ------------------------------------------------------------------ fixed dialogs

    public Dialog showQuitGroupDialog(DialogCallback callback) {
        // No title, so the untitled dialogType is used; cancel is on the left and quit on the
        // right, so the callback's rightLogic means quit.
        Activity activity = topActivity();
        return activity == null ? null : showBuilt(activity, null,
                activity.getString(R.string.group_info_group_quit), null,
                activity.getString(R.string.button_cancel), activity.getString(R.string.button_quit),
                callback, true);
    }

    public Dialog showQuitPublicAccountDialog(DialogCallback callback, String name) {
        Activity activity = topActivity();
        // The name is appended straight to the text. The left button says no and the right yes, so
        // the callback's rightLogic means yes.
        return activity == null ? null : showBuilt(activity, null,
                activity.getString(R.string.public_account_cancel_added_text) + name, null,
                activity.getString(R.string.no), activity.getString(R.string.yes), callback, true);
    }

    public Dialog showClearCloudFileDialog(DialogCallback callback) {
        // Cancel on the left and delete on the right, so the callback's rightLogic means delete.
        return showRes(R.string.dialog_delete_all_cloudfile_title, R.string.dialog_delete_all_cloudfile_text,
                R.string.button_cancel, R.string.button_delete, callback, true);
    }

    public Dialog showClearConversationDialog(DialogCallback callback) {
        return showRes(R.string.title_dialog_title, R.string.public_msg_delete,
                R.string.button_cancel, R.string.button_confirm, callback, true);
    }

    // ------------------------------------------------------------------ input

    public Dialog showInputDialog(Context context, String title, String text, String hint,
                                  int inputType, int maxLength, String left, String right,
                                  final DialogInputCallback callback) {
        Context target = orTop(context);
        if (target == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = 14;
        config.buttonType = 7;
        config.title = title;
        // A null hint becomes an empty one, so the hint field is never null.
        config.inputHint = hint == null ? "" : hint;
        // Any value of 0 or less becomes -1. Example: inputType 0 gives -1, while 1 is kept.
        config.inputType = inputType > 0 ? inputType : -1;
        config.maxLength = maxLength;
        config.leftButtonText = left;
        config.rightButtonText = right;
        // Not cancelable, so the buttons are the only way out.
        config.isCancelable = false;
        config.inputListener = new DialogConfig.InputListener() {
            @Override
            public boolean onLeftInput(Editable input) {
                // A null callback lets each button close the dialog; otherwise the callback's
                // answer decides.
                return callback == null || callback.onCancelClick(input);
            }

            @Override
            public boolean onRightInput(Editable input) {
                return callback == null || callback.onConfirmClick(input);
            }
        };
        Dialog dialog = dialogOf(common(target, config));
        // The starting text goes into dialog_input after creation, because the config carries only
        // the hint.
        if (dialog != null && text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_input)).setText(text);
        }
        // Recorded even when null, replacing the previous currentDialog without closing it.
        // pendingMsgId is not changed here.
        currentDialog = dialog;
        return show(target, dialog);
    }

    /**
     * Input dialog that hands the listener the text it was opened with and what was typed.
     */
    public Dialog showInputDialog(Context context, final String title, final String text, String hint,
                                  int inputType, int maxLength, String left, String right,
                                  final ConfirmOrCancelTextDialog.OnConfirmCancelListener listener) {
        return showInputDialog(context, title, text, hint, inputType, maxLength, left, right,
                new DialogInputCallback() {
                    @Override
                    public boolean onCancelClick(CharSequence input) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        return true;
                    }

                    @Override
                    public boolean onConfirmClick(CharSequence input) {
                        if (listener != null) {
                            // The text the dialog was opened with is passed as the first value, so
                            // the listener can compare it with the typed input. The third value is
                            // always null.
                            listener.onConfirm(text, input == null ? null : input.toString(), null);
                        }
                        return true;
                    }
                });
    }

    /**
     * The name says input, but this is the verify-code dialog: shown at once, non-cancelable, with
     * the picture and its input field.
     */
    public CustomDialog showInputDialog(Context context, String title, String message, String left,
                                        String right, DialogCallback callback,
                                        DialogCancelCallback cancelCallback, Bitmap bitmap) {
        return verifyCode(context, title, message, left, right, callback, cancelCallback, bitmap);
    }

    // ------------------------------------------------------------------ lists

    public Dialog showListDialog(Context context, String title, String[] items, OnItemClickListener listener) {
        // Shown by list(); no cancel button, cancelable, and every row visible.
        return dialogOf(list(context, title, items, null, listener, null, true, false));
    }

    /**
     * @param hideLastItem true hides the last item (such as "recognise QR code") until
     *                     CustomDialog.showQrCodeItem (CommonDialog.appendItem) is called
     */
    public CustomDialog showListDialog(Context context, String title, String[] items, boolean hideLastItem,
                                       OnItemClickListener listener) {
        // Returns the wrapper, whose showQrCodeItem brings the hidden last row back.
        return list(context, title, items, null, listener, null, true, hideLastItem);
    }

    public Dialog showListDialog(Context context, String title, BaseAdapter adapter,
                                 OnItemClickListener listener, String cancelText) {
        return dialogOf(list(context, title, null, adapter, listener, cancelText, true, false));
    }

    public Dialog showListDialog(Context context, String title, String[] items, String cancelText,
                                 CustomDialog.CustomDialogDismiss dismiss,
                                 DialogInterface.OnCancelListener cancelListener) {
        // No item listener, so a pick only closes the list and then reaches dismiss with its
        // position.
        CustomDialog dialog = list(context, title, items, null, null, cancelText, true, false);
        if (dialog == null) {
            return null;
        }
        dialog.setOnItemDismiss(dismiss);
        // Set after list() has already shown the dialog, but before Back can be pressed, so
        // cancelling with Back still reaches cancelListener.
        dialog.dialog.setOnCancelListener(cancelListener);
        return dialog.dialog;
    }

    /**
     * A list dialog for one message (id): kept as currentDialog with pendingMsgId = id.
     */
    public Dialog showListDialog(long id, Context context, String title, String[] items,
                                 OnItemClickListener listener) {
        Dialog dialog = dialogOf(list(context, title, items, null, listener, null, true, false));
        if (dialog != null) {
            // Only a dialog that was made replaces currentDialog, so a failed call keeps the
            // earlier one and its id.
            currentDialog = dialog;
            pendingMsgId = id;
        }
        return dialog;
    }

    public Dialog showNonCancelableListDialog(Context context, String title, String[] items,
                                              OnItemClickListener listener) {
        // Not cancelable, so only a pick closes it.
        return dialogOf(list(context, title, items, null, listener, null, false, false));
    }

    public Dialog showOptionDialog(Context context, String title, String[] items,
                                   OnItemClickListener listener, boolean cancelable) {
        return dialogOf(list(context, title, items, null, listener, null, cancelable, false));
    }

    public Dialog showAdapterDialog(Context context, String title, BaseAdapter adapter,
                                    OnItemClickListener listener, String cancelText) {
        return dialogOf(list(context, title, null, adapter, listener, cancelText, true, false));
    }

    public Dialog showItemsDialog(Context context, String title, String[] items, OnItemClickListener listener) {
        return dialogOf(list(context, title, items, null, listener, null, true, false));
    }

    /**
     * Items dialog whose taps reach the listener as (index, text) lists. The two flags are
     * cancelable and whether the dialog stays open after a tap; cancelText names a cancel button.
     */
    public Dialog showItemsDialog(Context context, String title, final String[] items,
                                  final AlertOnItemClickDialog.OnMulItemsSelectedListener listener,
                                  boolean cancelable, final boolean keepOpen, String cancelText) {
        final Dialog[] holder = new Dialog[1];
        // Each tap is reported as a one-element selection: index which and its text, items[which].
        CommonCustomDialog listDialog = list(context, title, items, null, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (listener != null) {
                    List<Integer> indexes = new ArrayList<>();
                    indexes.add(which);
                    List<String> texts = new ArrayList<>();
                    texts.add(items[which]);
                    listener.onClick(holder[0], indexes, texts);
                }
            }
        }, cancelText, cancelable, false);
        if (listDialog != null) {
            // Set after list() has shown the dialog. The click listener reads it only when a tap
            // arrives, so taps see the value.
            listDialog.keepOpen = keepOpen;
        }
        // Filled before any tap can arrive, so listener receives the shown dialog.
        holder[0] = dialogOf(listDialog);
        return holder[0];
    }

    public CustomDialog showItemsDialog(Context context, String title, String[] items, boolean hideLastItem,
                                        CustomDialog.CustomDialogDismiss dismiss) {
        // A pick closes the list and then reaches dismiss with its position. hideLastItem hides
        // the last row until showQrCodeItem is called.
        CustomDialog dialog = list(context, title, items, null, null, null, true, hideLastItem);
        if (dialog != null) {
            dialog.setOnItemDismiss(dismiss);
        }
        return dialog;
    }

    public Dialog showMenuDialog(Context context, String title, String[] items, OnItemClickListener listener) {
        return dialogOf(list(context, title, items, null, listener, null, true, false));
    }

    public CustomDialog showMenuDialog(Context context, String title, String[] items, boolean hideLastItem,
                                       OnItemClickListener listener) {
        return showListDialog(context, title, items, hideLastItem, listener);
    }

    public Dialog showLongClickMenu(int position, Context context, String title, final String[] items,
                                    final LongMenuClickNewCallback callback) {
        // The int position widens to the long id, so it is what pendingMsgId records.
        return showListDialog(position, context, title, items, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (callback != null) {
                    // The third value is always false here.
                    callback.onClick(which, items[which], false);
                }
            }
        });
    }

    /**
     * Offers to copy text.
     */
    public Dialog showCopyDialog(final Context context, String title, final String copyStr) {
        // The list has one row, the copy item. The given context is used directly, so it must not
        // be null.
        return showListDialog(context, title, new String[]{context.getString(R.string.long_click_items_copy)},
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the only row. An empty or null text is neither copied nor
                        // toasted.
                        if (position == 0 && !TextUtils.isEmpty(copyStr)) {
                            ClipboardManager clipboard =
                                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip label is null, so only the text itself is set.
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, copyStr));
                            Toast.makeText(context, R.string.qr_diaplay_copy_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A list with a check box under it (its text is message), such as "remember my choice".
     */
    public Dialog showCheckListDialog(Context context, String message, String[] items,
                                      OnItemClickListener listener, boolean cancelable,
                                      boolean dismissOnBack,
                                      CompoundButton.OnCheckedChangeListener checkListener) {
        // Unlike list(), the listener is passed as is, without the wrapper that closes the list on
        // a pick.
        Context target = orTop(context);
        if (target == null) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        config.dialogType = 13;
        config.buttonType = 5;
        config.message = message;
        config.items = items;
        config.itemClickListener = listener;
        config.isCancelable = cancelable;
        // The check box is shown only when someone will hear it change.
        config.showCheckBox = checkListener != null;
        config.checkedChangeListener = checkListener;
        return show(target, dialogOf(common(target, config)));
    }

    /**
     * A multiple choice list; the positive and neutral buttons report the chosen positions.
     */
    public Dialog showCheckBoxDialog(Context context, String message, String positive, String neutral,
                                     String[] items, int[] selected,
                                     final CheckBoxDialogOkClickListener listener) {
        // Rows are chosen and then reported by the buttons, not by single taps.
        Context target = orTop(context);
        if (target == null) {
            return null;
        }
        final Dialog[] dialog = new Dialog[1];
        DialogConfig config = new DialogConfig();
        config.dialogType = 11;
        config.buttonType = 6;
        config.title = message;
        config.items = items;
        // A null selection becomes an empty array, so the dialog starts with nothing checked.
        config.checkedPositions = selected == null ? new int[0] : selected;
        config.leftButtonText = neutral;
        config.rightButtonText = positive;
        config.multiChoiceListener = new DialogConfig.MultiChoiceListener() {
            @Override
            public boolean onLeftChecked(int[] checkedPositions) {
                if (listener != null) {
                    // The holder is filled before the dialog is shown, so the listener receives
                    // the real dialog.
                    listener.onClick(dialog[0], DialogInterface.BUTTON_NEUTRAL, checkedPositions);
                }
                return true;
            }

            @Override
            public boolean onRightChecked(int[] checkedPositions) {
                if (listener != null) {
                    listener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE, checkedPositions);
                }
                return true;
            }
        };
        dialog[0] = dialogOf(common(target, config));
        if (dialog[0] == null) {
            return null;
        }
        // A button is there only when it has a text.
        if (neutral == null) {
            // Example: neutral null with positive "OK" hides the left button, leaving only the
            // right one, which reports BUTTON_POSITIVE.
            dialog[0].findViewById(R.id.dialog_left_bt).setVisibility(View.GONE);
        }
        if (positive == null) {
            dialog[0].findViewById(R.id.dialog_right_bt).setVisibility(View.GONE);
        }
        return show(target, dialog[0]);
    }

    public Dialog showYesNoDialog(Context context, String message, String no, String yes,
                                  final DialogInterface.OnClickListener listener) {
        Context target = orTop(context);
        if (target == null) {
            return null;
        }
        final Dialog[] dialog = new Dialog[1];
        DialogConfig config = new DialogConfig();
        // No title, so the same dialogType as build's untitled case.
        config.dialogType = 3;
        config.buttonType = 1;
        config.message = message;
        config.leftButtonText = no;
        config.rightButtonText = yes;
        // No becomes BUTTON_NEGATIVE and yes becomes BUTTON_POSITIVE, and either one closes the
        // dialog.
        config.buttonLogic = forward(listener, dialog);
        dialog[0] = dialogOf(common(target, config));
        return show(target, dialog[0]);
    }

    /**
     * Three buttons: a kind CommonDialog has not, so this one stays an AlertDialog.
     */
    public Dialog showYesNoNeutralDialog(Context context, String message, String no, String neutral,
                                         String yes, final YesNoDialogNeutralClickListener listener) {
        Context target = orTop(context);
        if (target == null) {
            return null;
        }
        // One listener serves all three buttons; which tells them apart: negative for no, neutral,
        // or positive for yes.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        Dialog dialog = new AlertDialog.Builder(target).setMessage(message)
                .setNegativeButton(no, click).setNeutralButton(neutral, click)
                .setPositiveButton(yes, click).create();
        // Tracked like the CommonDialog ones, so onActivityDestroy closes it and hasActiveDialog
        // sees it.
        track(target, dialog);
        return show(target, dialog);
    }
}
