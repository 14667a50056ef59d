/*
 * Comparator for HttpDownloadFile items that orders them by finish time, handing the two times to
 * ToastUtil.compare with the right-hand item first.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.utils.ToastUtil;

import java.util.Comparator;

class AgentIdHolder$8 implements Comparator {
    final AgentIdHolder outer;

    AgentIdHolder$8(final AgentIdHolder agent) {
        this.outer = agent;
    }

    // newest finish time first
    public int compareFinishTime(final HttpDownloadFile lhs, final HttpDownloadFile rhs) {
        return ToastUtil.compare(rhs.getFinishTime(), lhs.getFinishTime());
    }

    @Override
    public int compare(final Object obj1, final Object obj2) {
        HttpDownloadFile task1 = (HttpDownloadFile) obj1;
        HttpDownloadFile task2 = (HttpDownloadFile) obj2;
        return compareFinishTime(task1, task2);
    }
}
