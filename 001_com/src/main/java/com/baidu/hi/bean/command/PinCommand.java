/*
 * Base for pin-type commands; it fixes the type for every subclass.
 */
package com.baidu.hi.bean.command;

abstract class PinCommand extends BaseCommand {
    PinCommand(String method, String version) {
        super("pin", method, version);
    }
}
