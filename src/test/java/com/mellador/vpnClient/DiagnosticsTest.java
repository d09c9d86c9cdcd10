/*
 * Robolectric tests for the diagnostic screens, each run on an app that Host installs fresh. A
 * Res.ini with version 2.3.4 and build 56 is written before every test. Most checks read the log
 * text view each screen fills. Slow screens are awaited with Host.until, which idles the main
 * looper every 50 ms until its condition holds or the time runs out.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

/** The diagnostics menu, hardware info, network test, token check and version info. */
public class DiagnosticsTest extends AppTest
{

	@Before
	public void writeRes() throws Exception
	{
		Host.write("Res.ini", "Version=2.3.4\r\nbuild=56\r\n");
	}

	private static String log(android.app.Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.vpnTestLogInfo)).getText().toString();
	}

	@Test
	public void menuTogglesDebugAndOpensTheTests()
	{
		// Row 0 is a toggle: each click creates or deletes assets/debug.txt, shows a toast and
		// relabels the row, so two clicks bring it back to where it started.
		vpnTest test = Robolectric.buildActivity(vpnTest.class).setup().get();
		ListView rows = (ListView) test.findViewById(R.id.TestingListViewVPNMain);
		assertEquals("打开调试", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("name"));
		shadowOf(rows).performItemClick(0);
		assertTrue(new File(Host.ASSETS, "debug.txt").exists());
		assertEquals(app.getString(R.string.vpn_test_open_debug), ShadowToast.getTextOfLatestToast());
		assertEquals("关闭调试", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("name"));
		shadowOf(rows).performItemClick(0);
		assertFalse(new File(Host.ASSETS, "debug.txt").exists());
		assertEquals(app.getString(R.string.vpn_test_close_debug), ShadowToast.getTextOfLatestToast());
		assertEquals("打开调试", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("name"));

		shadowOf(rows).performItemClick(1);
		assertEquals(vpnTestHardWareInfo.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(2);
		assertEquals(vpnTestConnectNetWork.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(3);
		// Without mounted external storage, row 3 starts nothing and shows the no-card alert
		// instead. After mounting, the same click opens the token check.
		assertEquals(null, shadowOf(test).getNextStartedActivity());
		assertEquals(app.getString(R.string.vpn_client_dialog_no_card), Host.dialogMessage());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(rows).performItemClick(3);
		assertEquals(vpnTestSDTF.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hardwareInfoLogsVersionSettingsAndPinLength() throws Exception
	{
		Host.settings(4433, "allways");
		// Rewrites Res.ini after writeRes to add a phone model.
		Host.write("Res.ini", "Version=2.3.4\r\nbuild=56\r\nPhoneMODEL=X1\r\n");
		String log = log(Robolectric.buildActivity(vpnTestHardWareInfo.class).setup().get());
		assertTrue(log, log.contains("软件版本： 2.3.4\n"));
		assertTrue(log.contains("软件内部编号： 56\n"));
		// the core has the model but no ESN
		assertTrue(log.contains("硬件型号： X1 (0x0)\n"));
		assertFalse(log.contains("ESN："));
		assertTrue(log.contains("服务器地址：127.0.0.1\n"));
		assertTrue(log.contains("服务器端口：4433\n"));
		// The log reports only the saved PIN's length, six for Host's default 111111, and the next
		// assert checks that the PIN itself never appears.
		assertTrue(log.contains("有记忆的设备PIN码，位数 6 位\n"));
		assertFalse(log.contains("111111"));
	}

	private static boolean networkTestLogs(String result) throws Exception
	{
		vpnTestConnectNetWork test = Robolectric.buildActivity(vpnTestConnectNetWork.class).setup().get();
		// Passes once the log shows the expected result and the progress dialog has closed, within
		// five seconds.
		return Host.until(() -> log(test).contains("连接返回结果：" + result + "\n") && !ShadowDialog.getLatestDialog().isShowing(), 5000);
	}

	@Test
	public void networkTestConnectsToTheConfiguredServer() throws Exception
	{
		// a fresh install has no port yet
		assertTrue(networkTestLogs("失败"));

		// Host.gateway opens a loopback server socket, so this connect attempt succeeds.
		Host.settings(Host.gateway(""), "allways");
		assertTrue(networkTestLogs("成功"));

		// Binding port 0 and then closing the socket yields a port nothing listens on, so the
		// connect fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Host.settings(closed.getLocalPort(), "allways");
		assertTrue(networkTestLogs("失败"));
	}

	@Test
	public void tokenCheckRunsEveryCardStep()
	{
		vpnTestSDTF sdtf = Robolectric.buildActivity(vpnTestSDTF.class).setup().get();
		// The PIN dialog opens prefilled with 111111, and accepting it runs every step listed
		// below.
		assertEquals("111111", ((EditText) Host.alert().findViewById(R.id.UserPIN)).getText().toString());
		Host.click(DialogInterface.BUTTON_POSITIVE);
		String log = log(sdtf);
		for (String step : new String[] { "打开设备，获取设备句柄成功!", "读取硬件序列号成功(TFSN: ", "登陆设备，获取用户权限成功!",
				"修改PIN码成功!", "私钥签名成功!", "SM1(ECB)加密运算成功!", "SM1(ECB)解密运算成功!", "退出当前用户权限成功!",
				"关闭设备，释放设备句柄成功!", "令牌检查 完成" })
		{
			assertTrue(step + " in " + log, log.contains(step));
		}

		sdtf = Robolectric.buildActivity(vpnTestSDTF.class).setup().get();
		((EditText) Host.alert().findViewById(R.id.UserPIN)).setText("123456");
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(log(sdtf).contains("登陆设备，获取用户权限失败(0xa000002)!"));
		assertTrue(log(sdtf).contains("私钥签名失败(0xa000003)!"));

		sdtf = Robolectric.buildActivity(vpnTestSDTF.class).setup().get();
		((EditText) Host.alert().findViewById(R.id.UserPIN)).setText("");
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.vpn_login_user_pin_is_null), Host.dialogMessage());
		assertFalse(log(sdtf).contains("令牌检查"));

		sdtf = Robolectric.buildActivity(vpnTestSDTF.class).setup().get();
		// Cancel finishes the screen.
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sdtf.isFinishing());
	}

	@Test
	public void versionInfoShowsTheVersion()
	{
		vpnVersionInfo info = Robolectric.buildActivity(vpnVersionInfo.class).setup().get();
		// The version shown comes from the Res.ini written by writeRes.
		assertTrue(((TextView) info.findViewById(R.id.vpnVersionInfo)).getText().toString().contains("版本号  2.3.4\n"));
	}
}
