/*
 * Robolectric tests for the vpnLogin screen working with VPNClientService, which Host starts
 * before each test and binds for the activity. Connections go to loopback gateways opened by Host
 * and written into configuser.ini by Host.settings. The PIN the activity sends is read back from
 * broadcast intents with action toService. Status and log updates come either from a real connect
 * or from calling the service's registered callback directly. Host.run and Host.until give the
 * app's threads real time while idling the main looper.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

/** Connect and disconnect from vpnLogin through VPNClientService, and the web list. */
public class LoginTest extends AppTest
{
	private VPNClientService service;
	private vpnLogin login;

	/**
	 * Runs after AppTest.installApp, so the service starts on the freshly installed app.
	 */
	@Before
	public void startService()
	{
		service = Host.startService();
	}

	private vpnLogin launch() throws Exception
	{
		login = Robolectric.buildActivity(vpnLogin.class).setup().get();
		// Gives the threads the activity starts 100 ms of real time to post their first results.
		Host.run(100);
		return login;
	}

	private String text(int id)
	{
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private void connect()
	{
		login.findViewById(R.id.connectBtn).performClick();
	}

	/**
	 * Finds the first toService broadcast whose cmd extra is 0 and returns the host of its data
	 * URI, where the PIN is carried. Null means no PIN was sent.
	 */
	private String sentPin()
	{
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if ("toService".equals(intent.getAction()) && intent.getIntExtra("cmd", -1) == 0)
			{
				return intent.getData().getHost();
			}
		}
		return null;
	}

	@Test
	public void connectsThroughTheServiceAndDisconnects() throws Exception
	{
		// The gateway writes hello, five bytes, to each connection, which is why the counter later
		// reads 0 / 5.
		int port = Host.gateway("hello");
		Host.settings(port, "allways");
		// Mounted storage passes the card check, which otherwise stops the connect with an alert,
		// as checksNetworkTunnelAndCardBeforeThePin shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		connect();
		assertEquals(app.getString(R.string.input_user_pin_label), String.valueOf(shadowOf(Host.alert()).getTitle()));
		((EditText) Host.alert().findViewById(R.id.UserPIN)).setText("111111");
		Host.click(DialogInterface.BUTTON_POSITIVE);

		assertTrue(Host.until(() -> text(R.id.connectStatusInfo).equals("连接状态： 已连接"), 15000));
		assertTrue(Host.until(() -> text(R.id.connectRecvSendByte).equals("发送接收： 0 / 5字节"), 10000));
		assertTrue(text(R.id.vpnConnectLogInfo).contains("连接成功"));
		assertFalse(login.findViewById(R.id.connectBtn).isEnabled());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification, keyed by the local_service_started string id, switches its icon with
		// the connection state.
		assertEquals(R.drawable.seq_on, shadowOf(nm).getNotification(R.string.local_service_started).icon);

		login.findViewById(R.id.disConnectBtn).performClick();
		assertTrue(Host.until(() -> text(R.id.connectStatusInfo).equals("连接状态： 未连接"), 10000));
		assertTrue(Host.until(() -> text(R.id.vpnConnectLogInfo).contains("连接断开"), 5000));
		assertEquals(R.drawable.seq_off, shadowOf(nm).getNotification(R.string.local_service_started).icon);
	}

