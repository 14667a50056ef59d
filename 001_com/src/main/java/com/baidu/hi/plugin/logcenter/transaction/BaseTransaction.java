/*
 * Base for log transactions: it keeps their Context, and subclasses implement clear() to reset
 * stored request state.
 */
package com.baidu.hi.plugin.logcenter.transaction;

import android.content.Context;

public abstract class BaseTransaction {

    private Context context;

    public BaseTransaction(Context context) {
        this.context = context;
    }

    abstract void clear();

    public Context getContext() {
        return context;
    }
}
