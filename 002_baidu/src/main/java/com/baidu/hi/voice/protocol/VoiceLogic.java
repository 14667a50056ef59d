/*
 * Connects network responses to the call protocol. It is a lazily created singleton that reports
 * CallProtocolChannel's command names as the ones it listens for and forwards every response to
 * that channel. Timeouts are only logged, so nothing about a timed-out request reaches the
 * channel.
 */
package com.baidu.hi.voice.protocol;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.NetCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.multimedia.CallProtocolChannel;

import java.util.List;

/**
 * The call protocol's listener at the ResponseDispatcher: registers for the multimedia commands
 * that CallProtocolChannel supports and hands each response, with the request it answers, to the
 * channel.
 */
public class VoiceLogic implements CommandListener {

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile VoiceLogic instance;

    private final CallProtocolChannel channel;

    private VoiceLogic() {
        // Bound once at creation, so every response goes to the same channel instance.
        channel = CallProtocolChannel.getInstance();
    }

    public static VoiceLogic getInstance() {
        if (instance == null) {
            synchronized (VoiceLogic.class) {
                if (instance == null) {
                    instance = new VoiceLogic();
                }
            }
        }
        return instance;
    }

    @Override
    public List<String> getCommandNames() {
        // Asked of the channel on each call, so the list always matches what the channel reports
        // it supports.
        return channel.getSupportedCommandNames();
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // Notifies answer no request; the channel gets null for them.
        channel.onResponse(response, command instanceof NetCommand ? (NetCommand) command : null);
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        LogUtil.voip("VoiceLogic", "command timeout: " + command);
    }
}
