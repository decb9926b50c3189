package com.ralsadex.aircondition.net.data;

/**
 * Request parameters of the account API; ApiAccessor sends each field under its own name.
 */
public class ResetPwdParam {

    private String username;
    private String passwd;
    private String newpasswd;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setNewpasswd(String newpasswd) {
        this.newpasswd = newpasswd;
    }
}
