/*
 * Parses a status frame of at least 20 bytes into voltage, current, power and energy readings,
 * each stored as packed two-digit BCD bytes with the low-order pair first. The constructor also
 * keeps the version bytes and sets the shared AirConstant.Electric_Check_NOTLESS_VERSION4 flag, so
 * the latest frame decides it for the whole app.
 */
package com.ralsadex.aircondition.data;

import android.util.Log;

public class ElectricInfo {
    //电压
    int electric_voltage;
    //电流
    float electric_current;
    //功率
    float electric_power;
      //用电量
    float electric_usetotal;
    public int versionLow8;
    public int versionHight8;

    public ElectricInfo(byte[] b) {
        versionHight8 = b[5];
        versionLow8 = b[6];
        // Reset first so a frame with a lower version clears a flag set by an earlier frame.
        AirConstant.Electric_Check_NOTLESS_VERSION4 = false;
        if (versionHight8 >= 4) {
            AirConstant.Electric_Check_NOTLESS_VERSION4 = true;
        }
        // Example: b[12]=0x20, b[13]=0x02 gives 20 + 2*100 = 220.
        setElectric_voltage(toBCDInt(b[12]) + toBCDInt(b[13]) * 100);
        // Example: b[14]=0x50, b[15]=0x01 gives 0.5 + 1 = 1.5.
        setElectric_current(toBCDInt(b[14]) / 100.0f + toBCDInt(b[15]) * 1);
        // The first two bytes give four decimal places, the last two the whole part: 0x34, 0x12,
        // 0x05, 0x00 gives 0.1234 + 5 = 5.1234.
        setElectric_power((toBCDInt(b[16]) + toBCDInt(b[17]) * 100) / 10000.0f + toBCDInt(b[18]) + toBCDInt(b[19]) * 100);
        // Bytes 8 to 11 are hundredths, units, hundreds and ten-thousands: 0x75, 0x12, 0x03, 0x00
        // gives 312.75.
        setElectric_usetotal(toBCDInt(b[8]) / 100.0f + toBCDInt(b[9]) + toBCDInt(b[10]) * 100 + toBCDInt(b[11]) * 10000);
        Log.e("ElectricInfo"," 电压="+electric_voltage+"电流="+electric_current+"功率="+electric_power+"用电量="+electric_usetotal);
    }
    //取字节的高4位和低4位，分别乘以10和1，将二者的值相加即为实际值
    private int toBCDInt(byte b){
        int maxInt=0XFF;
        int shorInt=0X0F;
        // Masking with 0xFF gives 0 to 255; for 0x25 the low nibble is 5 and the high nibble is 2,
        // so the result is 25.
        int num = b&maxInt;
        if(num<0)
            num += 0x100;
        int num1 = num&shorInt;
        int num2 = (num>>4)&shorInt;
        int num3=0;
        num3 = num1+num2*10;
        Log.e("ElectricInfo","b="+b+" num="+num+" num1="+num1+" num2="+num2+" num3="+num3);
        return num3;
    }

    public int getElectric_voltage() {
        return electric_voltage;
    }
    public void setElectric_voltage(int voltage) {
        this.electric_voltage = voltage;
    }
    public float getElectric_current() {
        return electric_current;
    }
    public void setElectric_current(float current) {
        this.electric_current = current;
    }
    public float getElectric_power() {
        return electric_power;
    }
    public void setElectric_power(float power) {
        this.electric_power = power;
    }
    public float getElectric_usetotal() {
        return electric_usetotal;
    }
    public void setElectric_usetotal(float usetotal) {
        this.electric_usetotal = usetotal;
    }
}
