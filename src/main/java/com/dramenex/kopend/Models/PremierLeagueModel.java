/*
 * Holds one standings row of seven fields, each read back through a getter named after it.
 * Comparing ranks or points needs them parsed to numbers first, since they are strings. A key
 * absent from the row leaves the empty default.
 */
package com.dramenex.kopend.Models;

/**
 * One team row of the league table under URL.pl_standing_URL/standing, every value kept as text.
 */
public class PremierLeagueModel {
    String team = "";
    String rank = "";
    String points = "";
    String goals = "";
    String goalsAgainst = "";
    String goalDifference = "";
    String playedGames = "";

    public String getTeam() {
        return team;
    }

    public String getRank() {
        return rank;
    }

    public String getPoints() {
        return points;
    }

    public String getGoals() {
        return goals;
    }

    public String getGoalsAgainst() {
        return goalsAgainst;
    }

    public String getGoalDifference() {
        return goalDifference;
    }

    public String getPlayedGames() {
        return playedGames;
    }
}
