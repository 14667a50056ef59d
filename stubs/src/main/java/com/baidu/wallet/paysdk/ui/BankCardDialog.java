// Stand-in for the wallet SDK's bank card chooser (com.baidu.wallet.paysdk.ui.BankCardDialog): a
// list of the user's cards; tapping a supported one chooses it and closes the dialog.
package com.baidu.wallet.paysdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BankCardDialog extends Dialog {
    private final LinearLayout list;
    private int chooseIndex = -1;
    private IListItemClickCallback itemClickCallback;

    public interface IListItemClickCallback {
        void onChangeSucceed();
    }

    public static class CardDisplayInfo {
        public final String imgUrl;
        public final String bankName;
        public final String isSupport;
        public final String disabledReason;

        public CardDisplayInfo(String imgUrl, String bankName, String isSupport, String disabledReason) {
            this.imgUrl = imgUrl;
            this.bankName = bankName;
            this.isSupport = isSupport;
            this.disabledReason = disabledReason;
        }
    }

    public BankCardDialog(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
    }

    /** Shows the cards, the selected one marked; -1 chosen until a card is tapped. */
    public void setBankList(List<CardDisplayInfo> cards, int selected, boolean enableAdd, int bindAfter, String spNo) {
        chooseIndex = -1;
        list.removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            final int index = i;
            CardDisplayInfo card = cards.get(i);
            boolean supported = "1".equals(card.isSupport);
            TextView row = new TextView(getContext());
            row.setText(supported || card.disabledReason == null ? card.bankName : card.bankName + " " + card.disabledReason);
            row.setTextColor(i == selected ? Color.rgb(0xF5, 0x7C, 0x00) : supported ? Color.DKGRAY : Color.LTGRAY);
            row.setEnabled(supported);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseIndex = index;
                    if (itemClickCallback != null) {
                        itemClickCallback.onChangeSucceed();
                    }
                    dismiss();
                }
            });
            list.addView(row);
        }
    }

    public int getChooseIndex() {
        return chooseIndex;
    }

    public void setOnIListItemClickCallback(IListItemClickCallback callback) {
        this.itemClickCallback = callback;
    }
}
