/*
 * Holds a crash record as four plain strings, with a getter and setter for each field. Nothing is
 * parsed or checked.
 */
package com.dramenex.kopend.Models;

public class AndroidCrashModel {

    /**
     * Every field starts as an empty string, so a record built with the no-argument constructor
     * returns "" rather than null until a setter is called.
     */
    String device_info = "";
    String activityCrash = "";
    String reason = "";
    String timestamp = "";

    public AndroidCrashModel() {
    }

    /**
     * Arguments are stored as given, so passing null here makes the matching getter return null.
     */
    public AndroidCrashModel(String device_info, String activityCrash, String reason, String timestamp) {
        this.device_info = device_info;
        this.activityCrash = activityCrash;
        this.reason = reason;
        this.timestamp = timestamp;
    }

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public String getActivityCrash() {
        return activityCrash;
    }

    public void setActivityCrash(String activityCrash) {
        this.activityCrash = activityCrash;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
