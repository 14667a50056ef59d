/*
 * Lets a waiting task receive a yes/no outcome: setResult stores the flag, then releases the latch
 * so await returns and getResult can read it.
 */
package com.baidu.hi.file;

public abstract class ResultFileTask<T> extends FileTask<T> {
    private boolean result;

    protected ResultFileTask() {
    }

    public void setResult(boolean result) {
        this.result = result;
        resume();
    }

    protected boolean getResult() {
        return result;
    }
}
