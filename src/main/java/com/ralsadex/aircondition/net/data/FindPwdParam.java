package com.ralsadex.aircondition.net.data;

/**
 * Request parameters of the account API; ApiAccessor sends each field under its own name.
 */
public class FindPwdParam {

    private String username;
    private int qflag;
    private String answer;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setQflag(int qflag) {
        this.qflag = qflag;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
