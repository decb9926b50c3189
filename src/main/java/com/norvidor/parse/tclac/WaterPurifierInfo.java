/*
 * Plain record returned by paserWaterPurifierInfo in BLTclAcParse; unlike the other info classes,
 * error here is a single int rather than an eight-slot array.
 */
package com.norvidor.parse.tclac;

import java.io.Serializable;

public class WaterPurifierInfo implements Serializable {
    private static final long serialVersionUID = 5341315244916328308L;
    public int mode;
    public int inflowTDS;
    public int clearwaterTDS;
    public int error;
    public int threeFilterType;
    public int filterOneUserTime;
    public int filterTwoUserTime;
    public int filterThreeUserTime;
    public int filterFourUserTime;
    public int filterFiveUserTime;
}
