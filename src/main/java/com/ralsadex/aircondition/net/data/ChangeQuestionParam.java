/*
 * Mutable holder for a question-change request: a user name, the current question flag with its
 * answer, and the new flag with the new answer, each read and written through a plain getter and
 * setter. Unset int flags stay 0 and unset strings stay null.
 */
package com.ralsadex.aircondition.net.data;

public class ChangeQuestionParam {

    private String answer;
    private String newanswer;
    private int newqflag;
    private int qflag;
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getQflag() {
        return qflag;
    }

    public void setQflag(int qflag) {
        this.qflag = qflag;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getNewqflag() {
        return newqflag;
    }

    public void setNewqflag(int newqflag) {
        this.newqflag = newqflag;
    }

    public String getNewanswer() {
        return newanswer;
    }

    public void setNewanswer(String newanswer) {
        this.newanswer = newanswer;
    }
}
