/*
 * Shows the client version: the client core is initialized through JNI and asked for its "Version"
 * entry. On a zero status, the version appears centered with fixed caption text.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.mellador.ccJni.clientCoreJNI;

public class vpnVersionInfo extends Activity {
	TextView versionInfoTV;
	long ret = 0;
	boolean tisvpnFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.vpn_versioninfo);

		versionInfoTV = (TextView) this.findViewById(R.id.vpnVersionInfo);

		Log.i("clientcore", "clientcore test");
		clientCoreJNI objJni = new clientCoreJNI();

		// The init status is only logged; the version query runs whatever it returns.
		long ret = objJni.CC_Init(0L);

		Log.i("clientcore", "clientcore CC_Init: ret=" + ret);

		String[] cLocalVersionArray;
		String cLocalVersion;
		long uRet;
		cLocalVersionArray = objJni.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_FROM_RES, "Version");

		// Index 0 holds the status string and index 1 the value; with a nonzero status the text
		// view keeps its layout content.
		uRet = Integer.valueOf(cLocalVersionArray[0]);
		if (0 == uRet) {
			cLocalVersion = cLocalVersionArray[1];

			this.versionInfoTV.setGravity(Gravity.CENTER);
			this.versionInfoTV.setText("安全接入客户端\n版本号  "
					+ cLocalVersion
					+ "\n版权所有:  示例单位");
		}
	}

	/**
	 * Calls super first, then only prints the orientation, without reloading any views.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig); // 很重要，如果没有就会出错
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				System.out.println("Land");
			}

			else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				System.out.println("Port");
			}
		} catch (Exception ex) {
		}
	}

}
