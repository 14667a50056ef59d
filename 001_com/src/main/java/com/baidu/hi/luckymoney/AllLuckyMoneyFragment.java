/*
 * Received records page, which opens first. Each time its view is built it empties its list and
 * reloads, and it wires the head row's switch to swap in the sent list.
 */
package com.baidu.hi.luckymoney;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.email.R;

/**
 * 全部红包页：the lucky money records the Me page opens. It is the list of lucky money received,
 * by year, with its presenter {@link AllGettedPresenter}; the switch in its head row opens the
 * list of lucky money sent ({@link AllSendedLuckyMoneyFragment}).
 */
public class AllLuckyMoneyFragment extends AllGettedLuckyMoneyFragment {

    public AllLuckyMoneyFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back from the sent list builds this view anew: load the received records again, so
        // that the head row's totals show with them.
        adapter.clear();
        // Both the clearing and the load flag come before super.onCreateView, so they are in place
        // while the superclass builds the view.
        setNeedLoad(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 切换到发出的红包
        headerView.findViewById(R.id.lucky_money_record_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LuckyMoneyActivity) getActivity()).changeFragment(LuckyMoneyActivity.ALL_SENDED_LUCKY_MONEY_FRAGMENT);
            }
        });
        return view;
    }
}
