package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;

/**
 * Reports the outcome of a real-name certification check: a merchant number, a service type and a
 * channel result code are set through setters, and isUnAuth turns the code into a yes-or-no
 * answer. It extends LuckyMoneyEvent and implements Parcelable, with CREATOR delegating to helper
 * methods.
 */
public class CertificationResultEvent extends LuckyMoneyEvent implements Parcelable {

    private String spNo;			//商户号
    private String serviceType;		//服务类型
    private LM_CHANNEL_CODE code;	//错误码

    public static final Parcelable.Creator<CertificationResultEvent> CREATOR = new Parcelable.Creator<CertificationResultEvent>() {
        public CertificationResultEvent createItem(Parcel in) {
            return new CertificationResultEvent(in);
        }

        @Override
        public CertificationResultEvent createFromParcel(Parcel in) {
            return createItem(in);
        }

        public CertificationResultEvent[] createArray(int size) {
            return new CertificationResultEvent[size];
        }

        @Override
        public CertificationResultEvent[] newArray(int size) {
            return createArray(size);
        }
    };

    public CertificationResultEvent() {
    }

    CertificationResultEvent(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSpNo() {
        return spNo;
    }

    /**
     * 是否未认证
     * @return true  未实名认证;false  已实名认证
     */
    public boolean isUnAuth(){
        // Written as a negated chain of inequalities, this is true exactly when code is one of the
        // three TRUE_NAME_AUTH result codes. Any other code, including a code that was never set
        // (null), gives false. Enum constants are singletons, so != compares them correctly.
        return !(code!= LM_CHANNEL_CODE.RESULT_CLIENT_TRUE_NAME_AUTH_FAIL
                && code!= LM_CHANNEL_CODE.RESULT_CLIENT_TRUE_NAME_AUTH_NOT_EXIST
                && code!=LM_CHANNEL_CODE.RESULT_CLIENT_TRUE_NAME_AUTH_ERROR);
    }

    public void setCode(LM_CHANNEL_CODE code) {
        this.code = code;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSpNo(String spNo) {
        this.spNo = spNo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }
}
