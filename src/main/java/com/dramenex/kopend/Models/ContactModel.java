/*
 * Carries one contact message as five text fields, set once by the constructor and read only
 * through getters. The getter names give the keys dev_id, email, msg, name and time.
 */
package com.dramenex.kopend.Models;

/**
 * One message from the contact form, written under URL.ContactUrl through its getters.
 */
public class ContactModel {
    /**
     * The empty defaults are always replaced by the constructor's arguments, which may be null.
     */
    String dev_id = "";
    String email = "";
    String msg = "";
    String name = "";
    String time = "";

    public ContactModel(String dev_id, String email, String msg, String name, String time) {
        this.dev_id = dev_id;
        this.email = email;
        this.msg = msg;
        this.name = name;
        this.time = time;
    }

    public String getDev_id() {
        return dev_id;
    }

    public String getEmail() {
        return email;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
