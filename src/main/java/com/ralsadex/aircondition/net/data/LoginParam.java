package com.ralsadex.aircondition.net.data;

/**
 * Request parameters of the account API; ApiAccessor sends each field under its own name.
 */
public class LoginParam {

    private String username;
    private String passwd;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }
}
