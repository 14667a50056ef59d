/*
 * Shows the details of one transaction record passed in the start intent, building the page at
 * runtime by appending views to a single vertical container: header, progress nodes, detail rows,
 * action buttons, link buttons and a customer-service line. Paying, receiving a transfer, closing
 * an order and querying related orders each start a bean from PersonalBeanFactory. Results come
 * back through handleResponse and handleFailure, keyed by the same integer id given to getBean. A
 * successful close changes the record and rebuilds the whole container from it. A successful
 * payment or close sets a result and a flag that makes the next onResume finish the page. Related
 * orders are either picked from a list dialog or opened directly in a new instance of this
 * activity.
 */
package com.baidu.wallet.personal.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.PayCallBack;
import com.baidu.apollon.base.widget.NetImageView;
import com.baidu.apollon.statistics.PayStatisticsUtil;
import com.baidu.apollon.utils.DisplayUtils;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.datamodel.TransferRequest;
import com.baidu.wallet.base.widget.dialog.PromptDialog;
import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.ViewMappingUtil;
import com.baidu.wallet.base.widget.listview.bind;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.core.BaseActionBarActivity;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.paysdk.api.BaiduPay;
import com.baidu.wallet.personal.transfer.ReceiveMoneyHelper;
import com.baidu.wallet.personal.beans.CloseTransAccountBean;
import com.baidu.wallet.personal.beans.CloseTransBean;
import com.baidu.wallet.personal.beans.PersonalBeanFactory;
import com.baidu.wallet.personal.beans.QueryRelateBean;
import com.baidu.wallet.personal.beans.ReceiveMoneyBean;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse.SceneInfoBean;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse.TransDataBean;
import com.baidu.wallet.personal.datamodel.TransRelateOrderResponse;
import com.baidu.wallet.personal.datamodel.TransfRecvRequest;
import com.baidu.wallet.personal.ui.widget.BDProcessNodeView;
import com.baidu.wallet.utils.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易详情页
 * 
 */
public class MyTransCenterDetailActivity extends BaseActionBarActivity {

    @BindLayout("wallet_personal_detail_dialog_item")
    static class RelateOrderHolder extends BaseViewHolder<TransOrderListResponse.TransDataBean> {
        
        @bind("tv_name")
        TextView nameView;
        
        @bind("tv_state")
        TextView stateView;
        
        /**
         * Fills one related-order row with its goods name and state name. The position, context
         * and adapter parameters are not used.
         */
        @Override
        public void setView(TransOrderListResponse.TransDataBean data, int position,
                Context context, BaseListAdapter<TransOrderListResponse.TransDataBean> adapter) {
            nameView.setText(data.goods_name);
            stateView.setText(data.state_name);
        }
        
    }
    
    /**商品信息 ui封装
     * 
     */
    static class DetailItemView extends FrameLayout {

        /**
         * Left icon. setUp hides it, and it becomes visible only when setLeading receives a
         * non-empty URL.
         */
        @bind("img_left")
        NetImageView iconView;
        
        @bind("tv_name")
        TextView titleView;
        
        /**
         * Right arrow. It stays hidden unless setLeading receives a drawable. setPeekMore also
         * toggles its selected state to mark the expanded or collapsed rows.
         */
        @bind("img_right")
        ImageView arrowView;
        
        @bind("tv_des")
        TextView descView;
        
        public DetailItemView(Context context) {
            super(context);
            setUp(context);
        }
        
        public static DetailItemView create(Context context) {
            return new DetailItemView(context);
        }

        private void setUp(Context context) {
            LayoutInflater.from(getContext()).inflate(ResUtils.layout(context, "wallet_personal_trans_detail_listitem"),
                this, true);
            ViewMappingUtil.mapView(this, this);
            arrowView.setVisibility(GONE);
            iconView.setVisibility(GONE);
        }
        
        /**
         * Sets a placeholder logo first; a non-empty URL then replaces it with a network image. A
         * null or empty URL hides the icon, and a null drawable hides the arrow. For example,
         * addRelateView passes a null URL and an arrow drawable, which gives no icon and a visible
         * arrow.
         */
        @SuppressWarnings("deprecation")
        public void setLeading(Context context, String iconUrl, Drawable rightDrawable) {
            iconView.setImageDrawable(ResUtils.getDrawable(context, "wallet_base_authorize_wallet_logo"));
            if(TextUtils.isEmpty(iconUrl)) {
                iconView.setVisibility(GONE);
            } else {
                iconView.setVisibility(VISIBLE);
                iconView.setImageUrl(iconUrl);
            }
            if(rightDrawable == null) {
                arrowView.setVisibility(GONE);
            } else {
                arrowView.setVisibility(VISIBLE);
                arrowView.setImageDrawable(rightDrawable);
            }
        }
        
