/*
 * A bound Android service that exposes an implementation of IPluginCommonService to plugins. Each
 * call reads current app state: the entity stored for EappLogic's last agent ID, the current user
 * account and the online flag. getItHelp may also start an agent info fetch in the background and
 * announce its result by a local broadcast. The same binder is returned to every client.
 */
package com.baidu.hi.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

public class PluginCommonService extends Service {
    private static final String TAG = "PluginCommonService";
    private final IPluginCommonService service = new IPluginCommonService.Stub() {
        @Override
        public PluginParam getParm() {

            // A new PluginParam is always returned, so clients never receive null. When no entity
            // is stored for the last agent ID, its fields keep their default values.
            PluginParam parm = new PluginParam();
            EappEntity eappEntity = (EappEntity) EappDao.getInstance().get(EappLogic.getInstance().getLastAgentId());
            if (eappEntity != null) {
                parm.setAgentId(eappEntity.getAgentId());
                parm.setAppAgentId(eappEntity.getAppAgentId());
                parm.setCorpId(eappEntity.getCorpId());
                parm.setDescription(eappEntity.getDescription());
                parm.setLm(eappEntity.getLm());
                parm.setLogo(eappEntity.getLogo());
                parm.setName(eappEntity.getName());
                parm.setPuid(eappEntity.getPuid());
                parm.setType(eappEntity.getType());
            }
            return parm;
        }

        @Override
        public long getItHelp() {
            // Zero means "no help account" and is returned in every failure case: no current user,
            // no stored entity, a puid of 0, or agent info not yet cached.
            UserAccount userAccount = AccountManager.getInstance().getCurrentUser();
            if (userAccount == null) {
                return 0;
            }
            long currentEapp = EappLogic.getInstance().getLastAgentId();
            EappEntity eappEntity = (EappEntity) EappDao.getInstance().get(currentEapp);
            if (eappEntity == null) {
                return 0;
            }
            long eappPuid = eappEntity.getPuid();
            LogUtil.D(TAG, "----getItHelp---currentEppPuid--" + eappPuid);
            if (eappPuid == 0) {
                return 0;
            }
            // The lookup consults only data already held locally; a miss leads to the background
            // fetch below.
            AgentInfo publicAccount = AgentInfoLogic.getInstance().getAgentInfo(eappPuid);
            LogUtil.D(TAG, "----getItHelp---publicAccount---" + publicAccount);
            if (publicAccount == null) {
                // On a cache miss the method returns 0 at once and does not wait. When the fetch
                // ends, each AgentInfo is saved and a SHOW_HELP broadcast tells the app to show
                // help. A later call then finds the cached info and returns the puid.
                AgentInfoLogic.getInstance().fetchAgentInfos(new Long[]{eappPuid}, new AgentInfoLogic.Callback() {
                    @Override
                    public void doInEnd(Object result) {
                        List<AgentInfo> agentInfos = (List<AgentInfo>) result;
                        // A null fetch result stops here, so nothing is saved and no SHOW_HELP
                        // broadcast is sent.
                        if (agentInfos == null) {
                            return;
                        }
                        for (int index = 0; index < agentInfos.size(); index++) {
                            AgentInfo info = agentInfos.get(index);
                            AgentInfoLogic.getInstance().saveAgentInfo(info);
                        }
                        LogUtil.D(TAG, "---getItHelp---显示help");
                        // LocalBroadcastManager delivers only to receivers registered through it
                        // in this process, not to other apps or processes.
                        LocalBroadcastManager.getInstance(HiApplication.context).
                                sendBroadcast(new Intent("com.baidu.hi.wireless.event.SHOW_HELP"));
                    }
                });
                return 0;
            } else {
                return eappPuid;
            }
        }

        @Override
        public String getBaiduId() {
            // Three outcomes: the account string when a user exists and the app is online,
            // NOT_ONLINE for a user while offline, and ACCOUNT_NULL when there is no current user.
            // A client tells these apart by comparing the returned string.
            UserAccount userAccount = AccountManager.getInstance().getCurrentUser();
            if (userAccount != null) {
                if (HiApplication.isOnline()) {
                    LogUtil.D(TAG, "--getBaiduId--" + userAccount.account);
                    return userAccount.account;
                } else {
                    LogUtil.D(TAG, "--getBaiduId--not online");
                    return NOT_ONLINE;
                }
            } else {
                LogUtil.D(TAG, "--getBaiduId--user is null");
            }
            return ACCOUNT_NULL;
        }
    };
    private static final String NOT_ONLINE = "not_online";
    private static final String ACCOUNT_NULL = "account_null";

    public PluginCommonService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The intent is ignored, so every bind receives the same Stub binder.
        return service.asBinder();
    }
}
