/*
 * Public-field pair of integer versions, the current one and the remote one.
 */
package com.ralsadex.aircondition.net.data;

public class VersionInfo {
    public int curVersion;
    public int remoteVersion;
}
