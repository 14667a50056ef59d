package com.baidu.hi.voicecontrol.model;

/**
 * Search command. Channel, content and source each default to an empty string when missing from
 * the JSON.
 */
public class SearchObject extends BaseCommand {

    /*
     * 内容
     */
    private String content;

    /*
     * 来源
     */
    private String source;

    /*
     * 频道
     */
    private String channel;

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param source
     *            the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The label is spelled "chanel"; log parsers matching it must keep that spelling.
        builder.append("SearchObject [chanel=");
        builder.append(channel);
        builder.append(", source=");
        builder.append(source);
        builder.append(", content=");
        builder.append(content);
        builder.append("]");
        return builder.toString();
    }

}
