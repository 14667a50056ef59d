/*
 * Call record entity that fastjson maps to and from JSON through the JSONField names, with the
 * event log kept as a raw JSON array string in records. createFromJsonString parses a server
 * record and splits conf_members into plain imids and phone numbers. A member whose id falls in
 * the service-number range is replaced by the phone that a create or add_member event lists for
 * it. The local factories build records for calls started on the device, with one mock create
 * event as the log. The decode methods and the member-string getters turn the member lists into
 * and out of comma-joined strings, sorting on the way out.
 */
package com.baidu.hi.voice.record.logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.utils.VoiceCallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话记录实体类。
 */
public class ConferenceRecord extends BaseEntity {
    // VOIP 通话
    public static final int CONF_CLASS_VOIP = 0;
    // 视频通话
    public static final int CONF_CLASS_VIDEO = 1;

    // 手机系统通话
    public static final int CONF_CLASS_LOCAL_CALL = -1;

    // 多人通话
    private static final int CONF_TYPE_MULTI = 0;
    // 点对点通话
    private static final int CONF_TYPE_DOUBLE = 1;

    private static final String TAG = "ConferenceRecord";

    // 通话类别，0:VOIP，1:视频，-1:系统通话
    @JSONField(name = "conf_class")
    private int confClass;
    // 会议id
    @JSONField(name = "conf_id")
    private String confId;
    // 会议类型，0:多人通话，1:点对点通话
    @JSONField(name = "conf_type")
    private int confType;
    //    会议创建者
    @JSONField(name = "conf_creator")
    private String confCreator;
    // 通话开始时间
    @JSONField(name = "conf_begin_time")
    private long beginTime;
    // 通话结束时间
    @JSONField(name = "conf_end_time")
    private long endTime;
    // 参与会议的成员id
    @JSONField(name = "conf_members")
    private List<String> confMembers;

    // 参与会议的成员的电话号码
    private List<String> phones;

    // 会议记录事件，json格式
    private String records;

