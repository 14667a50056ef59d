/*
 * Keeps one shared listener that turns the server's configuration answers into app-wide settings.
 * fetchConfig asks for a list of static config ids, and syncCommandIds sends one further request
 * for each id in that answer. requestLogIfStale sends a dynamic-config request only when the
 * stored last-update time is more than two hours behind server time. A successful dynamic answer
 * is parsed and installed as the shared DataBus in DataBusManager, and a UI event is raised. Its
 * sections are then copied into PreferenceUtil and into VoiceConfig's static fields. onResponse
 * routes each successful answer by its response type.
 */
package com.baidu.hi.logic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GetConfigListCommand;
import com.baidu.hi.bean.command.GetDynamicConfigCommand;
import com.baidu.hi.bean.command.GetStaticConfigCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.GetStaticConfigListResponse;
import com.baidu.hi.bean.response.GetStaticConfigResponse;
import com.baidu.hi.bean.response.GetDynamicConfigResponse;
import com.baidu.hi.common.MsgCancelConfig;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.context.DataBus;
import com.baidu.hi.context.DataBusException;
import com.baidu.hi.context.DataBusList;
import com.baidu.hi.context.DataBusManager;
import com.baidu.hi.context.XmlHelper;
import com.baidu.hi.l.LogoManager;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.utils.VoiceConfig;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager implements CommandListener {
    /**
     * Must be volatile for the double-checked locking in getInstance, so another thread never sees
     * a reference to a partly built instance.
     */
    private static volatile ConfigManager instance = null;

    private ConfigManager() {
        // Registering here means the single instance receives answers for every command named by
        // getCommandNames. Because the constructor runs once, the listener is registered once.
        NetManager.getInstance().getDispatcher().registerListener(this);
    }

    public static ConfigManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (instance == null) {
            synchronized(ConfigManager.class)
            {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResponse(@NonNull BaseResponse response, BaseCommand command) {
        // Answers of any type whose status is not SUCCESS are ignored, so nothing is parsed or
        // stored for them.
        if (response.statusCode == StausCode.SUCCESS) {
            if (response instanceof GetDynamicConfigResponse) {
                // A dynamic answer longer than 20000 characters is dropped whole: nothing is
                // parsed, and the shared DataBus and the stored preferences keep their earlier
                // values.
                if (response.xml.length() > 20000) {
                    return;
                }
                applyConfigData(response.xml);
            } else if (response instanceof GetStaticConfigResponse) {
                onTextConfig(response.xml);
            } else if (response instanceof GetStaticConfigListResponse) {
                syncCommandIds(response.xml);
            }
        }
    }

    private void onTextConfig(String result) {
    }

    /**
     * 请求静态配置
     */
    private void syncCommandIds(String result) {
        // TextUtils.isEmpty is true for both null and "", so neither input sends any request.
        if (!TextUtils.isEmpty(result)) {
            XmlHelper xmlHelper = new XmlHelper();
            DataBus dataBus = xmlHelper.parseXml(result);
            // Each "cfg" entry yields one request carrying its "id". For example, three entries
            // send three GetStaticConfigCommands, none with a listener. A missing list sends
            // nothing.
            DataBusList list = dataBus.getList("cfg");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    DataBus data = list.getAt(i);
                    long id = data.getLong("id");
                    GetStaticConfigCommand cmd = new GetStaticConfigCommand(id);
                    NetManager.getInstance().sendCommand(cmd);
                }
            }
        }
    }

    private void applyConfigData(String result) {
        if (!TextUtils.isEmpty(result)) {
            XmlHelper xmlHelper = new XmlHelper();
            DataBus dataBus = xmlHelper.parseXml(result);
            // The new bus is installed before the event is sent and before the section reads
            // below, which all fetch it back through DataBusManager. Handlers of the event
            // therefore already see the new data.
            DataBusManager.getInstance().setDataBus(dataBus);
            UIEvent.getInstance().sendEvent(262145);

            // 自动撤回的时限
            DataBus child = DataBusManager.getInstance().getDataBus().getChild("msg_cancel");

            // When a section is absent, its preference is not touched, so the previously saved
            // value stays in force.
            if (child != null) {
                MsgCancelConfig config = new MsgCancelConfig();
                config.timeLimit = child.getInt("time_limit");
                PreferenceUtil.saveMsgCancelConfig(config);
            }

            // 图片过期天数
            DataBus relay = DataBusManager.getInstance().getDataBus().getChild("relay");
            if (relay != null) {
                PreferenceUtil.setInt("pic_due_days", relay.getInt("pic_due_days"));
            }
            // logo
            DataBus logos_json = DataBusManager.getInstance().getDataBus().getChild("logos");
            if (logos_json != null) {
                // parseLogos is given the whole XML text, not the "logos" child. The update time
                // is stamped with server time rather than device time.
                List logos = LogoManager.getInstance().parseLogos(result);
                LogoManager.getInstance().saveLogos(logos);
                PreferenceUtil.setLogoUpdateTime(ServerTimeManager.getInstance().getServerTime());
            }
            // 红包金额限制配置
            DataBus luckyMoney = DataBusManager.getInstance().getDataBus().getChild("luckymoney");
            if (luckyMoney != null) {
                int totalLimit = luckyMoney.getInt("total_money_limit");// 单个群红包最大总金额
                // Only positive values are saved. For example, a total_money_limit of 0 or -1
                // leaves the previously stored limit unchanged, and the same rule holds for each
                // limit below.
                if (totalLimit > 0) {
                    PreferenceUtil.setTotalMoneyLimit(totalLimit);
                }
                int personLimit = luckyMoney.getInt("person_money_limit");// 单人拆红包金额限制
                if (personLimit > 0) {
                    PreferenceUtil.setPersonMoneyLimit(personLimit);
                }
                int randomLimit = luckyMoney.getInt("random_count_limit");// 随机红包随机数个数
                if (randomLimit > 0) {
                    PreferenceUtil.setRandomCountLimit(randomLimit);
                }
                int likeLimit = luckyMoney.getInt("like_count_limit");// 赞成功领红包最大人数
                if (likeLimit > 0) {
                    PreferenceUtil.setLikeCountLimit(likeLimit);
                }
                int likeMoneyLimit = luckyMoney.getInt("like_person_money_min");// 赞成功领红包单人最小红包金额
                if (likeMoneyLimit > 0) {
                    PreferenceUtil.setLikePersonMoneyMin(likeMoneyLimit);
                }
            }

            // 面对面配置
            DataBus f2fBus = DataBusManager.getInstance().getDataBus().getChild("f2f");
            // active_time is saved only when it is above zero, as with the lucky-money limits.
            if (f2fBus != null) {
                int activeTime = f2fBus.getInt("active_time");
                if (activeTime > 0) {
                    PreferenceUtil.setF2fCreateActiveTime(activeTime);
                }
            }

            // A DataBusException raised while reading this section is logged, and processing goes
            // on with the file-size and voip sections.
            try {
                // 话题功能开关
                DataBus unitySearchBus = DataBusManager.getInstance().getDataBus().getChild("unitysearch");
                if (unitySearchBus != null) {
                    int topicSwitch = unitySearchBus.getInt("topic_switch");
                    if (topicSwitch > 0) {
                        PreferenceUtil.setTopicSwitch(topicSwitch);
                    }
                }
            } catch (DataBusException e) {
                LogUtil.e("ConfigLogic", "unitySearch error:", e);
            }

            // 群文件和个人文件的大小上限
            try {
                DataBus groupFileBus = DataBusManager.getInstance().getDataBus().getChild("groupfile");
                DataBus bosBus = DataBusManager.getInstance().getDataBus().getChild("bos");
                // Both sections must be present, otherwise neither size is written. A partial
                // answer never updates just one of the two limits.
                if (groupFileBus != null && bosBus != null) {
                    long groupSize = groupFileBus.getLong("max_file_size");
                    long userSize = bosBus.getLong("max_user_file_size");
                    // The per-user limit from "bos" goes under the DOUBLE key, and the limit from
                    // "groupfile" goes under the GROUP key.
                    PreferenceUtil.putLong("KEY_FILE_MAX_SIZE_DOUBLE", userSize);
                    PreferenceUtil.putLong("KEY_FILE_MAX_SIZE_GROUP", groupSize);
                    LogUtil.d("ConfigLogic", "groupMaxFileSize=" + groupSize + ",userMaxFileSize=" + userSize);
                }
            } catch (DataBusException e) {
                LogUtil.e("ConfigLogic", "processDynamicConfig", e);
            }

            // The voip section is read only when present. Without it, VoiceConfig keeps whatever
            // values it already holds.
            DataBus voip = DataBusManager.getInstance().getDataBus().getChild("voip");
            if (voip != null) {
                // The VoiceConfig fields are assigned before anything is persisted. If any read
                // fails, the fields set before it stay updated in memory for this session, but
                // none of this block's preferences are written.
                try {
                    // Timeouts arrive in seconds and are scaled to milliseconds, for example 30
                    // becomes 30000. The two UDP ping values and both strings are kept as
                    // received, without scaling.
                    VoiceConfig.dualVoipOutcomingTimeout = voip.getInt("dual_voip_outcoming_timeout") * 1000;
                    VoiceConfig.multiVoipOutcomingTimeout = voip.getInt("multi_voip_outcoming_timeout") * 1000;
                    VoiceConfig.pstnForwardWaitTimeout = voip.getInt("voip_forward_pstn_wait_timeout") * 1000;
                    VoiceConfig.pstnOutcomingTimeout = voip.getInt("pstn_outcoming_timeout") * 1000;
                    VoiceConfig.dualVoipIncomingTimeout = voip.getInt("dual_voip_incoming_timeout") * 1000;
                    VoiceConfig.multiVoipIncomingTimeout = voip.getInt("multi_voip_incoming_timeout") * 1000;
                    VoiceConfig.multiVoipOnlyOneTimeout = voip.getInt("multi_voip_onlyone_timeout") * 1000;
                    VoiceConfig.callingReceiptTimeout = voip.getInt("wait_calling_receipt_timeout") * 1000;
                    VoiceConfig.udpPingPkgTimeoutMs = voip.getInt("udp_ping_pkg_timeout_ms");
                    VoiceConfig.udpPingPkgMaxNum = voip.getInt("udp_ping_pkg_max_num");
                    VoiceConfig.udpPingPortList = voip.getString("udp_ping_port_list");
                    VoiceConfig.clientMediaTimeout = voip.getInt("client_media_timeout") * 1000;
                    VoiceConfig.mediaServerIpList = voip.getString("media_server_ip_list");

                    // Each preference key matches the config field it came from, so a stored value
                    // can be traced back to its source key.
                    PreferenceUtil.putLong("dual_voip_outcoming_timeout", VoiceConfig.dualVoipOutcomingTimeout);
                    PreferenceUtil.putLong("multi_voip_outcoming_timeout", VoiceConfig.multiVoipOutcomingTimeout);
                    PreferenceUtil.putLong("voip_forward_pstn_wait_timeout", VoiceConfig.pstnForwardWaitTimeout);
                    PreferenceUtil.putLong("pstn_outcoming_timeout", VoiceConfig.pstnOutcomingTimeout);
                    PreferenceUtil.putLong("dual_voip_incoming_timeout", VoiceConfig.dualVoipIncomingTimeout);
                    PreferenceUtil.putLong("multi_voip_incoming_timeout", VoiceConfig.multiVoipIncomingTimeout);
                    PreferenceUtil.putLong("udp_ping_pkg_timeout_ms", VoiceConfig.udpPingPkgTimeoutMs);
                    PreferenceUtil.putInt("udp_ping_pkg_max_num", VoiceConfig.udpPingPkgMaxNum);
                    PreferenceUtil.putString("udp_ping_port_list", VoiceConfig.udpPingPortList);

                    PreferenceUtil.putLong("multi_voip_onlyone_timeout", VoiceConfig.multiVoipOnlyOneTimeout);
                    PreferenceUtil.putLong("wait_calling_receipt_timeout", VoiceConfig.callingReceiptTimeout);
                    PreferenceUtil.putLong("client_media_timeout", VoiceConfig.clientMediaTimeout);
                    PreferenceUtil.putString("media_server_ip_list", VoiceConfig.mediaServerIpList);
                } catch (Exception e) {
                    LogUtil.e("ConfigLogic", "voip conf " + e.getMessage());
                }
            }
        }
    }

    /**
     * 请求静态配置列表; the answer's ids are then fetched one by one (syncCommandIds). A listener,
     * when given, is also told of this command's answer or timeout.
     */
    public void fetchConfig(CommandListener listener) {
        NetManager.getInstance().sendCommand(new GetConfigListCommand(), listener);
    }

    /**
     * 距上次拉取超过两小时时请求动态配置
     *
     * @param offset 命令的 log id
     */
    void requestLogIfStale(long offset) {
        long lastUpdateTime = PreferenceUtil.getLastConfigUpdateTime();
        // 7200 * 1000 ms is two hours, and the comparison is strict. For example, with a last
        // update at 1,000,000, a server time of 8,300,000 gives 7,300,000 and sends the request,
        // while 8,200,000 gives exactly 7,200,000 and sends nothing.
        if (ServerTimeManager.getInstance().getServerTime() - lastUpdateTime > 7200 * 1000) {
            // 提交命令
            GetDynamicConfigCommand cmd = new GetDynamicConfigCommand();
            // The caller's offset becomes the command's log id. Because no listener is passed,
            // only onResponse here handles the answer.
            cmd.setLogId(offset);
            NetManager.getInstance().sendCommand(cmd);
        }
    }

    @Override
    public List<String> getCommandNames() {
        List<String> list = new ArrayList<>();
        // The dispatcher routes answers here only for the names listed. A new config command must
        // be added both here and to the type checks in onResponse. Each call builds a fresh list.
        list.add(GetDynamicConfigCommand.getCommandName());
        list.add(GetStaticConfigCommand.getCommandName());
        list.add(GetConfigListCommand.getCommandName());
        return list;
    }

    @Override
    public void onCommandTimeout(BaseCommand cmd) {
    }
}
