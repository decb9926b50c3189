/*
 * Command codes stored as shorts, plus lock and module ints. Codes repeat across groups
 * (SP1_SWITCH_CONTROL and RM1_INTO_STUDY are both 102), so a code alone does not say which group
 * it belongs to. The hex version codes are 116, 117 and 118.
 */
package com.ralsadex.aircondition.data;

/**
 * 描述：公共指令，其它模块中的公共指令请保存于此
 */
public class OrderUnit {
    /**
     * 设备开关，设备锁
     */
    public static final short SP1_EDIT_TIMER = 104;

    /**
     * 开关控制
     */
    public static final short SP1_SWITCH_CONTROL = 102;

    /**
     * 发送指令
     */
    public static final short RM1_SEND_CODE = 101;

    /**
     * 红外模块进入学习
     */
    public static final short RM1_INTO_STUDY = 102;

    /**
     * 查询学习的指令
     */
    public static final short RM1_QUERY_STUDY_CODE = 103;

    /**
     * 修改设备昵称，新版设备改名1，旧设备改名
     */
    public static final short OLD_EDIT_NAME = 0X008;


    /**
     * 查询固件版本信息
     */
    public static final short GET_V1_VERSION = 0X74;

    /**
     * 不强制固件升级
     */
    public static final short GET_V1_AUTO_UPDATE = 0X75;
    /**
     * 强制固件升级
     */
    public static final short GET_V1_FOCE_UPDATE = 0X76;

    /**
     * 设备开
     */
    public static final int DEVICE_LOCK_ON = 1;
    /**
     * 设备关
     */
    public static final int DEVICE_LOCK_OFF = 0;

    public static final int MODULE_LOCAL=1;
    public static final int MODULE_REMOTE=2;
    public static final int MODULE_OFFLINE=3;
}
