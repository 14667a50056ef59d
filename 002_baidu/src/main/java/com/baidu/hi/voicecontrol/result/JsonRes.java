/*
 * Holds a recognition result: the raw text, a list of parsed text variants and a list of Results
 * interpretations. parsedText can be set but is read only by toString.
 */
package com.baidu.hi.voicecontrol.result;

import java.util.List;

public class JsonRes {


    private List<String> parsedText;
    private String rawText;
    /**
     * Each entry is one domain and intent interpretation; the getter returns this same list.
     */
    private List<Results> results;


    public String getRawText() {
        return rawText;
    }

    public List<Results> getResults() {
        return results;
    }

    public void setParsedText(List<String> parsedText) {
        this.parsedText = parsedText;
    }

    public void setResults(List<Results> results) {
        this.results = results;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    @Override
    public String toString() {
        return "JsonRes [parsedText=" + parsedText + ", rawText=" + rawText
                + ", results=" + results + "]";
    }


}
