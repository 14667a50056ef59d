/*
 * Runs as a started Android service that watches network, wired headset, Bluetooth, phone-call and
 * screen-off broadcasts and forwards each one to the matching static listener set. onCreate
 * registers the receivers and initState then seeds the current call, headset and Bluetooth state.
 * Later broadcasts update the static state fields, which the static getters read. Listener sets
 * and state are static, so callers can add listeners before the service starts. onDestroy
 * unregisters the receivers and empties every set, so listeners must be added again after a
 * restart.
 */
package com.baidu.hi.voice.utils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MobileUtil;
import com.baidu.hi.voice.presenter.VoiceEventListeners.AudioModeListener;
import com.baidu.hi.voice.presenter.VoiceEventListeners.BluetoothPlugListener;
import com.baidu.hi.voice.presenter.VoiceEventListeners.CallbackListener;
import com.baidu.hi.voice.presenter.VoiceEventListeners.HeadsetPlugListener;
import com.baidu.hi.voice.presenter.VoiceEventListeners.NetworkTypeListener;

import java.util.HashSet;
import java.util.Set;

public class VoiceDaemonService extends Service {
    /**
     * These are HashSets, so adding the same listener twice keeps one copy. Callbacks run while
     * the set is being iterated, so adding or removing a listener from inside one makes the
     * iterator throw ConcurrentModificationException.
     */
    static final Set<HeadsetPlugListener> headsetListeners = new HashSet<>();
    static final Set<BluetoothPlugListener> bluetoothListeners = new HashSet<>();
    static final Set<NetworkTypeListener> networkListeners = new HashSet<>();
    static final Set<AudioModeListener> pstnListeners = new HashSet<>();
    static final Set<CallbackListener> screenListeners = new HashSet<>();
    /**
     * 0 means unplugged or off and 1 means connected. Both keep their last values after the
     * service is destroyed.
     */
    static int wiredHeadsetState = 0;
    static int bluetoothHeadsetState = 0;
    /**
     * These are own codes, not TelephonyManager's: 0 idle, 1 ringing, 2 a new outgoing call was
     * seen, 3 off-hook.
     */
    static int callState = 0;
    /**
     * Receiver instances are kept so onDestroy can unregister the same objects.
     */
    private NetworkStateReceiver networkReceiver;
    private HeadsetIntentReceiver headsetReceiver;
    private BluetoothIntentReceiver bluetoothReceiver;
    private PhoneStateReceiver phoneReceiver;
    private ScreenOffReceiver screenReceiver;

