/*
 * Settings screen for syncing message history and for clearing chat messages and cloud files.
 * initParam starts an async load with GET_SETTING_WITH_SETCHECKED: loadData fetches the user info
 * into HiApplication.userInfo and finishes the screen if none is found, then loadFinish sets the
 * sync switch. Changing the switch logs the action and passes the same on/off value to both
 * switchPc and switchPf. onPause reloads the user info with GET_SETTING so the shared copy
 * reflects the change. The two clear actions ask for confirmation and run only from the dialog's
 * left button.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.widget.Switch;

/**
 * 历史消息设置.
 *
 */
public class HistoryMessageSettings extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DataLoadCallback {
	/**
	 * Load tokens passed to DataLoader and returned to loadData and loadFinish; only the first one
	 * updates the switch.
	 */
	private static final int GET_SETTING_WITH_SETCHECKED = 200;
	private static final int GET_SETTING = 201;
	private Switch syncSetting;

	/**
	 * One static SettingLogic reference serves all instances and the dialog callbacks.
	 */
	static final SettingLogic mLogic = SettingLogic.getInstance();
	
	private void setSwitchData(View view, boolean isOpen) {
		switch (view.getId()) {
		
		case R.id.setting_sync:
			if(isOpen){
				ActionLogUtil.recordSyncSwitch("open");
			}else{
				ActionLogUtil.recordSyncSwitch("close");
			}
			mLogic.switchPc(isOpen);
			// A single switch drives both flags, always with the same value.
			mLogic.switchPf(isOpen);
			break;
		}
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isOpen) {
    	setSwitchData(buttonView, isOpen);
    }

	@Override
	protected void checkFling(int gesture) {
	  if (gesture == GESTURE_FLING_RIGHT) {
	      finish();
	  }
	}
	
	/*
     * 清除所有云端文件
     */
    public void clearAllCloudFile(View view){
    	DialogManager.getInstance().showClearCloudFileDialog(new DialogManager.DialogCallback(){
            @Override
            public boolean leftLogic() {
                // The left button confirms; the right button does nothing but close the dialog.
                mLogic.clearCloudFiles();
                return true;
            }

            @Override
            public boolean rightLogic() {
                return true;
            }
        });
    }
    /*
     * 清除所有聊天消息
     */
    public void clearAllMessage(View view){
    	// Left is labelled delete and clears the local cache; right is cancel.
    	DialogManager.getInstance().showDialog(R.string.dialog_delete_all_message_title , R.string.remove_all_msgs_and_zones_text, R.string.button_delete, R.string.button_cancel, new DialogManager.DialogCallback(){
            @Override
            public boolean leftLogic() {
                mLogic.clearLocalCache();
                return true;
            }
            
            @Override
            public boolean rightLogic() {
                return true;
            }
            
        });
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return dispatchTouchProcess(ev);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.history_msg_settings;
	}
	
	@Override
	protected Handler initHandler() {
		return null;
	}

	@Override
	protected void initListener(Context context) {
		syncSetting.setOnClickListener(this);
		syncSetting.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initParam(Context context) {
		//异步加载数据
        DataLoader.getInstance().load(this, GET_SETTING_WITH_SETCHECKED, this);
	}

	@Override
	protected void initView(Context context) {
		syncSetting = (Switch) findViewById(R.id.setting_sync);
	}
	

	@Override
	public void onClick(View view) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the shared user info at once when it is missing, before the async load completes.
		if(HiApplication.userInfo == null){
			HiApplication.userInfo = mLogic.getUserInfo();
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
		// Reloads the user info on every pause, so changes made on this screen reach the shared
		// copy.
		DataLoader.getInstance().load(this, GET_SETTING, this);
    }

	@Override
	public void loadData(int queryToken) {
		switch (queryToken) {
		case GET_SETTING_WITH_SETCHECKED:
			HiApplication.userInfo = mLogic.getUserInfo();
			if(HiApplication.userInfo == null){
				// With no user info, loadFinish skips the switch because userInfo is null, and the
				// screen closes.
				finish();
				return;
			}
			break;
		case GET_SETTING:
			HiApplication.userInfo = mLogic.getUserInfo();
			break;
		}
	}

	@Override
	public void loadFinish(int queryToken) {
		if (queryToken == GET_SETTING_WITH_SETCHECKED && HiApplication.userInfo != null) {
			// Shown as on only when both the local and cloud sync flags are set; set here, on the
			// UI thread, since the switch animates.
			syncSetting.setChecked(HiApplication.userInfo.syncEnabled && HiApplication.userInfo.cloudSyncEnabled);
		}
	}
}
