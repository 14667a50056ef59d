/*
 * Only a container for the Description bean; its private constructor stops it from being
 * instantiated.
 */
package com.baidu.hi.xpmsg;

/**
 * The to-do app's messages.
 */
public final class ToDoAppMsgEngine {

    private ToDoAppMsgEngine() {
    }

    /**
     * The JSON body of a to-do message, read with fastjson:
     * {"tdid": task id, "title": ..., "count_normal": unfinished count, "edit_time": seconds,
     * "type": operation type}.
     */
    public static class Description {
        /**
         * The getters and setters keep the underscores, so bean properties map exactly to the keys
         * count_normal and edit_time. The class is static with the default no-arg constructor, so
         * it can be created without an outer instance.
         */
        private long tdid;
        private String title;
        private int count_normal;
        private long edit_time;
        private int type;

        public long getTdid() {
            return tdid;
        }

        public void setTdid(long tdid) {
            this.tdid = tdid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCount_normal() {
            return count_normal;
        }

        public void setCount_normal(int count_normal) {
            this.count_normal = count_normal;
        }

        public long getEdit_time() {
            return edit_time;
        }

        public void setEdit_time(long edit_time) {
            this.edit_time = edit_time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
