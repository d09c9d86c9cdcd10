/*
 * Exercises vpnSetting through its form: loading values from configuser.ini, tunnel.txt and
 * preferences, rejecting bad addresses and ports, writing everything back on confirm, and refusing
 * changes while connected. vpnLogin.iIndexStatusValue is static state the activity reads, so it is
 * reset before and after each test; a value of 3 makes the activity ask to disconnect first.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** vpnSetting loads configuser.ini, checks the address and port, and saves. */
public class SettingsTest extends AppTest
{
	private vpnSetting setting;

	@Before
	public void afterFirstRun()
	{
		// The assets directory exists as it would after first run, so files can be written there.
		Host.ASSETS.mkdirs();
		vpnLogin.iIndexStatusValue = 0;
	}

	@After
	public void disconnected()
	{
		vpnLogin.iIndexStatusValue = 0;
	}

	private vpnSetting launch()
	{
		setting = Robolectric.buildActivity(vpnSetting.class).setup().get();
		return setting;
	}

	/**
	 * Fills both fields, presses OK and returns the message of the following dialog, either a
	 * validation error or the confirmation; that dialog is dismissed, not confirmed.
	 */
	private String save(String server, String port)
	{
		((EditText) setting.findViewById(R.id.vpnServerName)).setText(server);
		((EditText) setting.findViewById(R.id.vpnServerPort)).setText(port);
		setting.findViewById(R.id.btnSetting_ok).performClick();
		String message = Host.dialogMessage();
		Host.alert().dismiss();
		return message;
	}

	private int selected(int spinner)
	{
		return ((Spinner) setting.findViewById(spinner)).getSelectedItemPosition();
	}

	@Test
	public void loadsTheSavedSettingsIntoTheForm() throws Exception
	{
		// udp, pfx and showiferrorsave must select positions 1, 1 and 4 of their spinners.
		Host.write("configuser.ini", "server 10.1.2.3\r\nport 4433\r\ncertify-proto udp\r\ncertify-device-type pfx\r\n"
				+ "certify-device-pin-action showiferrorsave\r\n");
		// The tunnel.txt marker selects connect type 0.
		Host.write("tunnel.txt", "tunnel");
		app.getSharedPreferences("other_setting_infos", 0).edit().putString("IsAutoBoot", "true").commit();
		launch();
		assertEquals("10.1.2.3", ((EditText) setting.findViewById(R.id.vpnServerName)).getText().toString());
		assertEquals("4433", ((EditText) setting.findViewById(R.id.vpnServerPort)).getText().toString());
		assertEquals(1, selected(R.id.ProtocolTypeSpinner));
		assertEquals(1, selected(R.id.encryptoDevTypeSpinner));
		assertEquals(4, selected(R.id.devicePasswordActionTypeSpinner));
		assertEquals(0, selected(R.id.vpnConnectTypeSpinner));
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_vpn_autoboot)).isChecked());
		// No auto-connect preference is written, so that box stays unchecked.
		assertFalse(((CheckBox) setting.findViewById(R.id.cb_vpn_autoconnect_by_network)).isChecked());
	}

	@Test
	public void checksTheAddressAndThePortAtTheirBounds()
	{
		launch();
		String address = app.getString(R.string.vpn_setting_ipaddres_dlg_title);
		String port = app.getString(R.string.vpn_setting_port_dlg_title);
		String confirm = "如果使配置修改生效, 请点击“确定”按钮, 然后重新连接VPN, 否则请点击“取消“按钮";
		assertEquals(address, save("", "4433"));
		assertEquals(address, save("256.0.0.1", "4433"));
		assertEquals(address, save("10.0.0.255", "4433"));
		assertEquals(address, save("10.0.0", "4433"));
		assertEquals(address, save("10.a.0.1", "4433"));
		assertEquals(port, save("255.255.255.254", ""));
		// Ports from 1024 to 65535 are accepted; 1023, 65536 and non-digits are refused.
		assertEquals(port, save("10.0.0.1", "1023"));
		assertEquals(port, save("10.0.0.1", "65536"));
		assertEquals(port, save("10.0.0.1", "44x"));
		assertEquals(confirm, save("10.0.0.1", "1024"));
		// Spaces around the address are accepted.
		assertEquals(confirm, save(" 10.0.0.1 ", "65535"));
	}

	@Test
	public void savesTheSettingsPreferencesAndTunnelMarker() throws Exception
	{
		launch();
		((Spinner) setting.findViewById(R.id.devicePasswordActionTypeSpinner)).setSelection(5);
		((Spinner) setting.findViewById(R.id.vpnConnectTypeSpinner)).setSelection(0);
		((CheckBox) setting.findViewById(R.id.cb_vpn_autoconnect_by_network)).setChecked(true);
		((EditText) setting.findViewById(R.id.vpnServerName)).setText("10.0.0.1");
		((EditText) setting.findViewById(R.id.vpnServerPort)).setText("4433");
		setting.findViewById(R.id.btnSetting_ok).performClick();
		// Confirming writes the file and the preferences and finishes the activity.
		Host.click(DialogInterface.BUTTON_POSITIVE);

		String saved = new String(Files.readAllBytes(new File(Host.ASSETS, "configuser.ini").toPath()), "UTF-8");
		assertTrue(saved, saved.startsWith("server 10.0.0.1\r\nport 4433\r\n"));
		// Fields the form doesn't set are saved with these defaults.
		assertTrue(saved.contains("certify-proto tcp\r\ncertify-device-type key\r\ncertify-device-name BDI\r\n"
				+ "certify-device-pin-default 111111\r\n"));
		assertTrue(saved.contains("certify-device-pin-action failiferror\r\n"));
		SharedPreferences prefs = app.getSharedPreferences(vpnIntentParam.OTHER_SETTING_INFOS, 0);
		// Auto-boot is left unchecked, so it is saved as the string false.
		assertEquals("false", prefs.getString(vpnIntentParam.ISAUTOBOOT, null));
		assertEquals("true", prefs.getString(vpnIntentParam.ISAUTOCONNECT, null));
		assertTrue(new File(Host.ASSETS, "tunnel.txt").exists());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void whileConnectedAsksToDisconnectFirst()
	{
		vpnLogin.iIndexStatusValue = 3;
		launch();
		assertEquals("如果您要修改配置，请先断开移动安全接入系统连接！", save("10.0.0.1", "4433"));
		// File.length is 0 for an empty or missing file, so nothing was saved.
		assertFalse(new File(Host.ASSETS, "configuser.ini").length() > 0);
	}
}
