package com.baidu.hi;

/**
 * Base of the events that carry a result of a server request to the screens, posted on the
 * same bus as the other events.
 */
public class HiEvent extends BaseEvent {
}
