/*
 * The constructor reads DialogParams once and lays out an AlertDialog. Title, icon and message go
 * to the builder, while a check box, a picture, an input line and a list are stacked in a vertical
 * layout that becomes the body only if one of them was added. Buttons are added with no listeners;
 * when the dialog shows, bindButtons puts its own click handlers on them, and each press runs
 * onButton, which asks the callbacks whether to close. List taps close the dialog first and then
 * tell the item listeners, and the last list item can be hidden and brought back with hideLastItem
 * and showQrCodeItem.
 */
package com.baidu.hi.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.hi.entity.DialogParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog built from the values set in DialogParams: title, message, icon, a bitmap (such as a
 * verify code picture), an input line, a list of items or an adapter, and up to three buttons.
 * The left (negative) button calls positiveCallback.leftLogic(), the right (positive) button
 * rightLogic(); a lone button calls leftLogic(). A callback that returns false keeps the dialog
 * open. If params has no context, dialog stays null.
 */
public class CustomDialog {

    /**
     * Called with the position of the list item that was chosen and closed the dialog.
     */
    public interface CustomDialogDismiss {

        void onDissmiss(Dialog dialog, int which);
    }

    /**
     * Stays null when params or its context is null; isShowing and dismiss check for that, and
     * other callers must too.
     */
    public Dialog dialog;

    /**
     * The input line, present when params ask for input (selectCallback or verify code types 6, 8).
     */
    public EditText verifyCodeInput;

    /**
     * The picture shown from params.bitmap, such as a verify code.
     */
    public ImageView verifyCodeImage;

    /**
     * Kept for the listeners built in the constructor, which read their callbacks from it when
     * tapped, not when built.
     */
    private final DialogParams params;
    /**
     * Only set when the list is built from params.items without an adapter; hideLastItem and
     * showQrCodeItem work on it alone.
     */
    private ArrayAdapter<CharSequence> itemAdapter;
    /**
     * Holds the item taken out by hideLastItem; non-null means one is hidden, so a second hide
     * does nothing.
     */
    private CharSequence hiddenItem;
    private CustomDialogDismiss dismissListener;
    /**
     * Positions ticked in the multi-choice list, in the order they were ticked; passed to
     * dismissCallback on a button press.
     */
    private final List<Integer> checked = new ArrayList<>();

