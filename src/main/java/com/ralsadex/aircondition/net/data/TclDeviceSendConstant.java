/*
 * Shared string constants for device messages, grouped in nested classes: a key with two outcome
 * strings under Return, field names under XmlInfo, and the accepted field values under
 * XmlInfo.Value. Because they are plain strings, any match against them is exact, so case and
 * spelling must stay as written.
 */
package com.ralsadex.aircondition.net.data;

public class TclDeviceSendConstant {

    /**
     * Holds one key name and two lowercase outcome strings, ok and error.
     */
    public static class Return {
        public static final String RETURN = "Return";
        public static final String OK = "ok";
        public static final String ERROR = "error";
    }

    /**
     * Each constant's value equals its own field name, so XmlInfo.X always yields the string "X";
     * the names keep mixed case and underscores, as in Opt_ECO and WindDirection_V.
     */
    public static class XmlInfo {

        public static final String ErrorCode = "ErrorCode";

        public static final String OutdoorTemp = "OutdoorTemp";

        public static final String IndoorTemp = "IndoorTemp";

        public static final String SetTemp = "SetTemp";

        public static final String Humidity = "Humidity";

        public static final String HumidityEnable = "HumidityEnable";

        public static final String Cleanness = "Cleanness";

        public static final String CleannessEnable = "CleannessEnable";

        public static final String Degree_Half = "Degree_Half";

        public static final String WindDirection_V = "WindDirection_V";

        public static final String WindDirection_H = "WindDirection_H";

        public static final String WifiVer = "WifiVer";

        public static final String BeepEnable = "BeepEnable";

        public static final String TurnOn = "TurnOn";

        public static final String BaseMode = "BaseMode";

        public static final String WindSpeed = "WindSpeed";

        public static final String Opt_display = "Opt_display";

        public static final String Opt_ECO = "Opt_ECO";

        public static final String Opt_StereoWind = "Opt_StereoWind";

        public static final String Opt_antiMildew = "Opt_antiMildew";

        public static final String Opt_healthy = "Opt_healthy";

        public static final String Opt_heating = "Opt_heating";

        public static final String Opt_sleepMode = "Opt_sleepMode";

        public static final String Opt_super = "Opt_super";

        public static final String Infrared_TurnOn = "Infrared_TurnOn";

        public static final String Countdown_Timer_Off = "Countdown_Timer_Off";

        public static final String Countdown_Timer_On = "Countdown_Timer_On";

        public static final String Infrared_Direct = "Infrared_Direct";

        /**
         * ON and OFF here are both lowercase; SleepMode.OFF and InfraredDirect.OFF repeat the same
         * "off" string, so either one compares equal to Value.OFF.
         */
        public static class Value {

            public static final String ON = "on";

            public static final String OFF = "off";

            /**
             * XmlInfo.WindSpeed is the field-name string, while XmlInfo.Value.WindSpeed is this
             * class of its values, so references must be qualified to pick one; unlike the
             * BaseMode values, these start with a capital letter.
             */
            public static class WindSpeed {
                public static final String AUTO = "Auto";
                public static final String LOW = "Low";
                public static final String MIDDLE = "Middle";
                public static final String HIGH = "High";
            }

            /**
             * Values are lowercase except SELFFEEL, whose string is camel-cased as selfFeel.
             */
            public static class BaseMode {
                public static final String HEAT = "heat";
                public static final String FAN = "fan";
                public static final String COOL = "cool";
                public static final String DEHUMI = "dehumi";
                public static final String SELFFEEL = "selfFeel";
            }

            /**
             * Off plus four numbered sleep modes, each string starting in lowercase.
             */
            public static class SleepMode {
                public static final String OFF = "off";
                public static final String SLEEPMODE1 = "sleepMode1";
                public static final String SLEEPMODE2 = "sleepMode2";
                public static final String SLEEPMODE3 = "sleepMode3";
                public static final String SLEEPMODE4 = "sleepMode4";
            }

            /**
             * Two camel-cased settings plus off.
             */
            public static class InfraredDirect {
                public static final String FOLLOWMAN = "followMan";
                public static final String AVOIDMAN = "avoidMan";
                public static final String OFF = "off";
            }

        }
    }

}
