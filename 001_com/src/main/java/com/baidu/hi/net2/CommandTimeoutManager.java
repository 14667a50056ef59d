/*
 * Tracks commands that await a response and reports those left unanswered too long.
 * registerCommand works out each command's time window, and putCommand stores the command in a
 * CommandStore keyed by sequence number; if no check task is scheduled, putCommand starts one on
 * the shared Timer. Every five seconds that task moves overdue entries from pending to expired and
 * posts onCommandTimeout to their listeners through the NetCallbackHost. removeCommand takes an
 * entry back out of either map when its answer arrives. notifyCommandTimeouts fails every pending
 * command at once and empties the store.
 */
package com.baidu.hi.net2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommandTimeoutManager {

    /**
     * One Timer thread serves every check; only its task is cancelled when idle, and the timer
     * itself is never cancelled here, so a new task can be scheduled on it later.
     */
    final Timer timeoutTimer;

    final NetCallbackHost netCallback;
    final CommandStore commands;

    // 超时定时器状态
    final AtomicBoolean timeoutScheduled;

    /**
     * The task currently on the timer; a new one is created each time timeoutScheduled flips from
     * false to true, and the task cancels itself once nothing is pending.
     */
    CommandTimeoutTask timeoutTask;
    /**
     * Serializes putCommand and notifyCommandTimeouts; the timer task does not take this lock.
     */
    private final Object lock = new Object();

    CommandTimeoutManager(NetCallbackHost netCallback) {
        this.commands = new CommandStore();
        this.timeoutTimer = new Timer();
        this.timeoutScheduled = new AtomicBoolean();
        this.netCallback = netCallback;
    }

    /**
     * 超时检查
     */
    private class CommandTimeoutTask extends TimerTask {

        CommandTimeoutTask() {

        }

        @Override
        public void run() {
            netCallback.logInfo("CommandTimeoutTask is Running.");

            // This is the live entry view of a concurrent map, so entries added or moved during
            // the loop may or may not be seen, and moving entries while iterating does not throw.
            Set<Map.Entry<Integer, CommandEntry>> entries = commands.getPendingEntries();
            // With nothing pending, the task cancels itself, drops out of the timer queue and
            // clears the flag, so the next putCommand schedules a fresh task.
            if (entries.isEmpty()) {
                // 这里判断是空的就可以了
                timeoutTask.cancel();
                timeoutTimer.purge();
                timeoutScheduled.set(false);
                netCallback.logError("OnNoCommandTimeout", null);
            } else {
                long nowTime = System.currentTimeMillis();
                for (Map.Entry<Integer, CommandEntry> entry : entries) {
                    CommandEntry commandEntry = entry.getValue();
                    int seq = entry.getKey();
                    final CommandEntry timeoutEntry = entry.getValue();
                    if (commandEntry != null) {
                        // Elapsed wall-clock time since the entry was stored. For example, an
                        // entry stored at 10000 with a delay of 7000 gives 7500 on a run at 17500,
                        // which is at least 7000, so it times out. Checks run every 5000 ms, so a
                        // command can be reported up to one period after its window ends.
                        long nowDelayValue = nowTime - commandEntry.getStartTimestamp();
                        if (commandEntry.getDelayValue() <= nowDelayValue) {
                            // command timeout
                            netCallback.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        CommandListener listener = timeoutEntry.getListener();
                                        BaseCommand command = timeoutEntry.getCommand();
                                        // The callback is handed to netCallback.post rather than
                                        // called on the timer thread; a null listener or command
                                        // just skips it.
                                        if (listener != null && command != null) {
                                            listener.onCommandTimeout(command);
                                        }
                                    } catch (Exception e) {
                                        netCallback.logError("onCommandTimeout error. ", e);
                                    }
                                }
                            });
                            // 将超时的项从Pending中移到Expiry中
                            commands.moveToExpired(seq);
                            // The host is told once per overdue command, after the entry has left
                            // the pending map.
                            netCallback.onTimeoutNotified();
                            netCallback.logError("OnCommandTimeout:" + commandEntry.toString()
                                    + " nowDelayValue:" + nowDelayValue + " delayValue:" + commandEntry.getDelayValue(), null);
                        } else {
                            netCallback.logError("OnCommandAlmostTimeout:" + commandEntry.toString()
                                    + " nowDelayValue:" + nowDelayValue, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds each awaited command in one of two maps keyed by sequence number: pending while its
     * window is open, expired once the timer gives up on it. Each method synchronizes on the store
     * itself, so a move or take is atomic with respect to the other store calls.
     */
    class CommandStore {
        // 注意这里的线程安全问题
        private final Map<Integer, CommandEntry> pendingCommands = new ConcurrentHashMap<>();

        // 超时的会被移到这里，由接收线程删除
        private final Map<Integer, CommandEntry> expiredCommands = new ConcurrentHashMap<>();

        void clearAll() {
            synchronized (this) {
                pendingCommands.clear();
                expiredCommands.clear();
            }
        }

        /**
         * Only the fetch is locked; the returned set stays a live view, and callers iterate it
         * outside the lock.
         */
        Set<Map.Entry<Integer, CommandEntry>> getPendingEntries() {
            synchronized (this) {
                return pendingCommands.entrySet();
            }
        }

        /**
         * A second command with the same seq replaces the earlier entry.
         */
        void addCommand(int seq, CommandEntry commandEntry) {
            synchronized (this) {
                pendingCommands.put(seq, commandEntry);
            }
        }

        /**
         * A seq that is no longer pending, for example one already answered, is ignored.
         */
        void moveToExpired(int seq) {
            synchronized (this) {
                CommandEntry entry = pendingCommands.remove(seq);
                if (entry != null) {
                    expiredCommands.put(seq, entry);
                }
            }
        }

        /**
         * Looks in pending first and falls back to expired, so a reply that arrives after its
         * timeout still finds its command. Returns null when neither map has the seq; either way
         * the entry is gone afterwards.
         */
        CommandEntry takeCommand (int seq) {
            synchronized (this) {
                CommandEntry entry = pendingCommands.remove(seq);
                if (entry != null) {
                    return entry;
                }

                return expiredCommands.remove(seq);
            }
        }
    }

    /**
     * Immutable record of one awaited command: the listener to call, when it was stored
     * (System.currentTimeMillis) and how many milliseconds it may wait.
     */
    public class CommandEntry {
        private final BaseCommand command;
        private final CommandListener listener;
        private final long startTimestamp;
        private final long delayValue;

        CommandEntry(BaseCommand command, CommandListener receivedMessageAble, long startTimestamp, long delayValue) {
            this.command = command;
            this.listener = receivedMessageAble;
            this.startTimestamp = startTimestamp;
            this.delayValue = delayValue;
        }

        public CommandListener getListener() {
            return listener;
        }

        long getStartTimestamp() {
            return startTimestamp;
        }

        long getDelayValue() {
            return delayValue;
        }

        public BaseCommand getCommand() {
            return command;
        }

        @Override
        public String toString() {
            return "CommandEntry{" +
                    "command=" + command +
                    ", receivedMessageAble=" + listener +
                    ", startTimestamp=" + startTimestamp +
                    ", delayValue=" + delayValue +
                    '}';
        }
    }

    void clearCommands() {
        commands.clearAll();
    }

    /**
     * Posts onCommandTimeout for every pending entry, then clears both maps, so expired entries
     * are dropped as well and later replies for any of them will not be matched. The timer is not
     * stopped here; its next run finds the store empty and cancels itself.
     */
    void notifyCommandTimeouts() {

        synchronized (lock) {
            StringBuilder commandTimeoutLog = new StringBuilder("call onCommandTimeout Immediately => ");
            Set<Map.Entry<Integer, CommandEntry>> entries = commands.getPendingEntries();
            if (!entries.isEmpty()) {
                for (Map.Entry<Integer, CommandEntry> pendingEntry : entries) {
                    final CommandEntry timeoutEntry = pendingEntry.getValue();
                    if (timeoutEntry != null) {
                        commandTimeoutLog.append(timeoutEntry).append("; ");
                        netCallback.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CommandListener listener = timeoutEntry.getListener();
                                    BaseCommand command = timeoutEntry.getCommand();
                                    if (listener != null && command != null) {
                                        listener.onCommandTimeout(command);
                                    }
                                } catch (Exception e) {
                                    netCallback.logError("onCommandTimeout error. ", e);
                                }
                            }
                        });
                    }
                }

                clearCommands();
            }
            LogUtil.w("CommandTimeout", commandTimeoutLog.toString());
        }

    }

    /**
     * Window in ms is 5000 unless the command sets a positive timeout, plus any positive delay.
     * For example, timeout 0 and delay 2000 give 7000, timeout 8000 and delay 0 give 8000, and
     * timeout 3000 and delay 1000 give 4000.
     */
    void registerCommand(@NonNull BaseCommand command, CommandListener listener) {

        long delayValue = 5000;
        if (command.getTimeout() > 0) {
            delayValue = command.getTimeout();
        }
        if (command.getDelay() > 0) {
            delayValue += command.getDelay();
        }

        putCommand(command, delayValue, listener);
    }

    private void putCommand(@NonNull BaseCommand command, long timeOut, CommandListener receivedMessageAble) {
        // 需要一个响应包
        synchronized (lock) {
            // Commands that need no response are never stored, so they can never time out or be
            // matched by removeCommand.
            if (command.needResponse()) {
                // 给这个put也加锁
                CommandEntry commandEntry = new CommandEntry(command, receivedMessageAble, System.currentTimeMillis(), timeOut);
                commands.addCommand(command.seq, commandEntry);
                netCallback.logInfo("Put " + commandEntry.toString() + " into commands.");
                // Only the call that flips the flag from false schedules a task, first run 5000 ms
                // from now and then every 5000 ms; while a task is live, new entries just join the
                // store it scans.
                if(timeoutScheduled.compareAndSet(false, true)) {
                    netCallback.logInfo("Schedule CommandTimeoutTask.");
                    timeoutTask = new CommandTimeoutTask();
                    timeoutTimer.scheduleAtFixedRate(timeoutTask, 5000, 5000);
                } else {
                    netCallback.logInfo("CommandTimeoutTask is running.");
                }
            } else {
                // 包不需要入队
                netCallback.logInfo("It don't need a response packet. " + command.toString());
            }
        }
    }

    @Nullable
    CommandEntry removeCommand(@NonNull BaseResponse response) {
        // Only responses of type "A" are looked up; any other type is treated as a notification
        // and returns null without touching the store.
        if ("A".equals(response.type)) {
            CommandEntry commandEntry = commands.takeCommand(response.seq);
            netCallback.logInfo("Remove " + (commandEntry != null ? commandEntry.toString() : response.toString()) +
                    " from " + "commands.");
            return commandEntry;
        }
        netCallback.logInfo("Receive a notify packet " + response.toString());
        return null;
    }
}