    public class BluetoothIntentReceiver
            extends BroadcastReceiver {
        public BluetoothIntentReceiver() {
            LogUtil.voip("VoiceDaemonService", "BluetoothIntentReceiver");
        }

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Logged only; no state changes and no listener hears of it.
                case "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED":
                    LogUtil.voip("VoiceDaemonService", "bluetooth connection state changed");
                    return;
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    // The values are BluetoothAdapter states: 10 off, 11 turning on, 12 on, 13
                    // turning off. Only 10 clears the headset state and tells listeners. A
                    // connected headset is reported only by the headset profile action below.
                    switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE",
                            -1)) {
                        case 10:
                            VoiceDaemonService.bluetoothHeadsetState = 0;
                            for (BluetoothPlugListener bluetoothPlugListener : VoiceDaemonService.bluetoothListeners) {
                                bluetoothPlugListener.onBluetoothPlug(false);
                            }
                            LogUtil.voip("VoiceDaemonService", "bluetooth closed");
                            return;
                        case 11:
                            LogUtil.voip("VoiceDaemonService", "bluetooth openning");
                            return;
                        case 12:
                            LogUtil.voip("VoiceDaemonService", "bluetooth opened");
                            return;
                        case 13:
                            LogUtil.voip("VoiceDaemonService", "bluetooth closing");
                            return;
                        default:
                            return;
                    }
                case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                    // The values are BluetoothProfile states: 0 disconnected, 1 connecting, 2
                    // connected, 3 disconnecting. Only the settled states 0 and 2 change the
                    // stored state and notify listeners; the transitional ones are only logged.
                    switch (intent.getIntExtra("android.bluetooth.profile.extra.STATE",
                            -1)) {
                        case 0:
                            LogUtil.voip("VoiceDaemonService", "bluetooth headset disconnected");
                            VoiceDaemonService.bluetoothHeadsetState = 0;
                            for (BluetoothPlugListener bluetoothPlugListener : VoiceDaemonService.bluetoothListeners) {
                                bluetoothPlugListener.onBluetoothPlug(false);
                            }
                            return;
                        case 1:
                            LogUtil.voip("VoiceDaemonService", "bluetooth headset connecting");
                            return;
                        case 2:
                            LogUtil.voip("VoiceDaemonService", "bluetooth headset connected");
                            VoiceDaemonService.bluetoothHeadsetState = 1;
                            for (BluetoothPlugListener bluetoothPlugListener : VoiceDaemonService.bluetoothListeners) {
                                bluetoothPlugListener.onBluetoothPlug(true);
                            }
                            return;
                        case 3:
                            LogUtil.voip("VoiceDaemonService", "bluetooth headset disconnecting");
                            return;
                        default:
                            return;
                    }
                default:
                    break;
            }
        }
    }

    public class HeadsetIntentReceiver
            extends BroadcastReceiver {
        public HeadsetIntentReceiver() {
            LogUtil.voip("VoiceDaemonService", "HeadsetIntentReceiver");
        }

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // The state extra is 0 when unplugged and 1 when plugged. A missing extra reads as
                // -1 and is ignored.
                switch (intent.getIntExtra("state", -1)) {
                    default:
                        return;
                    case 0:
                        LogUtil.voip("VoiceDaemonService", "Headset unplugged");
                        VoiceDaemonService.wiredHeadsetState = 0;
                        for (HeadsetPlugListener headsetPlugListener : VoiceDaemonService.headsetListeners) {
                            headsetPlugListener.onHeadsetPlug(false);
                        }
                        return;
                    case 1:
                        LogUtil.voip("VoiceDaemonService", "Headset plugged");
                        VoiceDaemonService.wiredHeadsetState = 1;
                        for (HeadsetPlugListener headsetPlugListener : VoiceDaemonService.headsetListeners) {
                            headsetPlugListener.onHeadsetPlug(true);
                        }
                        return;
                }
            }
        }
    }

    public class NetworkStateReceiver
            extends BroadcastReceiver {
        public NetworkStateReceiver() {
            LogUtil.voip("VoiceDaemonService", "NetworkStateReceiver");
        }

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                LogUtil.voip("VoiceDaemonService", "network changed");
                ConnectivityManager connectivityManager = (ConnectivityManager) VoiceDaemonService.this
                        .getSystemService("connectivity");

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo gives null when no network is active, and that case is
                // treated like an unavailable one. Listeners get -100 for no usable network and
                // otherwise the ConnectivityManager type, such as TYPE_MOBILE 0 or TYPE_WIFI 1.
                // They are told on every connectivity broadcast, even when the type has not
                // changed.
                if ((networkInfo == null) || (!networkInfo.isAvailable())) {
                    for (NetworkTypeListener networkTypeListener : VoiceDaemonService.networkListeners) {
                        networkTypeListener.onNetworkTypeChanged(-100);
                    }
                    LogUtil.voip("VoiceDaemonService", "no network");

                    return;
                }
                for (NetworkTypeListener networkTypeListener : VoiceDaemonService.networkListeners) {
                    networkTypeListener.onNetworkTypeChanged(networkInfo.getType());
                }
                String networkType = networkInfo.getTypeName();
                LogUtil.voip("VoiceDaemonService", "current network: " + networkType);
            }
        }
    }

    public class PhoneStateReceiver
            extends BroadcastReceiver {
        public PhoneStateReceiver() {
        }

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            TelephonyManager telephonyManager;
            // An outgoing call only records 2 and notifies no one. Any later PHONE_STATE broadcast
            // replaces it with the state read from TelephonyManager.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                LogUtil.voip("VoiceDaemonService", "ACTION_NEW_OUTGOING_CALL");
                VoiceDaemonService.callState = 2;
                return;
            }
            // The call state is read from TelephonyManager, not from the intent's extras. An
            // unknown value leaves callState as it was.
            telephonyManager = (TelephonyManager) VoiceDaemonService.this.getSystemService
                    ("phone");
            switch (telephonyManager.getCallState()) {
                case 0:
                    LogUtil.voip("VoiceDaemonService", "CALL_STATE_IDLE");
                    VoiceDaemonService.callState = 0;
                    break;
                case 1:
                    LogUtil.voip("VoiceDaemonService", "CALL_STATE_RINGING");
                    VoiceDaemonService.callState = 1;
                    break;
                case 2:
                    LogUtil.voip("VoiceDaemonService", "CALL_STATE_OFFHOOK");
                    VoiceDaemonService.callState = 3;
                    break;
                default:
                    break;
            }

            // Listeners get callState after every PHONE_STATE broadcast, even when it has not
            // changed.
            for (AudioModeListener audioModeListener : VoiceDaemonService.pstnListeners) {
                audioModeListener.onAudioModeChanged(VoiceDaemonService.callState);
            }
        }
    }

    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent intent) {
            // Stores no state; each listener is simply called.
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                for (CallbackListener callbackListener : VoiceDaemonService.screenListeners) {
                    callbackListener.onVoiceEvent();
                }
            }
        }
    }

    /**
     * May be called before the service runs. The listener hears events once onCreate has
     * registered the receivers.
     */
    public static void addBluetoothListener(BluetoothPlugListener bluetoothPlugListener) {
        LogUtil.voip("VoiceDaemonService", "addBluetoothListener");
        bluetoothListeners.add(bluetoothPlugListener);
    }

    public static void addHeadsetPlugListener(HeadsetPlugListener headsetPlugListener) {
        LogUtil.voip("VoiceDaemonService", "addHeadsetPlugListener");
        headsetListeners.add(headsetPlugListener);

    }

    /**
     * This set receives the call-state codes held in callState, not audio modes.
     */
    public static void addPstnStateListener(AudioModeListener pstnListener) {
        LogUtil.voip("VoiceDaemonService", "addPstnStateListener");
        pstnListeners.add(pstnListener);

    }

    /**
     * Screen-off listeners are called with no arguments each time the screen turns off.
     */
    public static void addScreenOffListener(CallbackListener screenOffListener) {
        LogUtil.voip("VoiceDaemonService", "addPstnStateListener");
        screenListeners.add(screenOffListener);

    }

    /**
     * Listeners added here hear every connectivity broadcast until they are removed or until
     * onDestroy clears the set.
     */
    public static void addNetworkStateListener(NetworkTypeListener networkTypeListener) {
        LogUtil.voip("VoiceDaemonService", "addNetworkStateListener");
        networkListeners.add(networkTypeListener);
    }

    /**
     * Seeds callState, wiredHeadsetState and bluetoothHeadsetState from the system at creation.
     * The call state uses the same 0, 1, 3 mapping as the receivers, and an unknown value leaves
     * callState untouched.
     */
    private void initState() {
        // 2 is reserved for a new outgoing call, so off-hook is stored as 3
        switch (((TelephonyManager) getSystemService("phone")).getCallState()) {
            case 0:
                callState = 0;
                break;
            case 1:
                callState = 1;
                break;
            case 2:
                callState = 3;
                break;
            default:
                break;
        }
        // Broadcasts only report later changes, so the wired headset state is read directly here.
        if (((AudioManager) getSystemService("audio")).isWiredHeadsetOn()) {
            wiredHeadsetState = 1;
        } else {
            wiredHeadsetState = 0;
        }
        BluetoothAdapter bAdapter = null;

        // API 18 and up asks BluetoothManager for the adapter, 11 to 17 use the default adapter,
        // and older versions get none, which leaves the Bluetooth state at 0.
        if (MobileUtil.getSdkVersion() >= 18) {
            bAdapter = ((BluetoothManager) getSystemService("bluetooth")).getAdapter();
        } else {
            if (MobileUtil.getSdkVersion() >= 11) {
                bAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        if (bAdapter != null) {
            // The proxy arrives asynchronously, so bluetoothHeadsetState keeps its previous value
            // until onServiceConnected counts the connected devices. Profile 1 is
            // BluetoothProfile.HEADSET.
            bAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                public void onServiceConnected(int paramInt, BluetoothProfile proxy) {
                    if (proxy.getConnectedDevices().size() > 0) {
                        VoiceDaemonService.bluetoothHeadsetState = 1;
                    } else {
                        VoiceDaemonService.bluetoothHeadsetState = 0;
                    }
                }

                public void onServiceDisconnected(int paramInt) {
                }
            }, 1);
        } else {
            bluetoothHeadsetState = 0;
        }
    }

    /**
     * Static and readable without the service; before any broadcast or initState it returns 0.
     */
    public static int getWiredHeadsetState() {
        return wiredHeadsetState;
    }

    /**
     * Returns 1 once a headset profile device is connected, and 0 after disconnection or after the
     * adapter turns off.
     */
    public static int getBluetoothHeadsetState() {
        return bluetoothHeadsetState;
    }

    /**
     * Binding yields null, so clients reach the service only by starting it and through the static
     * methods.
     */
    public IBinder onBind(Intent intent) {
        LogUtil.voip("VoiceDaemonService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.voip("VoiceDaemonService", "onCreate");
        // Each receiver gets its own filter; the Bluetooth and phone receivers each handle several
        // actions.
        IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.networkReceiver = new NetworkStateReceiver();
        registerReceiver(this.networkReceiver, networkFilter);

        IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        this.headsetReceiver = new HeadsetIntentReceiver();
        registerReceiver(this.headsetReceiver, headsetFilter);

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        bluetoothFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        bluetoothFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        this.bluetoothReceiver = new BluetoothIntentReceiver();
        registerReceiver(this.bluetoothReceiver, bluetoothFilter);

        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        this.phoneReceiver = new PhoneStateReceiver();
        registerReceiver(this.phoneReceiver, phoneFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenReceiver = new ScreenOffReceiver();
        registerReceiver(this.screenReceiver, filter);
        // Seeds the current state once the receivers are in place; broadcasts after this point
        // keep it up to date.
        initState();
        super.onCreate();

    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public static void removeBluetoothListener(BluetoothPlugListener bluetoothPlugListener) {
        LogUtil.voip("VoiceDaemonService", "removeBluetoothListener");
        bluetoothListeners.remove(bluetoothPlugListener);
    }

    public static void removeHeadsetPlugListener(HeadsetPlugListener headsetPlugListener) {
        LogUtil.voip("VoiceDaemonService", "removeHeadsetPlugListener");
        headsetListeners.remove(headsetPlugListener);
    }

    public static void removePstnStateListener(AudioModeListener pstnListener) {
        LogUtil.voip("VoiceDaemonService", "removePstnStateListener");
        pstnListeners.remove(pstnListener);

    }

    public static void removeScreenOffListener(CallbackListener screenOffListener) {
        LogUtil.voip("VoiceDaemonService", "removePstnStateListener");
        screenListeners.remove(screenOffListener);

    }

    public static void removeNetworkStateListener(NetworkTypeListener networkTypeListener) {
        LogUtil.voip("VoiceDaemonService", "removeNetworkStateListener");
        networkListeners.remove(networkTypeListener);
    }

    /**
     * Starts the daemon, if it is not running, and lets the listener hear of network changes
     * until stop.
     */
    public static void start(NetworkTypeListener networkTypeListener) {
        // The listener is added first, so it is already in the set when a newly started service
        // registers its receivers. Starting a service that is already running only calls
        // onStartCommand again.
        addNetworkStateListener(networkTypeListener);
        Context context = HiApplication.getInstance();
        // HiApplication supplies the context, so this can be called from anywhere without a
        // Context.
        context.startService(new Intent(context, VoiceDaemonService.class));
    }

    /**
     * Stops telling the listener of network changes; the daemon runs on for calls.
     */
    public static void stop(NetworkTypeListener networkTypeListener) {
        removeNetworkStateListener(networkTypeListener);
    }

    /**
     * Reads the telephony call state on demand and overwrites the stored one. A recorded 2 for an
     * outgoing call is therefore replaced by 0, 1 or 3, and an unknown value also becomes 0.
     */
    public static int getCallState() {
        switch (((TelephonyManager) HiApplication.context.getSystemService("phone")).getCallState()) {
            default:
                LogUtil.voip("VoiceDaemonService", "go default");
                callState = 0;
                break;
            case 0:
                LogUtil.voip("VoiceDaemonService", "CALL_STATE_IDLE");
                callState = 0;
                break;
            case 1:
                LogUtil.voip("VoiceDaemonService", "CALL_STATE_RINGING");
                callState = 1;
                break;
            case 2:
                LogUtil.voip("VoiceDaemonService", "CALL_STATE_OFFHOOK");
                callState = 3;
                break;
        }
        LogUtil.voip("VoiceDaemonService", "call_state: " + callState);
        return callState;
    }

    @Override
    public void onDestroy() {
        LogUtil.voip("VoiceDaemonService", "onDestroy");
        // Each receiver is unregistered and its listener set cleared. The state fields are not
        // reset, so the getters keep returning the last values.
        unregisterReceiver(this.networkReceiver);
        networkListeners.clear();
        unregisterReceiver(this.headsetReceiver);
        headsetListeners.clear();
        unregisterReceiver(this.bluetoothReceiver);
        bluetoothListeners.clear();
        unregisterReceiver(this.phoneReceiver);
        pstnListeners.clear();
        unregisterReceiver(this.screenReceiver);
        screenListeners.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.voip("VoiceDaemonService", "onStartCommand");
        // Returns the default start mode of Service unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
}
