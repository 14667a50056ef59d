/*
 * Builds and configures an Android Dialog from a DialogConfig, where config.dialogType picks the
 * layout and content views and config.buttonType picks the buttons and their handlers. The
 * constructor resolves a context and creates the Dialog. It then runs initView, which inflates one
 * of three layouts and looks up views into fields, followed by setupLayout, setupButtons,
 * bindListeners and applyCancelable, which read those fields, so this order must hold. The view
 * fields, checkedItems, list and the adapters are shared state between setup and the click
 * handlers, which read config at click time. An unrecognised type in any switch sets dialog to
 * null, which makes show, dismiss and isShowing do nothing.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.CheckableGridAdapter;
import com.baidu.hi.entity.DialogConfig;
import com.baidu.hi.kpswitch.keyboard.KeyboardHelper;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据 DialogConfig 中预先配置好的内容构建弹窗
 */
public class CommonDialog {

    /**
     * Used as a set of checked row positions for type 11: each key is a position written as a
     * decimal string and each value is empty. It is seeded from config.checkedPositions, toggled
     * by row clicks, and read back by the button type 6 handlers, which parse the keys into ints.
     */
    final Map<String, String> checkedItems = new HashMap<>();
    private ListView listView;
    /**
     * Set only by setupStringList or setupPlainList. appendItem casts it to ArrayAdapter.
     */
    private ListAdapter adapter = null;
    /**
     * Created only in setupGridLayout, and only when items, icons and the grid listener are all
     * present. Button type 8 attaches its click handler to it.
     */
    private CheckableGridAdapter gridAdapter = null;
    /**
     * Looked up only for dialog types 6, 7, 8 and 14. It stays null for every other type.
     */
    public EditText extraEdit;
    private TextView dialogTitle;
    private TextView dialogMsg;
    private Button leftButton;
    private Button rightButton;
    private CheckBox checkBox;
    private View titleLayout;
    private View contentLayout;
    private View buttonBar;
    private View messageArea;
    private ImageView bitmapView;
    private TextView subtitleText;
    private TextView gridTitle;
    private View tipView;
    private View gridContainer;
    private RecyclerView recyclerView;
    private ImageView iconView;
    private LottieAnimationView lottieView;
    /**
     * Looked up only for dialog types 6, 7, 8 and 14. showBitmap hides it when it is on screen.
     */
    public TextView hintText;
    /**
     * Comes from the default layout. Dialog type 14 configures it, and the button type 7 handlers
     * read its text.
     */
    EditText inputEdit;
    /**
     * Null when config is null, when no context can be found, or when any type switch falls to its
     * default branch. show, dismiss, isShowing and applyCancelable check it for null before using
     * it.
     */
    public Dialog dialog;
    private View bottomView;
    /**
     * The click handlers read this object's listener fields each time they fire, not once at
     * setup.
     */
    DialogConfig config;
    /**
     * Holds the rows shown for dialog types 4 and 13: config.items, minus the last entry when
     * hideLastItem is set. appendItem grows it.
     */
    private List<String> list = null;

    /**
     * If config is null, dialog is set to null and no views are looked up.
     */
    public CommonDialog(DialogConfig config) {
        if (config != null) {
            this.config = config;
            // Falls back to the top activity. If there is none either, the constructor returns
            // with dialog and every view field left null.
            if (config.context == null) {
                config.context = BaseActivity.getTopActivity();
                if (config.context == null) {
                    return;
                }
            }
            dialog = new Dialog(config.context, R.style.hi_dialog_style);
            // initView must run first because every later step dereferences the view fields it
            // fills in.
            initView();
            setupLayout();
            bindListeners();
            // Runs last, so it overrides the setCancelable(true) call made in initView. It is
            // skipped once an earlier default branch has cleared dialog.
            applyCancelable();
        } else {
            dialog = null;
        }
    }

