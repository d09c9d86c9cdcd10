package com.mellador.vpnClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The host's part, as the device would do it: the app's directory and APK, its permissions, its service. */
public final class Host
{
	public static final File APP_DIR = new File("/data/data/com.mellador.vpnClient");
	public static final File ASSETS = new File(APP_DIR, "assets");

	private static Set<Thread> threadsBefore = new HashSet<Thread>();
	private static final List<Closeable> gateways = new CopyOnWriteArrayList<Closeable>();

	private Host()
	{
	}

	/** Installs the app: an empty data directory, the APK where the installer puts it, the manifest's permissions. */
	public static void install() throws Exception
	{
		threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		delete(APP_DIR);
		APP_DIR.mkdirs();
		File apk = new File("/data/app/com.mellador.vpnClient-1.apk");
		apk.getParentFile().mkdirs();
		Files.copy(new File("target/vpnClient.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ShadowBuild.setVersionRelease("2.3.7");
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
	}

	/** Ends the app as its process would end: its threads are interrupted and the core's connection closes. */
	public static void end()
	{
		// twice: a thread that swallows one interrupt in a short sleep of its own gets another
		for (int pass = 0; pass < 2; pass++)
		{
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				if (!threadsBefore.contains(thread) && thread.getName().matches("Thread-\\d+"))
				{
					thread.interrupt();
				}
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
		new com.mellador.ccJni.clientCoreJNI().CC_StopTisVPN();
		for (Closeable gateway : gateways)
		{
			try
			{
				gateway.close();
			}
			catch (IOException e)
			{
			}
		}
		gateways.clear();
	}

	/** A stand-in VPN gateway on loopback: it accepts connections and greets each one. */
	public static int gateway(String greeting) throws IOException
	{
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		gateways.add(server);
		Thread accept = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket client = server.accept();
					gateways.add(client);
					client.getOutputStream().write(greeting.getBytes("UTF-8"));
				}
			}
			catch (IOException e)
			{
			}
		}, "gateway");
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	/** configuser.ini as vpnSetting saves it for the key device, with the gateway and a PIN action. */
	public static void settings(int port, String pinAction) throws Exception
	{
		write("configuser.ini", "server 127.0.0.1\r\nport " + port + "\r\ncertify-proto tcp\r\ncertify-device-type key\r\n"
				+ "certify-device-pin-default 111111\r\ncertify-device-pin-action " + pinAction + "\r\n");
	}

	/** Starts VPNClientService as vpnClient asks for it. */
	public static VPNClientService startService()
	{
		Application app = RuntimeEnvironment.getApplication();
		return startService(new Intent("com.mellador.vpnClient.VPNClientService").setPackage(app.getPackageName()));
	}

	/** Creates VPNClientService when the app has asked for it, and hands its binder to the bind intent. */
	public static VPNClientService startRequestedService()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		return started == null ? null : startService(started);
	}

	public static VPNClientService startService(Intent intent)
	{
		Application app = RuntimeEnvironment.getApplication();
		VPNClientService service = Robolectric.buildService(VPNClientService.class, intent).create().startCommand(0, 1).get();
		Intent bind = new Intent(IVPNClientService.class.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, VPNClientService.class), service.onBind(bind));
		return service;
	}

	/** Lets the app's threads work for the given time, running what they post to the main looper (real time: the sandbox's clock is Robolectric's). */
	public static void run(long millis) throws InterruptedException
	{
		for (long waited = 0; waited < millis; waited += 50)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the app until the condition holds, or the time is up; tells whether it holds. */
	public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException
	{
		for (long waited = 0; waited < millis; waited += 50)
		{
			if (condition.getAsBoolean())
			{
				return true;
			}
			run(50);
		}
		return condition.getAsBoolean();
	}

	/** The alert shown last that is still showing, progress dialogs aside, or null. */
	public static AlertDialog alert()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
		{
			Dialog dialog = shown.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
			{
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The message of alert(), or null. */
	public static String dialogMessage()
	{
		AlertDialog dialog = alert();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Clicks a button of alert(), as a user would, and runs what the click posts. */
	public static void click(int button)
	{
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void write(String name, String text) throws Exception
	{
		ASSETS.mkdirs();
		Files.write(new File(ASSETS, name).toPath(), text.getBytes("UTF-8"));
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}
}
