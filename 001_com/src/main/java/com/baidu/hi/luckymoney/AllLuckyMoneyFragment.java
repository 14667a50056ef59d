package com.baidu.hi.luckymoney;

/**
 * 全部红包页：the lucky money records the Me page opens. It is the list of lucky money received,
 * by year, with its presenter {@link AllGettedPresenter}.
 */
public class AllLuckyMoneyFragment extends AllGettedLuckyMoneyFragment {

    public AllLuckyMoneyFragment() {
    }
}