    /**
     * Shows and hides views according to config.dialogType. Each case touches only the views it
     * names, and the rest keep their layout visibility. Title and message text are replaced only
     * when non-empty, so otherwise the layout's own text stays. Buttons and the optional checkbox
     * are applied after the switch.
     */
    private void setupLayout() {
        switch (config.dialogType) {
            case 1:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                if (StringUtils2.isNotEmpty(config.message)) {
                    dialogMsg.setText(config.message);
                }
                dialogMsg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                break;

            // Title-only variant: the whole content panel is hidden.
            case 2:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                break;

            case 3:
                titleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // With the title bar hidden, the message takes the white_top_selector background.
                // Types 5, 7 and 10 do the same for the view they show instead of a title.
                dialogMsg.setBackgroundResource(R.drawable.white_top_selector);
                if (StringUtils2.isNotEmpty(config.message)) {
                    dialogMsg.setText(config.message);
                }
                dialogMsg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                break;

            case 4:
                setupStringList();
                break;

            // Shows the list without a title. No adapter or item listener is attached in this
            // case.
            case 5:
                titleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                listView.setBackgroundResource(R.drawable.white_top_selector);
                listView.setVisibility(View.VISIBLE);
                dialogMsg.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                break;

            // Types 6, 7 and 8 show config.bitmap in bitmapView inside messageArea. bitmapView and
            // subtitleText are found only by initView's second switch. bitmapView is made
            // clickable so that bindListeners can route taps to imageClickListener. Type 6 shows a
            // title and subtitle, type 7 drops the title bar, and type 8 drops the subtitle.
            case 6:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                subtitleText.setVisibility(View.VISIBLE);
                if (config.bitmap != null) {
                    bitmapView.setImageBitmap(config.bitmap);
                }
                bitmapView.setClickable(true);
                listView.setVisibility(View.GONE);
                dialogMsg.setVisibility(View.GONE);
                messageArea.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                break;

            case 7:
                titleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                messageArea.setBackgroundResource(R.drawable.white_top_selector);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                subtitleText.setVisibility(View.VISIBLE);
                if (config.bitmap != null) {
                    bitmapView.setImageBitmap(config.bitmap);
                }
                bitmapView.setClickable(true);
                listView.setVisibility(View.GONE);
                dialogMsg.setVisibility(View.GONE);
                messageArea.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                break;

            case 8:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                subtitleText.setVisibility(View.GONE);
                if (config.bitmap != null) {
                    bitmapView.setImageBitmap(config.bitmap);
                }
                bitmapView.setClickable(true);
                listView.setVisibility(View.GONE);
                dialogMsg.setVisibility(View.GONE);
                messageArea.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                break;

            case 9:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                // A recycled bitmap is skipped, leaving the layout's image, because an ImageView
                // cannot draw a recycled bitmap.
                if (config.bitmap != null && !config.bitmap.isRecycled()) {
                    iconView.setImageBitmap(config.bitmap);
                }
                dialogMsg.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                break;

            case 10:
                titleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                iconView.setBackgroundResource(R.drawable.white_top_selector);
                if (config.bitmap != null && !config.bitmap.isRecycled()) {
                    iconView.setImageBitmap(config.bitmap);
                }
                dialogMsg.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                break;

            case 11:
                setupMultiChoiceList();
                break;

            case 12:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                }
                // Both the caller's adapter and its item listener must be set. If either one is
                // null, the list is shown empty.
                if (config.adapter != null
                        && config.itemClickListener != null) {
                    listView.setAdapter(config.adapter);
                    listView.setOnItemClickListener(config.itemClickListener);
                }
                listView.setVisibility(View.VISIBLE);
                dialogMsg.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                break;

            case 13:
                setupPlainList();
                break;

            // Input dialog: an optional centred title, an optional message and the inputEdit
            // field, whose hint, input type and length limit all come from config.
            case 14:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                    dialogTitle.setGravity(Gravity.CENTER);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
                if (StringUtils2.isNotEmpty(config.message)) {
                    dialogMsg.setText(config.message);
                    dialogMsg.setVisibility(View.VISIBLE);
                } else {
                    dialogMsg.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                // 输入框提示文字固定为16dp
                SpannableString ss = new SpannableString(config.inputHint);
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
                ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                inputEdit.setHint(new SpannableString(ss));
                // A negative inputType keeps the layout's input type. Zero and above are applied
                // as is.
                if (config.inputType >= 0) {
                    inputEdit.setInputType(config.inputType);
                }
                // A positive maxLength replaces the field's filters with a single LengthFilter.
                // For example, a maxLength of 20 cuts typed or pasted text at 20 characters.
                if (config.maxLength > 0) {
                    inputEdit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(config.maxLength)});
                }
                break;

