/*
 * Settings screen for display language, chat font size, translation language and the
 * auto-translate switch. Font size and translation language open their own activities; display
 * language is picked in a dialog backed by LanguageAdapter. Picking a language stores its index
 * and, if the index changed, re-runs HybridPushManager.onLoginSuccess. It then refreshes the
 * locale, finishes every activity in the inherited activities collection and starts MainActivity
 * on its first tab. Saved values come from PreferenceUtil in initView, initParam and onResume.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.net2.HybridPushManager;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.MainPageState;
import com.baidu.hi.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAndLanguageSettings extends BaseActivity implements OnClickListener {
    static final String TAG = FontAndLanguageSettings.class.getSimpleName();

    private TextView mCurSelectLanguageView;

    Dialog mDialog;

    /**
     * Compared with dialog positions both to mark the checked row and to detect a language change.
     */
    long mCurSelectedLanguageIndex;

    String[] mLanguageShowArray;

    private TextView translateLanguage;

    private String[] translateLanguageData;

    private Switch autoTranslateSwitch;

    private int translateLanguageIndex;

    /**
     * Maps a notification preference key to the badge view it controls; created empty in onCreate.
     */
    private Map<String, ImageView> staticNotificationMap;

    private ImageView multiLanguageNotificationImg;

    private void initNotificationMap() {
        staticNotificationMap = new HashMap<String, ImageView>();
    }

    /**
     * For each key, the view is shown when the stored value is -1 and hidden for any other value;
     * null views are skipped.
     */
    private void updateStaticNotification() {
        if (staticNotificationMap != null) {
            for (String key : staticNotificationMap.keySet()) {
                ImageView imageView = staticNotificationMap.get(key);
                if (imageView != null) {
                    int value = PreferenceUtil.getNotificationInt(key);
                    if (value == -1) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void checkFling(int direction) {
        // Only a right fling closes the screen.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.font_and_language;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNotificationMap();
        updateStaticNotification();
    }

    @Override
    protected void initListener(Context context) {
        autoTranslateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as 1 for on and 0 for off, the same encoding initView reads back for the
                // starting state. Turning off clears TranslateLogic's cached state; turning on
                // sets the active translate count to 3.
                PreferenceUtil.setAutoTranslateKey(isChecked ? 1 : 0);
                if (!isChecked) {
                    TranslateLogic.getInstance().clearStateCache();
                } else {
                    PreferenceUtil.setActiveTranslateCount(3);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        mLanguageShowArray = getResources().getStringArray(R.array.language_show);
        mCurSelectedLanguageIndex = PreferenceUtil.getLanguageIndex();
        // The stored language index is used directly as an array position, with no range check.
        mCurSelectLanguageView.setText(mLanguageShowArray[(int) mCurSelectedLanguageIndex]);
        translateLanguageData = getResources().getStringArray(R.array.translate_language);
        translateLanguageIndex = PreferenceUtil.getTranslateLanguageIndex();
        if (translateLanguageData != null) {
            // An index at or past the array length leaves the text unchanged.
            if (translateLanguageIndex < translateLanguageData.length) {
                translateLanguage.setText(translateLanguageData[translateLanguageIndex]);
            }
        }

    }

    @Override
    protected void initView(Context context) {
        mCurSelectLanguageView = (TextView) super.findViewById(R.id.setting_menu_multilanguage_value);
        multiLanguageNotificationImg = (ImageView) findViewById(R.id.setting_multilanguage_notification);
        translateLanguage = (TextView) findViewById(R.id.setting_translate_language);
        autoTranslateSwitch = (Switch) findViewById(R.id.setting_translate_auto_switch);
        autoTranslateSwitch.setCheckedFast(PreferenceUtil.getAutoTranslateKey() == 1);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume so a translation language stored while this screen was hidden
        // is shown.
        translateLanguageIndex = PreferenceUtil.getTranslateLanguageIndex();
        if (translateLanguageData != null) {
            if (translateLanguageIndex < translateLanguageData.length) {
                translateLanguage.setText(translateLanguageData[translateLanguageIndex]);
            }
        }
    }

    public void settingChatFontSize(View v) {
        Intent intent = new Intent(FontAndLanguageSettings.this, FontSizeActivity.class);
        startActivity(intent);
    }

    public void settingMultiLanguage(View v) {
        // Clears the badge and stores 0 under flag_multilanguage; since only -1 shows a badge,
        // updateStaticNotification keeps it hidden.
        if (multiLanguageNotificationImg != null) {
            multiLanguageNotificationImg.setVisibility(View.GONE);
            PreferenceUtil.setNotificationInt("flag_multilanguage", 0);
        }

        // Any earlier dialog is dismissed, so mDialog always refers to the one on screen.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = DialogManager.getInstance().showAdapterDialog(this, getResources().getString(R.string.menu_multilanguage),
                new LanguageAdapter(this), mMultiLanguageListDialogItemClickListener, null);
    }

    public void settingTransferLanguage(View v) {
        startActivity(new Intent(FontAndLanguageSettings.this, TranslateLanguageActivity.class));
    }

    private final OnItemClickListener mMultiLanguageListDialogItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d(TAG, "multi language onItemClick: " + position);
            // The index is stored before the comparison, which still sees the old value in the
            // field. Example: old 0, tapping 1 calls onLoginSuccess; tapping 0 does not, yet the
            // restart below still runs.
            PreferenceUtil.setLanguageIndex(position);
            if (FontAndLanguageSettings.this.mCurSelectedLanguageIndex != position) {
                LogUtil.i("HybridPushManager", "onLoginSuccess since of language changed");
                HybridPushManager.getInstance().onLoginSuccess(FontAndLanguageSettings.this);
            }
            mCurSelectedLanguageIndex = position;
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            HiApplication.refreshLocale();
            for (Activity activity : activities) {
                activity.finish();
            }
            TranslateLogic.getInstance().clearAll();
            finish();
            Intent intent = new Intent();
            intent.setClass(FontAndLanguageSettings.this, MainActivity.class);
            // Reset before startActivity so the new main screen opens on tab 0.
            MainPageState.currentTabIndex = 0;
            startActivity(intent);
        }

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The base class's dispatchTouchProcess handles every touch event, and its result replaces
        // the default dispatch.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One row per mLanguageShowArray entry, in array order, so a row's position equals the
     * language index stored on selection.
     */
    private class LanguageAdapter extends BaseAdapter {
        private final List<String> list = new ArrayList<String>();
        private final LayoutInflater inflater;

        LanguageAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initData();
        }

        private void initData() {
            // Loaded here in case initParam has not filled the array yet.
            if (mLanguageShowArray == null) {
                mLanguageShowArray = getResources().getStringArray(R.array.language_show);
            }
            Collections.addAll(list, mLanguageShowArray);
        }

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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Rows are inflated once and reused through the ViewHolder tag. Text and icon are both
            // reset on each bind, since a reused row may hold another position's state.
            if (view == null) {
                view = inflater.inflate(R.layout.single_choice_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.contentText = (TextView) view.findViewById(R.id.content_txt);
                viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.select_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.contentText.setText(list.get(position));
            if (mCurSelectedLanguageIndex == position) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    class ViewHolder {
        TextView contentText;
        ImageView selectedIcon;

    }
}
