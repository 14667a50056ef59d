package com.baidu.hi;

/**
 * Base of the events posted on the event bus. Subscribers pick events by their class, so this
 * carries no data of its own.
 */
public class BaseEvent {
}
