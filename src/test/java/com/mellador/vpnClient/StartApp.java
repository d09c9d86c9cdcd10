/*
 * Starts the activity the package manager names as launcher, with its launch intent, and starts
 * the service it asks for. Then it prints each main-list row's name and description and each
 * posted notification's title and text. It uses RobolectricTestRunner directly rather than
 * AppTest, so Host.install prepares the app first.
 */
package com.mellador.vpnClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Starts the app as its launcher would (mvn test -Dtest=StartApp); not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Host.install();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Resolved from the package manager instead of naming vpnClient, so the cast below checks
		// that the launcher is vpnClient.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		vpnClient main = (vpnClient) Robolectric.buildActivity(launcher, launch).setup().get();
		Host.startRequestedService();
		// Gives Host.run a budget of 2500 so the service's notification is posted before it is
		// read.
		Host.run(2500);

		ListView rows = (ListView) main.findViewById(R.id.ListViewVPNMain);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
		{
			Map<?, ?> row = (Map<?, ?>) rows.getAdapter().getItem(i);
			System.out.println(row.get("name") + "  " + row.get("desc"));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
		{
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
