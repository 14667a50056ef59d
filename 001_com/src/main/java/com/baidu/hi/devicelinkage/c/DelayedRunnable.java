/*
 * Runnable that, when run, calls its owner back with the id it was created with.
 */
package com.baidu.hi.devicelinkage.c;

class DelayedRunnable implements Runnable {
    final long id;
    final FuncId6Handler owner;

    DelayedRunnable(FuncId6Handler owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        owner.onDelayElapsed(id);
    }
}