        /**
         * Takes CharSequence so the spans built by getStringWithColor keep their colours.
         * getStringWithColor returns null for empty input, and that null is passed straight to
         * setText here.
         */
        public void setTexts(CharSequence title, CharSequence detail) {
            titleView.setText(title);
            descView.setText(detail);
        }
    }

    /**
     * Tag for the close beans. gotoReceiveMoney and queryRelate pass getClass().getSimpleName()
     * instead, which gives the same string for this class.
     */
    private static final String BEAN_TAG = "MyTransCenterDetailActivity";
    /**
     * Receive request built by gotoReceiveMoney. It is kept on the activity so the id 9 branch of
     * handleResponse can mark it as gathered.
     */
    TransfRecvRequest mRequest;

    /**
     * Dialog id for the close confirmation. showDialog with this id reaches onPrepareDialog, which
     * sets the message and the positive button that sends the close request.
     */
    private final int DIALOG_CLOSE_TRANS = 20;

    private LayoutInflater mInflater;

    /**
     * Root vertical container. Every add* method appends to it, so the call order in
     * initViewAndActions fixes the top-to-bottom order of the page.
     */
    @bind("content_linear")
    LinearLayout mContentLinear;
    /**
     * Dialog id that onPrepareDialog turns into a notice showing off_msg, with a single
     * acknowledge button.
     */
    private final int DIALOG_OFF_LINE = 21;

    /**
     * Set after payment status 0 or a successful close. The next onResume then finishes the
     * activity.
     */
    private boolean mNeedFinish;

    /**
     * Record shown on the page, read from the intent by initBean. If it is null, init stops before
     * building any views. A successful close changes its state and state_name in place.
     */
    TransOrderListResponse.TransDataBean mTransDataBean;

