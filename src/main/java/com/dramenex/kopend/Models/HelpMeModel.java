package com.dramenex.kopend.Models;

/**
 * One question and its answer from URL.HelpUrl.
 */
public class HelpMeModel {
    String question = "";
    String answer = "";

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
