/*
 * Maps the int fields of a TCLInfo to and from the XML elements of the TCL device protocol through
 * static tables filled once in the static block. FIELDS names the field for each element, VALUES
 * gives the element text for each field value, and TIMERS covers the countdown timers. toXmlValues
 * turns a TCLInfo into element texts, transSendXml compares two of those maps to send only the
 * changes, and getQueryStatus runs the tables backwards over a parsed reply. Fields are read and
 * written by name through reflection, so every name in the tables must be a public field of
 * TCLInfo readable as an int.
 */
package com.ralsadex.aircondition.net;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.net.data.TclDeviceSendConstant.Return;
import com.ralsadex.aircondition.net.data.TclDeviceSendConstant.XmlInfo;
import com.ralsadex.aircondition.net.data.TclDeviceSendConstant.XmlInfo.Value;
import com.ralsadex.aircondition.net.data.XmppMsg;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the TCL device messages (seq=":::" is filled in by the sender) and parses the replies.
 */
public class TclDeviceSendTool {

    /**
     * Element -> TCLInfo field, and per element the XML text of each field value.
     */
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();
    /**
     * Only lookups by element go through this map. FIELDS is a LinkedHashMap because its order
     * sets the order of the elements in a SetMessage.
     */
    private static final Map<String, Map<Integer, String>> VALUES = new HashMap<>();

    /**
     * Timer element -> TCLInfo switch field; its hour and minute fields add "Hour" and "Min".
     * The element holds "off" or the clock time "HH:MM".
     */
    private static final Map<String, String> TIMERS = new LinkedHashMap<>();

    static {
        // Each call takes the element, the field, then pairs of field value and element text; for
        // example, power 1 is sent under TurnOn as Value.ON.
        put(XmlInfo.TurnOn, "power", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.BaseMode, "mode", 1, Value.BaseMode.HEAT, 2, Value.BaseMode.DEHUMI, 3, Value.BaseMode.COOL,
                7, Value.BaseMode.FAN, 8, Value.BaseMode.SELFFEEL);
        put(XmlInfo.WindSpeed, "wind", 0, Value.WindSpeed.AUTO, 2, Value.WindSpeed.LOW, 3, Value.WindSpeed.MIDDLE,
                5, Value.WindSpeed.HIGH);
        put(XmlInfo.Degree_Half, "celsiusHalf", 0, Value.OFF, 1, Value.ON);
        // A field value missing from the pairs, such as updownPan 1 here, has no text, so
        // toXmlValues leaves the element out.
        put(XmlInfo.WindDirection_V, "updownPan", 0, Value.OFF, 7, Value.ON);
        put(XmlInfo.WindDirection_H, "leftRightPan", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_ECO, "econemy", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_super, "powerful", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_heating, "electricalHeating", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_healthy, "health", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_antiMildew, "mouldProof", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_StereoWind, "fun3D", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_sleepMode, "sleepMode", 0, Value.SleepMode.OFF, 1, Value.SleepMode.SLEEPMODE1,
                2, Value.SleepMode.SLEEPMODE2, 3, Value.SleepMode.SLEEPMODE3, 4, Value.SleepMode.SLEEPMODE4);
        put(XmlInfo.Infrared_Direct, "humanSensetivefun", 0, Value.InfraredDirect.OFF,
                1, Value.InfraredDirect.FOLLOWMAN, 2, Value.InfraredDirect.AVOIDMAN);
        put(XmlInfo.Infrared_TurnOn, "humanSensetiveSwitch", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.BeepEnable, "buzzing", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.Opt_display, "digitalShow", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.HumidityEnable, "humidityInspection", 0, Value.OFF, 1, Value.ON);
        put(XmlInfo.CleannessEnable, "cleanInspection", 0, Value.OFF, 1, Value.ON);
        // Timers have no value table; their text is built from three fields, see toXmlValues.
        TIMERS.put(XmlInfo.Countdown_Timer_On, "normalTimerOn");
        TIMERS.put(XmlInfo.Countdown_Timer_Off, "normalTimerOff");
    }

