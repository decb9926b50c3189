package com.norvidor.parse.tclac;

/**
 * Tcl空调操作类
 */
public class BLTclAcParse {
    static {
        // Loaded once when the class is first used; if the library is missing, class
        // initialization fails and no method here can run.
        System.loadLibrary("BLTclAcParse");
    }

    /**
     * Private so that instances come only from getInstance().
     */
    private BLTclAcParse() {
    }

    public static BLTclAcParse mBlTclAcParse;

    /**
     * Created lazily on the first call; every later call returns the same object.
     */
    public static BLTclAcParse getInstance() {
        if (mBlTclAcParse == null) {
            mBlTclAcParse = new BLTclAcParse();
        }
        return mBlTclAcParse;
    }

    /**
     * @return byte[]
     * @Title: getAcInfoBytes
     * @Description: 查询模块信息命令组帧
     */
    public native byte[] getAcInfoBytes();

    /**
     * @return byte[]
     * @Title: getElectricInfoBytes
     * @Description: 查询云插模块信息命令组帧
     */
    public native byte[] getElectricInfoBytes();

    /**
     * @return byte[]
     * @Title: getAirQualityInfoBytes
     * @Description: 查询传感器模块信息命令组帧
     */
    public native byte[] getAirQualityInfoBytes();

    /**
     * @return byte[]
     * @Title: getWaterPurifierInfoBytes
     * @Description: 查询净水器信息命令组帧
     */
    public native byte[] getWaterPurifierInfoBytes();

    /**
     * @return byte[]
     * @Title: setAcInfo
     * @Description: 设置模块信息命令组帧
     */
    public native byte[] setAcInfo(TCLInfo info);

    /**
     * @param onoff    开关设置
     * @param type     类型
     * @param capacity 容量
     * @param rate     比率
     * @return byte[]
     * @Title: setWaterPurifierInfoBytes
     * @Description: 设置净水器模块信息命令组帧
     */
    public native byte[] setWaterPurifierInfoBytes(int onoff, int type, int capacity, int rate);

    /**
     * @param recv
     * @return TCLInfo
     * @Title: parseAcinfo
     * @Description: 模块回复信息解析
     */
    public native TCLInfo parseAcinfo(byte[] recv);

    /**
     * @param recv
     * @return AirQualityInfo
     * @Title: parseAirQualityInfo
     * @Description: 传感器模块回复信息解析
     */
    public native AirQualityInfo parseAirQualityInfo(byte[] recv);

    /**
     * @param recv
     * @return WaterPurifierInfo
     * @Title: paserWaterPurifierInfo
     * @Description: 净水器模块回复信息解析
     */
    public native WaterPurifierInfo paserWaterPurifierInfo(byte[] recv);

}
