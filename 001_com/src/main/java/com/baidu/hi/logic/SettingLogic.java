/*
 * Keeps the user's settings and the server calls that change them: local switches in preferences
 * (press-enter-send, do-not-disturb and its hours, online push) and in the settings table through
 * SettingDBUtil, cache and cloud-file clearing on the task executor, the privacy agreement over
 * HTTP, and group message schemes and user data over NetManager commands. Replies come back in
 * onResponse or onCommandTimeout and are matched to their request by sequence number through
 * pendingSchemeRequests, setDataSeq and pendingSettingPair. Results reach the screens as UIEvent
 * events and toasts. The do-not-disturb bounds are cached in fields and rebuilt when
 * dontDisturbStamp is zero or over a minute old.
 */
package com.baidu.hi.logic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GroupSetMsgSchemeCommand;
import com.baidu.hi.bean.command.SetUserDataCommand;
import com.baidu.hi.bean.command.UserSetDeviceCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.GroupSetMsgSchemeResponse;
import com.baidu.hi.bean.response.SetUserDataResponse;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.SettingDBUtil;
import com.baidu.hi.db.SysMessageDBUtil;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AppSetting;
import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.group.otto.AppUnreadChangeEvent;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.ui.listener.PrivacyStatusListener;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置功能模块
 *
 */

public class SettingLogic implements CommandListener {

	/**
	 * Lazily created singleton. The field is volatile so the double-checked lock in getInstance
	 * hands out a fully constructed object.
	 */
	private static volatile SettingLogic instance = null;

	/**
	 * privacyAppId is "1" when the package name contains "partnerapp" and "0" otherwise. It is
	 * sent as appid in both privacy requests.
	 */
	private SettingLogic() {
		// The privacy requests append "get" or "set" to this base.
		privacyConfigUrl = "http://config.example/cconf/";
		String pkgName = "com.example.messenger";
		// The package string is only checked for "partnerapp"; queryUserPrivacy makes the same
		// check.
		if (pkgName.contains("partnerapp")) {
			privacyAppId = "1";
		} else {
			privacyAppId = "0";
		}
	}

	/**
	 * Double-checked lock on the class; the constructor fixes privacyAppId once for the process.
	 */
	public static SettingLogic getInstance() {
		if (instance == null) {
			synchronized (SettingLogic.class) {
				if (instance == null) {
					instance = new SettingLogic();
				}
			}
		}

		return instance;
	}

	/**
	 * Maps the sequence number from NetManager.send to its scheme command, so onResponse can tell
	 * which group and scheme a reply belongs to. An entry is removed when its reply arrives or its
	 * request times out.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, GroupSetMsgSchemeCommand> pendingSchemeRequests = new HashMap<>();

	/**
	 * Stays null until first used, then is loaded from the "dont_disturb" preference.
	 * setDontDisturb keeps it in step with the stored value.
	 */
	private AtomicBoolean dontDisturbFlag = null;
	//上次刷新免打扰时间区间的时间戳
	private long dontDisturbStamp = 0;
	/**
	 * These are absolute millisecond bounds for today. They are rebuilt from the day start plus
	 * the stored offsets at most once a minute, and a zero stamp forces a rebuild.
	 */
	private long dontDisturbStart = 0;
	private long dontDisturbEnd = 0;
    public boolean cacheCleared = false;

