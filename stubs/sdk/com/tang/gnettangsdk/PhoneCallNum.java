package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: a number to dial, for the user it connects.
 */
public class PhoneCallNum {

    private long nUserID;
    private String sPhoneNum;

    public long getNUserID() {
        return nUserID;
    }

    public void setNUserID(long userId) {
        nUserID = userId;
    }

    public String getSPhoneNum() {
        return sPhoneNum;
    }

    public void setSPhoneNum(String phoneNum) {
        sPhoneNum = phoneNum;
    }
}
