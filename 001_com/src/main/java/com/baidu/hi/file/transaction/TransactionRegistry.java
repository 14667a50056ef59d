/*
 * Maps int keys to FileTransaction objects for the whole process through static methods over a
 * ConcurrentHashMap, so threads can register, look up and remove them; registering a key again
 * replaces the earlier transaction.
 */
package com.baidu.hi.file.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件传输注册表
 */
class TransactionRegistry {

    /**
     * 文件传输事务注册表
     */
    private static final Map<Integer, FileTransaction> transactions = new ConcurrentHashMap<>();

    static void register(final int hashCode, final FileTransaction transaction) {
        transactions.put(hashCode, transaction);
    }

    static void unregister(final int hashCode) {
        transactions.remove(hashCode);
    }

    static FileTransaction get(final int hashCode) {
        return transactions.get(hashCode);
    }

    /**
     * Returns a new list and skips keys removed between iterating keySet and get.
     */
    static List<FileTransaction> getAll() {
        List<FileTransaction> list = new ArrayList<>();
        for (int hashCode : transactions.keySet()) {
            FileTransaction transaction = transactions.get(hashCode);
            if (null != transaction) {
                list.add(transaction);
            }
        }
        return list;
    }
}
