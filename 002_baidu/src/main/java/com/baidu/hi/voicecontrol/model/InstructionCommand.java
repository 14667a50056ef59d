package com.baidu.hi.voicecontrol.model;

public class InstructionCommand extends BaseCommand {

    /**
     * Filled from the JSON key "_option", while option comes from "option".
     */
    private String optionContent;
    private String option;

    /**
     * @return the option
     */
    public String getOption() {
        return option;
    }

    /**
     * @param optionContent
     *            the optionContent to set
     */
    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    /**
     * @param option
     *            the option to set
     */
    public void setOption(String option) {
        this.option = option;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Both fields print as "null" when unset.
        return "InstructionCommand [optionContent=" + optionContent + ", option=" + option + "]";
    }
}
