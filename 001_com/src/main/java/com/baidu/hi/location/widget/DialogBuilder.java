/*
 * Builds and configures a styled dialog with a title area, a middle section that shows either a
 * message or a list, and a bottom row of two buttons. The constructor creates the Dialog and at
 * once inflates the layout and looks up every child view, so all other methods can be called right
 * after construction. The remaining methods only change text, listeners and visibility of those
 * views. The Dialog is exposed through the public dialog field, and this class never shows or
 * dismisses it itself.
 */
package com.baidu.hi.location.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogBuilder {

    private TextView dialogTitle;

    private TextView dialogMsg;
    private ListView listView;
    private Button leftButton;
    private Button rightButton;

    private View topView;
    private View middleView;
    private View bottomView;
    public Dialog dialog;
    private View topLine;
    /**
     * Both are recreated by each showContextMenu call and stay null until the first one.
     */
    ListAdapter adapter = null;
    List<String> list = null;

    public DialogBuilder(final Context context) {
        // Every view lookup in initView runs against this dialog, so it has to be created first.
        dialog = new Dialog(context, R.style.hi_dialog_style);
        initView();

    }

    private void initView() {
        dialog.setContentView(R.layout.location_dialog);
        dialog.setCancelable(true);// 允许返回键关闭对话框
        dialog.closeOptionsMenu();
        dialogTitle = (TextView) dialog.findViewById(R.id.lib_dialog_title);
        dialogMsg = (TextView) dialog.findViewById(R.id.lib_dialog_msg);
        listView = (ListView) dialog.findViewById(R.id.lib_dialog_list);
        leftButton = (Button) dialog.findViewById(R.id.lib_dialog_left_bt);
        rightButton = (Button) dialog.findViewById(R.id.lib_dialog_right_bt);
        topView = dialog.findViewById(R.id.lib_dialog_top);
        middleView = dialog.findViewById(R.id.lib_dialog_middle);

        bottomView = dialog.findViewById(R.id.lib_dialog_bottom);
        topLine = dialog.findViewById(R.id.lib_custom_template_top_line);
    }

    // 隐藏中间部分
    public void hideMiddle() {
        middleView.setVisibility(View.GONE);

    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Undoes the list mode set by showContextMenu by bringing back the button row and hiding the
     * list.
     */
    public void showBottomHideList() {
        bottomView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Switches the middle section to list mode: the message and the bottom buttons are hidden, and
     * a fresh adapter is built from a copy of menu, so later changes to the array don't reach the
     * list. Item clicks go to the listener given to setOnItemClickListener.
     */
    public void showContextMenu(Context context, final String[] menu) {
        middleView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        dialogMsg.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        list = new ArrayList<String>();
        list.addAll(Arrays.asList(menu));
        adapter = new ArrayAdapter<String>(context,
                R.layout.location_context_menu_list_item,
                R.id.lib_context_menu_list_item, list);
        listView.setAdapter(adapter);
    }

    /**
     * One flag drives both the back-key cancel and the outside-touch cancel.
     */
    public void setCancelableAndOutsideTouch(boolean b) {
        dialog.setCancelable(b);
        dialog.setCanceledOnTouchOutside(b);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void hideTitle() {
        topView.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        dialogTitle.setText(title);
        topView.setVisibility(View.VISIBLE);
    }

    /**
     * Also reveals the middle section in case hideMiddle hid it earlier.
     */
    public void setMessage(String msg) {
        dialogMsg.setText(msg);
        middleView.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(String btnText) {
        leftButton.setText(btnText);
        leftButton.setVisibility(View.VISIBLE);
    }
}
