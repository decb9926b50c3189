/*
 * Copies air-conditioner state between TCLInfo objects field by field through two static helpers
 * on a class that cannot be instantiated. copyTCLInfoFromAcInfo writes into an existing
 * destination. It passes most fields through but renumbers mode, wind and the up-down pan value,
 * counts temp down from 15, forces buzzing to 1 and clears the timer switch flag. cloneTCLInfo
 * builds a new TCLInfo that is a straight copy of the same fields and gets its own error array.
 * Neither method keeps state between calls, and both need non-null arguments whose error arrays
 * hold at least 8 entries.
 */
package com.ralsadex.aircondition.common;

import com.norvidor.parse.tclac.TCLInfo;

public class TCLDataParse {

	/**
	 * Private so the class is only used through its static methods.
	 */
	private TCLDataParse() {

	}

	/**
	 * Overwrites infoDest in place rather than returning a new object, so a field the method does
	 * not write keeps whatever infoDest held before the call. This happens to updownPan and wind
	 * when the source value has no mapping.
	 */
	public static void copyTCLInfoFromAcInfo(TCLInfo infoDest, TCLInfo infoSrc) {
		infoDest.econemy = infoSrc.econemy;
		infoDest.digitalShow = infoSrc.digitalShow;
		// Always set to 1, whatever infoSrc.buzzing holds, unlike the neighbouring flags, which
		// are passed through.
		infoDest.buzzing = (byte) 1;
		infoDest.normalTimerOn = infoSrc.normalTimerOn;
		infoDest.normalTimerOff = infoSrc.normalTimerOff;
		infoDest.power = infoSrc.power;
		infoDest.powerful = infoSrc.powerful;
		infoDest.mouldProof = infoSrc.mouldProof;
		infoDest.health = infoSrc.health;

		infoDest.isAirFlowSelection = infoSrc.isAirFlowSelection;
		infoDest.leftRightPanType = infoSrc.leftRightPanType;
		infoDest.updownPanType = infoSrc.updownPanType;
		infoDest.isSoundBroadcast = infoSrc.isSoundBroadcast;
		infoDest.soundRemind = infoSrc.soundRemind;
		infoDest.isAirQualityCheck = infoSrc.isAirQualityCheck;
		infoDest.isElectricCheck = infoSrc.isElectricCheck;

		// Source mode codes are renumbered: 1 becomes 3, 2 becomes 7, 3 becomes 2 and 4 becomes 1.
		// Any other value, including 0 or a negative, becomes 8, so the destination always gets a
		// mode, even for unknown input.
		if (infoSrc.mode == 1) {
			infoDest.mode = 3;
		} else if (infoSrc.mode == 2) {
			infoDest.mode = 7;
		} else if (infoSrc.mode == 3) {
			infoDest.mode = 2;
		} else if (infoSrc.mode == 4) {
			infoDest.mode = 1;
		} else {
			infoDest.mode = 8;
		}
		// The result is 15 minus the source value, so the scale runs backwards: a source temp of 0
		// gives 15, 5 gives 10 and 10 gives 5, and a source above 15 gives a negative number.
		infoDest.temp = 15 - infoSrc.temp;
		// Only a source value of 1 is mapped, to 7; for any other value infoDest.updownPan is not
		// written and keeps its earlier value.
		if (infoSrc.updownPan == 1) {
			infoDest.updownPan = (byte) 7;
		}
		// Wind codes 1, 2 and 3 map to 2, 3 and 5; any other source value leaves infoDest.wind as
		// it was.
		if (infoSrc.wind == 1) {
			infoDest.wind = 2;
		} else if (infoSrc.wind == 2) {
			infoDest.wind = 3;
		} else if (infoSrc.wind == 3) {
			infoDest.wind = 5;
		}

		infoDest.electricalHeating = infoSrc.electricalHeating;
		// Cleared on every copy rather than taken from the source, unlike cloneTCLInfo, which
		// keeps the source value.
		infoDest.normalTimerSwitchFlag = 0;

		infoDest.leftRightPan = infoSrc.leftRightPan;
		infoDest.fahrenheit = infoSrc.fahrenheit;
		infoDest.celsiusHalf = infoSrc.celsiusHalf;
		infoDest.fun3D = infoSrc.fun3D;
		infoDest.tempUit = infoSrc.tempUit;
		infoDest.cleanInspection = infoSrc.cleanInspection;
		infoDest.humidityInspection = infoSrc.humidityInspection;

		infoDest.humanSensetiveSwitch = infoSrc.humanSensetiveSwitch;
		infoDest.humanSensetivefun = infoSrc.humanSensetivefun;
		infoDest.reset = infoSrc.reset;
		infoDest.commodityInspection = infoSrc.commodityInspection;
		infoDest.config = infoSrc.config;
		infoDest.ppHint = infoSrc.ppHint;
		infoDest.saHint = infoSrc.saHint;
		infoDest.apHint = infoSrc.apHint;

		// Hours and minutes are copied as separate values with no range check, so out-of-range
		// source times pass through unchanged.
		infoDest.normalTimerOffHour = infoSrc.normalTimerOffHour;
		infoDest.normalTimerOffMin = infoSrc.normalTimerOffMin;
		infoDest.normalTimerOnHour = infoSrc.normalTimerOnHour;
		infoDest.normalTimerOnMin = infoSrc.normalTimerOnMin;

		infoDest.sleepMode = infoSrc.sleepMode;

		// Copies into the array infoDest already holds instead of pointing infoDest at the
		// source's array. Both arrays need at least 8 entries or an ArrayIndexOutOfBoundsException
		// is thrown, and a null array throws NullPointerException.
		for (int i = 0; i < 8; i++) {
			infoDest.error[i] = infoSrc.error[i];
		}
		infoDest.high8 = infoSrc.high8;
		infoDest.high2 = infoSrc.high2;

		// The ten numbered sleep slots are copied as independent triples of switch, Fahrenheit and
		// temperature values, with no conversion between them.
		infoDest.sleepCelsiusFahrenheitSwitch1 = infoSrc.sleepCelsiusFahrenheitSwitch1;
		infoDest.sleepFahrenheit1 = infoSrc.sleepFahrenheit1;
		infoDest.sleepTemp1 = infoSrc.sleepTemp1;
		infoDest.sleepCelsiusFahrenheitSwitch2 = infoSrc.sleepCelsiusFahrenheitSwitch2;
		infoDest.sleepFahrenheit2 = infoSrc.sleepFahrenheit2;
		infoDest.sleepTemp2 = infoSrc.sleepTemp2;
		infoDest.sleepCelsiusFahrenheitSwitch3 = infoSrc.sleepCelsiusFahrenheitSwitch3;
		infoDest.sleepFahrenheit3 = infoSrc.sleepFahrenheit3;
		infoDest.sleepTemp3 = infoSrc.sleepTemp3;
		infoDest.sleepCelsiusFahrenheitSwitch4 = infoSrc.sleepCelsiusFahrenheitSwitch4;
		infoDest.sleepFahrenheit4 = infoSrc.sleepFahrenheit4;
		infoDest.sleepTemp4 = infoSrc.sleepTemp4;
		infoDest.sleepCelsiusFahrenheitSwitch5 = infoSrc.sleepCelsiusFahrenheitSwitch5;
		infoDest.sleepFahrenheit5 = infoSrc.sleepFahrenheit5;
		infoDest.sleepTemp5 = infoSrc.sleepTemp5;
		infoDest.sleepCelsiusFahrenheitSwitch6 = infoSrc.sleepCelsiusFahrenheitSwitch6;
		infoDest.sleepFahrenheit6 = infoSrc.sleepFahrenheit6;
		infoDest.sleepTemp6 = infoSrc.sleepTemp6;
		infoDest.sleepCelsiusFahrenheitSwitch7 = infoSrc.sleepCelsiusFahrenheitSwitch7;
		infoDest.sleepFahrenheit7 = infoSrc.sleepFahrenheit7;
		infoDest.sleepTemp7 = infoSrc.sleepTemp7;
		infoDest.sleepCelsiusFahrenheitSwitch8 = infoSrc.sleepCelsiusFahrenheitSwitch8;
		infoDest.sleepFahrenheit8 = infoSrc.sleepFahrenheit8;
		infoDest.sleepTemp8 = infoSrc.sleepTemp8;
		infoDest.sleepCelsiusFahrenheitSwitch9 = infoSrc.sleepCelsiusFahrenheitSwitch9;
		infoDest.sleepFahrenheit9 = infoSrc.sleepFahrenheit9;
		infoDest.sleepTemp9 = infoSrc.sleepTemp9;
		infoDest.sleepCelsiusFahrenheitSwitch10 = infoSrc.sleepCelsiusFahrenheitSwitch10;
		infoDest.sleepFahrenheit10 = infoSrc.sleepFahrenheit10;
		infoDest.sleepTemp10 = infoSrc.sleepTemp10;

		infoDest.on1 = infoSrc.on1;
		infoDest.onHour1 = infoSrc.onHour1;
		infoDest.onMin1 = infoSrc.onMin1;
		infoDest.off1 = infoSrc.off1;
		infoDest.offHour1 = infoSrc.offHour1;
		infoDest.offMin1 = infoSrc.offMin1;

		infoDest.on2 = infoSrc.on2;
		infoDest.onHour2 = infoSrc.onHour2;
		infoDest.onMin2 = infoSrc.onMin2;
		infoDest.off2 = infoSrc.off2;
		infoDest.offHour2 = infoSrc.offHour2;
		infoDest.offMin2 = infoSrc.offMin2;

		infoDest.on3 = infoSrc.on3;
		infoDest.onHour3 = infoSrc.onHour3;
		infoDest.onMin3 = infoSrc.onMin3;
		infoDest.off3 = infoSrc.off3;
		infoDest.offHour3 = infoSrc.offHour3;
		infoDest.offMin3 = infoSrc.offMin3;

		infoDest.on4 = infoSrc.on4;
		infoDest.onHour4 = infoSrc.onHour4;
		infoDest.onMin4 = infoSrc.onMin4;
		infoDest.off4 = infoSrc.off4;
		infoDest.offHour4 = infoSrc.offHour4;
		infoDest.offMin4 = infoSrc.offMin4;

		infoDest.on5 = infoSrc.on5;
		infoDest.onHour5 = infoSrc.onHour5;
		infoDest.onMin5 = infoSrc.onMin5;
		infoDest.off5 = infoSrc.off5;
		infoDest.offHour5 = infoSrc.offHour5;
		infoDest.offMin5 = infoSrc.offMin5;

		infoDest.on6 = infoSrc.on6;
		infoDest.onHour6 = infoSrc.onHour6;
		infoDest.onMin6 = infoSrc.onMin6;
		infoDest.off6 = infoSrc.off6;
		infoDest.offHour6 = infoSrc.offHour6;
		infoDest.offMin6 = infoSrc.offMin6;

		infoDest.on7 = infoSrc.on7;
		infoDest.onHour7 = infoSrc.onHour7;
		infoDest.onMin7 = infoSrc.onMin7;
		infoDest.off7 = infoSrc.off7;
		infoDest.offHour7 = infoSrc.offHour7;
		infoDest.offMin7 = infoSrc.offMin7;

		infoDest.cameraType = infoSrc.cameraType;
	}

