/*
 * Static helpers that apply one remote-control action to a device state object by overwriting its
 * fields in place and returning the same reference, so callers can chain the call or ignore the
 * return. Power and mode changes first clear the extra functions through removeAdditionalFunc and
 * then set what the new state needs. Fan-speed changes touch only wind and, when powerful is on,
 * powerful and both swing fields. A null state throws NullPointerException at the first field
 * write.
 */
package com.ralsadex.aircondition.tools;

import com.norvidor.parse.tclac.TCLInfo;

public class AirControlHelper {
    /**
     * 打开电源
     */
    public static TCLInfo powerOn(TCLInfo s) {
        s.power = 1;
        // Runs before the mode check because it zeroes electricalHeating; swapping the two steps
        // would leave heating off even in mode 1.
        s = removeAdditionalFunc(s);
        if (s.mode == 1) {  //如果是制热模式，需要设置辅热为打开。其他模式辅热默认都是关闭
            s.electricalHeating = 1;
        }
        return s;
    }

    /**
     * 关闭电源
     */
    public static TCLInfo powerOff(TCLInfo s) {
        // Clears the same flags as removeAdditionalFunc except normalTimerOn, which keeps its
        // value after power-off; mode, wind and temp are also left as they were.
        s.power = 0;
        s.mouldProof = 0;
        s.fun3D = 0;
        s.powerful = 0;
        s.updownPan = 0;
        s.leftRightPan = 0;
        s.humanSensetivefun = 0;
        s.health = 0;
        s.econemy = 0;
        s.electricalHeating = 0;
        s.sleepMode = 0;
        s.normalTimerSwitchFlag = 1;
        s.normalTimerOff = 0;
        return s;
    }

    /**
     * 模式为自动，wind属性为自动
     */
    public static TCLInfo modeAuto(TCLInfo s) {

        // Wind 0 is the same value fanAuto writes.
        s.mode = 8;
        s.wind = 0;

        s = removeAdditionalFunc(s);
        return s;
    }

    /**
     * 模式为除湿，wind属性为自动
     */
    public static TCLInfo modeDehumi(TCLInfo s) {
        s.mode = 2;
        s.wind = 0;
        s.electricalHeating = 0;
        s = removeAdditionalFunc(s);
        return s;
    }

    /**
     * 模式为送风，wind属性为5
     */
    public static TCLInfo modeFan(TCLInfo s) {
        // Wind 5 is the same value fanHigh writes.
        s.mode = 7;
        s.electricalHeating = 0;
        s.wind = 5;
        s = removeAdditionalFunc(s);
        return s;
    }

    /**
     * 模式为制热，wind属性为自动
     */
    public static TCLInfo modeHeat(TCLInfo s) {
        s.mode = 1;
        s.wind = 0;

        //务必要设置默认温度值
        s.temp = 8;
        // The fixed temp of 8 and the zeroed celsiusHalf and fahrenheit replace whatever
        // temperature the previous mode held.
        s.celsiusHalf = 0;
        s.fahrenheit = 0;

        s = removeAdditionalFunc(s);
        // Must follow removeAdditionalFunc, which zeroes electricalHeating; heat mode always ends
        // with it set to 1.
        s.electricalHeating = 1;
        return s;
    }

    /**
     * 模式为制冷，wind属性为自动
     */
    public static TCLInfo modeCool(TCLInfo s) {

        s.mode = 3;
        s.wind = 0;

        //务必要设置默认温度值
        s.temp = 8;
        s.celsiusHalf = 0;
        s.fahrenheit = 0;
        s.electricalHeating = 0;
        s = removeAdditionalFunc(s);
        return s;
    }

    /**
     * 设置风速,自动
     */
    public static TCLInfo fanAuto(TCLInfo s) {
        s.wind = 0;
        // Leaving powerful mode also turns off both swing fields; with powerful already 0, the
        // swing settings are kept as they were.
        if (s.powerful == 1) {
            s.powerful = 0;
            s.leftRightPan = 0;
            s.updownPan = 0;
        }
        return s;
    }

    /**
     * 设置风速,低风
     */
    public static TCLInfo fanLow(TCLInfo s) {
        // Same rule as fanAuto; only the wind code differs: 0 auto, 2 low, 3 mid, 5 high.
        s.wind = 2;
        if (s.powerful == 1) {
            s.powerful = 0;
            s.leftRightPan = 0;
            s.updownPan = 0;
        }
        return s;
    }

    /**
     * 设置风速,中风
     */
    public static TCLInfo fanMid(TCLInfo s) {
        s.wind = 3;
        if (s.powerful == 1) {
            s.powerful = 0;
            s.leftRightPan = 0;
            s.updownPan = 0;
        }
        return s;
    }

    /**
     * 设置风速,高风
     */
    public static TCLInfo fanHigh(TCLInfo s) {
        s.wind = 5;
        if (s.powerful == 1) {
            s.powerful = 0;
            s.leftRightPan = 0;
            s.updownPan = 0;
        }
        return s;
    }


    /**
     * 除去 防霉菌，3D效果，强劲，上下摆风，左右摆风，人感，健康，节能，辅热，睡眠，定时开，定时关
     */
    private static TCLInfo removeAdditionalFunc(TCLInfo s) {
        // normalTimerSwitchFlag is set to 1 while both timer values go to 0; callers that need a
        // function such as electricalHeating must set it after this call.
        s.mouldProof = 0;
        s.fun3D = 0;
        s.powerful = 0;
        s.updownPan = 0;
        s.leftRightPan = 0;
        s.humanSensetivefun = 0;
        s.health = 0;
        s.econemy = 0;
        s.electricalHeating = 0;
        s.sleepMode = 0;
        s.normalTimerSwitchFlag = 1;
        s.normalTimerOn = 0;
        s.normalTimerOff = 0;
        return s;
    }

}
