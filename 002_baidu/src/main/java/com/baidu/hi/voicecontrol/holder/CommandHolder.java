/*
 * Carries a list of DateTime entries under the name commands, readable through a getter only.
 */
package com.baidu.hi.voicecontrol.holder;

import com.baidu.hi.voicecontrol.result.DateTime;

import java.util.List;

public class CommandHolder {
    private List<DateTime> commands;

    public List<DateTime> getCommands() {
        return commands;
    }
}
