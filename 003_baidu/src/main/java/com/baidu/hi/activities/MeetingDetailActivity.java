/*
 * Shows the details of one meeting room. Fields passed in the launching intent are shown first
 * with em tags removed, and a detail request is then sent by id. The handler stores the reply and
 * calls showInfo, which fills every view and keeps the hibox phone number found in the device
 * list. The phone row dials that number through callService. The forward menu leads to
 * contactConferenceroom, which offers call and email entries only for the contact values present
 * and passes the choice to callService or emailService. Each click handler returns early until a
 * meeting has been received.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.entity.MeetingEntity;
import com.baidu.hi.entity.MeetingEntity.MeetingDeviceEntity;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.menu.VCardMenuBuilder;
import com.baidu.hi.search.logic.MeetingSearchManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingDetailActivity extends BaseActivity {
    private static final String TAG = "MeetingDetailActivity";
    /**
     * Null until the detail reply arrives through mHandler; each click handler below checks it
     * before using any meeting field.
     */
    MeetingEntity meeting;
    Context mContext;
    private NaviBar naviBar;
    private TextView tvMeetingName;
    private TextView tvLocation;
    private TextView tvType;
    private LinearLayout llDevice;
    private TextView tvPhone;
    private LinearLayout voiceCall;
    /**
     * Telephone of the last device in the list whose type equals hibox ignoring case, set in
     * showInfo; the phone row click checks it before dialling.
     */
    String hiboxTel;
    /**
     * Bound to the main looper, so showInfo and the toasts run on the UI thread whichever thread
     * sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Detail reply; a null payload is ignored, leaving any earlier meeting and the
                // current views unchanged.
                case 66048:
                    MeetingEntity meeting = (MeetingEntity) msg.obj;
                    if (meeting != null) {
                        MeetingDetailActivity.this.meeting = meeting;
                        showInfo();
                    }
                    break;
                // All of these message codes end in the same service error toast.
                case 66560:
                case 66566:
                case 66567:
                case 66568:
                case 66816:
                    Toast.makeText(mContext, R.string.service_exception, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initParam(Context context) {
        mContext = this;
        try {
            // A missing or non-numeric id makes Long.parseLong throw NumberFormatException, which
            // is only logged, so the intent fields below are not shown and no request is sent.
            long meetingId = Long.parseLong(getIntent().getStringExtra("_id"));
            String name = getIntent().getStringExtra("name");
            if (StringUtil2.isNotEmpty(name)) {
                // Removes em highlight tags, e.g. "Room <em>A</em>" becomes "Room A"; address and
                // phone get the same treatment below.
                name = name.replace("<em>", "").replace("</em>", "");
                tvMeetingName.setText(name);
            }
            String address = getIntent().getStringExtra("address");
            if (StringUtil2.isNotEmpty(address)) {
                address = address.replace("<em>", "").replace("</em>", "");
                tvLocation.setText(address);
            }
            String phone = getIntent().getStringExtra("phone");
            if (StringUtil2.isNotEmpty(phone)) {
                phone = phone.replace("<em>", "").replace("</em>", "");
                tvPhone.setText(phone);
            }
            // A zero or negative id gets a toast and no request, while the intent fields set above
            // stay on screen.
            if (meetingId <= 0) {
                Toast.makeText(mContext, R.string.service_exception, Toast.LENGTH_SHORT).show();
                return;
            }
            // The reply comes back later through mHandler, which stores it and calls showInfo.
            MeetingSearchManager.getInstance().getMeetingDetail(meetingId);
            return;
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "", e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_meeting_detail;
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navi_layout);
        tvMeetingName = (TextView) findViewById(R.id.meeting_name);
        tvLocation = (TextView) findViewById(R.id.meeting_location);
        tvType = (TextView) findViewById(R.id.meeting_type);
        llDevice = (LinearLayout) findViewById(R.id.meeting_device_ll);
        tvPhone = (TextView) findViewById(R.id.meeting_phone);
        voiceCall = (LinearLayout) findViewById(R.id.voice_call_layout);
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meeting == null) {
                    return;
                }
                final VCardMenuBuilder builder = new VCardMenuBuilder(mContext);
                builder.addConferenceRoomService();
                final Integer[] types = builder.getTypes();
                // Titles and icons come from the builder in the same order as types, and the click
                // listener reads types by position, so the three arrays must stay aligned.
                PopupMenuManager.getInstance().showPopupMenu(R.id.meeting_detail_root, v, MeetingDetailActivity.this,
                        builder.getTitles(), builder.getIcons(), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (types[position]) {
                                    // conference room service entry
                                    case 7:
                                        contactConferenceroom();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        });
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meeting == null) {
                    return;
                }
                if (StringUtil2.isNull(hiboxTel)) {
                    return;
                }
                callService(hiboxTel);
            }
        });
        voiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meeting == null) {
                    return;
                }
                // A zero or negative imid means there is nothing to call; showInfo hides this row
                // in that case as well.
                if (meeting.getImid() <= 0) {
                    return;
                }
                DeviceLinkageLogic.getInstance().showCallOptions(meeting.getImid(), mContext);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    void showInfo() {
        // contactConferenceroom offers entries only for the phone and email values, so with
        // neither of them the menu button is hidden.
        if (StringUtil2.isNull(meeting.getMeetingEmail()) && StringUtil2.isNull(meeting.getMeetingTel())) {
            naviBar.setForwardVisibility(View.GONE);
        }
        tvMeetingName.setText(meeting.getName());
        String location = meeting.getLocation();
        // The serial number is appended only when both parts are non-empty, e.g. location "Floor
        // 3" with serial "12" shows "Floor 3-12"; otherwise the location is shown as it is.
        if (StringUtil2.isNotEmpty(location) && StringUtil2.isNotEmpty(meeting.getSerialNumber())) {
            location = location + "-" + meeting.getSerialNumber();
            tvLocation.setText(location);
        } else {
            tvLocation.setText(location);
        }
        // The type line joins capacity with a unit character, the model, and the video label,
        // separated by spaces.
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(meeting.getCapacity())).append("人").append(" ");
        builder.append(String.valueOf(meeting.getModel())).append(" ");
        String videoStr = "";
        // Only a video value of exactly 1 counts as having video; any other number shows the
        // no-video label.
        if (meeting.getVideo() == 1) {
            videoStr = getString(R.string.meeting_detail_video);
        } else {
            videoStr = getString(R.string.meeting_detail_novideo);
        }
        builder.append(videoStr);
        tvType.setText(builder);

        // Device rows are inserted from index 1 on, so the child at index 0 stays first; with no
        // devices a single dash row is added in the muted colour instead.
        if (meeting.getDeviceInfoList() == null || meeting.getDeviceInfoList().isEmpty()) {
            TextView deviceTvView = new TextView(mContext);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l.topMargin = MiscUtils.dpToPx(8.0F);
            deviceTvView.setLayoutParams(l);
            deviceTvView.setTextColor(Color.parseColor("#9C9D9E"));
            deviceTvView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            deviceTvView.setText("--");
            llDevice.addView(deviceTvView, 1);
        } else {
            for (int i = 0; i < meeting.getDeviceInfoList().size(); i++) {
                MeetingDeviceEntity meetingDeviceEntity = meeting.getDeviceInfoList().get(i);
                String deviceType = meetingDeviceEntity.getDeviceType();
                // Matching ignores case, and a later hibox device overwrites the number taken from
                // an earlier one.
                if (deviceType.equalsIgnoreCase("hibox")) {
                    hiboxTel = meetingDeviceEntity.getTel();
                }
                TextView deviceTvView = new TextView(mContext);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                l.topMargin = MiscUtils.dpToPx(8.0F);
                deviceTvView.setLayoutParams(l);
                deviceTvView.setTextColor(Color.parseColor("#9C9D9E"));
                deviceTvView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                deviceTvView.setText(deviceType);
                // Inserting at i + 1 keeps devices in list order after the first child, e.g. three
                // devices land at indexes 1, 2 and 3.
                llDevice.addView(deviceTvView, i + 1);
            }
        }
        // The dash shown when there is no hibox number is only a label; the click handler tests
        // hiboxTel, not the text of this view.
        if (StringUtil2.isNotEmpty(hiboxTel)) {
            tvPhone.setText(hiboxTel);
        } else {
            tvPhone.setText("--");
            tvPhone.setTextColor(Color.parseColor("#9C9D9E"));
        }
        // Shows the voice call row only for a positive imid, matching the check in its click
        // handler.
        if (meeting.getImid() > 0) {
            voiceCall.setVisibility(View.VISIBLE);
        } else {
            voiceCall.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the menu from only the contact values present, and actionMap ties each shown title to
     * an action code, 0 for call and 1 for email. A click is resolved by title rather than by
     * position, e.g. with only an email the single entry sits at position 0 but still maps to
     * action 1.
     */
    void contactConferenceroom() {
        final String callMenuTitle = getString(R.string.meeting_detail_call);
        final String emailMenuTitle = getString(R.string.meeting_detail_email);
        List<String> titles = new ArrayList<String>();
        Map<String, Integer> actionMap = new HashMap<String, Integer>();
        if (StringUtil2.isNotEmpty(meeting.getMeetingTel())) {
            titles.add(callMenuTitle);
            actionMap.put(callMenuTitle, 0);
        }
        if (StringUtil2.isNotEmpty(meeting.getMeetingEmail())) {
            titles.add(emailMenuTitle);
            actionMap.put(emailMenuTitle, 1);
        }
        final String[] items = titles.toArray(new String[0]);

        DialogManager.getInstance().showItemsDialog(mContext,
                getString(R.string.vcard_conferenceroom_service), items,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes titles, which lines up with the dialog items because
                        // items was copied from titles in the same order.
                        int action = actionMap.get(titles.get(position));
                        switch (action) {
                            case 0:
                                callService(meeting.getMeetingTel());
                                break;
                            case 1:
                                emailService(meeting.getMeetingEmail());
                                break;
                        }
                    }
                });
    }

    /**
     * Opens a one-entry dialog titled with the number; choosing that entry starts the dial intent.
     */
    void callService(final String phone) {
        DialogManager.getInstance().showItemsDialog(mContext, phone, new String[]{getString(R.string.capture_call)},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An empty number makes the choice do nothing.
                        if (false == StringUtil2.isNotEmpty(phone)) {
                            return;
                        }
                        switch (position) {
                            case 0:
                                try {
                                    SystemIntentUtil.callPhone(mContext, phone);
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "call intent exceptions." , e);
                                    MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Entries come from a string array resource, and only position 0 sends mail; other positions
     * do nothing here.
     */
    void emailService(final String email) {
        String[] menus = getResources().getStringArray(R.array.friend_email_menu_strs);
        DialogManager.getInstance().showItemsDialog(mContext, email, menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty address makes every entry do nothing.
                if (StringUtil2.isNotEmpty(email)) {
                    switch (position) {
                        case 0:
                            try {
                                SystemIntentUtil.sendMail(mContext, email);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "Send mail intent exceptions.", e);
                                MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
