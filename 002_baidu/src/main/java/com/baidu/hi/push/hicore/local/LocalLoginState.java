/*
 * Wraps a login state as a plain int so it can be parceled, taking the value from the native
 * LoginState_T through swigValue() or from a Parcel. toStateEnum turns the int back into
 * state_enum using a fixed table from 0 to 6, which follows the enum's declaration order.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.hicore.LoginState_T;

public class LocalLoginState implements Parcelable {

    /**
     * 登录状态
     */
    public enum state_enum {
        LS_UNLOGIN,
        LS_LOGGEDIN,
        LS_RETRYING,
        LS_RETRYCOUNTING,
        LS_OFFLINE,
        LS_NULL,
        LS_LOGGING,
    }

    /**
     * 当前的状态
     */
    public int state = 0;

    public LocalLoginState() {

    }

    public LocalLoginState(int state){
        this.state = state;
    }

    public LocalLoginState(Parcel in) {
        state = in.readInt();
    }

    public LocalLoginState(LoginState_T loginStateT) {
        // A null native state leaves state at 0, which toStateEnum reports as LS_UNLOGIN.
        if (loginStateT == null) {
            return;
        }
        state = loginStateT.swigValue();
    }

    public state_enum toStateEnum() {
        // Example: 4 gives LS_OFFLINE. Any value outside 0 to 6, such as -1 or 9, falls through to
        // LS_UNLOGIN, so unknown states cannot be told apart from 0.
        switch (state) {
            case 0:
                return state_enum.LS_UNLOGIN;
            case 1:
                return state_enum.LS_LOGGEDIN;
            case 2:
                return state_enum.LS_RETRYING;
            case 3:
                return state_enum.LS_RETRYCOUNTING;
            case 4:
                return state_enum.LS_OFFLINE;
            case 5:
                return state_enum.LS_NULL;
            case 6:
                return state_enum.LS_LOGGING;
        }

        return state_enum.LS_UNLOGIN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }

    public static final Creator<LocalLoginState> CREATOR = new Creator<LocalLoginState>() {
        @Override
        public LocalLoginState createFromParcel(Parcel source) {
            return new LocalLoginState(source);
        }

        @Override
        public LocalLoginState[] newArray(int size) {
            return new LocalLoginState[size];
        }
    };
}
