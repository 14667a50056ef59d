package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

/**
 * Event holding the corp and friend relation codes for one imid; all are zero until set.
 */
public class GetFriendeeRelation extends BaseEvent {
    private int corpRelation;
    private int friendeeRelation;
    private long imid;

    /**
     * @return the corpRelation
     */
    public int getCorpRelation() {
        return corpRelation;
    }

    /**
     * @return the friendeeRelation
     */
    public int getFriendeeRelation() {
        return friendeeRelation;
    }

    /**
     * @return the imid
     */
    public long getImid() {
        return imid;
    }

    /**
     * @param corpRelation the corpRelation to set
     */
    public void setCorpRelation(int corpRelation) {
        this.corpRelation = corpRelation;
    }

    /**
     * @param friendeeRelation the friendeeRelation to set
     */
    public void setFriendeeRelation(int friendeeRelation) {
        this.friendeeRelation = friendeeRelation;
    }

    /**
     * @param imid the imid to set
     */
    public void setImid(long imid) {
        this.imid = imid;
    }

}
