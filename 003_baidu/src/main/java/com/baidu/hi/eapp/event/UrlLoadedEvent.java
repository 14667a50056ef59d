/*
 * Event that exposes the loaded app as a public final field; subscribers must check it for null,
 * because a failed load posts null.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.eapp.entity.EappEntity;

/**
 * 应用链接加载完成: the app a scanned or tapped link names, read from the server; null when it
 * could not be had (no right to it, no answer, or an answer that could not be read).
 */
public class UrlLoadedEvent extends BaseEvent {

    public final EappEntity eappEntity;

    public UrlLoadedEvent(EappEntity eappEntity) {
        this.eappEntity = eappEntity;
    }
}
