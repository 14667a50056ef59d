/*
 * Delays avatar refreshes for conference members according to each member's status. It uses one
 * java.util.Timer and keeps at most one pending RecallTimerTask per member imid.
 * updateAvatarStatuses walks the participant list under a lock. For each member it reads the
 * speaker volume value as the status, then either schedules a task through scheduleTimer or drops
 * the current one through cancelTimer. When a task fires it calls onMemberChanged on the
 * presenter's view and marks itself recalled. A later update with that same status then turns the
 * member's video flag on.
 */
package com.baidu.hi.voice.utils;

import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.ConferencePresenter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <h1>会议成员状态管理类</h1>
 * <p/>
 * 根据参会成员的状态启动计时任务，计时结束后通知界面刷新该成员的头像。<br>
 */
public class ConferenceMembers {

    /**
     * Presenter whose view receives onMemberChanged; it is read from the Timer's background thread
     * when a task fires.
     */
    final ConferencePresenter listener;

    private final LongSparseArray<ConferenceMembers.RecallTimerTask> timers;
    /**
     * All tasks run one after another on this Timer's single background thread. After
     * clearAllTasks calls cancel, Timer.schedule throws IllegalStateException, so scheduleTimer
     * must not be reached on this instance afterwards.
     */
    private final Timer timer = new Timer();
    public ConferenceMembers(ConferencePresenter listener) {
        timers = new LongSparseArray<>();
        this.listener = listener;
    }

    private void updateAvatar(Participant member) {
        if (member == null) {
            return;
        }

        long mid = member.imid;
        int status = member.getSpeakerVolume();
        RecallTimerTask oldTask = timers.get(mid, null);
        // The status is the getSpeakerVolume value. Values 0, 3 and 6 wait 2000 ms, value 1
        // depends on getState, and any other value cancels the member's timer and clears its video
        // flag.
        switch (status) {
            case 0:
                scheduleTimer(member, oldTask, 2000);
                break;
            case 1:
                switch (member.getState()) {
                    case 1:
                    case 2:
                        // For state 1 or 2 the volume is reset to 0 first, so scheduleTimer reads
                        // status 0 and stores the task with status 0, not 1.
                        member.setSpeakerVolume(0);
                        scheduleTimer(member, oldTask, 2000);
                        break;
                    default:
                        // Any other state waits the incoming timeout plus 5000 ms; if that timeout
                        // were 30000 ms, the task would fire after 35000 ms.
                        scheduleTimer(member, oldTask, VoiceConfig.multiVoipIncomingTimeout + 5000L);
                        break;
                }
                break;
            case 3:
                scheduleTimer(member, oldTask, 2000);
                break;
            case 6:
                scheduleTimer(member, oldTask, 2000);
                break;
            default:
                cancelTimer(member, oldTask);
                break;
        }
    }

    /**
     * Removes and cancels the member's pending task if there is one, and sets the video flag off
     * even when no task existed.
     */
    private void cancelTimer(Participant member, @Nullable RecallTimerTask oldTask) {
        long imid = member.imid;
        if (oldTask != null) {
            timers.remove(imid);
            oldTask.cancel();
            LogUtil.voip("MultiConfAvatarHelper",
                    imid + " :: remove old timer, old status = " + oldTask.status);
        }
        member.setVideoOn(false);
    }

    private void scheduleTimer(Participant member, @Nullable RecallTimerTask oldTask, long delay) {
        long imid = member.imid;
        int status = member.getSpeakerVolume();
        if (oldTask != null) {
            // An update with an unchanged status keeps the running task, so repeated calls do not
            // restart the delay. If that task has already fired, the video flag is turned on
            // instead.
            if (oldTask.status == status) {
                if (oldTask.recalled) {
                    member.setVideoOn(true);
                }
                return;
            }

            // On a status change the old task leaves the map before it is cancelled, so a newer
            // task for the same imid can take its place.
            timers.remove(imid);
            oldTask.cancel();
            LogUtil.voip("MultiConfAvatarHelper",
                    imid + " :: remove old timer, old status = " + oldTask.status);
        }

        // A new task is created only while the video flag is off. With the flag on, a status
        // change leaves the member with no pending task.
        if (!member.isVideoOn()) {
            RecallTimerTask timerTask = new RecallTimerTask(imid, status);
            timers.put(imid, timerTask);
            timer.schedule(timerTask, delay);
            member.setVideoOn(false);
            LogUtil.voip("MultiConfAvatarHelper",
                    imid + " add new timer:: status = " + status);
        }
    }

    /**
     * Timer.cancel discards every scheduled task at once, and the map of tasks is then emptied.
     */
    public void clearAllTasks() {
        LogUtil.d("MultiConfAvatarHelper", "clearAllTask() :: remove all timers");
        timer.cancel();
        timers.clear();
    }

    public void updateAvatarStatuses(List<Participant> players) {
        // Locks on this instance so that updates from two lists run one at a time.
        synchronized (this) {
            for (Participant player : players) {
                updateAvatar(player);
            }
        }
    }

    /**
     * Only drops the map entry. A task already handed to the Timer still runs when due, and the
     * next update for this imid finds no old task and may start a fresh one.
     */
    public void removeTimer(long imid) {
        timers.remove(imid);
    }

    private class RecallTimerTask extends TimerTask {

        final long imid;
        final int status;
        /**
         * Written on the Timer thread once the view has been notified, and read by scheduleTimer
         * on the updating thread.
         */
        boolean recalled = false;

        RecallTimerTask(long imid, int status) {
            this.imid = imid;
            this.status = status;
        }

        @Override
        public void run() {
            LogUtil.d("MultiConfAvatarHelper", imid
                    + " :: timer task avatar to recall, status = " + status);
            // Without a view the task ends quietly and recalled stays false, so a repeated status
            // never turns video on.
            if (listener.getView() != null) {
                listener.getView().onMemberChanged(imid);
                recalled = true;
            }
        }
    }
}
