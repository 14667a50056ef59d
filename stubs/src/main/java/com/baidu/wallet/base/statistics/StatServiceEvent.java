// Stand-in for the wallet SDK's statistics event names (com.baidu.wallet.base.statistics.StatServiceEvent).
package com.baidu.wallet.base.statistics;

public class StatServiceEvent {
    public static final String EVENT_CHARGE_COSTOMER_SERVICE_CLICK = "charge_costomer_service_click";
    public static final String EVENT_PAY_TYPE_SETTED_REORDE = "pay_type_setted_reorde";
    public static final String EVENT_STARK_ADD_CARD = "stark_add_card";
    public static final String EVENT_STARK_AUTH = "stark_auth";
    public static final String EVENT_STARK_BALANCE_QUOTA = "stark_balance_quota";
    public static final String EVENT_WITHDRAW_ALL_CLICK = "withdraw_all_click";
    public static final String EVENT_WITHDRAW_APPLY_QUERY = "withdraw_apply_query";
    public static final String EVENT_WITHDRAW_BIND_CARD_STATE = "withdraw_bind_card_state";
    public static final String EVENT_WITHDRAW_BTN_CLICK = "withdraw_btn_click";
    public static final String EVENT_WITHDRAW_COSTOMER_SERVICE_CLICK = "withdraw_costomer_service_click";
    public static final String EVENT_WITHDRAW_INPUT_EXTRA_AMOUNT = "withdraw_input_extra_amount";
    public static final String EVENT_WITHDRAW_INPUT_EXTRA_QUOTA = "withdraw_input_extra_quota";
}
