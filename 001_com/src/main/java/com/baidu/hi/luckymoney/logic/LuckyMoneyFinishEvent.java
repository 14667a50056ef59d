/*
 * Adds nothing to LuckyMoneyEvent; it differs only by its type.
 */
package com.baidu.hi.luckymoney.logic;

public class LuckyMoneyFinishEvent extends LuckyMoneyEvent {
    
}
