/*
 * Top-level result that pairs a Result status record with its Content payload; only the content
 * can be read back.
 */
package com.baidu.hi.voicecontrol.result;

public class OriginResult {

    private Result result;
    private Content content;

    public void setContent(Content content) {
        this.content = content;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "OriginResult [content=" + content + ", result=" + result + "]";
    }

}
