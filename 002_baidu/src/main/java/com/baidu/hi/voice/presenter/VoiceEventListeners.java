/*
 * Callback interfaces for audio device, network and mode events. VoiceController implements the
 * bluetooth, headset and network-type ones, and each receives one value per event.
 */
package com.baidu.hi.voice.presenter;

/**
 * 音视频事件监听
 */
public interface VoiceEventListeners {

    /**
     * A callback with no arguments, used for a bare voice event notification.
     */
    interface CallbackListener {

        void onVoiceEvent();

    }


    /**
     * 蓝牙设备插入
     */
    interface BluetoothPlugListener {

        /**
         * 参数listener的接受回调
         *
         * @param connected 是否已连接
         */
        void onBluetoothPlug(boolean connected);
    }


    /**
     * 耳机插入
     */
    interface HeadsetPlugListener {

        /**
         * 参数listener的接受回调
         *
         * @param connected 是否已连接
         */
        void onHeadsetPlug(boolean connected);
    }


    /**
     * 网络类型
     */
    interface NetworkTypeListener {

        /**
         * 参数listener的接受回调
         */
        void onNetworkTypeChanged(int networkType);
    }

    /**
     * 模式
     */
    interface AudioModeListener {

        /**
         * 模式
         */
        void onAudioModeChanged(int audioMode);
    }
}
