package com.ralsadex.aircondition.net.data;

/**
 * Request parameters of the account API; ApiAccessor sends each field under its own name.
 */
public class GetFlagParam {

    private String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
