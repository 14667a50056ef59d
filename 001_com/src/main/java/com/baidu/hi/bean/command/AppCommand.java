/*
 * Base for app-type commands; each one carries the bind_device_id parameter given at construction.
 */
package com.baidu.hi.bean.command;

abstract class AppCommand extends BaseCommand {
    AppCommand(final String method, final String version, String bindDeviceId) {
        super("app", method, version);
        addParam("bind_device_id", bindDeviceId);
    }
}
