/*
 * Plain data record of device state: parseAcinfo in BLTclAcParse returns one filled from a reply
 * frame, and setAcInfo takes one to build a command frame, so what each field means is set by that
 * native code, not here. All fields are public ints except one eight-slot error array, and there
 * are no methods or checks, so any value can be stored. Being Serializable lets an instance be
 * passed whole between components.
 */
package com.norvidor.parse.tclac;

import java.io.Serializable;

/**
 * Tcl空调信息封装类
 */
public class TCLInfo implements Serializable {
    /**
     * Fixed so that serialized instances still deserialize after fields are added; Java otherwise
     * derives a UID from the class shape and rejects a mismatch.
     */
    private static final long serialVersionUID = 4162255246500413638L;
    public int power;
    public int mode;
    public int config;
    public int wind;
    public int temp;
    public int updownPan;
    public int leftRightPan;
    public int health;
    public int tempUit;
    public int econemy;
    public int isNewDevice;
    public int isAirQualityCheck;
    public int isElectricCheck;
    public int updownPanType;
    public int leftRightPanType;
    public int mouldProof;
    public int reset;
    public int isAirFlowSelection;
    public int cameraType;
    public int humanSensetivefun;
    public int humanSensetiveSwitch;
    public int sleepMode;
    public int soundRemind;
    public int isSoundBroadcast;
    public int apHint;
    public int ppHint;
    public int saHint;
    /**
     * Ten numbered temperature slots; the Fahrenheit and switch groups below use the same suffixes
     * 1 to 10.
     */
    public int sleepTemp1;
    public int sleepTemp2;
    public int sleepTemp3;
    public int sleepTemp4;
    public int sleepTemp5;
    public int sleepTemp6;
    public int sleepTemp7;
    public int sleepTemp8;
    public int sleepTemp9;
    public int sleepTemp10;
    public int sleepFahrenheit1;
    public int sleepFahrenheit2;
    public int sleepFahrenheit3;
    public int sleepFahrenheit4;
    public int sleepFahrenheit5;
    public int sleepFahrenheit6;
    public int sleepFahrenheit7;
    public int sleepFahrenheit8;
    public int sleepFahrenheit9;
    public int sleepFahrenheit10;
    public int sleepCelsiusFahrenheitSwitch1;
    public int sleepCelsiusFahrenheitSwitch2;
    public int sleepCelsiusFahrenheitSwitch3;
    public int sleepCelsiusFahrenheitSwitch4;
    public int sleepCelsiusFahrenheitSwitch5;
    public int sleepCelsiusFahrenheitSwitch6;
    public int sleepCelsiusFahrenheitSwitch7;
    public int sleepCelsiusFahrenheitSwitch8;
    public int sleepCelsiusFahrenheitSwitch9;
    public int sleepCelsiusFahrenheitSwitch10;

    /**
     * Allocated with eight slots when constructed, so code reading it sees a non-null array unless
     * it is replaced.
     */
    public int[] error = new int[8];

    public int buzzing;

    public int commodityInspection;
    public int humidityInspection;
    public int cleanInspection;

    /**
     * The normal timer group holds an on hour, minute and flag, then an off hour, minute and flag.
     */
    public int normalTimerSwitchFlag;
    public int normalTimerOnHour;
    public int normalTimerOnMin;
    public int normalTimerOn;
    public int normalTimerOffHour;
    public int normalTimerOffMin;
    public int normalTimerOff;

    /**
     * Seven numbered timer groups follow, each laying out the same six fields as the normal timer
     * above.
     */
    public int onHour1;
    public int onMin1;
    public int on1;
    public int offHour1;
    public int offMin1;
    public int off1;

    public int onHour2;
    public int onMin2;
    public int on2;
    public int offHour2;
    public int offMin2;
    public int off2;

    public int onHour3;
    public int onMin3;
    public int on3;
    public int offHour3;
    public int offMin3;
    public int off3;

    public int onHour4;
    public int onMin4;
    public int on4;
    public int offHour4;
    public int offMin4;
    public int off4;

    public int onHour5;
    public int onMin5;
    public int on5;
    public int offHour5;
    public int offMin5;
    public int off5;

    public int onHour6;
    public int onMin6;
    public int on6;
    public int offHour6;
    public int offMin6;
    public int off6;

    public int onHour7;
    public int onMin7;
    public int on7;
    public int offHour7;
    public int offMin7;
    public int off7;

    public int celsiusHalf;
    public int fahrenheit;
    public int electricalHeating;
    public int high2;
    public int high8;
    public int powerful;
    public int digitalShow;
    public int fun3D;

}
