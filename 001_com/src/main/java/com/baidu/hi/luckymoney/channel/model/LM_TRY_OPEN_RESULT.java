/*
 * An enum with a single SUCCESS value and no code or parse method.
 */
package com.baidu.hi.luckymoney.channel.model;

public enum LM_TRY_OPEN_RESULT {
    SUCCESS;

    private LM_TRY_OPEN_RESULT() {
    }
}
