/*
 * Reads the follow switches from the data bus on every call. Nothing is cached here, so each check
 * reads the bus again. Both public checks go through readSwitch, which defaults to on.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.context.DataBus;
import com.baidu.hi.context.DataBusManager;
import com.baidu.hi.utils.LogUtil;

/**
 * The corp's switches for the follow feature, read from the dynamic config that ConfigManager
 * loads into the data bus ("follow": enable, visible; 1 on, 0 off). A switch the config does not
 * carry is on.
 */
public class EappConfigLogic {
    private static final String TAG = "EappConfigLogic";

    private static final EappConfigLogic INSTANCE = new EappConfigLogic();

    public static EappConfigLogic getInstance() {
        return INSTANCE;
    }

    private EappConfigLogic() {
    }

    /** Whether the corp lets its users follow colleagues. */
    public boolean isFollowEnabled() {
        return readSwitch("enable");
    }

    /** Whether the followed colleagues are shown in the contacts tab. */
    public boolean isFollowVisible() {
        return readSwitch("visible");
    }

    private boolean readSwitch(String key) {
        try {
            DataBus follow = DataBusManager.getInstance().getDataBus().getChild("follow");
            // getObject tells an absent key apart from a stored 0; a missing follow node or key
            // means on.
            if (follow == null || follow.getObject(key) == null) {
                return true;
            }
            // Any stored value other than 0 turns the switch on: 1 and 2 both give true, and only
            // 0 gives false.
            return follow.getInt(key) != 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "readSwitch " + key, e);
            return true;
        }
    }
}