            // Uses the views from common_lottie_dialog. Each part is shown only when config
            // supplies it: title, looping animation, icon drawable, message.
            case 15:
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setVisibility(View.VISIBLE);
                    dialogTitle.setText(config.title);
                }
                if (StringUtils2.hasContent(config.animationName)) {
                    lottieView.setVisibility(View.VISIBLE);
                    lottieView.setAnimation(config.animationName);
                    lottieView.loop(true);
                    // Images referenced by the animation are loaded from the img/ folder in the
                    // app's assets.
                    lottieView.setImageAssetsFolder("img/");
                    lottieView.playAnimation();
                }
                if (config.iconDrawable != null) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(config.iconDrawable);
                }
                if (StringUtils2.isNotEmpty(config.message)) {
                    dialogMsg.setVisibility(View.VISIBLE);
                    dialogMsg.setText(config.message);
                }
                break;

            case 16:
                setupGridLayout();
                break;

            case 17:
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(config.title)) {
                    dialogTitle.setText(config.title);
                    // The left padding is 16dp converted to pixels, while the top, right and
                    // bottom values (45, 48, 40) are raw pixels.
                    dialogTitle.setPadding(ToastUtil.dipToPx(16), 45, 48, 40);
                    dialogTitle.setTextColor(Color.parseColor("#3c3d3e"));
                }
                if (StringUtils2.isNotEmpty(config.message)) {
                    dialogMsg.setText(config.message);
                }
                dialogMsg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                messageArea.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                break;

            // An unknown type clears dialog, but setupButtons and the checkbox step below still
            // run against the looked-up views.
            default:
                dialog = null;
                break;
        }

        // Runs after the content switch because button types 2 and 5 check config.dialogType.
        setupButtons();

        // checkBox is found only in the common_dialog layout, so showCheckBox applies only to
        // types other than 15 and 16. Showing the checkbox also recolours the message text to c_1.
        if (config.showCheckBox) {
            ((View) checkBox.getParent()).setVisibility(View.VISIBLE);
            dialogMsg.setTextColor(HiApplication.context.getResources().getColor(R.color.c_1));
        }
    }

    /**
     * Type 4 list of strings. The title bar is hidden when there is no title, and an adapter is
     * attached only when items and itemClickListener are both present.
     */
    private void setupStringList() {
        if (TextUtils.isEmpty(config.title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        if (StringUtils2.isNotEmpty(config.title)) {
            dialogTitle.setText(config.title);
        }
        if (config.items != null
                && config.items.length != 0
                && config.itemClickListener != null) {
            list = new ArrayList<>();
            // hideLastItem drops the final entry. For example, with 4 items and the flag set, list
            // gets items 0 to 2, and appendItem can restore item 3 later.
            list.addAll(Arrays.asList(config.items).subList(0,
                    config.hideLastItem ? config.items.length - 1 : config.items.length));
            if (config.useBadgeAdapter) {
                // This adapter reads the full config.items array, not list, so hideLastItem does
                // not shorten it.
                adapter = new StringArrayAdapter(config.context, config.items);
            } else {
                adapter = new ArrayAdapter<>(config.context,
                        R.layout.dialog_list_item,
                        R.id.text,
                        list);
            }
            listView.setAdapter(adapter);
            // With button type 2, bindListeners later replaces this listener with a wrapper that
            // calls it and then dismisses.
            listView.setOnItemClickListener(config.itemClickListener);
        }
        listView.setVisibility(View.VISIBLE);
        dialogMsg.setVisibility(View.GONE);
        messageArea.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    /**
     * Type 16 grid dialog. Title, animation, icon and grid heading each appear only when supplied.
     * The two-column RecyclerView gets an adapter only when items, gridIcons and
     * gridItemClickListener are all non-empty.
     */
    private void setupGridLayout() {

        if (StringUtils2.isNotEmpty(config.title)) {
            dialogTitle.setVisibility(View.VISIBLE);
            dialogTitle.setText(config.title);
        }
        if (StringUtils2.hasContent(config.animationName)) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setAnimation(config.animationName);
            lottieView.loop(true);
            lottieView.setImageAssetsFolder("img/");
            lottieView.playAnimation();
        }
        if (config.iconDrawable != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(config.iconDrawable);
        }

        if (StringUtils2.isNotBlank(config.gridTitle)) {
            gridTitle.setVisibility(View.VISIBLE);
            gridTitle.setText(config.gridTitle);
        }
        if (config.items != null
                && config.items.length != 0
                && config.gridIcons != null
                && config.gridIcons.length != 0
                && config.gridItemClickListener != null) {
            gridAdapter = new CheckableGridAdapter(config.context, config.gridIcons, config.items);
            // The 2 spans here must match the spanCount passed to GridSpacingDecoration below.
            GridLayoutManager layoutManager = new GridLayoutManager(config.context, 2);
            recyclerView.setLayoutManager(layoutManager);
            // The decoration is added once, because the constructor calls this method only once.
            recyclerView.addItemDecoration(
                    new GridSpacingDecoration(ToastUtil.dipToPx(6), 2));
            recyclerView.setAdapter(gridAdapter);
        }
        gridContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // The button bar is forced visible here, but setupButtons runs afterwards and may hide it
        // again.
        buttonBar.setVisibility(View.VISIBLE);
        dialogMsg.setVisibility(View.GONE);

    }

    /**
     * Type 13 list without a title. A non-empty message fills dialogMsg and reveals tipView. Rows
     * use simple_dialofg_list_item, and hideLastItem trims list as in setupStringList.
     */
    private void setupPlainList() {
        titleLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        if (StringUtils2.isNotEmpty(config.message)) {
            dialogMsg.setText(config.message);
            tipView.setVisibility(View.VISIBLE);
        }
        if (config.items != null
                && config.items.length != 0
                && config.itemClickListener != null) {
            list = new ArrayList<>();
            list.addAll(Arrays.asList(config.items).subList(0,
                    config.hideLastItem ? config.items.length - 1 : config.items.length));
            adapter = new ArrayAdapter<>(config.context,
                    R.layout.simple_dialofg_list_item,
                    R.id.text,
                    list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(config.itemClickListener);
        }
        listView.setVisibility(View.VISIBLE);
        // The title text view is hidden as well as the title bar.
        dialogTitle.setVisibility(View.GONE);
        messageArea.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    /**
     * Type 11 multi-choice list. Check state lives in checkedItems rather than in the row views:
     * getView draws from it and clicks toggle it, and the button type 6 handlers read it when
     * pressed.
     */
    private void setupMultiChoiceList() {
        titleLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        if (StringUtils2.isNotEmpty(config.title)) {
            dialogTitle.setText(config.title);
        }
        if (config.items != null
                && config.items.length != 0) {
            // This local list shadows the field, so the field list stays null for type 11.
            final List<String> list = new ArrayList<>();
            Collections.addAll(list, config.items);
            // config.checkedPositions must be non-null whenever items are present. Duplicate
            // positions collapse into one key; for example, {0, 2, 2} leaves the keys "0" and "2".
            checkedItems.clear();
            for (int i : config.checkedPositions) {
                checkedItems.put("" + i, "");
            }

            BaseAdapter listAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public Object getItem(int position) {
                    return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View contentView, ViewGroup parent) {
                    // A fresh row is inflated on every call and contentView is ignored. Because
                    // the check icon is chosen from checkedItems, a row that is rebound after
                    // scrolling shows its current state.
                    TextView textView = (TextView) View.inflate(
                            config.context,
                            R.layout.dialog_multi_choice_list_item, null);
                    textView.setText((String) getItem(position));
                    if (checkedItems.containsKey("" + position)) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.checkbox_icon_selected, 0,0,0);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.checkbox_icon, 0,0 ,0);
                    }
                    return textView;
                }
            };
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking flips both the map entry and the icon of the clicked row. Rows that
                    // are not a TextView are ignored.
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        if (!checkedItems.containsKey("" + position)) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.checkbox_icon_selected, 0,0, 0);
                            checkedItems.put("" + position, "");
                        } else {
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.checkbox_icon,0, 0,0);
                            checkedItems.remove("" + position);
                        }
                    }
                }
            });
        }
        listView.setVisibility(View.VISIBLE);
        dialogMsg.setVisibility(View.GONE);
        messageArea.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    /**
     * Sets up the button bar for config.buttonType. Types 1, 6 and 7 produce the same two-button
     * bar and differ only in the handlers bindListeners attaches. Button text is replaced only
     * when non-empty.
     */
    private void setupButtons() {
        switch (config.buttonType) {
            case 1:
            case 7:
                if (StringUtils2.isNotEmpty(config.leftButtonText)) {
                    leftButton.setText(config.leftButtonText);
                }
                if (StringUtils2.isNotEmpty(config.rightButtonText)) {
                    rightButton.setText(config.rightButtonText);
                }
                buttonBar.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                break;

            // Single left button, hidden when it has no text. Every dialog type except 15 also
            // gets the white_bottom_selector background on that button.
            case 2:
                if (StringUtils2.isNotEmpty(config.leftButtonText)) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(config.leftButtonText);
                } else {
                    leftButton.setVisibility(View.GONE);
                }
                if (config.dialogType != 15) {
                    leftButton.setBackgroundResource(R.drawable.white_bottom_selector);
                }
                buttonBar.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                break;

            // No buttons. The content panel takes the bottom background, and that step is skipped
            // when contentLayout was never looked up.
            case 3:
                buttonBar.setVisibility(View.GONE);
                if (contentLayout != null) {
                    contentLayout.setBackgroundResource(R.drawable.white_bottom_selector);
                }
                break;

            // The message view itself becomes the action: bindListeners calls messageClickListener
            // on a tap and then dismisses.
            case 4:
                dialogMsg.setClickable(true);
                buttonBar.setVisibility(View.GONE);
                dialogMsg.setBackgroundResource(R.drawable.white_bottom_selector);
                break;

            case 5:
                // Types 13, 15 and 16 keep their own content background. For types 15 and 16,
                // contentLayout is never looked up.
                if (config.dialogType != 13
                        && config.dialogType != 15
                        && config.dialogType != 16) {
                    contentLayout.setBackgroundResource(R.drawable.white_bottom_selector);
                }
                buttonBar.setVisibility(View.GONE);
                break;

            case 6:
                if (StringUtils2.isNotEmpty(config.leftButtonText)) {
                    leftButton.setText(config.leftButtonText);
                }
                if (StringUtils2.isNotEmpty(config.rightButtonText)) {
                    rightButton.setText(config.rightButtonText);
                }
                buttonBar.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                break;

            // Single left button, like type 2 but without the background change. bindListeners
            // pairs it with the grid, so it requires the type 16 grid adapter.
            case 8:
                if (StringUtils2.isNotEmpty(config.leftButtonText)) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(config.leftButtonText);
                } else {
                    leftButton.setVisibility(View.GONE);
                }
                buttonBar.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                break;

            // Leaves the button bar and buttons as the layout defines them. No handlers are bound
            // to them either.
            case 14:
                break;

            default:
                dialog = null;
                break;
        }

    }

    /**
     * The first switch binds only the image click for dialog types 6 to 8. The second switch binds
     * handlers for config.buttonType. Callbacks that return a boolean decide dismissal: true
     * dismisses and false keeps the dialog open. A missing callback object means any click
     * dismisses.
     */
    private void bindListeners() {
        switch (config.dialogType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                break;
            case 6:
            case 7:
            case 8:
                // The click forwards to imageClickListener and leaves the dialog open.
                bitmapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.imageClickListener != null) {
                            config.imageClickListener.onImageClick();
                        }
                    }
                });
                break;
            default:
                dialog = null;
                break;
        }
        switch (config.buttonType) {
            case 1:
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.buttonLogic != null) {
                            if (config.buttonLogic.leftLogic()) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.buttonLogic != null) {
                            if (config.buttonLogic.rightLogic()) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                break;

            case 2:
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.buttonLogic != null) {
                            if (config.buttonLogic.leftLogic()) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // Applies only to type 4. It replaces the listener set by setupStringList with one
                // that calls itemClickListener and then dismisses. With no listener, a tap does
                // nothing.
                if (config.dialogType == 4) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            if (config.itemClickListener != null) {
                                config.itemClickListener.onItemClick(parent, view, position, id);
                                dialog.dismiss();
                            }
                        }
                    });
                }
                break;

            // Type 3 has no button bar, and type 14 leaves the layout's buttons without handlers.
            case 3:
            case 14:
                break;

            case 4:
                dialogMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without messageClickListener the tap is ignored and the dialog stays
                        // open.
                        if (config.messageClickListener != null) {
                            config.messageClickListener.onMessageClick();
                            dialog.dismiss();
                        }
                    }
                });
                break;

            case 5:
                // Overrides any item listener set earlier for any dialog type: each tap calls
                // itemClickListener, then dismisses.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        if (config.itemClickListener != null) {
                            config.itemClickListener.onItemClick(parent, view, position, id);
                            dialog.dismiss();
                        }
                    }
                });
                break;

            case 6:
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.multiChoiceListener != null) {
                            // The array is built from the checkedItems keys in HashMap iteration
                            // order, so it is not sorted. For example, keys "2" and "0" may arrive
                            // as [0, 2] or [2, 0]. Parsing cannot fail because every key was
                            // written from an int.
                            int[] temp = new int[checkedItems.size()];
                            Iterator<String> iterator = checkedItems.keySet().iterator();
                            int i = 0;
                            while (iterator.hasNext()) {
                                int value = Integer.parseInt(iterator.next());
                                temp[i] = value;
                                i++;
                            }
                            if (config.multiChoiceListener.onLeftChecked(temp)) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.multiChoiceListener != null) {
                            int[] temp = new int[checkedItems.size()];
                            Iterator<String> iterator = checkedItems.keySet().iterator();
                            int i = 0;
                            while (iterator.hasNext()) {
                                int value = Integer.parseInt(iterator.next());
                                temp[i] = value;
                                i++;
                            }
                            if (config.multiChoiceListener.onRightChecked(temp)) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                break;

            case 7:
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden first. The listener then receives the field's
                        // live Editable.
                        KeyboardHelper.hideKeyboard(inputEdit);
                        if (config.inputListener != null) {
                            if (config.inputListener.onLeftInput(inputEdit.getText())) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHelper.hideKeyboard(inputEdit);
                        if (config.inputListener != null) {
                            if (config.inputListener.onRightInput(inputEdit.getText())) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case 8:
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.buttonLogic != null) {
                            if (config.buttonLogic.leftLogic()) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // Needs gridAdapter, which exists only for type 16 with items, icons and
                // gridItemClickListener all set. A grid tap calls the listener, then dismisses.
                gridAdapter.setOnGridItemClickListener(new CheckableGridAdapter.GridItemClickListener() {
                    @Override
                    public void onGridItemClick(View v, int pos) {
                        if (config.gridItemClickListener != null) {
                            config.gridItemClickListener.onGridItemClick(v, pos);
                            dialog.dismiss();
                        }
                    }
                });
                break;
            default:
                dialog = null;
                break;
        }

        if (config.showCheckBox) {
            // The checkbox listener is attached only when the checkbox is shown.
            checkBox.setOnCheckedChangeListener(config.checkedChangeListener);
        }
    }

    /**
     * isCancelable controls both back-key cancel and cancel on an outside touch.
     */
    private void applyCancelable() {
        if (config != null && dialog != null) {
            dialog.setCancelable(config.isCancelable);
            dialog.setCanceledOnTouchOutside(config.isCancelable);
        }
    }

    /**
     * Inflates common_lottie_dialog for type 15, common_grid_dialog for type 16 and common_dialog
     * for all other types. It then looks up the views each layout provides. Fields the chosen
     * layout does not set stay null. A second switch adds the image, subtitle, hint and extra edit
     * views for types 6, 7, 8 and 14.
     */
    private void initView() {
        if (config == null) {
            return;
        }
        switch (config.dialogType) {
            case 15:
                dialog.setContentView(R.layout.common_lottie_dialog);
                dialog.setCancelable(true);
                dialog.closeOptionsMenu();
                dialogTitle = dialog.findViewById(R.id.dialog_title);
                // The message view id is taken from the com.baidu.hi.sapi2 R class, unlike the
                // other ids.
                dialogMsg = dialog.findViewById(com.baidu.hi.sapi2.R.id.dialog_msg);
                recyclerView = dialog.findViewById(R.id.grid_content);
                lottieView = dialog.findViewById(R.id.dialog_lottie_view);
                iconView = dialog.findViewById(R.id.img_view);
                buttonBar = dialog.findViewById(R.id.buttonPanel);
                leftButton = dialog.findViewById(R.id.dialog_left_bt);
                rightButton = dialog.findViewById(R.id.dialog_right_bt);
                break;
            case 16:
                dialog.setContentView(R.layout.common_grid_dialog);
                dialog.setCancelable(true);
                dialog.closeOptionsMenu();
                dialogTitle = dialog.findViewById(R.id.dialog_title);
                dialogMsg = dialog.findViewById(com.baidu.hi.sapi2.R.id.dialog_msg);
                gridContainer = dialog.findViewById(R.id.grid_container);
                gridTitle = dialog.findViewById(R.id.grid_title);
                recyclerView = dialog.findViewById(R.id.grid_content);
                lottieView = dialog.findViewById(R.id.dialog_lottie_view);
                iconView = dialog.findViewById(R.id.img_view);
                buttonBar = dialog.findViewById(R.id.buttonPanel);
                leftButton = dialog.findViewById(R.id.dialog_left_bt);
                rightButton = dialog.findViewById(R.id.dialog_right_bt);
                break;
            default:
                dialog.setContentView(R.layout.common_dialog);
                dialog.setCancelable(true);
                dialog.closeOptionsMenu();
                dialogTitle = dialog.findViewById(R.id.dialog_title);
                dialogMsg = dialog.findViewById(com.baidu.hi.sapi2.R.id.dialog_msg);
                listView = dialog.findViewById(R.id.custom_listview);
                iconView = dialog.findViewById(R.id.img_view);
                leftButton = dialog.findViewById(R.id.dialog_left_bt);
                rightButton = dialog.findViewById(R.id.dialog_right_bt);
                checkBox = dialog.findViewById(R.id.checkbox_watchagain);
                inputEdit = dialog.findViewById(R.id.dialog_input);
                titleLayout = dialog.findViewById(R.id.dialog_layout_title);
                contentLayout = dialog.findViewById(R.id.contentPanel);
                buttonBar = dialog.findViewById(R.id.buttonPanel);
                messageArea = dialog.findViewById(R.id.extra_view_layout);
                tipView = dialog.findViewById(R.id.tip);
                bottomView = dialog.findViewById(R.id.bottom_view);
                break;
        }
        // These four types share the extra views; for every other type, these fields stay null.
        switch (config.dialogType) {
            case 6:
            case 7:
            case 8:
            case 14:
                subtitleText = dialog.findViewById(R.id.subtile_title);
                bitmapView = dialog.findViewById(R.id.img_custom);
                hintText = dialog.findViewById(R.id.error_hint);
                extraEdit = dialog.findViewById(R.id.extra_edittext);
                break;
            default:
                break;
        }
    }

    /**
     * Called only by showBitmap, so showBitmap is how code outside this class displays the dialog.
     */
    private void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Replaces every child of the content panel with view, which requires that panel to be a
     * LinearLayout. Nothing happens when contentLayout was never looked up, as with types 15 and
     * 16.
     */
    public void setCustomView(View view) {
        if (contentLayout != null) {
            ((LinearLayout) contentLayout).removeAllViews();
            ((LinearLayout) contentLayout).addView(view);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomView() {
        if (bottomView != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            bottomView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the entry that hideLastItem dropped. For example, with 4 items, list holds 3, one
     * call adds items[3], and a second call returns early because the lengths now match. Requires
     * list and an ArrayAdapter, as built by type 13 or by type 4 without the badge adapter.
     */
    public void appendItem() {
        if (config.items.length == list.size()) {
            return;
        }
        list.add(config.items[config.items.length - 1]);
        ((ArrayAdapter) adapter).notifyDataSetChanged();
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Hides the error hint if it is showing, puts backgroundBmp into bitmapView when that view
     * exists (types 6, 7, 8 and 14), then shows the dialog.
     */
    public void showBitmap(Bitmap backgroundBmp) {
        if (hintText != null && hintText.isShown()) {
            hintText.setVisibility(View.GONE);
        }
        if (bitmapView != null) {
            bitmapView.setImageBitmap(backgroundBmp);
        }
        show();
    }

    /**
     * List adapter for type 4 when useBadgeAdapter is set. It shows each string from the given
     * array and can add a badge to the voice-call entries.
     */
    private class StringArrayAdapter extends BaseAdapter {
        final String[] items;
        final Context context;

        StringArrayAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position >= 0 && position < items.length) {
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and given a ViewHolder tag only when there
            // is no convertView to reuse.
            if (convertView == null) {
                viewHolder = this.new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.
                        inflate(R.layout.dialog_list_item_with_badge, null);

                viewHolder.titleView = convertView.findViewById(R.id.item_title);
                viewHolder.badgeView = convertView.findViewById(R.id.badge);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0 && position < items.length) {
                // A null entry leaves whatever text and badge state the recycled row already had.
                if (items[position] != null) {
                    viewHolder.titleView.setText(items[position]);
                    // 语音通话相关条目在满足条件时显示角标
                    boolean isVoiceCall = (items[position].equals(context.getResources().getString(
                            R.string.voice_call)) ||
                            items[position].equals(context.getString(R.string.voice_call_reply)))
                                    && HolyCardLogic.getInstance().isFree();
                    // Badge visibility is set on every bind, so a recycled row does not keep a
                    // badge from an earlier item.
                    viewHolder.badgeView.setVisibility(isVoiceCall ? View.VISIBLE : View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Caches the title and badge views on a row through setTag, so a recycled row skips the
         * findViewById calls.
         */
        class ViewHolder {
            TextView titleView;
            TextView badgeView;
        }
    }

    /**
     * Adds spacing to the right of the items whose layout position is below spanCount - 1. With
     * the spanCount of 2 used here, only position 0 gets the 6dp right offset.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int spanCount;

        GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position < spanCount - 1) {
                outRect.right = spacing;
            }
        }
    }

}
