/*
 * Holds constants that name command codes, program statuses, message kinds, device info types and
 * string keys, so separate parts of the program can use the same values.
 */
package com.mellador.vpnClient;

/**
 * The command, status and message codes all reuse the values 0 to 2, so an int on its own doesn't
 * say which group it belongs to; the surrounding context decides.
 */
public class vpnIntentParam {
	
	/**
	 * 启动Service
	 */
	public static final int CMD_START = 0;
	/**
	 * 停止Service
	 */
	public static final int CMD_STOP = 1;
	/**
	 * 获取当前vpn状态
	 */
	public static final int CMD_STATUS = 2;
	/**
	 * 程序状态为更新
	 */
	public static final int STATUS_UPDATED = 1;
	/**
	 * 程序状态为停止
	 */
	public static final int STATUS_STOPPED = 2;
	/**
	 * 程序状态为运行
	 */
	public static final int STATUS_RUNNING = 0;
	/**
	 * Connection 信息处理
	 */
	public static final int VPN_CONNECT_STATUS_MSG = 1;
	/**
	 *  Vpn 日志信息处理 
	 */
	public static final int VPN_CONNECT_LOG_MSG    = 2;
	/**
	 *  读取Vpn日志显示到屏幕上 
	 */
	public static final int READ_VPN_LOG_MSG	   = 3;
	
	/**
	 * The values run from 1 to 5 with no gaps and are declared long to match the long type
	 * parameter of CC_Info_Get.
	 */
	public static final long	CC_INFO_TYPE_HARDWARE_ID			=	1;
	public static final long	CC_INFO_TYPE_ICCID					=	2;
	public static final long	CC_INFO_TYPE_ESN					=	3;
	public static final long	CC_INFO_TYPE_IMEI					=	4;
	public static final long	CC_INFO_TYPE_HARDWARE_SN			=	5;
	
	/**
	 * 16 lies apart from the 1 to 5 run of info types above.
	 */
	public static final long	CC_INFO_TYPE_FROM_RES				=	16;
	
	public static final String OTHER_SETTING_INFOS="other_setting_infos";
	
	
	public static final String TO_SERVICE="toService";
	
	
	public static final String TO_ACTIVITY="toActivity";
	
	/**
	 * 发送toService命令所需的权限(只有本程序持有)
	 */
	public static final String VPN_COMMAND_PERMISSION="com.mellador.vpnClient.permission.VPN_COMMAND";
	
	public static final String ISAUTOBOOT="IsAutoBoot";
	
	public static final String ISAUTOCONNECT="IsAutoConnect";
	
}