    /**
     * Parses each id. Ids that fail to parse are logged and dropped, and the rest are sorted in
     * ascending numeric order. For example, ["20","3","x"] gives [3, 20], not the text order 20
     * before 3.
     */
    private List<Long> convertStringToLongIds(List<String> members) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            String id = members.get(i);
            try {
                ids.add(Long.valueOf(Long.valueOf(id)));
            } catch (Exception e) {
                LogUtil.e(TAG, "id convert error", e);
            }
        }
        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return o1.compareTo(o2);
            }
        });
        return ids;
    }


    /**
     * 从json字符串转换到当前类格式.
     */
    static ConferenceRecord createFromJsonString(String record) {
        // fastjson fills the annotated fields; records is then read again as an org.json array, so
        // that it can be searched for phone numbers.
        ConferenceRecord conferenceRecord = JSON.parseObject(record, ConferenceRecord.class);
        try {
            JSONArray jsonArray = new JSONArray(conferenceRecord.getRecords());
            List<String> conferenceMembers = conferenceRecord.getConfMembers();
            List<String> imids = new ArrayList<>();
            List<String> phones = new ArrayList<>();
            // Member ids must be numeric. Long.parseLong throws NumberFormatException, which the
            // JSONException catch below does not handle, so the exception reaches the caller.
            for (String memberId : conferenceMembers) {
                long id = Long.parseLong(memberId);
                // An id in the service range stands for a phone participant. Its number is kept
                // only if some event lists it; otherwise the member ends up in neither list.
                boolean isServiceId = VoiceCallUtils.isInNumberRange(id);
                if (isServiceId) {
                    String phone = processEvent(jsonArray, memberId);
                    if (!TextUtils.isEmpty(phone)) {
                        phones.add(phone);
                    }
                } else {
                    imids.add(memberId);
                }
            }
            // If a JSONException is thrown first, these two calls are skipped: confMembers keeps
            // every original id and phones stays as fastjson left it.
            conferenceRecord.setConfMembers(imids);
            conferenceRecord.setPhones(phones);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return conferenceRecord;
    }

    static ConferenceRecord createLocalSystemRecord(List<String> imids, List<String> phones)
            throws JSONException {
        // 系统通话的记录方式是，伪造Voip创建事件，和Voip通话一样保存这条信息
        ConferenceRecord record = createLocalVoipRecord(false, imids, phones);
        record.setConfClass(CONF_CLASS_LOCAL_CALL);
        return record;
    }

    static ConferenceRecord createLocalVoipRecord(boolean isVideo, List<String> imids, List<String> phones)
            throws JSONException {
        ConferenceRecord record = new ConferenceRecord();
        record.setConfClass(CONF_CLASS_VOIP);
        // The id is the current time in milliseconds, so two records created in the same
        // millisecond get the same id.
        record.setConfId(String.valueOf(System.currentTimeMillis()));
        // isVideo only picks confType, CONF_TYPE_MULTI (0) for video and CONF_TYPE_DOUBLE (1)
        // otherwise; confClass is VOIP in both cases.
        record.setConfType(isVideo ? CONF_TYPE_MULTI : CONF_TYPE_DOUBLE);
        String imid = String.valueOf(AccountUtil.getInstance().getCurrentUserId());
        record.setConfCreator(imid);
        record.setConfMembers(imids);
        record.setPhones(phones);
        // Begin and end share one timestamp, giving a zero-length call.
        long now = System.currentTimeMillis();
        record.setBeginTime(now);
        record.setEndTime(now);
        // The log holds one mock create event naming the current user as creator and the given
        // imids as uidset. The phones are not written into it; they are kept only in the phones
        // field.
        record.setRecords(mockFailedRecordEvent(imid, imids));
        return record;
    }

    private static JSONObject mockCancel(String imid, long time) throws JSONException {
        JSONObject cancelJson = new JSONObject();
        cancelJson.put("op", "cancel");
        cancelJson.put("reason", 1);
        cancelJson.put("mock", true);
        cancelJson.put("time", time);
        cancelJson.put("uid", imid);
        return cancelJson;
    }

    /**
     * Builds a create event marked mock=true, with uidset holding the imids in the order given.
     */
    private static JSONObject mockCreate(String imid, long time, List<String> imids)
            throws JSONException {
        JSONObject createJson = new JSONObject();
        createJson.put("creator", imid);
        createJson.put("op", "create");
        createJson.put("plat", "android");
        createJson.put("mock", true);
        createJson.put("time", time);
        createJson.put("uid", imid);
        JSONArray uidSet = new JSONArray();
        for (String i : imids) {
            uidSet.put(i);
        }
        createJson.put("uidset", uidSet);
        return createJson;
    }

    private static String mockFailedRecordEvent(String imid, List<String> imids)
            throws JSONException {
        // 伪造一条创建事件(用于语音会议失败)
        JSONArray array = new JSONArray();
        long now = System.currentTimeMillis();
        array.put(mockCreate(imid, now, imids));
        return array.toString();
    }

    /**
     * Walks the events in order, looking only at create and add_member events, and returns the
     * phone_num of the first phone_set entry whose uid equals matchId, or null if none does. For
     * example, with matchId "9", an add_member event whose phone_set holds {uid:"9", phone_num:P}
     * returns P. An event without "op", or an entry without uid or phone_num, makes getString
     * throw JSONException, which ends the whole split in createFromJsonString.
     */
    private static String processEvent(JSONArray eventList, String matchId)
            throws JSONException {
        for (int i = 0; i < eventList.length(); i++) {
            JSONObject item = eventList.getJSONObject(i);
            String op = item.getString("op");
            if ("create".equals(op) || "add_member".equals(op)) {
                if (item.has("phone_set")) {
                    JSONArray phoneSet = item.getJSONArray("phone_set");
                    if (phoneSet != null && phoneSet.length() > 0) {
                        for (int j = 0; j < phoneSet.length(); j++) {
                            JSONObject jsonObject = phoneSet.getJSONObject(j);
                            String uid = jsonObject.getString("uid");
                            if (matchId.equals(uid)) {
                                return jsonObject.getString("phone_num");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Always replaces confMembers with a new list; null or empty input leaves it empty. "3,20"
     * becomes ["3","20"]. String.split drops trailing empty pieces, so "3,20," gives the same
     * result.
     */
    void decodeImidMember(String member) {
        confMembers = new ArrayList<>();
        if (TextUtils.isEmpty(member)) {
            return;
        }
        String[] members = member.split(",");
        Collections.addAll(confMembers, members);
    }

    /**
     * Works the same way as decodeImidMember, for the phones list.
     */
    void decodePhoneMember(String phoneNum) {
        phones = new ArrayList<>();
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        String[] phoneNumers = phoneNum.split(",");
        Collections.addAll(phones, phoneNumers);
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getConfClass() {
        return confClass;
    }

    public String getConfCreator() {
        return confCreator;
    }

    public String getConfId() {
        return confId;
    }

    public List<String> getConfMembers() {
        return confMembers;
    }

    public int getConfType() {
        return confType;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * 在获取imid member的时候对imid进行了数字排序。
     */
    @Nullable
    public String getImidMemberString() {
        // Despite the Nullable mark, this returns "" for a null or empty list, never null.
        // ["20","3"] gives "3,20", and entries that cannot be parsed are left out.
        if (confMembers == null || confMembers.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<Long> ids = convertStringToLongIds(confMembers);
        for (int i = 0; i < ids.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(String.valueOf(ids.get(i)));
        }
        return sb.toString();
    }

    @NonNull
    public String getPhoneMemberString() {
        // Returns "" for a null or empty list.
        if (phones == null || phones.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Sorts the phones list in place, so getPhones afterwards sees the new order. Numbers
        // containing "-" come before numbers without one.
        Collections.sort(phones, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (o1.contains("-") && !o2.contains("-")) {
                    return -1;
                }
                if (o2.contains("-") && !o1.contains("-")) {
                    return 1;
                }
                if (o1.equals(o2)) {
                    return 0;
                }
                // The region comparison applies only when both whole strings fit "+digits-", since
                // matches() checks the entire string. In that case "+1-" sorts before "+86-" by
                // numeric region. Any other pair falls back to plain string order.
                String secRe = "\\+([\\d]+)-";
                try {
                    if (o1.matches(secRe) && o2.matches(secRe)) {
                        Pattern p = Pattern.compile(secRe);
                        Matcher m1 = p.matcher(o1);
                        Matcher m2 = p.matcher(o2);
                        if (m1.find() && m2.find()) {
                            String region1 = m1.group(1);
                            String region2 = m2.group(1);
                            if (region1 != null && region2 != null) {
                                int r1 = Integer.parseInt(region1);
                                int r2 = Integer.parseInt(region2);
                                return r1 - r2;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "电话号码正则匹配出错：" + e.getMessage(), e);
                }
                return o1.compareTo(o2);
            }
        });
        // Joins the sorted numbers with commas, with no separator before the first one.
        int size = phones.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(phones.get(i));
        }
        return sb.toString();
    }

    public List<String> getPhones() {
        return phones;
    }

    /**
     * 返回json字符串.
     */
    public String getRecords() {
        return records;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setConfClass(int confClass) {
        this.confClass = confClass;
    }

    public void setConfCreator(String confCreator) {
        this.confCreator = confCreator;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConfMembers(List<String> confMembers) {
        this.confMembers = confMembers;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    // 注意，这里存入的records为json字符串
    public void setRecords(String records) {
        this.records = records;
    }
}
