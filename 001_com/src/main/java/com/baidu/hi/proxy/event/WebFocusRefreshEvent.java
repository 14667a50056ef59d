/*
 * Marker event with no fields or methods, so it adds only its own type to BaseEvent.
 */
package com.baidu.hi.proxy.event;

import com.baidu.hi.BaseEvent;

public class WebFocusRefreshEvent extends BaseEvent {


}
