/*
 * Dialog choice listener for one file path: the left choice passes the path to
 * outer.handleLeftChoice, the right choice does nothing, and both return true.
 */
package com.baidu.hi.logic;

class AgentIdHolder$13 implements DialogManager.ChoiceListener {
    final AgentIdHolder outer;
    final String filePath;

    AgentIdHolder$13(final AgentIdHolder agent, final String filePath) {
        this.outer = agent;
        this.filePath = filePath;
    }

    @Override
    public boolean leftLogic() {
        outer.handleLeftChoice(filePath);
        return true;
    }

    @Override
    public boolean rightLogic() {
        return true;
    }
}
