/*
 * One interpretation of an utterance: its domain and intent, a score, demand and update values,
 * and the BaseCommand parsed for it. Only domain, intent and the command can be read back; the
 * numeric fields are set and then only printed by toString.
 */
package com.baidu.hi.voicecontrol.result;

import com.baidu.hi.voicecontrol.model.BaseCommand;

public class Results {

    /**
     * The command object for this domain and intent; toString includes its own toString.
     */
    private BaseCommand object;
    private int demand;
    private double score;
    private int update;
    private String intent;
    private String domain;

    public void setObject(BaseCommand object) {
        this.object = object;
    }

    public String getIntent() {
        return intent;
    }

    public BaseCommand getObject() {
        return object;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getDomain() {
        return domain;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "Results [demand=" + demand + ", domain=" + domain
                + ", intent=" + intent + ", object=" + object + ", score="
                + score + ", update=" + update + "]";
    }

}
