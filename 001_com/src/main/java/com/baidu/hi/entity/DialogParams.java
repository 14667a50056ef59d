/*
 * Carries every setting needed to build one dialog. These include its size, the texts for the
 * title, message and up to three buttons, a list adapter or string items with icons and
 * preselected indexes, images, and DialogManager callback fields named for the buttons, dismissal
 * and selection. Width and height are fixed by the constructor; all other fields are public and
 * set directly before use. Defaults are cancelable on, touch-outside dismissal off, no bitmap and
 * an empty selectedIndexes array, so readers need not null-check that array.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.baidu.hi.adapter.OnItemClickListener;
import com.baidu.hi.logic.DialogManager;

public class DialogParams {

    public final int width;     // 弹框的宽度
    public final int height;    // 弹框的高度
    public CharSequence title;    // 弹框的标题
    public CharSequence positiveButton;    // 弹框的确定按钮文案
    public CharSequence negativeButton;    // 弹框的取消按钮文案
    public CharSequence neutralButton;     // 弹框的中间第三个按钮的文案
    public BaseAdapter adapter;    // 弹框的列表适配
    public AdapterView.OnItemClickListener itemClickListener;    // 弹框的条目监听
    public boolean isCancelable;
    public boolean isTouchOutside = false; // 默认设置为不允许点击Dialog外隐藏
    public boolean isCancelableOnKey;
    public boolean isDismissOnBack;
    public Context context;
    public Bitmap bitmap;    // 需要伸缩的大附件图
    public CharSequence message;   // 弹框的message
    public String positiveText;    // 弹框的positiveText
    public String iconUrl;   // 图片的url
    public Drawable icon;
    public int gravity;
    public int layoutId;    // 自定义的layoutId, 适用于大图之类的.
    public String[] items;
    public int[] itemIcons;
    public int[] selectedIndexes = new int[0];

    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    public DialogManager.DialogCallback positiveCallback;
    public DialogManager.ConfirmCallback negativeCallback;
    public DialogManager.DialogCancelCallback neutralCallback;
    public DialogManager.IntArrayChoiceListener dismissCallback;
    public DialogManager.CharSequenceChoiceListener selectCallback;

    public OnItemClickListener adapterConfig;

    public DialogParams(final int width, final int height, final Context context) {
        this.width = width;
        this.height = height;
        this.context = context;
        bitmap = null;
        isCancelable = true;
    }
}
