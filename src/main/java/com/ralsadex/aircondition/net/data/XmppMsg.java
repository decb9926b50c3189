/*
 * Public-field message header with a sequence number, a type and a message id; the nested classes
 * list the known type and id strings.
 */
package com.ralsadex.aircondition.net.data;

public class XmppMsg {
    public int seq;
    public String type;
    public String msgid;

    public static class Type {
        public static final String NOTIFY = "Notify";
        public static final String CONTROL = "Control";
    }

    public static class Msgid {

        public static final String ACKSETMESSAGE = "ACKSetMessage";

        public static final String STATUSUPDATEMSG = "statusUpdateMsg";

    }

}
