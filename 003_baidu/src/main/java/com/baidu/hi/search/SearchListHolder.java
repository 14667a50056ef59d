/*
 * Builds the search overlay's view tree in code, with no layout file. A white vertical root holds
 * a row with the input box and the cancel button, then a gray centered hint line, then a list that
 * takes the remaining height. The widgets are package-visible final fields, so code in this
 * package reads the query, wires the button and sets the list's adapter. SearchListCallback is the
 * interface through which new searches, refreshes and paging are reported.
 */
package com.baidu.hi.search;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 搜索列表浮层的视图：输入框、取消按钮、提示文字和结果列表。
 */
public class SearchListHolder {

    /**
     * 浮层的搜索动作回调
     */
    public interface SearchListCallback {
        /**
         * The user asked to search for query (a new search, from page 1).
         */
        void onQuery(String query);

        void onRefresh();

        /**
         * The list reached its end while more results may exist.
         */
        void onLoadMore();
    }

    final LinearLayout rootView;
    final EditText searchEdit;
    final Button cancelButton;
    final TextView hintText;
    final ListView resultList;

    SearchListHolder(Context context) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        // A clickable root consumes touches, so they do not fall through to views under the
        // overlay.
        rootView.setClickable(true);

        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);

        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard shows a search key; pressing it reaches an editor action listener as
        // IME_ACTION_SEARCH.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 lets the box take all the row width the cancel button leaves.
        searchRow.addView(searchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        searchRow.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(searchRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        hintText = new TextView(context);
        hintText.setTextColor(Color.GRAY);
        hintText.setGravity(Gravity.CENTER);
        rootView.addView(hintText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        resultList = new ListView(context);
        // Height 0 with weight 1 makes the list fill whatever height the row and the hint leave
        // below them.
        rootView.addView(resultList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