    /**
     *  清除客户端消息记录和本地缓存
     */
    public void clearLocalCache() {
        // Runs on the executor, not the caller's thread. Events 36883 and 53 are sent only after
        // every table and directory is cleared. Any exception skips the remaining steps and sends
        // 36884 instead.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //清除消息记录
                    MessageDao.getInstance().deleteAll();
                    // Group and system message tables follow the direct-message table, all on the
                    // executor thread and in this order.
                    GroupMessageDBUtil.getInstance().deleteAll();
                    SysMessageDBUtil.getInstance().deleteAll();
                    // Unread counts are reset since the messages they counted are gone;
                    // conversation rows are not deleted here.
                    ConversationDBUtil.getInstance().clearAllUnreadCount();//删除所有未读计数
                    //清除缓存
                    FileUtil3.deleteFiles(new File(Constant.CACHE_PATH), false);
                    // Cache, temp and download directories are cleared the same way, with the same
                    // false flag as every other deleteFiles call here.
                    FileUtil3.deleteFiles(new File(Constant.TEMP_PATH), false);
                    FileUtil3.deleteFiles(new File(Constant.DOWNLOAD_PATH), false);
                    UIEvent.getInstance().sendEvent(36883);
                    UIEvent.getInstance().sendEvent(53);
                    // Email data is cleared after the events go out, so a failure here sends 36884
                    // after the success events.
                    EmailManager.getInstance().clearLocalData(HiApplication.context);
                } catch (Exception e) {
                    UIEvent.getInstance().sendEvent(36884);
                }
            }
        });
    }

	/**
	 * 清理服务器上的云端文件，成功后清理本地对应的目录
	 */
    public void clearCloudFiles() {
		// The image, head, voice, file and video directories are deleted only when
		// clearAllCloudFile reports success. The talk-file directory is deleted in either case,
		// and an error there is only logged.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// clearAllCloudFile runs on the executor thread, so this whole body stays off the
				// caller's thread.
				if(SettingDBUtil.getInstance().clearAllCloudFile()){
					FileUtil3.deleteFiles(new File(Constant.IMAGE_PATH), false);
					FileUtil3.deleteFiles(new File(Constant.HEAD_PATH), false);
					FileUtil3.deleteFiles(new File(Constant.VOICE_PATH), false);
					FileUtil3.deleteFiles(new File(Constant.FILE_PATH), false);
					FileUtil3.deleteFiles(new File(Constant.VIDEO_PATH), false);
					UIEvent.getInstance().sendEvent(36880);
				} else {
					UIEvent.getInstance().sendEvent(36881);
				}
				try {
					// Runs after either event has been sent, so the screen may hear of the result
					// before this directory is cleared.
					FileUtil3.deleteFiles(new File(Constant.TALK_FILE_PATH), false);
				} catch (Exception e) {
					LogUtil.e("", "Exception", e);
				}
			}
		});
	}

	/**
	 * 聊天界面按回车键或者点击发送键发消息设置
	 */
	public boolean isPressEnterSend() {
		// Returns false when the preference has never been written.
		return PreferenceUtil.getBoolean("press_enter_send_msg",
						false);
	}

	public boolean isDontDisturb() {
		if (dontDisturbFlag == null) {
			// Created with false, then set from the preference, whose default is also false.
			dontDisturbFlag = new AtomicBoolean(false);
			dontDisturbFlag.set(PreferenceUtil.getBoolean("dont_disturb", false));
		}
		// Reads memory only, so a preference value not written through setDontDisturb isn't seen
		// after the first load.
		return dontDisturbFlag.get();
	}

	/**
	 * 默认状态，外部使用此方法的时候，需要先判断手机的免打扰模式是否开启，后判断是否在免打扰时间区内
	 * @return 当前时间是不是在免打扰的时间区内
	 */
	public boolean isInDontDisturbTime() {
		// e.g. a call at 10:00:00 rebuilds the bounds and stamps 10:00:00; one at 10:00:45 reuses
		// them; one at 10:01:01 rebuilds again.
		long current = System.currentTimeMillis();
		LogUtil.I("dontdisturb", "处于免打扰模式，判断是否在时间区内。 " +current);
		//60000毫秒就是一分钟
		if((current - dontDisturbStamp)>(1000*60)){
			LogUtil.I("dontdisturb", "处于免打扰模式，更新免打扰时间戳 "+dontDisturbStamp);
			// Both bounds are today's start plus a stored offset. The defaults, 79200000 ms and
			// 28800000 ms, give 22:00 and 08:00, so with the defaults start is later than end.
			long serverTimestamp = TimeUtil.getDayStartTime();
			// The stored offsets are read from preferences only on a rebuild, so a changed offset
			// takes effect once the stamp is reset or a minute passes.
			dontDisturbStart = serverTimestamp + getDontDisturbStart(79200000L);
			// With offsets 43200000 and 50400000 the bounds are 12:00 and 14:00, a same-day range:
			// 13:00 counts, 15:00 doesn't.
			dontDisturbEnd = serverTimestamp + getDontDisturbEnd(28800000L);
			// The day start is read at each rebuild, so the bounds move to the new day within
			// about a minute after midnight.
			dontDisturbStamp = current;
		}else {
			LogUtil.I("dontdisturb", "处于免打扰模式，不需要更新免打扰时间戳 "+dontDisturbStamp);
		}
		// When start is after end, the range wraps past midnight. With 22:00 to 08:00, 23:30 and
		// 07:00 count but 12:00 does not. The exact boundary instants never count, and equal
		// bounds mean an empty range.
		if(dontDisturbStart > dontDisturbEnd){
			///如果开始时间比结束时间大，因为是跨天 所以这里取或值
			return current > dontDisturbStart|| current < dontDisturbEnd;
		}else if(dontDisturbStart < dontDisturbEnd){
			//如果开始时间比结束时间小，因为是当天，所以取在此区间的值
			return dontDisturbEnd > current && current > dontDisturbStart;
		}
		/// 相等的时候 直接返回 false
			return false;
	}

	/**
	 * @return 获得免打扰时间区间，
	 */
	public String getDontDisturbRange() {
		// Returns null when the mode is off, so callers must handle null.
		if (!isDontDisturb()) {
			return null;
		}
		// The offsets are added to today's start only for formatting. With the defaults the result
		// is "22:00~08:00".
		long time = TimeUtil.getDayStartTime();
			// Read fresh from preferences, not from the cached fields, so the text shows a
			// just-changed offset at once.
			long dontDisturbStart = getDontDisturbStart(79200000L);
			// Same defaults as isInDontDisturbTime, so both use the same range while nothing is
			// stored.
			long dontDisturbEnd = getDontDisturbEnd(28800000L);
		String startTime = formatTime(time + dontDisturbStart);
		String endTime = formatTime(time + dontDisturbEnd);
		return startTime + "~" + endTime;
		 
	}
	/**
	 * Only a stored value of 1 means open. Every other value gives closed.
	 */
	public UserSetDeviceCommand.ONLINE_PUSH_SWITCH getOnlinePushSwitch() {
		if(PreferenceUtil.getInt("key_online_push_switch")==1){
			
			return UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_OPEN;
		}else{
		
			return UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_CLOSE;
		}
	}

	/**
	 * 隐私协议相关
	 */
	private final String privacyConfigUrl;
	private final String privacyAppId;
	private final String privacyKey = "law_l1";	/* 隐私协议key */

	/**
	 * Posts value "1" for the privacy key to the "set" endpoint. The agreed flag becomes true only
	 * when the reply's "ec" is 0. A failed request, or a reply without an integer "ec", leaves the
	 * flag unchanged.
	 */
	public void setUserPrivacy() {
		Map<String, String> form = new HashMap<>();
		// The same appid and key go in both privacy requests; only "set" carries value "1".
		form.put("appid", privacyAppId);
		form.put("key", privacyKey);
		form.put("value", "1");
		HttpClientMgr.getInstance().postForm(privacyConfigUrl + "set", form, null, new MessageListener() {
			@Override
			public void fail(int code, String header) {
				LogUtil.e("SettingLogic", "set user privacy failed: " + code);
			}
			
			@Override
			public void receive(String content) {
				try {
					LogUtil.d("SettingLogic", "set user privacy status: " + content);
					JSONObject result = new JSONObject(content);
					PreferenceUtil.setPrivacyAgreed(result.getInt("ec") == 0);
				} catch (JSONException e) {
					LogUtil.e("SettingLogic", "set user privacy json parse error", e);
				}
			}
		});
	}

	/**
	 * A null switch is ignored and the stored value is kept.
	 */
	public void setOnlinePushSwitch(UserSetDeviceCommand.ONLINE_PUSH_SWITCH ONLINE_PUSH_SWITCH) {
		if(ONLINE_PUSH_SWITCH == null){
			return;
		}
		// The switch is stored as its getValue() number, read back by getOnlinePushSwitch where
		// only 1 means open.
		PreferenceUtil.putInt("key_online_push_switch", ONLINE_PUSH_SWITCH.getValue());
	}

	/**
	 * These hold the sequence and requested state of the last SetUserDataCommand sent by
	 * sendMultiPeerOnline. onResponse matches replies on setDataSeq and applies setDataOnline to
	 * the Sm switch on success.
	 */
	private int setDataSeq;
	private boolean setDataOnline;
	/**
	 * 设置用户多端信息网络请求
	 * 
	 * @param isOnline
	 */
	public void sendMultiPeerOnline(boolean isOnline) {
		LogUtil.d("SettingLogic", "===========>sendMultiPeerOnline()");
		// Both refusals send event 40 and show a toast without sending anything, so setDataSeq
		// keeps its previous value.
		if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
			UIEvent.getInstance().sendEvent(40);
			ToastUtil.showToast(HiApplication.context.getResources().getString(R.string.setting_msg_refuse_no_login_readly));
			return;
		}

		// The login check comes first, so without login the no-network toast never shows.
		if (!NetworkUtil2.isConnected()) {
			UIEvent.getInstance().sendEvent(40);
			ToastUtil.showToast(HiApplication.context.getResources().getString(R.string.setting_msg_refuse_no_net));
			return;
		}

		SetUserDataCommand setCmd = new SetUserDataCommand(isOnline);
		// The sequence NetManager.send returns is what onResponse compares replies with; a later
		// call replaces it, so only the latest request's reply is acted on.
		setDataSeq = NetManager.getInstance().send(setCmd);
		LogUtil.d("SettingLogic", "===========>setdateseq is " + setDataSeq);
		LogUtil.d("SettingLogic", "===========>network status is "+NetworkUtil2.isConnected());
		setDataOnline = isOnline;
	}
	/**
	 * 保存聊天界面按回车键或者点击发送键的设置
	 * 
	 * @param isSendState
	 */
	public void setPressEnterSend(boolean isSendState) {
		// Same key that isPressEnterSend reads, so the change shows there at once;
		// pressEnterToSend is not touched.
		PreferenceUtil.putBoolean("press_enter_send_msg",
				isSendState);
	}

	/**
	 * Resetting the stamp makes the next isInDontDisturbTime call rebuild its bounds.
	 */
	public void setDontDisturb(boolean onOff) {
		if (dontDisturbFlag == null) {
			dontDisturbFlag = new AtomicBoolean(false);
		}
		// The memory flag is set before listeners run, so a listener calling isDontDisturb already
		// sees onOff.
		dontDisturbFlag.set(onOff);
		dontDisturbStamp = 0;
		PreferenceUtil.putBoolean("dont_disturb", onOff);
		// Listeners are called on the caller's thread; the copy-on-write list lets a listener be
		// added during the loop without an exception.
		for (DontDisturbListener listener : dontDisturbListeners) {
			listener.onDontDisturbChanged(onOff);
		}
	}

	/**
	 * Told when do-not-disturb is turned on or off.
	 */
	public interface DontDisturbListener {
		void onDontDisturbChanged(boolean on);
	}

	private final List<DontDisturbListener> dontDisturbListeners = new CopyOnWriteArrayList<>();

	public void addListener(DontDisturbListener listener) {
		// Null and an already registered listener are ignored, so each is told once per change.
		if (listener != null && !dontDisturbListeners.contains(listener)) {
			dontDisturbListeners.add(listener);
		}
	}

	/**
	 * The choice last made on the settings screen; isPressEnterSend reads the stored one.
	 */
	public volatile boolean pressEnterToSend;
	
	/**
	 * Request id and requested group-assistant value of the last requestSettingSync call; each
	 * call replaces it.
	 */
	private Pair<Integer, Boolean> pendingSettingPair;

	/**
	 * The command is sent with a 7 second timeout and this object as listener. The reply is
	 * matched on the stored request id, and the requested value is written to the database only on
	 * success.
	 */
	public void requestSettingSync(boolean useGroupAssistant) {
		// No login or network check is made here, unlike sendMultiPeerOnline.
		SetUserDataCommand setCmd = new SetUserDataCommand(useGroupAssistant,
				2);
		// When the 7 seconds run out, onCommandTimeout shows the timeout toast and sends 131094.
		setCmd.setTimeout(7*1000);
		// sendCommand's return value is what onResponse matches against response.seq.
		int reqID = NetManager.getInstance().sendCommand(setCmd, this);
		pendingSettingPair = Pair.create(reqID, useGroupAssistant);
	}

	public AppSetting getCurrentEntity() {
		return SettingDBUtil.getInstance().getSetting();
	}

	/**
	 * The stored message settings in the form the screens keep them (HiApplication.userInfo);
	 * null when the settings table has no row yet.
	 */
	public UserInfo getUserInfo() {
		AppSetting setting = getCurrentEntity();
		if (setting == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.sound = setting.sound;
		info.shock = setting.shock;
		info.push = setting.pushMessage;
		info.showDetail = setting.showDetail;
		info.multipeerOnline = setting.multipeerOnline;
		info.useGroupAssistant = setting.useGroupAssistant;
		info.syncEnabled = setting.syncConversation;
		info.cloudSyncEnabled = setting.syncMessage;
		return info;
	}

	/**
	 * Each switch method picks the enable or disable call of SettingDBUtil by isDam and returns
	 * the AppSetting it gives back; none sends anything to the server.
	 */
	public AppSetting switchPc(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enableSyncConversation();
		} else {
			return SettingDBUtil.getInstance().disableSyncConversation();
		}
	}

	public AppSetting switchPf(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enableSyncMessage();
		} else {
			return SettingDBUtil.getInstance().disableSyncMessage();
		}
	}

	public AppSetting switchSp(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enableSound();
		} else {
			return SettingDBUtil.getInstance().disableSound();
		}
	}

	public AppSetting switchSs(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enableShock();
		} else {
			return SettingDBUtil.getInstance().disableShock();
		}
	}

	public AppSetting switchEm(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enablePushMessage();
		} else {
			return SettingDBUtil.getInstance().disablePushMessage();
		}
	}

	public AppSetting switchIm(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enableShowDetail();
		} else {
			return SettingDBUtil.getInstance().disableShowDetail();
		}
	}

	public AppSetting switchSm(boolean isDam) {
		if (isDam) {
			return SettingDBUtil.getInstance().enableMultipeerOnline();
		} else {
			return SettingDBUtil.getInstance().disableMultipeerOnline();
		}
	}

	/**
	 * Returns true only when the mode is on and the current time is inside the range. The range is
	 * not evaluated when the mode is off.
	 */
	public  boolean dontDisturb() {
		boolean dontDisturbOn = SettingLogic.getInstance().isDontDisturb();
			if(dontDisturbOn&&getInstance().isInDontDisturbTime()){
				LogUtil.I("dontdisturb", "处于免打扰模式，且在时间区内。");
				return true;
			}else {
				LogUtil.I("dontdisturb", "未设置免打扰,活着不在时间去内");
				return false;
			}
	}
	/**
	 * Without a network this sends event 4161; when not logged in it returns silently. In both
	 * cases nothing is added to pendingSchemeRequests.
	 */
	public void sendGroupScheme(long gid, int scheme) {
		if(!NetworkUtil2.isNetworkAvailable()){
			UIEvent.getInstance().sendEvent(4161);
		    return;
        }
		// The network check comes first, so a device that is offline and logged out gets event
		// 4161.
		if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
			return;
		}

		GroupSetMsgSchemeCommand command = new GroupSetMsgSchemeCommand(gid,
				scheme);
		// The map key is sendCommand's return value while onResponse and onCommandTimeout remove
		// by seq, so the two must be the same number for entries to be cleared.
		pendingSchemeRequests.put(NetManager.getInstance().sendCommand(command, this), command);
	}
	
	/**
	 * A checked box maps to scheme 1 and an unchecked one to scheme 3. Unlike sendGroupScheme,
	 * this does no network check first.
	 */
	public void sendGroupSchemeState(long gid, boolean schemeCheck) {

		if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
			return;
		}

		if(schemeCheck){
			GroupSetMsgSchemeCommand command = new GroupSetMsgSchemeCommand(gid,
					1);
			// Each send adds its own entry, so toggling twice quickly leaves two requests pending
			// and 4113 waits for both replies.
			pendingSchemeRequests.put(NetManager.getInstance().sendCommand(command, this), command);
		}else{
			GroupSetMsgSchemeCommand command = new GroupSetMsgSchemeCommand(gid,
					3);
			pendingSchemeRequests.put(NetManager.getInstance().sendCommand(command, this), command);
		}
	}

	/**
	 * The value is a millisecond offset from the day start, e.g. 79200000 for 22:00. Resetting the
	 * stamp applies it on the next check.
	 */
	public void setDontDisturbStart(long dontDisturbStart) {
		dontDisturbStamp = 0;
		PreferenceUtil.putLong("dont_disturb_start", dontDisturbStart);
	}

	/**
	 * defVal is returned while nothing has been stored; callers here pass 79200000 (22:00).
	 */
	public long getDontDisturbStart(long defVal) {
		return PreferenceUtil.getLong("dont_disturb_start", defVal);
	}

	public void setDontDisturbEnd(long dontDisturbEnd) {
		// Like setDontDisturbStart: the stamp reset makes the next check read the new end.
		dontDisturbStamp = 0;
		PreferenceUtil.putLong("dont_disturb_end", dontDisturbEnd);
	}

	/**
	 * Callers here pass 28800000 (08:00) as the default.
	 */
	public long getDontDisturbEnd(long defVal) {
		return PreferenceUtil.getLong("dont_disturb_end", defVal);
	}

	public String formatTime(long timestamp) {
		// 24-hour hours and minutes, e.g. day start plus 28800000 gives "08:00".
		return TimeUtil.format(timestamp, "HH:mm");
	}

	/**
	 * Only these two commands are routed to onResponse and onCommandTimeout.
	 */
	@Override
	public List<String> getCommandNames() {
		List<String> commands = new ArrayList<>();
		commands.add(GroupSetMsgSchemeCommand.getCommandKey());
		commands.add(SetUserDataCommand.getCommandName());
		return commands;
	}

	@Override
	public void onCommandTimeout(BaseCommand command) {
		// Only SetUserDataCommand timeouts are reported. A timed-out scheme command is dropped from
		// pendingSchemeRequests.
		if (command instanceof SetUserDataCommand) {
			// Any timed-out SetUserDataCommand gets this toast and event, whichever method sent
			// it.
			ToastUtil.showToast(R.string.group_manager_operation_timeout);
			UIEvent.getInstance().sendEvent(131094);
		} else if (command instanceof GroupSetMsgSchemeCommand) {
			pendingSchemeRequests.remove(command.seq);
		}
	}

	@Override
	public void onResponse(BaseResponse response, BaseCommand command) {
		if (response instanceof GroupSetMsgSchemeResponse) {
			// 群模式消息设置
			if(response.statusCode != StausCode.SUCCESS){
				// A refused change shows a toast, drops its pending entry and sends none of the
				// events below; the group's stored scheme stays as it was.
				ToastUtil.showToast(R.string.group_scheme_setting_failed);
				pendingSchemeRequests.remove(response.seq);
				return;
			}

			// A reply with no pending entry, e.g. one whose request already timed out, still sends
			// the events but changes no stored scheme.
			GroupSetMsgSchemeCommand setMsgSchemeCommand = pendingSchemeRequests.remove(response.seq);
			Bundle groupBundle = null;

			if(setMsgSchemeCommand!=null){
				// The group's stored scheme is updated before the conversation logic and the
				// screens are told.
				GroupDBUtil.getGroupDBUtil().updateScheme(setMsgSchemeCommand.gid, setMsgSchemeCommand.scheme);
				groupBundle = new Bundle();
				// The bundle carries the group id under "friend_id".
				groupBundle.putLong("friend_id", setMsgSchemeCommand.gid);
				ConversationLogic.getInstance().handleGroupOrTopicEvent(2, setMsgSchemeCommand.gid, setMsgSchemeCommand.scheme,true);
			}

			// 53 is sent for every successful scheme reply, matched or not.
			UIEvent.getInstance().sendEvent(53);

			// Event 4113 is sent only once no scheme requests remain outstanding, so several
			// changes in flight give one event. The bundle carries the gid of the last reply.
			if (pendingSchemeRequests == null || pendingSchemeRequests.isEmpty()) {
				// With a matched reply the bundle goes out with the event; without one, a bare
				// 4113 is sent.
				if(groupBundle!=null){
					UIEvent.getInstance().sendEventWithData(4113, 0, 0,
							null, groupBundle);
				} else{
					UIEvent.getInstance().sendEvent(4113);
				}

			}

			// 66047 and the unread-change event follow every successful reply, unlike 4113.
			UIEvent.getInstance().sendEvent(66047);
			HiApplication.getInstance().postEvent(new AppUnreadChangeEvent());

		} else if (response instanceof SetUserDataResponse) {
			LogUtil.d("SettingLogic", "user===>set_data");

			// Replies to sendMultiPeerOnline are told apart from requestSettingSync replies by
			// sequence number.
			if (response.seq == setDataSeq) {
				// On refusal the stored Sm setting isn't touched; event 40 is the same one the
				// pre-send checks send.
				if (response.statusCode != StausCode.SUCCESS) {
					LogUtil.d("SettingLogic", "user===>set_data fail!!!!!!");
					ToastUtil.showToast(HiApplication.context.getResources().getString(R.string.setting_msg_refuse_failed));
					UIEvent.getInstance().sendEvent(40);
				} else {
					LogUtil.d("SettingLogic", "user===>set_data ok!!!!!!");
					// 清除另一台手机在线信息
					MultiPeerUtil.getInstance().removeAnotherMultiPeerInfos();
					// switchSm runs only on a successful reply whose seq equals the latest
					// setDataSeq, with the value that request asked for.
					switchSm(setDataOnline);
				}
			} else if (pendingSettingPair != null && String.valueOf(response.seq).equals(String.valueOf(pendingSettingPair.first))) {
				if (response.statusCode == StausCode.SUCCESS) {
					ToastUtil.showToast(R.string.waiting_success);
					SettingDBUtil.getInstance().setUseGroupAssistant(pendingSettingPair.second);
				} else {
					// A refusal leaves the stored group-assistant value unchanged.
					ToastUtil.showToast(R.string.hint_setting_fail);
				}
				// Sent on success and failure alike, just as on timeout.
				UIEvent.getInstance().sendEvent(131094);
			}
		}
	}

    /**
     * Runs only when the package name contains "partnerapp" and agreement is not yet recorded. The
     * listener is called only after a reply parses, so on failure it is never called.
     */
    public void queryUserPrivacy(final PrivacyStatusListener listener) {
        String pkgName = "com.example.messenger";
        if (!pkgName.contains("partnerapp")) return;
        // Nothing is asked once agreement is stored as true.
        if (PreferenceUtil.isPrivacyAgreed()) return;

        Map<String, String> form = new HashMap<>();
        // The query sends appid and key only, no value.
        form.put("appid", privacyAppId);
        form.put("key", privacyKey);
        HttpClientMgr.getInstance().postForm(privacyConfigUrl + "get", form, null, new MessageListener() {
            @Override
            public void fail(int code, String header) {
                LogUtil.e("SettingLogic", "query user privacy failed: " + code);
            }

            @Override
            public void receive(String content) {
                try {
                    LogUtil.d("SettingLogic", "query user privacy status: " + content);
                    JSONObject result = new JSONObject(content);
                    // The preference is written before the listener runs, so the listener reads
                    // the new value from isPrivacyAgreed.
                    PreferenceUtil.setPrivacyAgreed(result.getInt("ec") == 0);
					// listener is called without a null check, so a caller must pass one.
					listener.onPrivacyStatusUpdated();
				} catch (JSONException e) {
					LogUtil.e("SettingLogic", "query user privacy json parse error", e);
                }
            }
        });
    }
}
