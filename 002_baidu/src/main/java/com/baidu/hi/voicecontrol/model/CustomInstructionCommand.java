package com.baidu.hi.voicecontrol.model;

/**
 * Custom instruction parsed from "answer", "id", "instance" and "key"; url has no setter here and
 * stays null.
 */
public class CustomInstructionCommand extends BaseCommand {
    /*
     * 回答内容
     */
    private String answer;
    private String instance;
    /*
     * 指令id
     */
    private int id;
    private String key;
    private String url;

    /**
     * @return the answer
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * @return the id
     */
    public int getId() {
        // Zero when the JSON had no "id", which cannot be told apart from a real id of 0.
        return id;
    }

    /**
     * @param answer
     *            the answer to set
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * @param instance
     *            the instance to set
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CustomInstructionCommand [answer=");
        builder.append(answer);
        builder.append(", id=");
        builder.append(id);
        builder.append(", instance=");
        builder.append(instance);
        builder.append(", key=");
        builder.append(key);
        builder.append(", url=");
        builder.append(url);
        builder.append("]");
        return builder.toString();
    }

}
