/*
 * Process-wide singleton that callers use to register, unregister and look up file transactions by
 * integer key. Every method delegates to TransactionRegistry's static methods.
 */
package com.baidu.hi.file.transaction;

import java.util.List;

/**
 * 事务管理器
 */
public class TransactionManager {
    private volatile static TransactionManager instance;

    private TransactionManager() {
    }

    /**
     * 获取单例实例
     */
    public static TransactionManager getInstance() {
        // Double-checked locking: volatile instance plus a second null check inside the lock makes
        // sure only one manager is created when several threads call this at once.
        if (instance == null) {
            synchronized (TransactionManager.class) {
                if (instance == null) {
                    instance = new TransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册事务，用于管理和查询
     */
    public void register(int transactionCode, FileTransaction transaction) {
        TransactionRegistry.register(transactionCode, transaction);
    }

    /**
     * 注销事务
     */
    public void unregister(int transactionCode) {
        TransactionRegistry.unregister(transactionCode);
    }

    /**
     * 获取指定事务
     */
    public FileTransaction get(int transactionCode) {
        return TransactionRegistry.get(transactionCode);
    }

    /**
     * 获取所有注册的事务
     */
    public List<FileTransaction> getAll() {
        return TransactionRegistry.getAll();
    }
}
