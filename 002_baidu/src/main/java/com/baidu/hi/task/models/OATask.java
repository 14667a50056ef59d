/*
 * Holds one to-do task and converts it between server JSON, an XML chat message and an Android
 * Parcel. Three JSON factories and parseFromXml build instances, turning second-based times into
 * milliseconds and filling the recipients list. toXmlMessage and toXmlMessageWithBd write the XML
 * form back, dividing times by 1000. fromJson and fromJsonStrict derive status from which time
 * fields are set, and the contact helpers resolve names and accounts through ContactManager, with
 * the logged-in user from LoginSession as the fallback. writeToParcel and the Parcel constructor
 * must write and read fields in the same order.
 */
package com.baidu.hi.task.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * OA todo
 */
public class OATask implements Parcelable{

    /**
     * db _id
     */
    public long taskDbId;
    public long taskId;
    /**
     * Of the factories, only parseFromXml overwrites this, from the ctype attribute; the JSON
     * factories keep the default 3.
     */
    public int cType = 3;
    public long cTarget;
    public String cbdTarget;
    public int src;
    public int target;
    /**
     * Title and description start empty, and every JSON factory also falls back to an empty string
     * when the key is absent.
     */
    public String title = "";
    public String description = "";
    public String location;
    public long startTime;
    public long endTime;
    public long remindTime;
    public long finishTime;
    public long removeTime;
    public long archiveTime;
    /**
     * Kept in memory only; the oatask table has no column for it.
     */
    public long updateTime;
    /**
     * Set when a task is started from a chat, and kept in memory only like updateTime: the
     * members the chat had (a group chat's size, else 0), 1 for "started from a chat", the sync
     * state (-1 until the server has the task), and the contact group whose members take part
     * (0 for none, the participants are then listed in recipients).
     */
    public int memberCount;
    public int fromChat;
    public int syncState;
    public long contactGroupId;
    public String reservedStringW;
    public long reservedLongX;
    public long reservedLongY;
    public long creatorUid;
    public String creatorAccount;
    public String creatorName;
    public String reservedStringC;
    public String reservedStringD;
    public int reservedIntE = 0;
    /**
     * Derived from the time fields by fromJson and fromJsonStrict; isFinished treats 4 as
     * finished.
     */
    public int status = 0;
    public int reservedIntG = 0;
    public int reservedIntH = 0;
    public int reservedIntI = 0;
    public int reservedIntJ = 0;
    public String reservedStringK;
    public int reservedIntL;
    public String reservedStringM;
    public String reservedStringN;
    /**
     * 标识是否是接收人
     */
    public int isRecipient = 1;
    public int reservedIntP;
    /**
     * Recipients get only a Baidu id from fromJson and fromJsonStrict, only an imid from
     * fromJsonWithCoworkers, and both from parseFromXml.
     */
    public List<ContactsSelectSort> recipients = new ArrayList<>();

    public OATask() {
    }

    /**
     * Reads the title from the app resources through the global HiApplication context, so that
     * context must already be set.
     */
    public static String getDefaultTitle() {
        return HiApplication.context.getResources().getString(R.string.compatible_todo1);
    }


    /**
     * Returns null both for a missing attribute and for any value TextUtil.isNotEmpty rejects, so
     * callers see a single case.
     */
    private static String getStringAttr(XmlPullParser parser, String name) {

        String val = parser.getAttributeValue(null, name);
        if (TextUtil.isNotEmpty(val)) {
            return val;
        }
        return null;
    }

    /**
     * Falls back to 0 whenever TextUtil.isNumeric rejects the value; getLongAttr below does the
     * same for longs.
     */
    private static int getIntAttr(XmlPullParser parser, String name) {
        String val = parser.getAttributeValue(null, name);
        if (TextUtil.isNumeric(val)) {
            return Integer.valueOf(val);
        }
        return 0;
    }

