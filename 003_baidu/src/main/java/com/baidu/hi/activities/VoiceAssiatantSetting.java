/*
 * Settings screen with two switches and a gender choice, each stored as a per-user boolean through
 * PreferenceUtil. initView reads setting_suspend_button, setting_shark and setting_voice_gender
 * into the widgets, and initListener writes switch changes back, so it relies on initView having
 * found the switches first. The gender choice goes through a list dialog built by setMultiPeer:
 * GenderListAdapter marks the current choice, and mListDialogItemClickListener saves a changed
 * choice and updates the label. For gender, true means man and maps to list position 0; false
 * means woman and maps to position 1.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceAssiatantSetting extends BaseActivity {

    String[] mGenderTextArray;

    Dialog mGenderDialog;

    private Switch sharkButton;

    private Switch suspendButton;

    /**
     * Row to mark as selected in the gender dialog; each new GenderListAdapter recomputes it, and
     * clicks don't update it.
     */
    int mCurGenderSelectedIndex;

    TextView genderTextView;

    /**
     * Maps the stored flag to a row: true gives 0, and false or unset gives 1, so the first entry
     * of R.array.voice_gender_array is expected to be the man option.
     */
    int getCurGenderSelectIndex() {
        if (PreferenceUtil.getSafeUserBoolean(
                "setting_voice_gender", false)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected void checkFling(int direction) {
        // Only a right fling closes the screen; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is routed through the base class's dispatchTouchProcess instead of the
        // default dispatch.
        return dispatchTouchProcess(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_assiatant_setting;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        suspendButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching off also records an action-log entry; switching on only saves the
                // flag.
                if (isChecked) {
                    PreferenceUtil.setSafeUserBoolean("setting_suspend_button", true);
                } else {
                    PreferenceUtil.setSafeUserBoolean("setting_suspend_button", false);

                    ActionLogUtil.recordSuspendButtonOff();
                }
            }
        });

        sharkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtil.setSafeUserBoolean("setting_shark", true);
                } else {
                    PreferenceUtil.setSafeUserBoolean("setting_shark", false);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initView(Context context) {
        suspendButton = (Switch) findViewById(R.id.show_suspend_button_on_mainpage);
        sharkButton = (Switch) findViewById(R.id.open_voice_assistant_by_shark);

        // Both switches default to off when nothing is stored.
        suspendButton.setChecked(PreferenceUtil.getSafeUserBoolean(
                "setting_suspend_button", false));
        sharkButton.setChecked(PreferenceUtil.getSafeUserBoolean(
                "setting_shark", false));

        genderTextView = (TextView) findViewById(R.id.selfdata_userinfo_gender_text);
        // An unset gender reads as false, so the label defaults to woman.
        if (PreferenceUtil.getSafeUserBoolean("setting_voice_gender", false)) {
            genderTextView.setText(R.string.personal_data_man);
        } else {
            genderTextView.setText(R.string.personal_data_woman);
        }
    }

    /**
     * 男女对话框点击
     */
    private final AdapterView.OnItemClickListener mListDialogItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long i) {
            // A click writes only when it picks the other option: stored man with position 1
            // switches to woman, and stored woman with position 0 switches to man. Tapping the
            // current choice changes nothing, and the dialog is closed either way.
            if (PreferenceUtil.getSafeUserBoolean(
                    "setting_voice_gender", false)) {
                if (position == 1) {
                    PreferenceUtil.setSafeUserBoolean(
                            "setting_voice_gender", false);
                    genderTextView.setText(R.string.personal_data_woman);
                }
            } else {
                if (position == 0) {
                    PreferenceUtil.setSafeUserBoolean(
                            "setting_voice_gender", true);
                    genderTextView.setText(R.string.personal_data_man);
                }
            }

            if (mGenderDialog.isShowing()) {
                mGenderDialog.dismiss();
            }
        }
    };


    /**
     * 显示性别选择对话框
     *
     * @param v View
     */
    public void setMultiPeer(View v) {
        // Any dialog left from an earlier call is dismissed and replaced, and the fresh adapter
        // recomputes the selected row from the stored preference.
        if (mGenderDialog != null) {
            mGenderDialog.dismiss();
        }

        mGenderDialog = DialogManager.getInstance().createListDialog(this,
                getString(R.string.userinfo_gender), new GenderListAdapter(this), mListDialogItemClickListener, null);
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    class ItemViewHolder {

        TextView contentTextView;
        ImageView selectImageView;
    }

    private class GenderListAdapter extends BaseAdapter {

        private final List<String> list = new ArrayList<>();
        private final LayoutInflater inflater;

        GenderListAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            loadGenderItems();
        }

        private void loadGenderItems() {
            // The string array is loaded once and cached on the activity; each adapter still
            // copies it into its own list.
            if (mGenderTextArray == null) {
                mGenderTextArray = getResources().getStringArray(R.array.voice_gender_array);
            }

            Collections.addAll(list, mGenderTextArray);

            mCurGenderSelectedIndex = getCurGenderSelectIndex();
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
            ItemViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, hence the InflateParams suppression.
                convertView = inflater.inflate(
                        R.layout.single_choice_list_item, null);
                holder = new ItemViewHolder();
                holder.contentTextView = (TextView) convertView.findViewById(R.id.content_txt);
                holder.selectImageView = (ImageView) convertView.findViewById(R.id.select_img);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // 填充数据
            holder.contentTextView.setText(list.get(position));

            // Only the row matching mCurGenderSelectedIndex shows the check image; the others hide
            // it, so recycled views don't keep an old mark.
            if (mCurGenderSelectedIndex == position) {
                holder.selectImageView.setVisibility(View.VISIBLE);
            } else {
                holder.selectImageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
