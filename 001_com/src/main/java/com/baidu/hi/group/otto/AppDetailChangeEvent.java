/*
 * Fieldless event; posting it is the whole signal, with no data attached.
 */
package com.baidu.hi.group.otto;

import com.baidu.hi.BaseEvent;

public class AppDetailChangeEvent extends BaseEvent {

}