    private static long getLongAttr(XmlPullParser parser, String name) {
        String val = parser.getAttributeValue(null, name);
        if (TextUtil.isNumeric(val)) {
            return Long.valueOf(val);
        }
        return 0;
    }

    /**
     * get userName from contacts db
     * @param userId
     * @return
     */
    private static String getUserName(long userId) {

        // Resolves in order: the contact's display name, then the logged-in user's nickname when
        // userId is that user's imid, then the id as text. For example, userId 42 with no contact
        // and a different login yields "42".
        String ret = null;
        Contact userInfo = ContactManager.getInstance().findContact(userId);

        if (userInfo != null) {
            ret = userInfo.getDisplayName();
        } else {
            // not in the contacts db: fall back to the logged-in user
            if(Long.valueOf(userId).equals(LoginSession.getInstance().getCurrentUser().imid)){
                ret = LoginSession.getInstance().getCurrentUser().nickname != null
                        ? LoginSession.getInstance().getCurrentUser().nickname
                        : String.valueOf(userId);
            }else {
                ret = String.valueOf(userId);
            }
        }

        // A null display name from a found contact becomes an empty string, so callers never
        // receive null.
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * get user account from contacts db
     * @param userId
     * @return
     */
    private static String getUserAccount(long userId) {

        // Uses the same lookup order as getUserName but yields the contact's baiduId or the
        // logged-in user's account, with the id as text as the last resort and "" in place of
        // null.
        String ret = null;
        Contact userInfo = ContactManager.getInstance().findContact(userId);

        if (userInfo != null) {
            ret = userInfo.baiduId;
        } else {
            // not in the contacts db: fall back to the logged-in user
            if(Long.valueOf(userId).equals(LoginSession.getInstance().getCurrentUser().imid)){
                ret = LoginSession.getInstance().getCurrentUser().account != null
                        ? LoginSession.getInstance().getCurrentUser().account
                        : String.valueOf(userId);
            }else {
                ret = String.valueOf(userId);
            }
        }

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * trans from json, unix times converted to milliseconds
     */
    public static OATask fromJson(JSONObject o) {
        // Times arrive in seconds and are stored in milliseconds, e.g. a deadline of 1500000000
        // becomes 1500000000000. Absent keys give 0, so the status checks below skip them.
        OATask ret = new OATask();
        ret.taskId = o.optLong("tdid");
        // Both creator fields take the same creator string with no contact lookup, unlike
        // fromJsonWithCoworkers.
        ret.creatorName = o.optString("creator", "");
        ret.creatorAccount = o.optString("creator", "");
        ret.startTime = o.optLong("create_time") * 1000;
        ret.remindTime = o.optLong("remind_time") * 1000;
        ret.endTime = o.optLong("deadline") * 1000;
        ret.archiveTime = o.optLong("archive_time") * 1000;
        ret.removeTime = o.optLong("remove_time") * 1000;
        ret.finishTime = o.optLong("finish_time") * 1000;
        ret.title = o.optString("title", "");
        ret.description = o.optString("content", "");
        ret.src = o.optInt("src", 0);
        ret.target = o.optInt("target", 0);

        // Integer.parseInt throws NumberFormatException if isrecipient is present but is not an
        // integer.
        if (o.has("isrecipient")) {
            ret.isRecipient = Integer.parseInt(o.optString("isrecipient"));
        }

        //set status
        ret.status = 0;
        if (ret.endTime > 0) {
            ret.status = 1;
        }
        if (ret.remindTime > 0) {
            ret.status = 2;
        }
        long latest = 0;
        if (ret.removeTime > 0) {
            latest = ret.removeTime;
            ret.status = 6;
        }
        if (ret.finishTime > latest) {
            latest = ret.finishTime;
            ret.status = 4;
        }
        if (ret.archiveTime > latest) {
            ret.status = 5;
        }

        // Each array entry becomes a recipient with only its Baidu id set; a missing or empty
        // array leaves the list empty.
        JSONArray arr = o.optJSONArray("recipients");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                ContactsSelectSort recipient = new ContactsSelectSort();
                recipient.setBaiduId(arr.optString(i));
                ret.recipients.add(recipient);
            }
        }

        return ret;
    }
    /**
     * trans from xml message to oatask
     *
     * @param xml
     * @return
     */
    public static OATask parseFromXml(String xml) {

        // Null or empty input returns null. Any other input returns a task, which keeps whatever
        // fields were filled before a failure, because both parser exceptions are only printed.
        if (xml == null || xml.length() == 0) {
            return null;
        }

        OATask oa = new OATask();

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                boolean toBreak = false;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        // each todomsg starts a fresh task
                        if ("todomsg".equals(parser.getName())) {
                            oa = new OATask();
                            // These are the root attributes toXmlMessageWithBd writes.
                            // toXmlMessage omits tddbid, ctype, ctarget and cbdtarget, so those
                            // fields get the helpers' fallback values.
                            oa.src = getIntAttr(parser, "src");
                            oa.target = getIntAttr(parser, "target");
                            oa.taskId = getLongAttr(parser, "tdid");
                            oa.taskDbId = getLongAttr(parser, "tddbid");
                            oa.cType = getIntAttr(parser, "ctype");
                            oa.cTarget = getLongAttr(parser, "ctarget");
                            oa.cbdTarget = getStringAttr(parser, "cbdtarget");
                        }

                        if ("creator".equals(parser.getName())) {
                            // The name attribute feeds both creatorName and creatorAccount; both
                            // writers put the logged-in account there.
                            oa.creatorUid = getLongAttr(parser, "uid");
                            oa.creatorName = getStringAttr(parser, "name");
                            oa.creatorAccount = getStringAttr(parser, "name");
                        }

                        if ("info".equals(parser.getName())) {
                            // Deadline and create time are in seconds in the message and are
                            // stored as milliseconds. Title and content are passed through
                            // Digest.decode; the writers produce them with Digest.encode.
                            oa.endTime = getLongAttr(parser, "deadline") * 1000;
                            oa.title= Digest.decode(getStringAttr(parser,
                                    "title"));
                            oa.description= Digest.decode(getStringAttr(parser,
                                    "content"));
                            oa.startTime = getLongAttr(parser, "create_time") * 1000;
                        }

                        if ("recipient".equals(parser.getName())) {

                            // Recreates the list if it is null, so the add below always has a
                            // target.
                            if (oa.recipients == null) {
                                oa.recipients = new ArrayList<>();
                            }

                            String recUid = parser.getAttributeValue(null, "uid");
                            String recBdId = parser.getAttributeValue(null, "bdid");
                            ContactsSelectSort recipient = new ContactsSelectSort();
                            recipient.setImid(Long.valueOf(recUid));
                            recipient.setBaiduId(recBdId);
                            oa.recipients.add(recipient);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ("todomsg".equals(parser.getName())) {
                            toBreak = true;
                        }

                        break;
                    default:

                }

                if (toBreak) {
                    break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return oa;
    }

    /**
     * Matches uid against the logged-in account first and returns the nickname, or the uid if
     * there is none. Otherwise it looks the account up in contacts and returns uid unchanged when
     * nothing is found.
     */
    public static String getDisplayName(String uid) {
        if (uid != null && uid.equals(LoginSession.getInstance().getCurrentUser().account)) {
            // fall back to the uid when no nickname is set
            return LoginSession.getInstance().getCurrentUser().nickname != null
                    ? LoginSession.getInstance().getCurrentUser().nickname
                    : String.valueOf(uid);
        } else {
            Contact su = ContactManager.getInstance().getContactByAccount(uid);
            if (su != null) {
                return su.getDisplayName();
            }
        }
        return uid;
    }

    /**
     * trans from json, recipients taken from the coworker list
     */
    public static OATask fromJsonWithCoworkers(JSONObject o) {
        // Unlike fromJson, creator holds a numeric user id that getUserName and getUserAccount
        // resolve to a name and an account, and recipients come from the coworker array as imids.
        // Neither status nor isRecipient is derived, so they keep their defaults of 0 and 1.
        OATask ret = new OATask();
        ret.taskId = o.optLong("tdid");
        String userIdStr = o.optString("creator", "");
        ret.creatorName = getUserName(Long.valueOf(userIdStr));
        ret.creatorAccount = getUserAccount(Long.valueOf(userIdStr));

        ret.startTime = o.optLong("create_time") * 1000;
        ret.remindTime = o.optLong("remind_time") * 1000;
        ret.endTime = o.optLong("deadline") * 1000;
        ret.archiveTime = o.optLong("archive_time") * 1000;
        ret.removeTime = o.optLong("remove_time") * 1000;
        ret.finishTime = o.optLong("finish_time") * 1000;
        ret.title = o.optString("title", "");
        ret.description = o.optString("content", "");
        ret.src = o.optInt("src", 0);
        ret.target = o.optInt("target", 0);

        JSONArray arr = o.optJSONArray("coworker");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                ContactsSelectSort recipient = new ContactsSelectSort();
                recipient.setImid(Long.valueOf(arr.optString(i)));
                ret.recipients.add(recipient);
            }
        }

