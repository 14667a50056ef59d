/*
 * Callbacks through which a pipeline step reports its state by index.
 */
package com.baidu.hi.video.element;

public interface ElementListener {

    void markCompleted(int index);

    void markFailed(int index, int result);

    void markStarted(int index);
}
