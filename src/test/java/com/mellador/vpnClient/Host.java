package com.mellador.vpnClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The host's part, as the device would do it: the app's directory and APK, its permissions, its service. */
public final class Host
{
	public static final File APP_DIR = new File("/data/data/com.mellador.vpnClient");
	public static final File ASSETS = new File(APP_DIR, "assets");

	private Host()
	{
	}

	/** Installs the app: an empty data directory, the APK where the installer puts it, the manifest's permissions. */
	public static void install() throws Exception
	{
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

	/** Lets the app's threads work for the given time, running what they post to the main looper. */
	public static void run(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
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
