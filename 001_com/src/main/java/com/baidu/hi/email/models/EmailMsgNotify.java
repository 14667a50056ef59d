/*
 * Holds one new-mail notice read from a JSON object or an Android Parcel, and turns it into a
 * short display title or a sender name. Instances come only from fromJson or the CREATOR, since
 * the no-argument constructor is private. The parcel methods write and read the six strings in one
 * fixed order.
 */
package com.baidu.hi.email.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailMsgNotify implements Parcelable {
	public static final Parcelable.Creator<EmailMsgNotify> CREATOR = new Parcelable.Creator<EmailMsgNotify>() {
		@Override
		public EmailMsgNotify createFromParcel(Parcel in) {
			return createEntity(in);
		}

		@Override
		public EmailMsgNotify[] newArray(int size) {
			return newEmailMsgNotifyArray(size);
		}

		public EmailMsgNotify createEntity(Parcel in) {
			return new EmailMsgNotify(in);
		}

		public EmailMsgNotify[] newEmailMsgNotifyArray(int size) {
			return new EmailMsgNotify[size];
		}
	};

	private String messageId;
	private String dateSent;
	private String from;
	private String subject;
	private String folderId;
	private String fromName;

	private EmailMsgNotify() {
	}

	EmailMsgNotify(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Builds "sender[subject]". A sender name over 20 characters, or an address over 30, is cut to
	 * its first 16 plus "...", so a 25-character name gives 19 characters. Chinese titles use
	 * full-width brackets, and a null subject leaves the brackets empty. Any exception, such as a
	 * null address when the name is empty, makes the result null.
	 */
	private static String buildDisplayTitle(EmailMsgNotify notify,
			boolean isChinese) {
		try {
			String ret = "";
			if (!TextUtils.isEmpty(notify.getFromName())) {
				if (notify.getFromName().length() > 20) {
					ret += notify.getFromName().substring(0, 16) + "...";
				} else {
					ret += notify.getFromName();	
				}
			} else {
				if (notify.getFrom().length() > 30) {
					ret += notify.getFrom().substring(0, 16) + "...";
				} else {
					ret += notify.getFrom(); 
				}
			}

			ret += isChinese ? "【" : "[";
			ret += notify.getSubject() != null ? notify.getSubject() : "";
			ret += isChinese ? "】" : "]";
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String getFromName() {
		return fromName;
	}

	/**
	 * Missing keys become empty strings through optString; the JSON keys dateTimeSent and
	 * fromUserName fill dateSent and fromName.
	 */
	public static EmailMsgNotify fromJson(JSONObject jobj) {
		EmailMsgNotify notify = new EmailMsgNotify();

		notify.messageId = jobj.optString("messageId");
		notify.dateSent = jobj.optString("dateTimeSent");
		notify.from = jobj.optString("from");
		notify.subject = jobj.optString("subject"); 
		notify.folderId = jobj.optString("folderId");
		notify.fromName = jobj.optString("fromUserName");

		return notify;
	}

	/**
	 * Returns null when the text is not a JSON object or the title cannot be built.
	 */
	public static String fromJsonTitle(String json, boolean isChinese) {
		try {
			JSONObject jobj = new JSONObject(json);
			EmailMsgNotify notify = fromJson(jobj);
			return buildDisplayTitle(notify, isChinese);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Must read in the same order writeToParcel writes, or the fields shift into each other.
	 */
	private void readFromParcel(Parcel in) {
		messageId = in.readString();
		dateSent = in.readString();
		from = in.readString();
		subject = in.readString();
		folderId = in.readString();
		fromName = in.readString();
	}

    /**
     * @return the from 发件人邮件地址
     */
    private String getFrom() {
        return from;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the folderId
	 */
	public String getFolderId() {
		return folderId;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	@Override
	public String toString() {
		return "messgaeId: " + messageId + " dateReceived: " + dateSent
				+ " from: " + from + " subject: " + subject + " folderId: "
				+ folderId + " fromName: " + fromName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageId);
		dest.writeString(dateSent);
		dest.writeString(from);
		dest.writeString(subject);
		dest.writeString(folderId);
		dest.writeString(fromName);
	}

	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * @return the dateSent
	 */
	public String getDateSent() {
		return dateSent;
	}

	/**
	 * @return the senderName
	 */
	public String getSenderName() {
		// Prefers the display name, treating an empty value or the literal text "null" as absent,
		// and falls back to the address.
		return (!TextUtils.isEmpty(getFromName()) && !"null"
				.equals(getFromName())) ? getFromName() : getFrom();
	}
}
