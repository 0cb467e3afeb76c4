/*
 * Holds one call log entry as read by the scan, plus a checked flag that the cleaner screen uses
 * as the user's selection. The ID is the call log row id used to delete the entry. A null caller
 * name is what the cleaner treats as an unknown contact.
 */
package com.quavino.andutilities.calllog_cleaner;

import java.util.Date;

public class CallLogItem {
    String callerName;
    String phNumber;
    int callType;
    Date callDayTime;
    long callDuaration;
    long ID;
    /**
     * Starts false. It is changed in place, so every list holding this object sees the new value.
     */
    boolean checked;


    public void setPhNumber(String phNumber) {
        this.phNumber = phNumber;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallDayTime(Date callDayTime) {
        this.callDayTime = callDayTime;
    }

    public void setCallDuaration(long callDuaration) {
        this.callDuaration = callDuaration;
    }

    public String getPhNumber() {
        return phNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public int getCallType() {
        return callType;
    }

    public Date getCallDayTime() {
        return callDayTime;
    }

    public long getCallDuaration() {
        return callDuaration;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getID() {
        return ID;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
