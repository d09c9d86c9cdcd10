/*
 * Calls the boot and connectivity receivers directly with built intents and checks their effects
 * through Robolectric's record of started services, broadcasts, toasts and notifications. Both
 * receivers read the other-settings preferences that prefer() writes. The connectivity receiver
 * sends a command only when auto-connect is on and the network state differs from the last one it
 * acted on.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Boot start and auto connect on network changes. */
public class ReceiversTest extends AppTest
{

	private void prefer(String key, String value)
	{
		// commit() writes synchronously, so the receiver called next sees the value.
		app.getSharedPreferences(vpnIntentParam.OTHER_SETTING_INFOS, 0).edit().putString(key, value).commit();
	}

	@Test
	public void bootStartsTheServiceWhenAutoBootIsOn()
	{
		new CBootVpnBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Without the ISAUTOBOOT preference no service is started.
		assertNull(shadowOf(app).getNextStartedService());
		prefer(vpnIntentParam.ISAUTOBOOT, "true");
		new CBootVpnBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(VPNClientService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private Intent connectivity(boolean connected)
	{
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// A mobile network in the connected or disconnected state, carried in the networkInfo
		// extra.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, state);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info);
	}

	private Intent lastSent()
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns an empty Intent when nothing was sent, so lastCommand yields -1 instead of
		// throwing.
		return sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
	}

	private int lastCommand()
	{
		// -1 means no broadcast, or a last broadcast without a cmd extra; below, 0 is sent on
		// connect and 1 on disconnect.
		return lastSent().getIntExtra("cmd", -1);
	}

	@Test
	public void autoConnectConnectsWhenTheNetworkComesAndStopsWhenItGoes() throws Exception
	{
		Host.settings(Host.gateway(""), "allways");
		Host.startService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		CConnectVpnBy3GBroadcastReceiver receiver = new CConnectVpnBy3GBroadcastReceiver();
		receiver.onReceive(app, connectivity(true));
		// Auto-connect is off, so a connected network sends no command.
		assertEquals(-1, lastCommand());

		prefer(vpnIntentParam.ISAUTOCONNECT, "true");
		receiver.onReceive(app, connectivity(true));
		assertEquals(app.getString(R.string.vpn_connect_3g_success_info), ShadowToast.getTextOfLatestToast());
		assertEquals(0, lastCommand());
		// The command's data carries 111111, the same digits vpnSetting saves as
		// certify-device-pin-default.
		assertEquals("http://111111", lastSent().getDataString());
		assertTrue(Host.until(() -> shadowOf(nm).getNotification(R.string.local_service_started).icon == R.drawable.seq_on, 10000));

		// Cleared so a repeated connected event that sends nothing reads as -1 rather than the
		// earlier command.
		shadowOf(app).clearBroadcastIntents();
		receiver.onReceive(app, connectivity(true));
		assertEquals(-1, lastCommand());

		// Losing the network while connected sends command 1, and the icon returns to seq_off.
		receiver.onReceive(app, connectivity(false));
		assertEquals(app.getString(R.string.vpn_connect_3g_fail_info), ShadowToast.getTextOfLatestToast());
		assertEquals(1, lastCommand());
		assertTrue(Host.until(() -> shadowOf(nm).getNotification(R.string.local_service_started).icon == R.drawable.seq_off, 10000));

		shadowOf(app).clearBroadcastIntents();
		receiver.onReceive(app, connectivity(false));
		assertEquals(-1, lastCommand());
	}
}
