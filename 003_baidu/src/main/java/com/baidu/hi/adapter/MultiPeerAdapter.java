/*
 * Shows one list row for each ClientInfo entry that MultiPeerUtil returns: its device, location,
 * time, a platform icon and a button whose tap calls LoginLogic.kickoutPeer for that entry. The
 * list is held in peers. getView binds a row position straight into it and gives that position to
 * a KickoutClickListener, which reads the same list again when tapped. refresh() swaps in a new
 * list from MultiPeerUtil.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.DateUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class MultiPeerAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Package-private so the inner click listener can read it at tap time. It is replaced as a
     * whole by refresh().
     */
    List<ClientInfo> peers;

    public MultiPeerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // getCount calls peers.size() directly, so this list must not be null.
        peers = MultiPeerUtil.getInstance().getMultiPeerInfos();
    }

    @Override
    public int getCount() {
        return peers.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound by index into peers, not through getItem, which always yields null here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PeerViewHolder holder;

        // The five child views are looked up only when a row is first inflated; a recycled row
        // gets them back from its tag.
        if (convertView == null) {
            holder = new PeerViewHolder();
            convertView = layoutInflater.inflate(R.layout.setting_multipeer_item, null);
            holder.deviceNameView = (TextView) convertView.findViewById(R.id.tv_multipeer_platform);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_multipeer_time);
            holder.platformIcon = (ImageView) convertView.findViewById(R.id.iv_multipeer_platform);
            holder.kickoutButton = (TextView) convertView.findViewById(R.id.btn_kickout);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_multipeer_location);

            convertView.setTag(holder);
        } else {
            holder = (PeerViewHolder) convertView.getTag();
        }
        // time is multiplied by the long literal 1000L, so the product is computed as a long. A
        // time of 2,000,000,000 gives 2,000,000,000,000, which would overflow an int. The value is
        // formatted twice, as month-day and as hour-minute, joined by three spaces.
        String date = DateUtil.formatTime(peers.get(position).time * 1000L, "MM-dd");
        String time = DateUtil.formatTime(peers.get(position).time * 1000L, "HH:mm");
        holder.timeView.setText(date + "   " + time);
        holder.deviceNameView.setText(peers.get(position).device);
        holder.locationView.setText(peers.get(position).location);

        // Only these five exact platform values pick an icon. Any other value, such as 0x03,
        // leaves the icon as it was.
        switch (peers.get(position).platform) {
            case 0x01:
                holder.platformIcon.setImageResource(R.drawable.peerimg_webim);
                break;
            case 0x02:
                holder.platformIcon.setImageResource(R.drawable.peerimg_pc);
                break;
            case 0x04:
                holder.platformIcon.setImageResource(R.drawable.peerimg_mac);
                break;
            case 0x08:
                holder.platformIcon.setImageResource(R.drawable.peerimg_android);
                break;
            case 0x10:
                holder.platformIcon.setImageResource(R.drawable.peerimg_iphone);
                break;
            default:
                break;
        }

        // 8 is the same value as the 0x08 case above. Such rows get the this_device label in one
        // color and setClickable(false). Every other row gets the force_offline label in another
        // color and a new listener bound to this position.
        if (peers.get(position).platform == 8) {//this device
            holder.kickoutButton.setText(R.string.this_device);
            holder.kickoutButton.setTextColor(Color.parseColor("#979899"));
            holder.kickoutButton.setClickable(false);
        } else {
            holder.kickoutButton.setText(R.string.force_offline);
            holder.kickoutButton.setTextColor(Color.parseColor("#007aff"));
            holder.kickoutButton.setOnClickListener(new KickoutClickListener(position));
        }
        return convertView;
    }

    /**
     * Only the reference changes: getCount and getView see the new list at once, but rows already
     * on screen keep their content until notifyDataSetChanged is called.
     */
    public void refresh() {
        peers = MultiPeerUtil.getInstance().getMultiPeerInfos();
    }

    /**
     * Keeps the position captured when the row was bound and looks the peer up in peers only when
     * clicked. After a refresh(), that index points into the new list.
     */
    private class KickoutClickListener implements View.OnClickListener {
        private final int position;

        KickoutClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicking is switched off before kickoutPeer and switched back on after logging, all
            // within this one onClick call.
            v.setClickable(false);
            LoginLogic.getInstance().kickoutPeer(peers.get(position));
            // Logs by platform group: 0x02 and 0x04 go to the PC counter, 0x08 and 0x10 go to the
            // mobile counter, and any other value, 0x01 included, is not logged.
            switch (peers.get(position).platform) {
                case 0x02://PC
                case 0x04:
                    ActionLogUtil.logKickoutPcClick();
                    break;
                case 0x08://mobile
                case 0x10:
                    ActionLogUtil.logKickoutMobileClick();
                    break;
                default:
                    break;
            }
            v.setClickable(true);
        }
    }

    /**
     * Stored in each row's tag so getView skips findViewById for recycled rows.
     */
    final class PeerViewHolder {
        TextView deviceNameView;
        TextView timeView;
        TextView locationView;
        ImageView platformIcon;
        TextView kickoutButton;
    }
}