    /**
     * 添加底部的支付/关闭按钮
     * 
     */
    private void addBottomButtonsView() {

        // Inflated without a parent. It only appears on the page through one of the two branches
        // below; otherwise the page has no pay or close bar.
        View view = mInflater.inflate(ResUtils.layout(mAct, "wallet_personal_trans_detail_bottombtns"), null);
        Button button = (Button) view.findViewById(ResUtils.id(mAct, "bd_wallet_pay"));
        Button closeBtn = (Button) view.findViewById(ResUtils.id(this, "bd_wallet_close_trans"));
        // Pending-receive case: order type 3, subtype 3, state 9. The pay button is relabelled and
        // close is hidden. confirmPay sends this same combination to gotoReceiveMoney instead of
        // the payment SDK.
        if (mTransDataBean.order_type==3 && mTransDataBean.state==9 && mTransDataBean.order_subtype==3 ) { //待收款
            button.setText(ResUtils.getString(mAct, "wallet_transfer_sure_receive"));
            closeBtn.setVisibility(View.GONE);
            mContentLinear.addView(view);
        } else if(mTransDataBean.state == 1 && !isStrEmpty(mTransDataBean.pay_url) ) {
            // This branch needs state 1 and a non-empty pay_url. The close button shows only for
            // order type 3. Example: order_type 2, state 1 and pay_url set give a pay button with
            // no close button.
            button.setText(ResUtils.getString(mAct, "bd_wallet_confirm_pay"));
            // 关闭支付
            if(mTransDataBean.order_type==3 
                    && mTransDataBean.state==1) {
                closeBtn.setVisibility(View.VISIBLE);
            }else {
                closeBtn.setVisibility(View.GONE);
            }
            
            mContentLinear.addView(view);
        }

        
        // Both branches share confirmPay, which chooses the flow from the order type, subtype and
        // state.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmPay();
            }

        });
        
        // Close only opens the confirmation dialog. The request itself is sent from the positive
        // button wired in onPrepareDialog.
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DIALOG_CLOSE_TRANS);
            }

        });
        
    }

    /**
     * 添加底部的客服文字
     * 
     */
    private void addBottomKefuView() {
        // In a vertical LinearLayout, a zero-height child with weight 1 takes up the leftover
        // height, which pushes the service line added next down to the bottom.
        View bottom = new View(getActivity());
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        layoutparams.weight = 1;
        mContentLinear.addView(bottom, layoutparams);
        
        View view = mInflater.inflate(ResUtils.layout(getActivity(), "wallet_personal_trans_detail_kefu"), null,
                false);
        TextView contactTview = (TextView) view.findViewById(ResUtils.id(mAct, "bd_wallet_kefu"));
        String contact = mTransDataBean.service_title;
        final String contact_url = mTransDataBean.service_url;
        // The service line is added only if the title and URL are both non-empty and the URL
        // matches StringUtil.AcceptUrlPat. Otherwise only the spacer is added.
        if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(contact_url)
                && StringUtil.AcceptUrlPat.matcher(contact_url).matches()) {
            contactTview.setText(contact);
            contactTview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the service URL with an implicit ACTION_VIEW intent, so another app
                    // handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contact_url)));
                }

            });
            mContentLinear.addView(view);
        }
    }

    /**
     * 添加头部的状态信息
     */
    private void addHeaderView() {
        // With attachToRoot true, inflate returns the container itself, not the header. The
        // findViewById calls below therefore search the whole container. The header is the first
        // child appended, including after a rebuild.
        View view = mInflater.inflate(ResUtils.layout(this, "wallet_personal_trans_detail_header"),
                mContentLinear, true);
        TextView hintView = (TextView) view.findViewById(ResUtils.id(this, "bd_wallet_result_tip"));
        hintView.setText(mTransDataBean.goods_desc);

        TextView resultView = (TextView) view.findViewById(ResUtils.id(this, "bd_wallet_result"));
        resultView.setText(mTransDataBean.state_name);
        // The text colour comes from OrderStateColorHelper, looked up from the pair of order type
        // and state.
        resultView.setTextColor(new OrderStateColorHelper(getActivity()).getStateColor(mTransDataBean.order_type, mTransDataBean.state));

        TextView priceView = (TextView) view.findViewById(ResUtils.id(this, "bd_wallet_price"));
        String plus_sign = "";
        // behav picks the sign prefix: 1 gives "-", 2 gives "+", and 0 or any other value gives
        // none. Example: behav 2 with goods_amount "10.00" shows "+10.00".
        if (mTransDataBean.behav == 0) {
            plus_sign = "";
        } else if (mTransDataBean.behav == 1) {
            plus_sign = "-";
        } else if (mTransDataBean.behav == 2) {
            plus_sign = "+";
        }

        priceView.setText(plus_sign + mTransDataBean.goods_amount);

        TextView saveView = (TextView) view.findViewById(ResUtils.id(this, "bd_wallet_save"));
        // Order type 3 shows fee_amount and type 2 shows save_amount, each only when it is greater
        // than zero; "0.00" compares equal to zero, so the line is hidden. A non-empty amount must
        // be a decimal string, because new BigDecimal throws NumberFormatException otherwise.
        if (mTransDataBean.order_type == 3) {
            if (!TextUtils.isEmpty(mTransDataBean.fee_amount) && new BigDecimal(mTransDataBean.fee_amount).compareTo(BigDecimal.ZERO) > 0) {
                saveView.setText(String.format(
                        ResUtils.getString(mAct, "bd_wallet_save_yuan_trans"),
                        mTransDataBean.fee_amount));
            } else {
                saveView.setVisibility(View.GONE);
            }

        } else if(mTransDataBean.order_type == 2){
            if (!TextUtils.isEmpty(mTransDataBean.save_amount) && new BigDecimal(mTransDataBean.save_amount).compareTo(BigDecimal.ZERO) > 0) {
                saveView.setText(String.format(
                        ResUtils.getString(mAct, "bd_wallet_save_yuan"),
                        mTransDataBean.save_amount));
            } else {
                saveView.setVisibility(View.GONE);
            }
        } else {
            saveView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the detail rows in this order: scene-info rows, goods link, merchant name, payment
     * method, time and transaction number. Then it adds the related-order row and the expandable
     * extra rows. Each fixed row appears only when its field is non-empty.
     */
    private void addItemListView() {
        if (mTransDataBean.scene_info!=null && mTransDataBean.scene_info.length>0) {
            // Each scene entry becomes one row. Text between '#' pairs in its description is drawn
            // in the text6 colour.
            for (SceneInfoBean bean : mTransDataBean.scene_info) {
                DetailItemView container = DetailItemView.create(getActivity());
                container.setTexts(bean.title, getStringWithColor(bean.desc,
                           ResUtils.getColor(getActivity(), "wallet_base_font_text6Color")));
                mContentLinear.addView(container);
            }
        }
        
        // The goods row needs both goods_url and sp_title. It shows sp_icon and an arrow, and
        // tapping it opens goods_url with ACTION_VIEW.
        if(mTransDataBean.goods_details != null && !isStrEmpty(mTransDataBean.goods_details.goods_url) && !isStrEmpty(mTransDataBean.goods_details.sp_title)) {
            DetailItemView container = DetailItemView.create(getActivity());
            container.setLeading(getActivity(), mTransDataBean.goods_details.sp_icon, ResUtils.getDrawable(getActivity(), "wallet_personal_trans_detail_right_bow"));
            container.setTexts(mTransDataBean.goods_details.sp_title, mTransDataBean.goods_details.query_goods_url_desc);
            container.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mTransDataBean.goods_details.goods_url));
                    startActivity(intent);
                }

            });
            mContentLinear.addView(container);
            addListDivider();
        }
        // The row labels are literal strings, not resources. The value comes straight from the
        // record field.
        if (!isStrEmpty(mTransDataBean.sp_name)) {
            DetailItemView container = DetailItemView.create(getActivity());
            container.setTexts("商户名称", mTransDataBean.sp_name);
            mContentLinear.addView(container);
            addListDivider();
        }
        if (!isStrEmpty(mTransDataBean.pay_info)) {
            DetailItemView container = DetailItemView.create(getActivity());
            container.setTexts("支付方式", mTransDataBean.pay_info);
            mContentLinear.addView(container);
            addListDivider();
        }

        if (!isStrEmpty(mTransDataBean.create_time)) {
            DetailItemView container = DetailItemView.create(getActivity());
            container.setTexts("交易时间", mTransDataBean.create_time);
            mContentLinear.addView(container);
            addListDivider();
        }
        if (!isStrEmpty(mTransDataBean.trans_di)) {
            DetailItemView container = DetailItemView.create(getActivity());
            container.setTexts("交易单号", mTransDataBean.trans_di);
            mContentLinear.addView(container);
            addListDivider();
        }
        // The related-order row and the extra-detail rows are appended after all the fixed rows
        // above.
        addRelateView();
        setPeekMore();
    }

    /**
     * 添加链接按钮
     * 
     */

    private void addLinkButtons() {
        // A missing or empty link_button array adds nothing. Otherwise the same bottom-bar layout
        // as addBottomButtonsView is inflated again, so both bars can appear on the page.
        if(mTransDataBean.link_button == null || mTransDataBean.link_button.length == 0) {
            return;
        }
        View view = mInflater.inflate(ResUtils.layout(getActivity(), "wallet_personal_trans_detail_bottombtns"), null);
        mContentLinear.addView(view);
        Button confirmButton = (Button) view.findViewById(ResUtils.id(mAct, "bd_wallet_pay"));
        // The first entry labels the pay-position button. A second entry labels the close-position
        // button; with only one entry, that button is hidden.
        confirmButton.setText(mTransDataBean.link_button[0].name);
        confirmButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        Button closeBtn = (Button) view.findViewById(ResUtils.id(this, "bd_wallet_close_trans"));
        if(mTransDataBean.link_button.length >= 2) {
            closeBtn.setText(mTransDataBean.link_button[1].name);
            closeBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }
    }

    private void addListDivider() {
    }

    /**
     * 添加流程进度底部
     * 
     */
    private void addNodeFlowView() {
        // No progress object means no node view is added.
        if (mTransDataBean.progress == null) {
            return;
        }
        // attachToRoot is true, so the returned view is the container, and the id lookups below
        // search all of its children.
        View view = mInflater.inflate(ResUtils.layout(this, "wallet_personal_trans_nodes_view"),
                mContentLinear, true);
        BDProcessNodeView nodesView = (BDProcessNodeView) view.findViewById(ResUtils.id(this,
                "proccess_node"));
        nodesView.setNode(mTransDataBean.progress);

        View arrow = view.findViewById(ResUtils.id(this, "wallet_personal_refund_arrowrectangle"));

        TextView msgView = (TextView) view.findViewById(ResUtils.id(this,
                "wallet_personal_refund_result_msg"));
        // A non-empty desc is shown with its arrow. An empty desc hides the arrow and leaves the
        // message text as the layout set it.
        if(!isStrEmpty(mTransDataBean.progress.desc)) {
            msgView.setText(mTransDataBean.progress.desc);
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.GONE);
        }
    }
    
    private void addRelateView() {
        // No relate_order means no row. Otherwise the row shows title and query_desc with an
        // arrow, and tapping it queries related orders by this record's order_no. The result
        // arrives under id 528.
        if(mTransDataBean.relate_order == null) {
            return;
        }
        DetailItemView orderdesc = DetailItemView.create(getActivity());
        orderdesc.setTexts(mTransDataBean.relate_order.title, mTransDataBean.relate_order.query_desc);
        orderdesc.setLeading(getActivity(), null, ResUtils.getDrawable(getActivity(), "wallet_personal_trans_detail_right_bow"));
        orderdesc.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                queryRelate(mTransDataBean.order_no);
            }
        });
        mContentLinear.addView(orderdesc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Shows the loading dialog, then sends order_no and the account token through bean id 2.
     * Success returns in the id 2 branch of handleResponse; failure goes to handleFailure, which
     * closes the loading dialog.
     */
    private void closeTrans() {
        showLoadingDialog();
        CloseTransBean bean = (CloseTransBean) PersonalBeanFactory.getInstance().getBean(mAct,
                2, BEAN_TAG);
        bean.setParams(mTransDataBean.order_no,
                AccountManager.getInstance(mAct).getBfbToken());
        bean.setResponseCallback(this);
        bean.execBean();
    }

    /**
     * Same pattern as closeTrans, but with bean id 3.
     */
    private void closeTransAccount() {
        showLoadingDialog();
        CloseTransAccountBean bean = (CloseTransAccountBean) PersonalBeanFactory.getInstance().getBean(mAct,
                3, BEAN_TAG);
        bean.setParams(mTransDataBean.order_no,
                AccountManager.getInstance(mAct).getBfbToken());
        bean.setResponseCallback(this);
        bean.execBean();
    }

    /**
     * 根据订单类型，决定支付走哪一个模块
     * 
     */
    private void confirmPay() {
        // maps carries the pay_from extra to doPay. Type 2 with subtype 1 or 2 gets its own tag.
        // Type 3 with subtype 1 or 2 first caches a TransferRequest holding the subtype. Type 3,
        // subtype 3, state 9 goes to the receive flow and returns without paying. Any other
        // combination pays with an empty map.
        Map<String, Object> maps = new HashMap<String, Object>();
        if (mTransDataBean.order_type==2 
                && mTransDataBean.order_subtype==1) {
            maps.put("pay_from", "pay_from_huafei");
        } else if (mTransDataBean.order_type==2 
                && mTransDataBean.order_subtype==2) {
            maps.put("pay_from", "pay_from_traffic");
        } else if (mTransDataBean.order_type==3) { // 转账
            if (mTransDataBean.order_subtype==1 || mTransDataBean.order_subtype==2) { // 转账
                TransferRequest request = new TransferRequest();
                request.mTransferType = mTransDataBean.order_subtype;
                // Stored under "request_id_transfer" before doPay is called.
                BeanRequestCache.getInstance().addBeanRequestToCache(
                        "request_id_transfer", request);
                maps.put("pay_from", "pay_from_zhuanzhang");
            }  else if (mTransDataBean.order_subtype==3 && mTransDataBean.state == 9 ) {
                gotoReceiveMoney();
                return;
            }
        }

        // Without pay_url nothing is launched. Example: type 3, subtype 1 with an empty pay_url
        // still caches the TransferRequest but does not pay.
        if(isStrEmpty(mTransDataBean.pay_url)) {
            return;
        }
        
        // A status code of 0 sets the result and the finish flag, so the page closes on the next
        // onResume. Any other code leaves the page as it is.
        BaiduPay.getInstance().doPay(mAct, mTransDataBean.pay_url, new PayCallBack() {

            @Override
            public void onPayResult(int statusCode, String webResult) {
                if (statusCode == 0) {
                    returnSuccessResult();
                    mNeedFinish = true;
                }
            }
        }, maps);
    }
    
    /**
     * Puts the record in as a Serializable extra under the key initBean reads back.
     * showRelateListDialog uses it too, to open related orders.
     */
    public static Intent getStartIntent(Context context, TransOrderListResponse.TransDataBean detail) {
        Intent detailIntent = new Intent(context, MyTransCenterDetailActivity.class);
        detailIntent.putExtra("extra_trans_record", detail);
        return detailIntent;
    }
    
    /**
     * Drops the '#' markers and colours the text between each pair. Example: "a#b#c" gives "abc"
     * with "b" coloured. An unmatched '#' is dropped and the rest is appended uncoloured, so "a#b"
     * gives "ab". Null or empty input returns null.
     */
    private SpannableStringBuilder getStringWithColor(String source, final int color) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // 两个'#'之间的文字使用指定颜色
        for (int startPos = 0; startPos < source.length();) {
            int openPos = source.indexOf('#', startPos);
            if (openPos == -1) {
                spannableString.append(source.substring(startPos));
                break;
            }
            spannableString.append(source.substring(startPos, openPos));
            int closePos = source.indexOf('#', openPos + 1);
            if (closePos == -1) {
                spannableString.append(source.substring(openPos + 1));
                break;
            }
            SpannableString subSS = new SpannableString(source.substring(openPos + 1, closePos));
            // closePos - openPos - 1 is exactly the length of the marked substring. "##" gives an
            // empty string with a zero-length span.
            subSS.setSpan(new ForegroundColorSpan(color),
                    0, closePos - openPos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.append(subSS);
            // The next search starts just after the closing marker.
            startPos = closePos + 1;
        }
        return spannableString;
    }

    /**
     * recvAmount is set only when goods_amount contains '+' or '-', and then its first character
     * is dropped: "+12.50" gives "12.50". received_flag "0" caches the request and hands over to
     * ReceiveMoneyHelper. Flag "1" caches it and sends bean id 9 directly. Any other flag builds
     * the request and sends nothing.
     */
    private void gotoReceiveMoney() {
        mRequest = new TransfRecvRequest();
        if(mTransDataBean.goods_amount.contains("+") || mTransDataBean.goods_amount.contains("-"))
        mRequest.recvAmount = mTransDataBean.goods_amount.substring(1);
        mRequest.idt = mTransDataBean.order_no;
        mRequest.recv_card_num = mTransDataBean.recv_card_num;
        if("0".equals(mTransDataBean.received_flag)){
            mRequest.phone = mTransDataBean.recv_mobile;
            BeanRequestCache.getInstance().addBeanRequestToCache(
                    "request_id_tranfer_recv", mRequest);
            ReceiveMoneyHelper.getInstance().startReceive(mAct, null);
        } else if("1".equals(mTransDataBean.received_flag)) {
            showLoadingDialog();
            mRequest.sms_code = "000000"; // 短信可以不需要用户操作
            BeanRequestCache.getInstance().addBeanRequestToCache(
                    "request_id_tranfer_recv", mRequest);
            ReceiveMoneyBean bean = (ReceiveMoneyBean) PersonalBeanFactory.getInstance().getBean(mAct,
                    9, this.getClass().getSimpleName());
            bean.setResponseCallback(this);
            bean.execBean();
        }
    }

    /**
     * A missing extra, or one of the wrong type, finishes the activity and leaves mTransDataBean
     * null. Otherwise it logs a statistics event with the order type.
     */
    private void initBean() {
        Serializable sObj = getIntent().getSerializableExtra("extra_trans_record");
        if (sObj == null || !(sObj instanceof TransOrderListResponse.TransDataBean)) {
            // finish() does not stop this method or the caller. The return here, together with the
            // null check in init, keeps view building from running without a record.
            finish();
            return;
        }
        mTransDataBean = (TransOrderListResponse.TransDataBean) sObj;
        PayStatisticsUtil.onEventWithValue("transDetailOrderType", String.valueOf(mTransDataBean.order_type));
    }

    private void initTitleBar() {
        initActionBar("bd_wallet_trans_detail");
    }

    /**
     * Order matters, because each step appends to the same container: header, progress, rows, pay
     * and close bar, link buttons, then the spacer and service line last.
     */
    private void initViewAndActions() {
        addHeaderView();

        addNodeFlowView();

        addItemListView();
        
        addBottomButtonsView();
        
        addLinkButtons();

        addBottomKefuView();
    }

    /**
     * Shows loading and sends order_no through bean id 528. handleResponse closes the loading and
     * passes the response to showRelateListDialog.
     */
    private void queryRelate(String orderNo) {
        showLoadingDialog();
        QueryRelateBean bean = (QueryRelateBean) PersonalBeanFactory.getInstance().getBean(getActivity(),
                528, this.getClass().getSimpleName());
        bean.setParams(orderNo);
        bean.setResponseCallback(this);
        bean.execBean();
    }

    /**
     * The caller receives result code 0 with an empty intent.
     */
    private void returnSuccessResult() {
        setResult(0, new Intent());
    }
    
    /**
     * All three rows are created first so the toggle listener can refer to them. The "more" header
     * row is added only when both trans_type_name and order_no are present; in that case the two
     * detail rows start hidden. Example: trans_type_name set with an empty order_no adds only a
     * visible type row, with no toggle.
     */
    private void setPeekMore() {
        final DetailItemView orderType = DetailItemView.create(getActivity());
        final DetailItemView orderNum = DetailItemView.create(getActivity());
        final DetailItemView orderMch = DetailItemView.create(getActivity());
        
        if (!isStrEmpty(mTransDataBean.trans_type_name) && !isStrEmpty(mTransDataBean.order_no)) {
            orderType.setTexts("更多交易详情", "查看");
            orderType.setLeading(getActivity(), null, ResUtils.getDrawable(getActivity(), "wallet_personal_trans_arrow_down_more_info"));
            orderNum.setVisibility(View.GONE);
            orderMch.setVisibility(View.GONE);
            orderType.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 展开或收起更多交易详情
                    if(orderNum.getVisibility() == View.GONE) {
                        orderNum.setVisibility(View.VISIBLE);
                        orderMch.setVisibility(View.VISIBLE);
                        orderType.arrowView.setSelected(true);
                    } else {
                        orderNum.setVisibility(View.GONE);
                        orderMch.setVisibility(View.GONE);
                        orderType.arrowView.setSelected(false);
                    }
                }
            });
            mContentLinear.addView(orderType);
            addListDivider();
        }
        
        if (!isStrEmpty(mTransDataBean.trans_type_name)) {
            orderNum.setTexts("交易类型", mTransDataBean.trans_type_name);
            mContentLinear.addView(orderNum);
            addListDivider();
        }
        
        if (!isStrEmpty(mTransDataBean.order_no)) {
            orderMch.setTexts("商户单号", mTransDataBean.order_no);
            mContentLinear.addView(orderMch);
            addListDivider();
        }
    }
    
    /**
     * A null response does nothing. An empty trans_info shows a toast whose text depends on
     * whether order_type is 8. For other order types, the entries are listed in a dialog. For type
     * 8, the related order opens directly only when there is exactly one entry.
     */
    private void showRelateListDialog(TransRelateOrderResponse response) {
        if(response == null) {
            return;
        }
        if(response.trans_info == null || response.trans_info.length == 0) {
            if(mTransDataBean.order_type==8) {
                GlobalUtils.toast(mAct, "原始交易已删除");
                return;
            }
            GlobalUtils.toast(mAct, "退款交易已删除");
            return;
        }
        
        if(mTransDataBean.order_type!=8) {
            final Dialog dialog = new Dialog(getActivity(), ResUtils.style(getActivity(), "EbpayPromptDialog"));
            dialog.setContentView(ResUtils.layout(getActivity(), "wallet_personal_order_list_dialog"));
            
            ListView listView = (ListView) dialog.findViewById(ResUtils.id(getActivity(), "listview"));
            TextView titleView = (TextView) dialog.findViewById(ResUtils.id(getActivity(), "tv_title"));
            titleView.setText(String.format("当前有%s笔关联交易", response.trans_info.length));
            
            RelateOrderAdapter adapter = new RelateOrderAdapter(getActivity());
            listView.setAdapter(adapter);
            
            // set the height of the list
            if(response.trans_info.length >= 7) {
                final View item = LayoutInflater.from(getActivity()).inflate(ResUtils.layout(getActivity(), "wallet_personal_detail_dialog_item"),
                        new FrameLayout(getActivity()), true);
                item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                
                LogUtil.d("showRelateListDialog", "item height:" + item.getMeasuredHeight());
                
                LinearLayout.LayoutParams listparams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                listparams.height = (int) (item.getMeasuredHeight() * 6.5f);
                
                LogUtil.d("showRelateListDialog", "listview height:" + listparams.height);
                
            }
            
            adapter.initList(new ArrayList<TransOrderListResponse.TransDataBean>(Arrays.asList(response.trans_info)));
            
            // Tapping an entry dismisses the dialog and opens a new detail page for that record.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                        long id) {
                    dialog.dismiss();
                    startActivity(getStartIntent(getActivity(), (TransDataBean) parent.getItemAtPosition(pos)));
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window spans the full display width. Its y offset is half of the display height
            // minus the window's current height attribute.
            lp.width = DisplayUtils.getDisplayWidth(getActivity());
            lp.y = (DisplayUtils.getDisplayHeight(getActivity()) - lp.height) / 2;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(ResUtils.style(getActivity(), "DialogWindowAnim"));
            
            dialog.show();
        } else {
            if(response.trans_info.length == 1) {
                startActivity(getStartIntent(getActivity(), response.trans_info[0]));
            }
        }
    }

    /**
     * Shared by every bean: closes the loading dialog and shows desc. When desc is empty it falls
     * back to the close-failure string, whatever the bean id.
     */
    @Override
    public void handleFailure(int id, int code, String desc) {
        super.handleFailure(id, code, desc);
        closeLoadingDialog();
        if (TextUtils.isEmpty(desc)) {
            desc = ResUtils.getString(mAct, "bd_wallet_close_trans_fail");
        }
        GlobalUtils.toast(mAct, desc);
    }

    @Override
    public void handleResponse(int id, Object obj, String responseString) {
        // Dispatches on the id passed to getBean: 528 is the related-order query, 2 is close, and
        // 9 is receive.
        if (id == 528) {
            closeLoadingDialog();
            showRelateListDialog((TransRelateOrderResponse)obj);
        } else if (id == 2) {
            closeLoadingDialog();
            returnSuccessResult();
            mNeedFinish = true;
            // State 5 with the cancelled name no longer matches the state 1 pay branch. The
            // container is cleared and rebuilt from the updated record, so the header and buttons
            // change without a reload.
            mTransDataBean.state = 5;
            mTransDataBean.state_name = ResUtils.getString(mAct, "bd_wallet_trans_cancel");
            mContentLinear.removeAllViews();
            
            initViewAndActions();
        } else if(id==9) {
            closeLoadingDialog();
            // Marks the cached receive request as gathered, then tells ReceiveMoneyHelper that the
            // receive succeeded.
            mRequest.isGatheringSuccess = true;
            ReceiveMoneyHelper.getInstance().onReceiveSuccess(mAct, null);
        }
    }

    @Override
    protected void init(View view) {
        ViewMappingUtil.mapView(this, view);
        mInflater = LayoutInflater.from(getActivity());
        initBean();
        if (mTransDataBean == null) {
            return;
        }
        initTitleBar();

        initViewAndActions();
    }

    @Override
    protected int onBindLayoutId() {
        return ResUtils.layout(getActivity(), "wallet_personal_trans_detail_content");
    }

    /**
     * Both branches cast the dialog to PromptDialog. The close id sets the confirmation message
     * and a positive button that calls closeTrans. The offline id shows off_msg with the negative
     * button hidden. Any other id goes to super.
     */
    @Override
    public void onPrepareDialog(int id, final Dialog dialog) {
        if (id == DIALOG_CLOSE_TRANS) {
            PromptDialog dialogObject = (PromptDialog) dialog;
            dialogObject.setMessage(ResUtils.getString(mAct, "bd_wallet_confirm_colose_trans"));
            dialogObject.setPositiveBtn(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeTrans();
                }

            });
        } else if(id == DIALOG_OFF_LINE) {
            PromptDialog dialogObject = (PromptDialog) dialog;
            dialogObject.setMessage(mTransDataBean.off_msg);
            dialogObject.hideNegativeButton();
            dialogObject.setPositiveBtn(ResUtils.getString(mAct, "ebpay_know"), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // do nothing
                }

            });
            
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Finishes once mNeedFinish is set, for example on returning from a payment that reported
     * status 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNeedFinish) {
            finish();
        }
    }

}
