/*
 * Drives the vpnClient activity under Robolectric: the first-run setup (assets, Res.ini, one
 * launcher shortcut), the four list rows and the activities they open, the update menu against a
 * local HTTP server, and the quit menu. The update tests call serve() first so the menu finds
 * configuser.ini and mounted storage; update() then sets or clears version.txt, clicks the menu
 * and returns the dialog text. stopServer runs after every test to stop any server and delete a
 * downloaded package.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen, its first-run check, the update menu and the quit menu. */
public class MainScreenTest extends AppTest
{
	/**
	 * Set only by serve(); it stays null in tests that never start a server, which stopServer
	 * checks.
	 */
	private HttpServer server;
	/**
	 * Response bodies keyed by request path; a path with no entry is answered 404.
	 */
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();

	@After
	public void stopServer()
	{
		if (server != null)
		{
			server.stop(0);
		}
		// Removes the package the download test writes, so it does not carry over; deleting a
		// missing file just returns false.
		new File("/sdcard/vpnClient-new.apk").delete();
	}

	private vpnClient launch() throws Exception
	{
		// Builds and resumes the activity, then has Host start the service it requested and passes
		// Host.run a budget of 1500 before the test inspects anything.
		vpnClient main = Robolectric.buildActivity(vpnClient.class).setup().get();
		Host.startRequestedService();
		Host.run(1500);
		return main;
	}

