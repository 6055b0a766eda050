package com.dramenex.kopend.Models;

/**
 * One player of URL.SquadsUrl; the fields are named as the database keys.
 */
public class CurrentSquadsModel {
    String name = "";
    String jerseyNumber = "";
    String age = "";
    String nationality = "";
    String position = "";

    public String getName() {
        return name;
    }

    public String getJerseyNumber() {
        return jerseyNumber;
    }

    public String getAge() {
        return age;
    }

    public String getNationality() {
        return nationality;
    }

    public String getPosition() {
        return position;
    }
}
