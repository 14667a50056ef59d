/*
 * Holds a pushed lucky-money notice. fromJson parses a nested JSON string and keeps the sender,
 * money id, message, chat id and chat type. writeToParcel and readFromParcel move these same five
 * fields in the same order, so the two methods must stay aligned.
 */
package com.baidu.hi.luckymoney;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LuckyMoneyNotify
 * @Description: 透传消息结构
 */

public class LuckyMoneyNotify implements Parcelable {

    private static final String TAG = LuckyMoneyNotify.class.getSimpleName();
    private String senderUid;
    private String moneyId;
    private String mMessage;
    private long mChatId;
    private int mChatType;

    /**
     * Private, so instances come only from fromJson or from a parcel.
     */
    private LuckyMoneyNotify() {
    }

    public static LuckyMoneyNotify fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // The "des" value is itself JSON text and is parsed a second time. If it is missing or
            // malformed, parsing throws and the method returns null.
            json = new JSONObject(json.optString("des"));
            LuckyMoneyNotify envelopeData = new LuckyMoneyNotify();
            // Missing inner fields become empty strings or 0 rather than failing the parse.
            envelopeData.senderUid = json.optString("sender_uid");
            envelopeData.moneyId = json.optString("moneyid");
            envelopeData.mMessage = json.optString("msg");
            envelopeData.mChatId = json.optLong("chat_id");
            envelopeData.mChatType = json.optInt("chat_type");
            return envelopeData;
        } catch (JSONException e) {
            LogUtil.d(TAG, "LuckyMoneyNotify::JSONException");
            return null;
        }
    }

    public long getChatId() {
        return mChatId;
    }

    public int getChatType() {
        return mChatType;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMoneyId() {
        return moneyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly; a swap would misread every later
        // field.
        dest.writeString(senderUid);
        dest.writeString(moneyId);
        dest.writeString(mMessage);
        dest.writeLong(mChatId);
        dest.writeInt(mChatType);
    }

    public static final Creator<LuckyMoneyNotify> CREATOR = new Creator<LuckyMoneyNotify>() {
        @Override
        public LuckyMoneyNotify createFromParcel(Parcel source) {
            return new LuckyMoneyNotify(source);
        }

        @Override
        public LuckyMoneyNotify[] newArray(int size) {
            return new LuckyMoneyNotify[size];
        }
    };

    /**
     * Used by CREATOR to rebuild an instance from a parcel.
     */
    LuckyMoneyNotify(Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(Parcel source) {
        senderUid = source.readString();
        moneyId = source.readString();
        mMessage = source.readString();
        mChatId = source.readLong();
        mChatType = source.readInt();
    }

    @Override
    public String toString() {
        // The sender uid has no getter and appears only here.
        return "mSenderUid: " + senderUid + " mMoneyId: " + moneyId + " mMessage: " + mMessage +
                " mChatId: " + mChatId + " mChatType: " + mChatType;

    }
}