	private List<Intent> shortcutBroadcasts()
	{
		List<Intent> shortcuts = new ArrayList<Intent>();
		// Keeps only the launcher install-shortcut requests among all broadcasts sent in this
		// test, so other broadcasts don't change the count.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
			{
				shortcuts.add(intent);
			}
		}
		return shortcuts;
	}

	@Test
	public void firstRunExtractsTheApkAddsTheShortcutOnceAndStartsTheService() throws Exception
	{
		vpnClient main = Robolectric.buildActivity(vpnClient.class).setup().get();
		// Right after setup the latest dialog is the first-run progress dialog, which must be
		// hidden once extraction ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertNotNull(Host.startRequestedService());
		// deskLogo.txt appearing in the assets directory marks the end of extraction; the wait is
		// limited to 5000.
		assertTrue(Host.until(() -> new File(Host.ASSETS, "deskLogo.txt").exists(), 5000));
		assertFalse(progress.isShowing());
		assertTrue(new File(Host.ASSETS, "config.ini").exists());
		assertEquals(1, shortcutBroadcasts().size());
		Intent shortcut = shortcutBroadcasts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(vpnClient.class.getName(), shortcut.getComponent().getClassName());
		String res = new String(Files.readAllBytes(new File(Host.ASSETS, "Res.ini").toPath()), "UTF-8");
		// Res.ini must begin with the version and build lines joined by CRLF and record the phone
		// model later on; the file text is the failure message.
		assertTrue(res, res.startsWith("Version=1.0.0\r\nbuild=1\r\n") && res.contains("PhoneMODEL="));

		ListView rows = (ListView) main.findViewById(R.id.ListViewVPNMain);
		// Row i must be labelled names[i] and open opened[i] when clicked.
		Class<?>[] opened = { vpnLogin.class, vpnSetting.class, vpnTest.class, vpnVersionInfo.class };
		String[] names = { "连接", "设置", "诊断", "关于" };
		assertEquals(4, rows.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
		{
			assertEquals(names[i], ((Map<?, ?>) rows.getAdapter().getItem(i)).get("name"));
			shadowOf(rows).performItemClick(i);
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// A second launch finds the first-run work done, so the count must stay at one shortcut.
		launch();
		assertEquals(1, shortcutBroadcasts().size());

		// the shipped defaults alone: connect with the card asks for the PIN
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(vpnLogin.class).setup().get().findViewById(R.id.connectBtn).performClick();
		assertEquals(app.getString(R.string.input_user_pin_label), String.valueOf(shadowOf(Host.alert()).getTitle()));
	}

	@Test
	public void firstRunRecordsThePhoneWhenTheApkCannotBeExtracted() throws Exception
	{
		// The assets directory exists before launch here; with the release set to 15, launch still
		// writes Res.ini but no config.ini appears.
		Host.ASSETS.mkdirs();
		ShadowBuild.setVersionRelease("15");
		launch();
		String res = new String(Files.readAllBytes(new File(Host.ASSETS, "Res.ini").toPath()), "UTF-8");
		// Spaces in the model become hyphens, e.g. a model "A B" is recorded as PhoneMODEL=A-B
		// followed by CRLF.
		assertTrue(res, res.contains("PhoneMODEL=" + Build.MODEL.replace(" ", "-") + "\r\n"));
		assertTrue(res.contains("PhoneIMEI="));
		assertFalse(new File(Host.ASSETS, "config.ini").exists());
	}

	private void serve() throws Exception
	{
		// Listens on port 80 of the loopback address, the host written as the server in
		// configuser.ini below; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/clientupdate/android/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body, which fits the 404 case.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
			{
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		Host.write("configuser.ini", "server 127.0.0.1\r\nport 4433\r\n");
		// Mounted storage lets the update menu get past its no-card check;
		// updateWithoutCardShowsTheNoCardDialog leaves this out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private String update(vpnClient main, String versionTxt) throws Exception
	{
		// Clearing first means a null versionTxt makes version.txt answer 404.
		served.remove("/clientupdate/android/version.txt");
		if (versionTxt != null)
		{
			served.put("/clientupdate/android/version.txt", versionTxt.getBytes("UTF-8"));
		}
		shadowOf(main).clickMenuItem(vpnClient.ITEM_VPNCLIENT_UPDATE);
		// The wait's result is ignored, so a timeout shows up as a null message in the caller's
		// assertion.
		Host.until(() -> Host.dialogMessage() != null, 20000);
		String message = Host.dialogMessage();
		// Dismissed so no alert stays open before the next menu click.
		Host.alert().dismiss();
		return message;
	}

	@Test
	public void updateAnswersLowerSameAndFailed() throws Exception
	{
		serve();
		vpnClient main = launch();
		// Remote 0.99.12 is lower than local 1.0.0; the next case keeps the version and lowers
		// build from 1 to 0.
		assertEquals("远程版本(0.99.12)比本地版本(1.0.0)低，您无需升级!", update(main, "Version=0.99.12\r\nbuild=7\r\n"));
		assertEquals("远程内部版本(0)比本地内部版本(1)低，您无需升级!", update(main, "Version=1.0.0\r\nbuild=0\r\n"));
		assertEquals("您当前的移动安全接入系统客户端版本(Version: 1.0.0, Build: 1)已经是最新的.",
				update(main, "Version=1.0.0\r\nbuild=1\r\n"));
		// With no version.txt the server answers 404, reported in hex: 404 is 0x194.
		assertEquals("下载版本信息文件失败(0x194)!", update(main, null));
	}

	@Test
	public void updateDownloadsTheNewerPackageAndOpensTheInstaller() throws Exception
	{
		serve();
		// The package is saved as /sdcard/vpnClient-new.apk, so the directory must exist.
		new File("/sdcard").mkdirs();
		served.put("/clientupdate/android/vpnClient-new.apk", "new package".getBytes("UTF-8"));
		vpnClient main = launch();
		String versionTxt = "Version=10.0.0\r\nbuild=1\r\nUpdateFileName=vpnClient-new.apk\r\nUpdateFileMD5=";
		// With this first digest the download is reported as failed and no installer is started.
		assertEquals("下载移动安全接入系统客户端升级安装文件失败(0x0)", update(main, versionTxt + "00000000000000000000000000000000\r\n"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// Sets version.txt directly instead of calling update(), because success is seen as a
		// started activity, not a dialog message.
		served.put("/clientupdate/android/version.txt", (versionTxt + "FBD1EB4A967944DDADCD51EDDB11C04C\r\n").getBytes("UTF-8"));
		shadowOf(main).clickMenuItem(vpnClient.ITEM_VPNCLIENT_UPDATE);
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] install = new Intent[1];
		assertTrue(Host.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 20000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("file:///sdcard/vpnClient-new.apk", install[0].getDataString());
		assertEquals("new package", new String(Files.readAllBytes(new File("/sdcard/vpnClient-new.apk").toPath()), "UTF-8"));
	}

	@Test
	public void updateWithoutCardShowsTheNoCardDialog() throws Exception
	{
		// serve() is not called, so external storage is never set to mounted.
		vpnClient main = launch();
		shadowOf(main).clickMenuItem(vpnClient.ITEM_VPNCLIENT_UPDATE);
		assertTrue(Host.until(() -> app.getString(R.string.vpn_client_dialog_no_card).equals(Host.dialogMessage()), 5000));
	}

	@Test
	public void quitStopsTheServiceAndCancelsTheNotificationBeforeExit() throws Exception
	{
		vpnClient main = launch();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		shadowOf(main).clickMenuItem(vpnClient.ITEM_VPNCLIENT_QUIT);
		assertEquals(app.getString(R.string.vpn_client_exit_info), Host.dialogMessage());

		SecurityManager before = System.getSecurityManager();
		// System.exit now throws instead of ending the test JVM; the empty checkPermission lets
		// every other check pass.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(java.security.Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			Host.click(DialogInterface.BUTTON_POSITIVE);
			// Reached only if the click returns without calling exit; an AssertionError is not
			// caught below.
			throw new AssertionError("the process did not exit");
		}
		catch (SecurityException exit)
		{
			assertEquals("exit 0", exit.getMessage());
		}
		finally
		{
			// Restored in finally so later tests get the previous manager even when an assertion
			// fails.
			System.setSecurityManager(before);
		}
		// These are checked after the exit attempt, so stopping the service, cancelling the
		// notification and going home must all happen before System.exit(0).
		assertEquals("com.mellador.vpnClient.VPNClientService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
