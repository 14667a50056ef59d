package com.baidu.hi.common;

import android.text.TextUtils;

import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 管理MultiPeer的元件
 */
public class MultiPeerUtil {

    private static final String TAG = "MultiPeerUtil";
    private long mobilePeerId;
    private ClientInfo desktopPeerInfo;
    private List<ClientInfo> multiPeerInfos = new ArrayList<>();

    private static volatile MultiPeerUtil instance;

    private MultiPeerUtil() {
    }

    /**
     * Platform 8 is the only value treated as desktop here; removeAnotherMultiPeerInfos keeps just
     * these entries.
     */
    private boolean isDesktopPlatform(ClientInfo clientInfo) {
        if (clientInfo.platform == 8) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否在线
     * @param clientInfo 设备信息
     * @return true-在线；false-离线
     */
    public static boolean isOnline(ClientInfo clientInfo) {
        // A null info counts as offline; statuses 5 and 6 are the only offline states, and every
        // other status counts as online.
        if (clientInfo != null
                && clientInfo.status != 5
                && clientInfo.status != 6) {
            return true;
        }
        return false;
    }

    /**
     * instance
     * @return MultiPeerUtil
     */
    public static MultiPeerUtil getInstance() {
        // Lazily creates the single shared instance on first call.
        if (instance == null) {
            instance = new MultiPeerUtil();
        }
        return instance;
    }

    /**
     * 设置MultiPeerInfo
     * @param infos multipeer入参
     */
    public void setPeers(List<ClientInfo> infos) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // here.
        multiPeerInfos = infos;
    }

    /**
     * 上次按桌面端同步会话时的手机时间
     * @param peerId 手机时间
     */
    public void setPreviousMobileTime(long peerId) {
        if (peerId != 0L && peerId != mobilePeerId) {
            // Persists only a non-zero time that differs from the cached one; a zero time still
            // clears the in-memory value, so the next getPreviousMobileTime reloads the stored one.
            PreferenceUtil.putLong("MobilePeerInfo", peerId);
        }
        mobilePeerId = peerId;
    }

    /**
     * remove multipeer info
     * @param info 设备信息
     * @return true-删除成功；false-删除失败
     */
    public boolean removeMultiPeerInfo(ClientInfo info) {
        LogUtil.e(TAG, "MultiPeer::removeMultiPeerInfo: " + multiPeerInfos.toString() + " may be remove: " + info);
        // Relies on ClientInfo.equals, and removes only the first matching entry.
        return multiPeerInfos.remove(info);
    }

    /**
     * 上次按其同步会话的桌面端
     * @param info desktop info
     */
    public void setPreviousDesktopPeer(ClientInfo info) {
        // Writes to preferences only when the info changed; null clears memory but leaves the
        // stored copy, which getPreviousDesktopPeer will read back.
        if (info != null && !info.equals(desktopPeerInfo)) {
            PreferenceUtil.putString("DesktopPeerInfo", info.toJson());
        }
        desktopPeerInfo = info;
    }

    /**
     * get multi peer infos
     * @return MultiPeerInfo
     */
    public List<ClientInfo> getMultiPeerInfos() {
        return multiPeerInfos;
    }

    /**
     * removeAnotherMultiPeerInfos
     */
    public void removeAnotherMultiPeerInfos() {
        LogUtil.d(TAG, "MultiPeer::removeAnotherMultiPeerInfos: " + multiPeerInfos.toString());
        // Builds a list of the same size, filled with nulls, because Collections.copy needs a
        // destination at least as long as the source.
        ArrayList infoCopy = new ArrayList<>(
                Arrays.asList(new ClientInfo[multiPeerInfos.size()]));
        Collections.copy(infoCopy, multiPeerInfos);
        // Iterates over the copy so removeMultiPeerInfo can change multiPeerInfos without breaking
        // this loop.
        Iterator<ClientInfo> iterator = infoCopy.iterator();
        while (iterator.hasNext()) {
            ClientInfo clientInfo = iterator.next();
            if (!isDesktopPlatform(clientInfo)) {
                removeMultiPeerInfo(clientInfo);
            }
        }
    }

    /**
     * 列表中多于一个设备时，返回第一个平台为4或2的ClientInfo
     * @return ClientInfo
     */
    public ClientInfo getMobileOrPcPeerInfo() {
        // With one entry or none, this always returns null, even when that entry is platform 4 or
        // 2.
        if (multiPeerInfos.size() > 1) {
            for (ClientInfo clientInfo : multiPeerInfos) {
                if (clientInfo.platform == 4
                        || clientInfo.platform == 2) {
                    return clientInfo;
                }
            }
        }
        return null;
    }

    /**
     * 上次按其同步会话的桌面端
     * @return DesktopPeerInfo
     */
    public ClientInfo getPreviousDesktopPeer() {
        // The in-memory value wins; the stored copy is read only while memory holds null.
        if (desktopPeerInfo != null) {
            return desktopPeerInfo;
        }
        String infoStr = PreferenceUtil.getString("DesktopPeerInfo", null);
        if (!TextUtils.isEmpty(infoStr)) {
            desktopPeerInfo = ClientInfo.fromJson(infoStr);
        }
        return desktopPeerInfo;
    }

    /**
     * The desktop (platform 8) among the peers signed in now, or null.
     */
    public ClientInfo getDesktopPeer() {
        for (ClientInfo clientInfo : multiPeerInfos) {
            if (isDesktopPlatform(clientInfo)) {
                return clientInfo;
            }
        }
        return null;
    }

    /**
     * 上次按桌面端同步会话时的手机时间
     * @return time
     */
    public long getPreviousMobileTime() {
        // Zero means "not loaded", so a stored value of zero triggers a read on every call.
        if (mobilePeerId != 0L) {
            return mobilePeerId;
        }
        mobilePeerId = PreferenceUtil.getLong("MobilePeerInfo", 0L);
        return mobilePeerId;
    }
}
