/*
 * Lists the languages from the translate_language string array. When one is tapped, its position
 * is stored as the translation language index in PreferenceUtil and TranslateLogic, TranslateLogic
 * is cleared, and the screen closes. The list is filled by initData, which runs after
 * super.onCreate and wraps languageData in a LanguageAdapter.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.LanguageAdapter;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TranslateLanguageActivity extends BaseActivity {

    private String[] dataArray;

    /**
     * 导航栏
     */
    private NaviBar naviBar;
    /**
     * listView控件
     */
    private ListView listView;

    private LanguageAdapter adapter;

    private final List<String> languageData = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.translate_language_activity;
    }

    @Override
    protected Handler initHandler() {
        // This screen uses no handler.
        return null;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        listView = (ListView) findViewById(R.id.transfer_language_ls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initParam(Context context) {
        dataArray = this.getResources().getStringArray(R.array.translate_language);
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the language index; this matches the array
                // because languageData is filled in array order.
                PreferenceUtil.setTranslateLanguageIndex(position);
                TranslateLogic.getInstance().setCurrentIndex(position);
                // clearAll runs after the new index has been set, and the screen closes right
                // after.
                TranslateLogic.getInstance().clearAll();
                finish();
            }
        });
    }

    private void initData() {
        // Loads the array itself if initParam has not filled dataArray yet, so the list does not
        // depend on which of the two ran first.
        if(dataArray==null){
            dataArray = this.getResources().getStringArray(R.array.translate_language);
        }
        Collections.addAll(languageData, dataArray);

        // The adapter is created once; a later call only notifies it that the list changed.
        if (adapter == null) {
            adapter = new LanguageAdapter(this, languageData);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
