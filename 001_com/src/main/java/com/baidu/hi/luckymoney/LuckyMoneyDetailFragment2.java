/*
 * A subclass that adds nothing: it keeps every behaviour of LuckyMoneyDetailFragment and only
 * gives the chat path its own type.
 */
package com.baidu.hi.luckymoney;

/**
 * 从聊天页进入的红包详情页：the details of a lucky money opened from its chat message. It shows the
 * details event it is given like the details page reached from the records, with
 * {@link LuckyMoneyDetailsPresenter}.
 */
public class LuckyMoneyDetailFragment2 extends LuckyMoneyDetailFragment {

    public LuckyMoneyDetailFragment2() {
    }
}