    private static int get(TCLInfo info, String field) {
        try {
            // getField finds only public fields. A missing name surfaces as IllegalStateException
            // on its first read or write.
            return TCLInfo.class.getField(field).getInt(info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(TCLInfo info, String field, int value) {
        try {
            TCLInfo.class.getField(field).setInt(info, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The arguments must alternate Integer and String. An odd count throws while the class is
     * being initialised.
     */
    private static void put(String element, String field, Object... values) {
        FIELDS.put(element, field);
        Map<Integer, String> texts = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            texts.put((Integer) values[i], (String) values[i + 1]);
        }
        VALUES.put(element, texts);
    }

    private static String message(String msgid, String type, String content) {
        // msgid names the message and also wraps the content; for example, queryStatus(1) gives
        // <msg msgid="queryStatus" ...><queryStatus>1</queryStatus></msg>.
        return "<msg msgid=\"" + msgid + "\" type=\"" + type + "\" seq=\":::\"><" + msgid + ">" + content
                + "</" + msgid + "></msg>";
    }

    private static String element(String name, String text) {
        // & is replaced first, so the & of the later &lt; and &gt; is not escaped again.
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + ">";
    }

    /**
     * The XML text of every state element, from the info.
     */
    private static Map<String, String> toXmlValues(TCLInfo info) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : FIELDS.entrySet()) {
            // The field's current int picks the text; when the value has no text, the element is
            // skipped rather than sent empty.
            String text = VALUES.get(entry.getKey()).get(get(info, entry.getValue()));
            if (text != null) {
                values.put(entry.getKey(), text);
            }
        }
        // Stored inverted: temp 24 is sent as "7", and getQueryStatus turns "7" back into 24.
        values.put(XmlInfo.SetTemp, Integer.toString(31 - info.temp));
        for (Map.Entry<String, String> entry : TIMERS.entrySet()) {
            String field = entry.getValue();
            // A timer whose switch field is 0 sends Value.OFF. Otherwise hour 7 and minute 5 give
            // "07:05", and Locale.US keeps the digits ASCII.
            values.put(entry.getKey(), get(info, field) == 0 ? Value.OFF : String.format(Locale.US,
                    "%02d:%02d", get(info, field + "Hour"), get(info, field + "Min")));
        }
        return values;
    }

    /**
     * SetMessage with the elements whose value differs between the two infos (none if equal).
     */
    public static String transSendXml(TCLInfo oldInfo, TCLInfo newInfo) {
        Map<String, String> oldValues = toXmlValues(oldInfo);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : toXmlValues(newInfo).entrySet()) {
            // An element missing from the old map, because the old value had no text, also counts
            // as changed.
            if (!entry.getValue().equals(oldValues.get(entry.getKey()))) {
                content.append(element(entry.getKey(), entry.getValue()));
            }
        }
        return message("SetMessage", XmppMsg.Type.CONTROL, content.toString());
    }

    public static String queryStatus(int what) {
        return message("queryStatus", XmppMsg.Type.CONTROL, Integer.toString(what));
    }

    public static String editDeviceName(String name) {
        return message("SetMessage", XmppMsg.Type.CONTROL, element("DeviceName", name));
    }

    public static String editDeviceLock(boolean lock) {
        return message("SetMessage", XmppMsg.Type.CONTROL, element("DevLock", lock ? Value.ON : Value.OFF));
    }

    public static String bindDevice(String userName, List<UDPDevice> devices) {
        StringBuilder tab = new StringBuilder();
        for (int i = 0; i < devices.size(); i++) {
            // idx is the device's position in the list, counted from 0; type and id come from each
            // UDPDevice.
            tab.append("<DevMAC idx=\"" + i + "\" type=\"" + devices.get(i).getDeviceType() + "\">"
                    + devices.get(i).getDeviceId() + "</DevMAC>");
        }
        return message("bindDevice", XmppMsg.Type.NOTIFY,
                element("UserMAC", userName) + "<DeviceTab>" + tab + "</DeviceTab>");
    }

    public static String unbindDevice(String userName, String deviceId) {
        return message("unbindDevice", XmppMsg.Type.NOTIFY,
                element("UserMAC", userName) + element("DevMAC", deviceId));
    }

    /**
     * The root's attributes, keyed "@" + name, and the text of each element, keyed by its name.
     */
    private static Map<String, String> parse(String xml) throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        // tag holds the open element whose text is wanted. It is cleared at every end tag, so text
        // that follows a closing tag is stored under no element.
        String tag = "";
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = parser.getName();
                // An empty element is still recorded, as "", so containsKey sees it. A later
                // element with the same name overwrites an earlier one.
                values.put(tag, "");
                // Depth 1 is the root, so only the root's attributes are kept, such as the msgid,
                // type and seq of <msg>.
                for (int i = 0; parser.getDepth() == 1 && i < parser.getAttributeCount(); i++) {
                    values.put("@" + parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tag = "";
            } else if (eventType == XmlPullParser.TEXT && !tag.isEmpty()) {
                values.put(tag, parser.getText());
            }
            eventType = parser.next();
        }
        return values;
    }

    /**
     * msgid, type and seq of the message, or null for null or unparseable input.
     */
    public static XmppMsg getMsg(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            Map<String, String> values = parse(xml);
            XmppMsg msg = new XmppMsg();
            msg.msgid = values.get("@msgid");
            msg.type = values.get("@type");
            // A missing or non-numeric seq, such as the unfilled ":::", throws here, and the
            // method returns null.
            msg.seq = Integer.parseInt(values.get("@seq"));
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of Return ("ok" or "error"), or null for null input or a reply without it.
     */
    public static String getSetMessageResult(String reply) {
        if (reply == null) {
            return null;
        }
        try {
            // Return.RETURN is looked up by element name anywhere in the reply, not only directly
            // under the root.
            return parse(reply).get(Return.RETURN);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the target from the status elements of the reply and returns it; throws on a null or
     * unparseable reply.
     */
    public static TCLInfo getQueryStatus(TCLInfo target, String xml) {
        Map<String, String> values;
        try {
            values = parse(xml);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad status reply: " + xml, e);
        }
        for (Map.Entry<String, String> entry : FIELDS.entrySet()) {
            for (Map.Entry<Integer, String> value : VALUES.get(entry.getKey()).entrySet()) {
                // Each known text is compared with the reply's text, and a match sets the field.
                // An absent element or an unknown text leaves the target's field as it was, so a
                // partial reply updates only the fields it names.
                if (value.getValue().equals(values.get(entry.getKey()))) {
                    set(target, entry.getValue(), value.getKey());
                }
            }
        }
        if (values.containsKey(XmlInfo.SetTemp)) {
            target.temp = 31 - Integer.parseInt(values.get(XmlInfo.SetTemp));
        }
        if (values.containsKey(XmlInfo.IndoorTemp)) {
            // IndoorTemp is copied into high2 as sent, with no inversion.
            target.high2 = Integer.parseInt(values.get(XmlInfo.IndoorTemp));
        }
        for (Map.Entry<String, String> entry : TIMERS.entrySet()) {
            String text = values.get(entry.getKey());
            if (text != null) {
                set(target, entry.getValue(), Value.OFF.equals(text) ? 0 : 1);
                if (!Value.OFF.equals(text)) {
                    set(target, entry.getValue() + "Hour", Integer.parseInt(text.split(":")[0]));
                    set(target, entry.getValue() + "Min", Integer.parseInt(text.split(":")[1]));
                }
            }
        }
        return target;
    }
}