    public CustomDialog(DialogParams params) {
        this.params = params;
        // Returning here leaves dialog and all views null, and every public method then does
        // nothing or returns false.
        if (params == null || params.context == null) {
            return;
        }
        Context context = params.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(params.title)) {
            builder.setTitle(params.title);
        }
        if (params.icon != null) {
            builder.setIcon(params.icon);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        boolean hasContent = false;

        // With a check-box listener the message goes onto the check box instead of the builder, so
        // it is not shown twice.
        if (params.onCheckedChangeListener != null) {
            // A check list shows its text beside a check box under the list.
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(params.message);
            checkBox.setOnCheckedChangeListener(params.onCheckedChangeListener);
            content.addView(checkBox);
            hasContent = true;
        } else if (!TextUtils.isEmpty(params.message)) {
            builder.setMessage(params.message);
        }
        if (params.bitmap != null) {
            verifyCodeImage = new ImageView(context);
            verifyCodeImage.setImageBitmap(params.bitmap);
            // The same neutralCallback.onCancel also runs from the neutral button, so both routes
            // share one handler.
            if (params.neutralCallback != null) {
                // Tapping the picture asks for a new one.
                verifyCodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.this.params.neutralCallback.onCancel();
                    }
                });
            }
            content.addView(verifyCodeImage);
            hasContent = true;
        }
        // Only the selectCallback case gets an input type, length and hint; the width cases get a
        // plain line.
        if (params.selectCallback != null || params.width == 6 || params.width == 8) {
            verifyCodeInput = new EditText(context);
            if (params.selectCallback != null) {
                // For input dialogs layoutId carries the input type and gravity the maximum length.
                if (params.layoutId > 0) {
                    verifyCodeInput.setInputType(params.layoutId);
                }
                if (params.gravity > 0) {
                    // Example: gravity 11 caps the line at 11 characters; 0 or less leaves it
                    // unlimited.
                    verifyCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(params.gravity)});
                }
                // With a selectCallback the neutralButton text is used as the hint, and the
                // neutral button is then left out of the dialog.
                if (params.neutralButton != null) {
                    verifyCodeInput.setHint(params.neutralButton);
                }
            }
            content.addView(verifyCodeInput);
            hasContent = true;
        }
        // The multi-choice list needs items, selectedIndexes and dismissCallback together;
        // otherwise items fall through to a plain tap list.
        if (params.items != null && params.selectedIndexes != null && params.dismissCallback != null) {
            boolean[] checkedItems = new boolean[params.items.length];
            for (int index : params.selectedIndexes) {
                // Out-of-range indexes are skipped, e.g. selectedIndexes {0, 5} with three items
                // ticks only item 0.
                if (index >= 0 && index < checkedItems.length) {
                    checkedItems[index] = true;
                    checked.add(index);
                }
            }
            builder.setMultiChoiceItems(params.items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface d, int which, boolean isChecked) {
                    // The contains check keeps a position from being listed twice; Integer.valueOf
                    // makes remove drop the value which rather than the element at index which.
                    if (isChecked) {
                        if (!checked.contains(which)) {
                            checked.add(which);
                        }
                    } else {
                        checked.remove(Integer.valueOf(which));
                    }
                }
            });
        } else if (params.items != null || params.adapter != null) {
            ListView listView = new ListView(context);
            // A supplied adapter wins over items, and itemAdapter then stays null, so hiding the
            // last item has no effect.
            if (params.adapter != null) {
                listView.setAdapter(params.adapter);
            } else {
                // Items are copied into an ArrayList because ArrayAdapter's add and remove fail on
                // the fixed-size list that Arrays.asList returns.
                itemAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
                        new ArrayList<CharSequence>(Arrays.asList(params.items)));
                listView.setAdapter(itemAdapter);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is closed before the listeners run, so they see it already
                    // dismissed; all three listeners get the same position.
                    dismiss();
                    if (CustomDialog.this.params.itemClickListener != null) {
                        CustomDialog.this.params.itemClickListener.onItemClick(parent, view, position, id);
                    }
                    if (CustomDialog.this.params.adapterConfig != null) {
                        CustomDialog.this.params.adapterConfig.onItemClick(view, position);
                    }
                    if (dismissListener != null) {
                        dismissListener.onDissmiss(dialog, position);
                    }
                }
            });
            content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            hasContent = true;
        }
        // Without any body views the builder keeps its own message layout.
        if (hasContent) {
            builder.setView(content);
        }
        if (params.negativeButton != null) {
            // Buttons are added without listeners; bindButtons replaces their click handling when
            // the dialog shows, which stops AlertDialog from closing on every press and lets
            // onButton decide.
            builder.setNegativeButton(params.negativeButton, null);
        }
        if (params.positiveButton != null) {
            builder.setPositiveButton(params.positiveButton, null);
        }
        if (params.neutralButton != null && params.selectCallback == null) {
            builder.setNeutralButton(params.neutralButton, null);
        }
        dialog = builder.create();
        // With isCancelable false the back key does not close the dialog; isTouchOutside controls
        // taps outside it.
        dialog.setCancelable(params.isCancelable);
        dialog.setCanceledOnTouchOutside(params.isTouchOutside);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The buttons only exist once the dialog is shown, so they are bound here rather
                // than right after create.
                bindButtons((AlertDialog) dialog);
            }
        });
    }

    private void bindButtons(AlertDialog alertDialog) {
        // With no negative button the positive one is the lone button and runs the left logic: a
        // dialog with only "OK" calls leftLogic, while "Cancel" with "OK" makes "OK" call
        // rightLogic.
        final boolean lone = params.negativeButton == null;
        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(true);
                }
            });
        }
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(lone);
                }
            });
        }
        Button neutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The neutral button always closes before calling neutralCallback; no callback
                    // can keep the dialog open.
                    dismiss();
                    if (params.neutralCallback != null) {
                        params.neutralCallback.onCancel();
                    }
                }
            });
        }
    }

    /**
     * @param left true for the left button (or a lone button), false for the right one
     */
    private void onButton(boolean left) {
        // Starts at true, so a dialog without callbacks closes on any press.
        boolean close = true;
        // Read before the callbacks run so they get the typed text; null when there is no input
        // line.
        CharSequence text = verifyCodeInput == null ? null : verifyCodeInput.getText();
        // The callbacks run in this order and each one present overwrites close, so the last one
        // decides; e.g. a positiveCallback returning false followed by a dismissCallback returning
        // true still closes.
        if (params.positiveCallback != null) {
            close = left ? params.positiveCallback.leftLogic() : params.positiveCallback.rightLogic();
        }
        if (params.negativeCallback != null) {
            // negativeCallback is told !left, true for the right button, and has no say in
            // closing.
            params.negativeCallback.onClick(!left);
        }
        if (params.selectCallback != null) {
            close = left ? params.selectCallback.onInputChanged(text) : params.selectCallback.onInputValidated(text);
        }
        if (params.dismissCallback != null) {
            // Copies the ticked positions to an array in tick order, e.g. ticking 2 then 0 gives
            // {2, 0}.
            int[] selected = new int[checked.size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = checked.get(i);
            }
            close = left ? params.dismissCallback.onItemsDeselected(selected)
                    : params.dismissCallback.onItemsSelected(selected);
        }
        if (close) {
            dismiss();
        }
    }

    /**
     * The listener runs after a list tap has closed the dialog, and after the item listeners from
     * params.
     */
    public void setOnItemDismiss(CustomDialogDismiss listener) {
        dismissListener = listener;
    }

    /**
     * Hides the last list item (such as the QR code entry) until showQrCodeItem is called.
     */
    public void hideLastItem() {
        // Example: items {"Forward", "Save", "Scan"} drop "Scan" and keep it in hiddenItem; an
        // empty list, or an item already hidden, leaves things unchanged.
        if (itemAdapter != null && hiddenItem == null && itemAdapter.getCount() > 0) {
            hiddenItem = itemAdapter.getItem(itemAdapter.getCount() - 1);
            itemAdapter.remove(hiddenItem);
        }
    }

    /**
     * Shows the last list item hidden by hideLastItem, once a QR code was found in the picture.
     */
    public void showQrCodeItem() {
        if (itemAdapter != null && hiddenItem != null) {
            // The item goes back at the end, its old place, since only these two methods change
            // the list.
            itemAdapter.add(hiddenItem);
            hiddenItem = null;
        }
    }

    /**
     * This and onQrResultReady only forward to showQrCodeItem.
     */
    public void showQrItem() {
        showQrCodeItem();
    }

    public void onQrResultReady() {
        showQrCodeItem();
    }

    public void setBitmap(Bitmap bitmap) {
        // The picture view is only made when params had a bitmap, so otherwise this does nothing.
        if (verifyCodeImage != null) {
            verifyCodeImage.setImageBitmap(bitmap);
            verifyCodeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap outside the dialog leaves it open.
     */
    public void disableTouchOutside() {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Puts the view in the dialog's body; it must be called before the dialog is shown.
     */
    public void setCustomView(View view) {
        // instanceof is also false for null, so with no dialog the view is dropped.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setView(view);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // The isShowing check lets dismiss be called repeatedly, as onButton and the list tap both
        // do.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
