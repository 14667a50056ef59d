/*
 * Registers a single action, "accept_by_added_member", with this singleton as its listener, and
 * answers that action by sending a delayed packet built for it. The actions list is fixed in the
 * constructor, and getActions returns that same list. onActionChanged is the only path that sends
 * anything, and it sends only when the builder yields a non-empty string.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.voice.multimedia.MultimediaAddMemberRequest;

import java.util.ArrayList;
import java.util.List;

public class AcceptMemberMock extends PacketSender implements ActionProvider {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AcceptMemberMock sInstance;

    private final List<ActionHolder> actions;

    private AcceptMemberMock() {
        actions = new ArrayList<>();

        ActionHolder acceptActionHolder = new ActionHolder();
        acceptActionHolder.setListener(this);
        acceptActionHolder.setAction("accept_by_added_member");
        actions.add(acceptActionHolder);
    }

    /**
     * Lazily creates the single instance, checking null once outside and once inside the lock.
     */
    public static AcceptMemberMock getInstance() {
        if(null == sInstance) {
            synchronized (JoinAnswerMock.class) {
                if(null == sInstance) {
                    sInstance = new AcceptMemberMock();
                }
            }
        }

        return sInstance;
    }

    private String buildAcceptXml() {
        return null;
    }

    /**
     * Content stays empty for any other action; a null or empty result from the builder sends
     * nothing.
     */
    @Override
    public void onActionChanged(ActionHolder actionHolder) {
        String content = "";
        if (actionHolder.getAction().equals("accept_by_added_member")) {
            content = buildAcceptXml();
        }
        if (null != content && !content.isEmpty()) {
            sendDelayedPacket(content);
        }
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }

    public void onAddedMemberEvent(MultimediaAddMemberRequest addMemberRequest) {
    }
}
