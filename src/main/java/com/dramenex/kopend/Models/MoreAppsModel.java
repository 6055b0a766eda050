/*
 * Holds the name, description and link of one listed app as text. Each is left empty when its key
 * is absent.
 */
package com.dramenex.kopend.Models;

/**
 * One app of URL.more_apps_URL.
 */
public class MoreAppsModel {
    String app_name = "";
    String app_description = "";
    String app_link = "";

    public String getApp_name() {
        return app_name;
    }

    public String getApp_description() {
        return app_description;
    }

    public String getApp_link() {
        return app_link;
    }
}
