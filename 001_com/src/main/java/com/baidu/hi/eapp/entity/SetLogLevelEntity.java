/*
 * Content of a set-log-level command: how long it lasts and which level to use. SLEVEL links each
 * level number received to a second level value, returned by getCLevel.
 */
package com.baidu.hi.eapp.entity;

public class SetLogLevelEntity extends IssueContentEntity {

    private int duration;

    private SLEVEL level;

    public void setLevel(SLEVEL level) {
        this.level = level;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "SetLogLevelEntity [duration=" + duration + ", sLevel=" + level + "]";
    }

    /**
     * Each constant pairs an incoming sLevel with a cLevel. S_ERROR and S_FATAL share cLevel 16,
     * so the cLevel does not always point back to one constant.
     */
    public enum SLEVEL {

        S_INFO(0, 4),
        S_DEBUG(10, 2),
        S_LOG(20, 8),
        S_ERROR(30, 16),
        S_FATAL(40, 16);

        final int sLevel;

        final int cLevel;

        SLEVEL(final int sLevel, final int cLevel) {
            this.sLevel = sLevel;
            this.cLevel = cLevel;
        }

        /**
         * Looks for an exact sLevel match and otherwise returns S_FATAL: 20 gives S_LOG (cLevel
         * 8), and 15 gives S_FATAL (cLevel 16).
         */
        public static SLEVEL parseBySLevel(final int target) {
            SLEVEL[] levels = SLEVEL.values();
            if (levels != null) {
                for (SLEVEL level : levels) {
                    if (level.getSLevel() == target) {
                        return level;
                    }
                }
            }
            return S_FATAL;
        }

        public int getCLevel() {
            return cLevel;
        }

        int getSLevel() {
            return sLevel;
        }

    }

    public SLEVEL getLevel() {
        return level;
    }

}
