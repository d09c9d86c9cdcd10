/*
 * Reacts to connectivity-change broadcasts when the IsAutoConnect preference is "true". It first
 * initializes the native core and reads a status digit from CC_Connection_Command. It then sends a
 * "toService" broadcast carrying CMD_START or CMD_STOP, guarded by VPN_COMMAND_PERMISSION, and
 * places the default PIN in the intent's data Uri. Whether and when a command is sent depends on
 * both the new network state and that status digit.
 */
package com.mellador.vpnClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mellador.ccJni.clientCoreJNI;

public class CConnectVpnBy3GBroadcastReceiver extends BroadcastReceiver{
	
	
	/**
	 * Shared by all receiver instances, because the native methods are instance methods and need
	 * an object to be called on.
	 */
	public static clientCoreJNI clientcorejniInterface = new clientCoreJNI();

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences 	prefs				= context.getSharedPreferences("other_setting_infos",context.MODE_PRIVATE);
		String 			IsAutoConnect=prefs.getString("IsAutoConnect", "false");
		if(IsAutoConnect.equals("true")){

			clientcorejniInterface.CC_Init(0L);
			String outInfo	= "";
			int    ioutInfolen	= 512;
			int    iStatus=-1;

			String[] StatusInfoArray = clientcorejniInterface.CC_Connection_Command(0, 0x00020001, 0, 0, outInfo, ioutInfolen);
			// If element 1 is empty, iStatus stays -1. That matches no case in either switch
			// below, so no command is sent.
			if(0 != StatusInfoArray[1].length())
			{
				String cStatusInfo=StatusInfoArray[1];	
				System.out.println("Status: 0x" + cStatusInfo);
				// Takes only the third character as the status. For example, "AB5C" gives "5", so
				// iStatus is 5. A non-digit in that position makes parseInt throw
				// NumberFormatException.
				iStatus=Integer.parseInt(cStatusInfo.substring(2, 3));
			}



			String 			action				= intent.getAction();
			Log.e("CConnectVpnBy3GBroadcastReceiver","receive network message");
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) 
			{
				NetworkInfo ni = intent
						.getParcelableExtra("networkInfo");
				
				Log.e("CConnectVpnBy3GBroadcastReceiver","Setting isConnected: "+ni.isConnected());
				
				String cDefaultPin = clientcorejniInterface.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-DEFAULT");
				Uri userpin = Uri.parse("http://"+cDefaultPin);

				int cmd;
				Intent intentVpnCmd = new Intent("toService"); 
				intentVpnCmd.setData(userpin);
				if (ni.isConnected()) 
				{
					Toast.makeText(context, R.string.vpn_connect_3g_success_info, Toast.LENGTH_LONG).show();
					Log.e("CConnectVpnBy3GBroadcastReceiver","3g start vpn");
					// When the network is connected, status 0 or 1 starts the VPN at once, status
					// 5 starts it after a delay, and any other status sends nothing.
					switch (iStatus)
					{
					case 1:					
					case 0:
						cmd=vpnIntentParam.CMD_START;
						intentVpnCmd.putExtra("cmd", cmd);
						context.sendBroadcast(intentVpnCmd, vpnIntentParam.VPN_COMMAND_PERMISSION);
						break;
					case 5:						
						cmd=vpnIntentParam.CMD_START;
						intentVpnCmd.putExtra("cmd", cmd);
						// connect once the stop has had 15 s, without holding up the main thread
						new Handler().postDelayed(new Runnable() {
							public void run() {
								context.sendBroadcast(intentVpnCmd, vpnIntentParam.VPN_COMMAND_PERMISSION);
							}
						}, 15000);
						break;					
					}
					
				}else
				{
					Toast.makeText(context, R.string.vpn_connect_3g_fail_info, Toast.LENGTH_LONG).show();
					Log.e("CConnectVpnBy3GBroadcastReceiver","3g stop vpn");
					// When the network is disconnected, a stop is sent only for status 2, 3 or 4.
					// No break is needed because this is the last case group.
					switch(iStatus)
					{					
					case 2:		
					case 3:
					case 4:	
						cmd=vpnIntentParam.CMD_STOP;
						intentVpnCmd.putExtra("cmd", cmd);
						context.sendBroadcast(intentVpnCmd, vpnIntentParam.VPN_COMMAND_PERMISSION);
					}				
				}
			}
		
		}
		
		
	}

}
