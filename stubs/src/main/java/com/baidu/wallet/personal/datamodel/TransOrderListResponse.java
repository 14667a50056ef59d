// Stand-in for the wallet SDK's trade-list answer (com.baidu.wallet.personal.datamodel
// .TransOrderListResponse), which comes from the wallet service: its data fields only.
package com.baidu.wallet.personal.datamodel;

import java.io.Serializable;

public class TransOrderListResponse implements Serializable {
    public TransInfoBean[] trans_info;
    public OrderTypeMenuBean[] order_type_menu;
    public ThroughDataBean through_data;
    public int is_exist_next_page;

    public static class TransInfoBean implements Serializable {
        public String group_di;
        public String group_name;
        public TransDataBean[] trans_data;
    }

    public static class OrderTypeMenuBean implements Serializable {
        public int type_value;
        public String type_name;
    }

    public static class ThroughDataBean implements Serializable {
        public String last_query_order_ctime;
        public String last_query_di;
    }

    public static class SceneInfoBean implements Serializable {
        public String title;
        public String desc;
    }

    public static class GoodsDetails implements Serializable {
        public String goods_url;
        public String sp_title;
        public String sp_icon;
        public String query_goods_url_desc;
    }

    public static class LinkButton implements Serializable {
        public String name;
    }

    public static class Progress implements Serializable {
        public String desc;
    }

    public static class RelateOrder implements Serializable {
        public String title;
        public String query_desc;
    }

    public static class TransDataBean implements Serializable {
        /** 1 for a group header row. */
        public int ITEM_TYPE;
        public String group_name;
        public String order_no;
        public int order_type;
        public int order_subtype;
        public int state;
        public String state_name;
        public int behav;
        public String amount_type;
        public String goods_name;
        public String goods_amount;
        public String goods_desc;
        public GoodsDetails goods_details;
        public String fee_amount;
        public String save_amount;
        public String create_time;
        public String create_time_desc;
        public String pay_info;
        public String pay_url;
        public String sp_name;
        public String sp_url;
        public String trans_di;
        public String trans_type_name;
        public String off_msg;
        public String received_flag;
        public String recv_card_num;
        public String recv_mobile;
        public String service_title;
        public String service_url;
        public LinkButton[] link_button;
        public Progress progress;
        public RelateOrder relate_order;
        public SceneInfoBean[] scene_info;
    }
}