        return ret;
    }

    /**
     * 转化错误抛出异常
     */
    public static OATask fromJsonStrict(JSONObject o) throws JSONException {
        // Returns null for null input, for a missing tdid and for a tdid of 0 or less, so callers
        // must check for null as well as catch exceptions.
        if(o == null){
            return null;
        }
        OATask ret = new OATask();

        if(o.has("tdid")){
            ret.taskId = o.optLong("tdid");
        }else{
            return null;
        }

        if(ret.taskId<=0){
            return null;
        }
        ret.src = o.optInt("src", 0);
        ret.target = o.optInt("target", 0);
        // Only creatorAccount is set here; creatorName stays null.
        ret.creatorAccount = o.optString("creator", "");
        ret.title = o.optString("title", "");
        ret.description = o.optString("content", "");

        // Times are read as strings and parsed with Long.parseLong, so a present but non-numeric
        // value throws NumberFormatException instead of becoming 0 as it does in fromJson.
        if (o.has("create_time")) {
            ret.startTime = Long.parseLong(o.getString("create_time")) * 1000;
        }

        if (o.has("remind_time")) {
            ret.remindTime = Long.parseLong(o.getString("remind_time")) * 1000;
        }

        if (o.has("deadline")) {
            ret.endTime = Long.parseLong(o.getString("deadline")) * 1000;
        }

        if (o.has("finish_time")) {
            ret.finishTime = Long.parseLong(o.getString("finish_time")) * 1000;
        }

        if (o.has("remove_time")) {
            ret.removeTime = Long.parseLong(o.getString("remove_time")) * 1000;
        }

        if (o.has("archive_time")) {
            ret.archiveTime = Long.parseLong(o.getString("archive_time")) * 1000;
        }

        //set status
        ret.status = 0;
        if (ret.endTime > 0) {
            ret.status = 1;
        }
        if (ret.remindTime > 0) {
            ret.status = 2;
        }
        long latest = 0;
        if (ret.removeTime > 0) {
            latest = ret.removeTime;
            ret.status = 6;
        }
        if (ret.finishTime > latest) {
            latest = ret.finishTime;
            ret.status = 4;
        }
        if (ret.archiveTime > latest) {
            ret.status = 5;
        }

        JSONArray arr = o.optJSONArray("recipients");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                ContactsSelectSort recipient = new ContactsSelectSort();
                recipient.setBaiduId(arr.optString(i));
                ret.recipients.add(recipient);
            }
        }
        if (o.has("isrecipient")) {
            // Parsed with Integer.parseInt, so a non-integer isrecipient throws
            // NumberFormatException.
            ret.isRecipient = Integer.parseInt(o.getString("isrecipient"));
        }

        return ret;
    }

    /**
     * True when a user is logged in and either that user's imid equals creatorUid or that user's
     * account equals creatorAccount; with no logged-in user the result is false.
     */
    public boolean isCreator() {
        UserInfo2 user = LoginSession.getInstance().getCurrentUser();
        if ((user != null && user.imid == creatorUid) || (user != null && user.account.equals(creatorAccount))) {
            return true;
        } else {
            return false;
        }
    }

    public void trimToLimits() {
        // Truncates title and description to lengths taken from integer resources; a limit of 50
        // cuts an 80-character title to its first 50 characters. Null fields are left alone.
        int maxTitle = HiApplication.context.getResources().getInteger(R.integer.title_max_length);
        if (title != null && title.length() > maxTitle) {
            title = title.substring(0, maxTitle);
        }

        int memoTitle = HiApplication.context.getResources().getInteger(R.integer.memo_max_length);
        if (description != null && description.length() > memoTitle) {
            description = description.substring(0, memoTitle);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConversationTag() {
        // Wraps the resource string in square brackets to form the conversation tag.
        return "[" + HiApplication.context.getResources().getString(R.string.conv_todo) + "]";
    }

    /**
     * transform to xml message text
     *
     * @return
     */
    public String toXmlMessage() {
        // The creator uid and name always come from the logged-in user, not from creatorUid or
        // creatorAccount, and times are divided by 1000 back to seconds. Only create time and
        // deadline are written, and each recipient carries only its imid.
        StringBuilder sb = new StringBuilder();

        sb.append("<todomsg src=\"").append(src).append("\" " +
                "target=\"").append(target).append("\" " +
                "tdid=\"").append(taskId).append("\" >");

        sb.append("<creator uid=\"").append(LoginSession.getInstance().getCurrentUser().imid).append("\" name=\"")
                .append(LoginSession.getInstance().getCurrentUser().account).append("\" />");

        sb.append("<info create_time=\"").append(startTime / 1000).append("\" title=\"")
                .append(Digest.encode(title)).append("\" content=\"")
                .append(Digest.encode(description) == null ? "" : Digest.encode(description))
                .append("\" deadline=\"").append(endTime / 1000).append("\" />");

        sb.append("<recipients>");
        for (int i = 0; i < recipients.size(); i++) {
            sb.append("<recipient uid=\"").append(recipients.get(i).getImid()).append("\" />");
        }
        sb.append("</recipients>");

        sb.append("</todomsg>");
        return sb.toString();
    }

    public String toXmlMessageWithBd() {
        // Uses the same layout as toXmlMessage plus tddbid, ctype, ctarget and cbdtarget on the
        // root and bdid on each recipient. These match the attributes parseFromXml reads, so its
        // output can be parsed back.
        StringBuilder sb = new StringBuilder();

        sb.append("<todomsg src=\"").append(src).append("\" " +
                "target=\"").append(target).append("\" " +
                "tdid=\"").append(taskId).append("\" " +
                "tddbid=\"").append(taskDbId).append("\" " +
                "ctype=\"").append(cType).append("\" " +
                "ctarget=\"").append(cTarget).append("\" " +
                "cbdtarget=\"").append(cbdTarget).append("\" >"
        );

        sb.append("<creator uid=\"").append(LoginSession.getInstance().getCurrentUser().imid).append("\" name=\"")
                .append(LoginSession.getInstance().getCurrentUser().account).append("\" />");

        sb.append("<info create_time=\"").append(startTime / 1000).append("\" title=\"")
                .append(Digest.encode(title)).append("\" content=\"")
                .append(Digest.encode(description) == null ? "" : Digest.encode(description))
                .append("\" deadline=\"").append(endTime / 1000).append("\" />");

        sb.append("<recipients>");
        for (int i = 0; i < recipients.size(); i++) {
            sb.append("<recipient uid=\"").
                    append(recipients.get(i).getImid())
                    .append("\" bdid=\"")
                    .append(recipients.get(i).getBaiduId())
                    .append("\" />");
        }
        sb.append("</recipients>");

        sb.append("</todomsg>");
        return sb.toString();
    }

    public boolean isFinished() {
        // Only status 4, which fromJson and fromJsonStrict set from a finish time, counts as
        // finished.
        return status == 4;
    }

    @Override
    public String toString() {
        return "[OATask] taskDbId:" + taskDbId + " taskId:" + taskId + " taskStatus:" + status;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The field order here must match the Parcel constructor exactly. updateTime, memberCount,
        // fromChat, syncState and contactGroupId are not written, so they come back as 0.
        p.writeLong(taskDbId);
        p.writeLong(taskId);
        p.writeInt(cType);
        p.writeLong(cTarget);
        p.writeString(cbdTarget);
        p.writeInt(src);
        p.writeInt(target);
        p.writeString(title);
        p.writeString(description);
        p.writeString(location);
        p.writeLong(startTime);
        p.writeLong(endTime);
        p.writeLong(remindTime);
        p.writeLong(finishTime);
        p.writeLong(removeTime);
        p.writeLong(archiveTime);
        p.writeString(reservedStringW);
        p.writeLong(reservedLongX);
        p.writeLong(reservedLongY);
        p.writeLong(creatorUid);
        p.writeString(creatorAccount);
        p.writeString(creatorName);
        p.writeString(reservedStringC);
        p.writeString(reservedStringD);
        p.writeInt(reservedIntE);
        p.writeInt(status);
        p.writeInt(reservedIntG);
        p.writeInt(reservedIntH);
        p.writeInt(reservedIntI);
        p.writeInt(reservedIntJ);
        p.writeString(reservedStringK);
        p.writeInt(reservedIntL);
        p.writeString(reservedStringM);
        p.writeString(reservedStringN);
        p.writeInt(isRecipient);
        p.writeInt(reservedIntP);
        // Written as a typed list and rebuilt in the constructor with ContactsSelectSort.CREATOR.
        p.writeTypedList(recipients);
    }

    /**
     * Called by CREATOR; reads each field in exactly the order writeToParcel writes it.
     */
    OATask(Parcel p){
        taskDbId = p.readLong();
        taskId = p.readLong();
        cType = p.readInt();
        cTarget = p.readLong();
        cbdTarget = p.readString();
        src = p.readInt();
        target = p.readInt();
        title = p.readString();
        description = p.readString();
        location = p.readString();
        startTime = p.readLong();
        endTime = p.readLong();
        remindTime = p.readLong();
        finishTime = p.readLong();
        removeTime = p.readLong();
        archiveTime = p.readLong();
        reservedStringW = p.readString();
        reservedLongX = p.readLong();
        reservedLongY = p.readLong();
        creatorUid = p.readLong();
        creatorAccount = p.readString();
        creatorName = p.readString();
        reservedStringC = p.readString();
        reservedStringD = p.readString();
        reservedIntE = p.readInt();
        status = p.readInt();
        reservedIntG = p.readInt();
        reservedIntH = p.readInt();
        reservedIntI = p.readInt();
        reservedIntJ = p.readInt();
        reservedStringK = p.readString();
        reservedIntL = p.readInt();
        reservedStringM = p.readString();
        reservedStringN = p.readString();
        isRecipient = p.readInt();
        reservedIntP = p.readInt();
        recipients = p.createTypedArrayList(ContactsSelectSort.CREATOR);
    }

    /**
     * Lets Android rebuild single tasks and task arrays from a Parcel.
     */
    public static final Creator<OATask> CREATOR = new Creator<OATask>() {

        @Override
        public OATask createFromParcel(Parcel in) {
            return new OATask(in);
        }

        @Override
        public OATask[] newArray(int size) {
            return new OATask[size];
        }
    };
}
