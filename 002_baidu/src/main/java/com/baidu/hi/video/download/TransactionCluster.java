/*
 * Runs a chat message's video work as an ordered list of elements, one at a time, on whichever
 * thread calls run or resumeFrom. Subclasses fill the list in initElements and learn the outcome
 * through the abstract hooks: onElementFinished after each step, and onFinished, onFailed or
 * onCancelled when the cluster ends. mState records the lifecycle (0 ready or running, 1
 * cancelled, 2 failed, 3 finished). currentIndex records which element runs next, so a stopped
 * cluster can be continued from the same place.
 */
package com.baidu.hi.video.download;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.transfer.TransferListener;
import com.baidu.hi.video.element.ElementListener;
import com.baidu.hi.video.element.VideoElement;
import com.baidu.hi.video.element.UploadVideoElement;

import java.util.ArrayList;
import java.util.List;

public abstract class TransactionCluster implements ElementListener, Runnable {

    static public boolean enabled;

    private final List<VideoElement> elements;

    private int mState;

    private boolean mCancel;
    private boolean mPause;

    final ChatMessage2 chatMessage;
    private int currentIndex;
    private TransferListener listener;
    private int progress;

    // download clusters use 1, upload clusters 4
    int priority;
    private boolean resumable;

    private boolean isSelf;

    /**
     * initElements is called from here, before any subclass constructor body runs, so subclass
     * fields are unset during it; the isSelf passed below has never been assigned and is always
     * false.
     */
    TransactionCluster(final ChatMessage2 msgInfo) {
        this.elements = new ArrayList<VideoElement>();

        this.chatMessage = msgInfo;

        mPause = false;
        mCancel = false;
        mState = 0;
        currentIndex = 0;

        initElements(isSelf);
    }

    TransactionCluster(final ChatMessage2 msgInfo, boolean isSelfMessage) {
        this.elements = new ArrayList<VideoElement>();

        this.chatMessage = msgInfo;

        mPause = false;
        mCancel = false;
        mState = 0;
        currentIndex = 0;

        initElements(isSelfMessage);
    }

    public int getChatType() {
        if (this.chatMessage == null) {
            return -1;
        }
        return this.chatMessage.getChatType();
    }

    public abstract String getVideoKey();

    abstract public int getType();

    protected abstract void initElements(final boolean isSelfMessage);

    void addElement(final VideoElement taskelement) {
        this.elements.add(taskelement);
    }

    private void start() {
        mState = 0;

        resume();
    }

    private void resume() {
        // Each pass checks the pause and cancel flags before starting the next element, so cancel
        // takes effect only between elements.
        while (currentIndex < elements.size()) {
            if (mPause) {
                // pause
                break;
            }
            if (mCancel) {
                // cancel
                break;
            }
            VideoElement mVideoElement = elements.get(currentIndex);
            if (mVideoElement == null) {
                // stop now && failed
                mState = 2;
                onFailed();
                break;
            }
            // Element results: -1 fails the cluster; 4 stops without a state change; 3 stops
            // without advancing, and an upload element restarts from index 1; 2 advances and stops
            // after postStart; any other value advances to the next element.
            int result = mVideoElement.start(listener);
            if (result == 3) {

                // an upload element in this state restarts the cluster from element 1
                if (mVideoElement instanceof UploadVideoElement) {
                    resumeFrom(1);
                }
                break;
            } else if (result == -1) {
                // stop now && failed
                mState = 2;
                onFailed();
                break;
            } else if (result == 4) {
                // stop now
                break;
            }
            // The index advances before onElementFinished, so subclasses that save the cluster
            // there store the position of the next element.
            currentIndex++;
            onElementFinished();
            // Result 2 counts as success but halts after postStart; the cluster does not finish
            // unless this was the last element.
            if (result == 2) {
                // run the element's follow-up step, then stop
                mVideoElement.postStart(listener);
                break;
            }
        }
        // Also reached after an early break, but it fires only once the index is past the last
        // element; an empty element list therefore finishes at once.
        if (this.currentIndex >= this.elements.size()) {
            mState = 3;
            onFinished();
        }
    }

    /**
     * currentIndex must point at an existing element, since that element is cancelled directly;
     * the running loop then stops at its next flag check.
     */
    public void cancel() {
        mState = 1;
        mCancel = true;
        elements.get(currentIndex).cancel();
        onCancelled();
    }

    protected abstract void onFinished();

    protected abstract void onCancelled();

    protected abstract void onFailed();

    protected abstract void onElementFinished();

    @Override
    public void run() {
        // Only state 0 starts work; a cluster already cancelled, failed or finished needs
        // setState(0) or resumeFrom to run again.
        if (mState == 0) {
            start();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isResumable() {
        return resumable;
    }

    void resumeFrom(int index) {
        // Runs the loop again synchronously on the caller's thread, so when called from an element
        // callback it nests inside the resume that is already running.
        this.currentIndex = index;
        mState = 0;

        resume();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public long getMsgId() {
        if (this.chatMessage == null) {
            return 0L;
        }
        return this.chatMessage.getMsgId();
    }

    public void setState(final int state) {
        this.mState = state;
    }

    public int getState() {
        return mState;
    }

    public abstract void setVideoJson(String videoJson);

}