	@Test
	public void aStoppedServiceStopsPollingTheCore() throws Exception
	{
		Host.settings(Host.gateway("hello"), "allways");
		Host.run(1500);
		service.onDestroy();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		Host.run(1500);
		// Drives the native core directly after destroy. Three more seconds with still no
		// notification show that the destroyed service no longer reacts.
		new com.mellador.ccJni.clientCoreJNI().CC_Connection_Command(0, 0x00010001, 0, 0, null, 0);
		Host.run(3000);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void listsTheInternalWebAddressesAndOpensTheBrowser() throws Exception
	{
		Host.write("configmap.ini", "8007 127.0.0.1 8080\n8008 127.0.0.2 80\n");
		launch();
		ListView list = (ListView) login.findViewById(R.id.ListViewVPNhttp);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://127.0.0.2:80", ((Map<?, ?>) list.getAdapter().getItem(1)).get("realAccessAddress"));
		shadowOf(list).performItemClick(1);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
	}

	/**
	 * Reads the first callback registered with the service. beginBroadcast and finishBroadcast
	 * must be paired, so the list is released before returning.
	 */
	private IVPNClientServiceCallback callback()
	{
		service.mCallbacks.beginBroadcast();
		IVPNClientServiceCallback callback = service.mCallbacks.getBroadcastItem(0);
		service.mCallbacks.finishBroadcast();
		return callback;
	}

	@Test
	public void showsEachStatusDigitAndTheLogLines() throws Exception
	{
		Host.write("debug.txt", "Test");
		launch();
		IVPNClientServiceCallback callback = callback();
		// Each row holds a status string, the label expected after 连接状态：, and whether connect and
		// disconnect should be enabled. Both 0000 and 0091 read 未连接.
		String[][] cases = {
			{ "0000", "未连接", "true", "false" }, { "0011", "已停止", "true", "false" },
			{ "0323", "正在连接 ......", "false", "false" }, { "FE34", "已连接", "false", "true" },
			{ "0041", "正在重新连接 ......", "false", "true" }, { "0051", "正在断开 ......", "false", "true" },
			{ "0091", "未连接", "true", "false" } };
		for (String[] c : cases)
		{
			callback.getConnectStatus(0, c[0]);
			Host.run(50);
			assertEquals(c[0], "连接状态： " + c[1], text(R.id.connectStatusInfo));
			assertEquals(c[0], Boolean.valueOf(c[2]), login.findViewById(R.id.connectBtn).isEnabled());
			assertEquals(c[0], Boolean.valueOf(c[3]), login.findViewById(R.id.disConnectBtn).isEnabled());
		}

		// BYTECOUNT:12,34 is shown as 34 / 12, with the two numbers swapped.
		callback.getConnectInfo(0, "BYTECOUNT:12,34");
		callback.getConnectInfo(0, "Moniter,START");
		Host.run(50);
		assertEquals("发送接收： 34 / 12字节", text(R.id.connectRecvSendByte));
		// Moniter,START yields a 启动连接 line followed by the raw line, both carrying the log prefix.
		assertTrue(text(R.id.vpnConnectLogInfo).contains("[移动安全接入系统连接日志] 启动连接\n[移动安全接入系统连接日志] Moniter,START\n"));
	}

	@Test
	public void showsEachStageStepInTheConnectProgress() throws Exception
	{
		// No one listens on a closed socket's port, so the connect cannot finish and the progress
		// dialog stays up while statuses are injected.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Host.settings(closed.getLocalPort(), "showiferror");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		connect();
		// The connect's progress dialog is the latest one shown, and each injected stage status
		// must set its message.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Host.run(2000);
		String[][] steps = { { "0121", "正在检查配置文件" }, { "0322", "开始拨号......" },
			{ "0C23", "读取证书，并使用证书私钥加密数据" }, { "0424", "尝试连接进程管理端口" } };
		for (String[] step : steps)
		{
			callback().getConnectStatus(0, step[0]);
			Host.run(50);
			assertEquals(step[0], step[1], String.valueOf(shadowOf(progress).getMessage()));
		}
	}

	@Test
	public void pinActionsAskCheckOrConnect() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the saved PIN changed to 222222, the check logs the login failure and asks for a
		// PIN prefilled with the saved value.
		Host.settings(4433, "showiferror");
		Host.write("configuser.ini", new String(Files.readAllBytes(new File(Host.ASSETS, "configuser.ini").toPath()), "UTF-8")
				.replace("111111", "222222"));
		launch();
		connect();
		assertTrue(text(R.id.vpnConnectLogInfo).contains("登陆设备，获取用户权限失败(0xa000002)!"));
		assertEquals("222222", ((EditText) Host.alert().findViewById(R.id.UserPIN)).getText().toString());
		((EditText) Host.alert().findViewById(R.id.UserPIN)).setText("");
		// Submitting an empty PIN shows the pin-is-null alert and sends nothing.
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.vpn_login_user_pin_is_null), Host.dialogMessage());
		assertNull(sentPin());

		// With the correct saved PIN, the PIN is sent without a prompt for showiferror,
		// showiferrorsave and failiferror alike. Broadcasts are cleared between runs so that
		// sentPin sees only the latest one.
		Host.settings(4433, "showiferror");
		launch();
		connect();
		assertEquals("111111", sentPin());

		shadowOf(app).clearBroadcastIntents();
		Host.settings(4433, "showiferrorsave");
		launch();
		connect();
		assertEquals("111111", sentPin());

		shadowOf(app).clearBroadcastIntents();
		Host.settings(4433, "failiferror");
		launch();
		connect();
		assertEquals("111111", sentPin());

		// failiferror with a wrong saved PIN: no connect, the log says why
		shadowOf(app).clearBroadcastIntents();
		Host.write("configuser.ini", new String(Files.readAllBytes(new File(Host.ASSETS, "configuser.ini").toPath()), "UTF-8")
				.replace("111111", "222222"));
		launch();
		connect();
		assertNull(sentPin());
		assertTrue(text(R.id.vpnConnectLogInfo).contains("保存的设备PIN码有错误"));

		// no PIN action: a saved PIN is checked and connects, no saved PIN asks for one
		Host.write("configuser.ini", "server 127.0.0.1\r\nport 4433\r\ncertify-device-type key\r\ncertify-device-pin-default 111111\r\n");
		launch();
		connect();
		assertEquals("111111", sentPin());
		Host.write("configuser.ini", "server 127.0.0.1\r\nport 4433\r\ncertify-device-type key\r\n");
		launch();
		connect();
		assertEquals(app.getString(R.string.input_user_pin_label), String.valueOf(shadowOf(Host.alert()).getTitle()));
	}

	@Test
	public void withoutTheServiceTheStatusQueryEndsAndDestroyIsQuiet() throws Exception
	{
		// Binding fails and unbind throws IllegalArgumentException. The dialog must still be
		// closed after setup, and destroy must raise nothing.
		shadowOf(app).declareActionUnbindable(IVPNClientService.class.getName());
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		ActivityController<vpnLogin> controller = Robolectric.buildActivity(vpnLogin.class).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.destroy();
	}

	@Test
	public void checksNetworkTunnelAndCardBeforeThePin() throws Exception
	{
		// Each stage adds a failure that is checked before the previous one. First the missing
		// card alone fails. Then tunnel.txt makes the tunnel alert replace the card alert.
		// Finally, no network fails before both.
		Host.settings(4433, "allways");
		launch();
		connect();
		assertEquals(app.getString(R.string.vpn_client_dialog_no_card), Host.dialogMessage());

		new File(Host.ASSETS, "tunnel.txt").createNewFile();
		launch();
		connect();
		assertEquals(app.getString(R.string.vpn_client_dialog_no_tun_tap_device), Host.dialogMessage());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every network type disconnected, so no connection is available.
		for (NetworkInfo network : cm.getAllNetworkInfo())
		{
			shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		launch();
		connect();
		assertEquals(app.getString(R.string.vpn_client_dialog_no_network_title), Host.dialogMessage());
	}
}
