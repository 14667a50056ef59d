/*
 * Sent records page. It adapts the shared record list to sent packets: the overridden hooks
 * setYear, loadData and openItem forward to AllSendedPresenter, and bindRow fills one row from an
 * AllSendedLuckyMoneyItem. Every presenter call casts getPresenter(), which createPresenter
 * supplies as an AllSendedPresenter.
 */
package com.baidu.hi.luckymoney;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.logic.AllLuckyMoneySendedEvent;
import com.baidu.hi.luckymoney.logic.AllSendedLuckyMoneyItem;
import com.baidu.hi.utils.StatEvents;

/**
 * 全部发出的红包列表界面: the records page's sent list, by year, with its presenter
 * {@link AllSendedPresenter}. It shows the received list's layouts; its switch goes back to the
 * received list.
 */
public class AllSendedLuckyMoneyFragment
        extends LuckyMoneyRecordFragment<AllSendedLuckyMoneyItem>
        implements AllSendedView {

    public AllSendedLuckyMoneyFragment() {
        super("AllSendedFragment");
    }

    @Override
    public BaseView getMvpView() {
        return this;
    }

    @Override
    public BasePresenter createPresenter() {
        return new AllSendedPresenter();
    }

    @Override
    public void showSendedList(AllLuckyMoneySendedEvent event) {
        // Builds the head row's count text from the year's sent count, then hands it, the total
        // amount and the page's items to showPage.
        showPage(String.format(getString(R.string.lucky_money_record_send), event.getAllSendedNum()),
                event.getAllSendedMoney(), event.getSendedLuckyMoneyItems());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AllSendedPresenter) getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 切换回收到的红包
        TextView switchText = (TextView) headerView.findViewById(R.id.lucky_money_record_switch);
        // The switch view is shared with the received layout, so its label is changed here to
        // point back to the received tab.
        switchText.setText(R.string.lucky_money_record_received_tab);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the back action rather than a fragment change. The received page is
                // therefore rebuilt as on any return from this list.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    void setYear(int year) {
        ((AllSendedPresenter) getPresenter()).setYear(year);
    }

    @Override
    void loadData() {
        ((AllSendedPresenter) getPresenter()).loadData();
    }

    @Override
    void openItem(AllSendedLuckyMoneyItem item) {
        ((AllSendedPresenter) getPresenter()).setFromChat(item.getFromChatType(), item.getFromChatId());
        // The sent list keeps each packet's money id as its blessing.
        ((AllSendedPresenter) getPresenter()).openLuckyMoney(item.getBlessing());
        StatEvents.reportCheckLmFromSend();
    }

    @Override
    void bindRow(ViewHolder holder, AllSendedLuckyMoneyItem item) {
        // 类型：1 普通红包，2 拼手气红包，3 点赞红包
        switch (item.getType()) {
            case 2:
                holder.nameText.setText(R.string.lucky_money_send_title_random);
                break;
            case 3:
                holder.nameText.setText(R.string.lucky_money_send_title_like);
                break;
            // Type 1 and any type not listed get the normal title.
            default:
                holder.nameText.setText(R.string.lucky_money_send_title_normal);
                break;
        }
        holder.timeText.setText(adapter.formatTimestamp(item.getTimestamp()));
        holder.amountText.setText(String.format(getString(R.string.lucky_money_item_num), item.getRemark()));
        // 状态：3 已领完，4 已过期
        if (item.getOpenedNum() == 3) {
            holder.extraText.setText(R.string.lucky_money_finish);
        } else if (item.getOpenedNum() == 4) {
            holder.extraText.setText(R.string.lucky_money_envelope_expired);
        } else {
            holder.extraText.setText("");
        }
    }

}
