/*
 * Builds a one-time diagnostic report when the activity is created, appending lines to a single
 * TextView in three stages: software version and build read from resources, device identifiers
 * (hardware model, serial, ESN, IMEI, ICCID), then connection and dial settings read from the
 * client configuration. Every value comes from one clientCoreJNI instance that onCreate creates
 * locally and drops when it returns. An identifier query is logged only when its status is zero,
 * while configuration values are appended exactly as returned. Orientation changes are only echoed
 * to standard output.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.mellador.ccJni.clientCoreJNI;

public class vpnTestHardWareInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, otherwise vpnTestLogInfo is not found and
		// the appends below throw.
		setContentView(R.layout.vpn_test);

		// 获取窗口对象
		final TextView logInfoText = (TextView) findViewById(R.id.vpnTestLogInfo);

		// 生成客户端JNI接口对象
		clientCoreJNI clientcorejniInterface = new clientCoreJNI();

		// 查询基本信息
		logInfoText.append("[移动安全接入系统诊断日志] 获取基本信息 开始"+"\n");
		

		// 获取版本信息
		logInfoText.append("[移动安全接入系统诊断日志]  获取软件版本信息 开始"+"\n");
		// CC_Info_Get returns a string array whose first element is a numeric status and, when
		// that status is "0", whose second element holds the value; every query below relies on
		// this layout.
		String[] cLocalVersionArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_FROM_RES,"Version");
		String cLocalVersion = "";

		// 给返回值赋予整型变量
		long uRet = Integer.valueOf(cLocalVersionArray[0]);
		// A non-numeric status string makes Integer.valueOf throw NumberFormatException and ends
		// onCreate early, while a nonzero status just skips the line, so a failed query leaves no
		// trace in the log.
		if (uRet == 0) {
			cLocalVersion = cLocalVersionArray[1];
			logInfoText.append("[移动安全接入系统诊断日志]   软件版本： " + cLocalVersion + "\n");
		}

		String[] cLocalBuildArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_FROM_RES,"build");
		String cLocalBuild = "";

		// 给返回值赋予整型变量
		uRet = Integer.valueOf(cLocalBuildArray[0]);
		if (uRet == 0) {
			cLocalBuild = cLocalBuildArray[1];
			logInfoText.append("[移动安全接入系统诊断日志]   软件内部编号： " + cLocalBuild + "\n");
		}
		logInfoText.append("[移动安全接入系统诊断日志]  获取软件版本信息 完成"+"\n");

		// 获取机器硬件信息
		logInfoText.append("[移动安全接入系统诊断日志]  获取硬件信息 开始"+"\n");

		// 获取机器型号
		String[] cHardWareIDArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_HARDWARE_ID,"");
		uRet = Integer.valueOf(cHardWareIDArray[0]);
		if (uRet == 0) {
			String cHardWareID = cHardWareIDArray[1];
			// Inside this branch uRet is always 0, so the suffix always reads " (0x0)"; a model
			// string "X1" is logged as "X1 (0x0)".
			logInfoText.append("[移动安全接入系统诊断日志]    硬件型号： " + cHardWareID + " (0x" + uRet + ")\n");
		}

		// 获取机器唯一编码(SN)
		String[] cHardWareSNArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_HARDWARE_SN,"");
		uRet = Integer.valueOf(cHardWareSNArray[0]);
		if (uRet == 0) {
			String cHardWareSN = cHardWareSNArray[1];
			logInfoText.append("[移动安全接入系统诊断日志]    硬件唯一编号： " + cHardWareSN + " (0x" + uRet + ")\n");
		}

		// 获取机器唯一编码(ESN)
		String[] cTypeESNArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_ESN,"");
		uRet = Integer.valueOf(cTypeESNArray[0]);
		if (uRet == 0) {
			String cTypeESN = cTypeESNArray[1];
			logInfoText.append("[移动安全接入系统诊断日志]    ESN： " + cTypeESN + " (0x" + uRet + ")\n");
		}

		// 获取机器唯一编码(IMEI)
		String[] cTyepIMEIArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_IMEI,"");
		uRet = Integer.valueOf(cTyepIMEIArray[0]);
		if (uRet == 0) {
			String cTyepIMEI = cTyepIMEIArray[1];
			logInfoText.append("[移动安全接入系统诊断日志]    IMEI： " + cTyepIMEI + " (0x" + uRet + ")\n");
		}

		// 获取机器唯一编码(ICCID)
		String[] cTypeICCIDArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_ICCID,"");
		uRet = Integer.valueOf(cTypeICCIDArray[0]);
		if (uRet == 0) {
			String cTypeICCID = cTypeICCIDArray[1];
			logInfoText.append("[移动安全接入系统诊断日志]    ICCID： " + cTypeICCID + " (0x" + uRet + ")\n");
		}		
		logInfoText.append("[移动安全接入系统诊断日志]  获取硬件信息 完成"+"\n");

		// 获取配置信息
		logInfoText.append("[移动安全接入系统诊断日志]  获取配置信息 开始"+"\n");

		String strInfoTemp;
		// CC_GetSettingFromConfig returns the setting string directly with no status element, so
		// whatever comes back, including an empty string, is printed as is.
		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("SERVER");
		logInfoText.append("[移动安全接入系统诊断日志]    服务器地址："+strInfoTemp+"\n");				
		
		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("PORT");
		logInfoText.append("[移动安全接入系统诊断日志]    服务器端口："+strInfoTemp+"\n");		
		
		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("DIAL");
		logInfoText.append("[移动安全接入系统诊断日志]    连接前拨号 "+strInfoTemp+"\n");		
		
		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("DIAL-CREATE-NAME");
		logInfoText.append("[移动安全接入系统诊断日志]    创建拨号连接名 "+strInfoTemp+"\n");				

		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("DIAL-CREATE-APN");
		logInfoText.append("[移动安全接入系统诊断日志]    创建拨号APN "+strInfoTemp+"\n");				

		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("DIAL-CREATE-USER");
		logInfoText.append("[移动安全接入系统诊断日志]    创建拨号用户名 "+strInfoTemp+"\n");				

		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("DIAL-CREATE-NUMBER");
		logInfoText.append("[移动安全接入系统诊断日志]    创建拨号号码 "+strInfoTemp+"\n");				

		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("DIAL-CREATE-CARDID");
		logInfoText.append("[移动安全接入系统诊断日志]    创建拨号卡槽 "+strInfoTemp+"\n");				


		// Only the length of the remembered PIN is logged, never its digits; an empty string
		// counts as no remembered PIN, and a stored "1234" yields "4 位".
		strInfoTemp = clientcorejniInterface.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-DEFAULT");
		if ( 0 < strInfoTemp.length() )
		{
			logInfoText.append("[移动安全接入系统诊断日志]    有记忆的设备PIN码，位数 "+strInfoTemp.length()+" 位\n");		
		}
		else
		{
			logInfoText.append("[移动安全接入系统诊断日志]    无记忆的设备PIN码"+"\n");		
		}
		
		logInfoText.append("[移动安全接入系统诊断日志]  获取配置信息 完成"+"\n");
		// 完毕
		logInfoText.append("[移动安全接入系统诊断日志] 获取基本信息 完成"+"\n");
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any exception raised while handling the change is caught and ignored, so this callback
		// never passes an error on.
		try {
			super.onConfigurationChanged(newConfig);
			// The orientation is read after super returns; any value other than landscape or
			// portrait prints nothing.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 当前为横屏
				System.out.println("Land");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 当前为竖屏
				System.out.println("Port");
			}

		} catch (Exception ex) {

		}

	}
}