	/**
	 * Returns a new TCLInfo with the same fields copied verbatim, including mode, temp, wind,
	 * updownPan, buzzing and normalTimerSwitchFlag, none of which are remapped here, so the result
	 * mirrors src exactly.
	 */
	public static TCLInfo cloneTCLInfo(TCLInfo src) {
		TCLInfo dest = new TCLInfo();
		dest.econemy = src.econemy;
		dest.digitalShow = src.digitalShow;
		dest.buzzing = src.buzzing;

		dest.normalTimerOn = src.normalTimerOn;
		dest.normalTimerOff = src.normalTimerOff;

		dest.power = src.power;
		dest.powerful = src.powerful;
		dest.mouldProof = src.mouldProof;
		dest.health = src.health;

		dest.mode = src.mode;
		dest.temp = src.temp;
		dest.updownPan = src.updownPan;
		dest.updownPanType = src.updownPanType;
		dest.wind = src.wind;
		dest.electricalHeating = src.electricalHeating;
		dest.normalTimerSwitchFlag = src.normalTimerSwitchFlag;

		dest.leftRightPan = src.leftRightPan;
		dest.leftRightPanType = src.leftRightPanType;
		dest.fahrenheit = src.fahrenheit;
		dest.celsiusHalf = src.celsiusHalf;
		dest.fun3D = src.fun3D;
		dest.tempUit = src.tempUit;
		dest.cleanInspection = src.cleanInspection;
		dest.humidityInspection = src.humidityInspection;

		dest.humanSensetiveSwitch = src.humanSensetiveSwitch;
		dest.humanSensetivefun = src.humanSensetivefun;
		dest.reset = src.reset;
		dest.commodityInspection = src.commodityInspection;
		dest.config = src.config;
		dest.ppHint = src.ppHint;
		dest.saHint = src.saHint;
		dest.apHint = src.apHint;

		dest.normalTimerOffHour = src.normalTimerOffHour;
		dest.normalTimerOffMin = src.normalTimerOffMin;
		dest.normalTimerOnHour = src.normalTimerOnHour;
		dest.normalTimerOnMin = src.normalTimerOnMin;

		dest.sleepMode = src.sleepMode;

		// A fresh 8-element array is allocated so that changing the clone's error entries never
		// alters src. src.error needs at least 8 entries, and entries past index 7 are dropped.
		dest.error = new int[8];
		for (int i = 0; i < 8; i++) {
			dest.error[i] = src.error[i];
		}
		dest.high8 = src.high8;
		dest.high2 = src.high2;

		dest.sleepCelsiusFahrenheitSwitch1 = src.sleepCelsiusFahrenheitSwitch1;
		dest.sleepFahrenheit1 = src.sleepFahrenheit1;
		dest.sleepTemp1 = src.sleepTemp1;
		dest.sleepCelsiusFahrenheitSwitch2 = src.sleepCelsiusFahrenheitSwitch2;
		dest.sleepFahrenheit2 = src.sleepFahrenheit2;
		dest.sleepTemp2 = src.sleepTemp2;
		dest.sleepCelsiusFahrenheitSwitch3 = src.sleepCelsiusFahrenheitSwitch3;
		dest.sleepFahrenheit3 = src.sleepFahrenheit3;
		dest.sleepTemp3 = src.sleepTemp3;
		dest.sleepCelsiusFahrenheitSwitch4 = src.sleepCelsiusFahrenheitSwitch4;
		dest.sleepFahrenheit4 = src.sleepFahrenheit4;
		dest.sleepTemp4 = src.sleepTemp4;
		dest.sleepCelsiusFahrenheitSwitch5 = src.sleepCelsiusFahrenheitSwitch5;
		dest.sleepFahrenheit5 = src.sleepFahrenheit5;
		dest.sleepTemp5 = src.sleepTemp5;
		dest.sleepCelsiusFahrenheitSwitch6 = src.sleepCelsiusFahrenheitSwitch6;
		dest.sleepFahrenheit6 = src.sleepFahrenheit6;
		dest.sleepTemp6 = src.sleepTemp6;
		dest.sleepCelsiusFahrenheitSwitch7 = src.sleepCelsiusFahrenheitSwitch7;
		dest.sleepFahrenheit7 = src.sleepFahrenheit7;
		dest.sleepTemp7 = src.sleepTemp7;
		dest.sleepCelsiusFahrenheitSwitch8 = src.sleepCelsiusFahrenheitSwitch8;
		dest.sleepFahrenheit8 = src.sleepFahrenheit8;
		dest.sleepTemp8 = src.sleepTemp8;
		dest.sleepCelsiusFahrenheitSwitch9 = src.sleepCelsiusFahrenheitSwitch9;
		dest.sleepFahrenheit9 = src.sleepFahrenheit9;
		dest.sleepTemp9 = src.sleepTemp9;
		dest.sleepCelsiusFahrenheitSwitch10 = src.sleepCelsiusFahrenheitSwitch10;
		dest.sleepFahrenheit10 = src.sleepFahrenheit10;
		dest.sleepTemp10 = src.sleepTemp10;

		dest.on1 = src.on1;
		dest.onHour1 = src.onHour1;
		dest.onMin1 = src.onMin1;
		dest.off1 = src.off1;
		dest.offHour1 = src.offHour1;
		dest.offMin1 = src.offMin1;

		dest.on2 = src.on2;
		dest.onHour2 = src.onHour2;
		dest.onMin2 = src.onMin2;
		dest.off2 = src.off2;
		dest.offHour2 = src.offHour2;
		dest.offMin2 = src.offMin2;

		dest.on3 = src.on3;
		dest.onHour3 = src.onHour3;
		dest.onMin3 = src.onMin3;
		dest.off3 = src.off3;
		dest.offHour3 = src.offHour3;
		dest.offMin3 = src.offMin3;

		dest.on4 = src.on4;
		dest.onHour4 = src.onHour4;
		dest.onMin4 = src.onMin4;
		dest.off4 = src.off4;
		dest.offHour4 = src.offHour4;
		dest.offMin4 = src.offMin4;

		dest.on5 = src.on5;
		dest.onHour5 = src.onHour5;
		dest.onMin5 = src.onMin5;
		dest.off5 = src.off5;
		dest.offHour5 = src.offHour5;
		dest.offMin5 = src.offMin5;

		dest.on6 = src.on6;
		dest.onHour6 = src.onHour6;
		dest.onMin6 = src.onMin6;
		dest.off6 = src.off6;
		dest.offHour6 = src.offHour6;
		dest.offMin6 = src.offMin6;

		dest.on7 = src.on7;
		dest.onHour7 = src.onHour7;
		dest.onMin7 = src.onMin7;
		dest.off7 = src.off7;
		dest.offHour7 = src.offHour7;
		dest.offMin7 = src.offMin7;
		// These flags come last here but earlier in copyTCLInfoFromAcInfo; the order has no effect
		// because each assignment is independent.
		dest.cameraType = src.cameraType;
		dest.isAirQualityCheck = src.isAirQualityCheck;
		dest.isElectricCheck = src.isElectricCheck;
		dest.isAirFlowSelection = src.isAirFlowSelection;
		dest.isSoundBroadcast = src.isSoundBroadcast;
		dest.soundRemind = src.soundRemind;

		return dest;
	}

}
