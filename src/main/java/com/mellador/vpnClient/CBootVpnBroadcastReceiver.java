/*
 * Starts VPNClientService when the device finishes booting, but only if the private preference
 * file "other_setting_infos" holds "true" under IsAutoBoot.
 */
package com.mellador.vpnClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class CBootVpnBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "false" default keeps IsAutoBoot non-null when the preference was never written. The
		// service starts only for ACTION_BOOT_COMPLETED combined with exactly "true".
		SharedPreferences 	prefs				= context.getSharedPreferences("other_setting_infos",context.MODE_PRIVATE);
		String 			IsAutoBoot=prefs.getString("IsAutoBoot", "false");
		String 		action				= intent.getAction();
		if(IsAutoBoot.equals("true")&&action.equals(Intent.ACTION_BOOT_COMPLETED)){
			Intent ibootVpn = new Intent(context, VPNClientService.class);
			ibootVpn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(ibootVpn);
			Log.d("CBootVpnBroadcastReceiver"," boot vpn service");
		}
	}

}
