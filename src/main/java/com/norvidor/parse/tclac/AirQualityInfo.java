/*
 * Plain record of sensor readings, error codes and version bytes that parseAirQualityInfo in
 * BLTclAcParse returns; all fields are public ints with no range checks.
 */
package com.norvidor.parse.tclac;

import java.io.Serializable;

public class AirQualityInfo implements Serializable {
    private static final long serialVersionUID = 6557537526572151410L;
    public int sensor_temp;
    public int sensor_co2;
    public int sensor_cascophen;
    public int sensor_pm;
    public int sensor_tvoc;
    public int sensor_voc;
    /**
     * Eight slots are allocated at construction, so the array starts non-null.
     */
    public int[] error = new int[8];
    public int co2Num;
    public int cascophenNum;
    public int pmNum;
    public int tvocQualityNum;
    public int tvocVolumeNum;
    public int vocNum;
    public int humidityNum;

    public int versionHight8;
    public int versionLow8;

    public int pm_flag;
    public int tvoc_flag;
}
