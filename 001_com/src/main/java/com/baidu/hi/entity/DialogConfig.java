/*
 * Collects everything a CommonDialog needs before it is built: the context, which content and
 * which buttons to show, the texts, an icon, bitmap or animation, list or grid items, input box
 * settings, and one listener for each kind of interaction. All fields are public and set directly
 * by callers. The nested interfaces are the callbacks for image and message taps and for the two
 * buttons of multi-choice and input dialogs, where the boolean each returns decides whether the
 * dialog closes.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import com.baidu.hi.adapter.CheckableGridAdapter;
import com.baidu.hi.logic.DialogManager;

/**
 * What a CommonDialog shows and whom it tells: the kind of dialog (dialogType picks the content,
 * buttonType the buttons), its texts, items and the listeners for its buttons and items.
 * A null context means the top activity.
 */
public class DialogConfig {

    public Context context;
    public int dialogType;
    public int buttonType;

    public String title;
    public String message;
    public String leftButtonText;
    public String rightButtonText;

    public Bitmap bitmap;
    public Drawable iconDrawable;
    /** A lottie animation in the assets, played above the title. */
    public String animationName;

    public ListAdapter adapter;
    public String[] items;
    /** Leaves the last item out of the list until CommonDialog.appendItem adds it. */
    public boolean hideLastItem;
    public boolean useBadgeAdapter;
    /** The items ticked when a multi-choice list first shows. */
    public int[] checkedPositions = new int[0];

    public String gridTitle;
    /** The icons of the grid cells, one for each item. */
    public int[] gridIcons;

    /**
     * Starts as empty text rather than null.
     */
    public String inputHint = "";
    /** An InputType for the input box; below 0 keeps the layout's. */
    public int inputType = -1;
    /** Longest input allowed; 0 or less sets no limit. */
    public int maxLength;

    public boolean showCheckBox;
    /**
     * Defaults to true, so the dialog can be cancelled unless a caller clears it.
     */
    public boolean isCancelable = true;

    public DialogManager.DialogCallback buttonLogic;
    public AdapterView.OnItemClickListener itemClickListener;
    public CheckableGridAdapter.GridItemClickListener gridItemClickListener;
    public ImageClickListener imageClickListener;
    public MessageClickListener messageClickListener;
    public MultiChoiceListener multiChoiceListener;
    public InputListener inputListener;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public interface ImageClickListener {
        void onImageClick();
    }

    public interface MessageClickListener {
        void onMessageClick();
    }

    /**
     * Given the ticked positions; true closes the dialog.
     */
    public interface MultiChoiceListener {
        boolean onLeftChecked(int[] checkedPositions);

        boolean onRightChecked(int[] checkedPositions);
    }

    /**
     * Given the text typed; true closes the dialog.
     */
    public interface InputListener {
        boolean onLeftInput(Editable text);

        boolean onRightInput(Editable text);
    }
}
