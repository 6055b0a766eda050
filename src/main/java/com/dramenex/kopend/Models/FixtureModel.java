/*
 * Holds one fixture as five strings, with a getter and setter for each. The date and the score
 * stay as text and are never parsed here.
 */
package com.dramenex.kopend.Models;

public class FixtureModel {
    /**
     * Each field defaults to an empty string, so unset values read back as "" rather than null.
     */
    String datetime = "";
    String leaguename = "";
    String score = "";
    String teamaway = "";
    String teamhome = "";

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getLeaguename() {
        return leaguename;
    }

    public void setLeaguename(String leaguename) {
        this.leaguename = leaguename;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTeamaway() {
        return teamaway;
    }

    public void setTeamaway(String teamaway) {
        this.teamaway = teamaway;
    }

    public String getTeamhome() {
        return teamhome;
    }

    public void setTeamhome(String teamhome) {
        this.teamhome = teamhome;
    }
}
