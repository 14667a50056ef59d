/*
 * Shows the list of lucky money packets the user has received, as one concrete row type of the
 * shared record list screen. The fragment is its own view and builds an AllGettedPresenter for
 * itself, then forwards year changes, loading and item taps to that presenter by casting the base
 * presenter back to that type. The presenter answers through showAllGetted, which fills the
 * header, the total and the rows at once. bindRow then draws each received item.
 */
package com.baidu.hi.luckymoney;

import android.os.Bundle;
import android.view.View;

import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.logic.AllGettedLuckyMoneyItem;
import com.baidu.hi.luckymoney.logic.AllLuckyMoneyGettedEvent;
import com.baidu.hi.utils.StatEvents;

/**
 * 全部领取的红包列表界面
 */
public class AllGettedLuckyMoneyFragment
        extends LuckyMoneyRecordFragment<AllGettedLuckyMoneyItem>
        implements AllGettedView {

    public AllGettedLuckyMoneyFragment() {
        super("AllGettedFragment");
    }

    public AllGettedPresenter newRecordPresenter() {
        return new AllGettedPresenter();
    }

    public AllGettedView getRecordView() {
        return this;
    }

    @Override
    public BaseView getMvpView() {
        return getRecordView();
    }

    @Override
    public BasePresenter createPresenter() {
        return newRecordPresenter();
    }

    /**
     * INVISIBLE rather than GONE keeps the empty view's space in the layout when it is hidden.
     */
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAllGetted(AllLuckyMoneyGettedEvent event) {
        // The header string takes two numbers: the count of packets received, then the overall
        // packet count. The total amount and the item list go to the page separately.
        showPage(String.format(getString(R.string.lucky_money_record_receive), event.getAllGettedMoneyNum(),
                event.getAllLuckyNum()), event.getAllGettedMoney(), event.getOpenedLuckyMoneyItems());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AllGettedPresenter) getPresenter()).init(getActivity());
        // The presenter gets the activity before the superclass setup runs, so it is bound before
        // any base-class work in that callback.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    void setYear(int year) {
        ((AllGettedPresenter) getPresenter()).setYear(year);
    }

    @Override
    void loadData() {
        ((AllGettedPresenter) getPresenter()).loadData();
    }

    @Override
    void openItem(AllGettedLuckyMoneyItem item) {
        ((AllGettedPresenter) getPresenter()).setFromChat(item.getFromChatType(),
                item.getFromChatId());
        ((AllGettedPresenter) getPresenter()).openLuckyMoney(item.getMoneyId());
        // The presenter is told which chat the packet came from before it opens the packet by its
        // id.
        StatEvents.reportCheckLmFromReceive();
    }

    @Override
    void bindRow(ViewHolder holder, AllGettedLuckyMoneyItem item) {
        holder.nameText.setText(item.getDisplayName());
        holder.timeText.setText(adapter.formatTimestamp(item.getTimestamp()));

        // The amount column shows the item's extra info in the item-count format, not a money
        // value.
        String num = String.format(getString(R.string.lucky_money_item_num), item.getExtraInfo());
        holder.amountText.setText(num);
        // The extra column is set to an empty string, so this row type shows nothing in that
        // field.
        holder.extraText.setText("");
    }

}
