/*
 * Dialog choice listener for one file path that forwards the left choice to outer.handleLeftChoice
 * and the right choice to outer.handleRightChoice, returning true from both.
 */
package com.baidu.hi.logic;

class AgentIdHolder$2 implements DialogManager.ChoiceListener {
    final AgentIdHolder outer;
    final String filePath;

    AgentIdHolder$2(final AgentIdHolder agent, final String filePath) {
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
        outer.handleRightChoice(filePath);
        return true;
    }
}
