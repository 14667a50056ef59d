package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.activities.ShowLocationDetailActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.LocationContent;
import com.baidu.hi.message.richmedia.LocationMessage;
import com.baidu.hi.message.richmedia.RichMessageTextItem;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.widget.ChatListView;

/**
 * 地址消息列表项
 */
public class LocationListItem2 extends ChatItemBase {
    RelativeLayout locationLayout;
    TextView nameText;
    TextView addressText;

    public LocationListItem2(Context context, int count, ChatListView chatListView) {
        super(context, count, chatListView);
        layoutResId = 2131361977;
        type = 73;
    }

    private void initView() {
        nameText.setVisibility(View.INVISIBLE);
        addressText.setVisibility(View.INVISIBLE);
    }

    @Override
    public View inflateView(View paramView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(R.id.list_item_icon);
        displayName = (TextView) view.findViewById(R.id.text_user_name);
        locationLayout = (RelativeLayout) view.findViewById(R.id.chat_location_content);
        nameText = (TextView) view.findViewById(R.id.location_title);
        addressText = (TextView) view.findViewById(R.id.location_addr);
        view.setTag(this);
        return view;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        return locationLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        initView();
        super.updateAvatar(chatInformation);
        updateGroupDisplayName(chatInformation);
        final MsgEngine msg = chatInformation.getChatMessage();
        if (msg != null && msg.isLocation()) {
            LocationMessage locationMsg = (LocationMessage) msg;
            locationMsg.accept(new MsgEngine.LocationVisitor() {
                @Override
                public void visitLocation(final LocationContent location) {

                }

                @Override
                public void visitAddress(final RichMessageTextItem name, final RichMessageTextItem address,
                        final LocationContent location) {
                    locationLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            ShowLocationDetailActivity.chatInformation = chatInformation;

                            Intent intent = new Intent(context, ShowLocationDetailActivity.class);
                            intent.putExtra("latitude", location.getLatitude());
                            intent.putExtra("longitude", location.getLongitude());
                            intent.putExtra("name", name.getContent());
                            intent.putExtra("address", address.getContent());
                            context.startActivity(intent);
                        }

                    });
                }

                @Override
                public void visitTitle(RichMessageTextItem title) {
                    nameText.setVisibility(View.VISIBLE);
                    if (StringUtils2.isNotEmpty(title.getContent())) {
                        nameText.setText(title.getContent());
                    } else {
                        nameText.setText(context.getString(R.string.location_display_msg));
                    }
                }

                @Override
                public void visitAddr(RichMessageTextItem addr) {
                    if (StringUtils2.isNotEmpty(addr.getContent())) {
                        addressText.setVisibility(View.VISIBLE);
                        addressText.setText(addr.getContent());
                    }
                }

            });
        }
    }
}
