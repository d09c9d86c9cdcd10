/*
 * Acts as another app talking to the running service over a loopback socket on port 50041: apply()
 * sends one command wrapped in CMD tags and returns the single reply. CSTART and then CSTOP are
 * checked by their reply codes, the notification icon and the status broadcast that follows.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/** Another app's CSTART and CSTOP, taken by the core's apply listener, drive the service. */
public class ServiceApplyTest extends AppTest
{

	private String apply(String command) throws Exception
	{
		Socket socket = null;
		// Retries while nothing is listening yet, giving Host.run 100 between tries; the 52nd
		// refused connection is rethrown.
		for (int tries = 0; socket == null; tries++)
		{
			try
			{
				socket = new Socket(InetAddress.getLoopbackAddress(), 50041);
			}
			catch (java.net.ConnectException notYetListening)
			{
				if (tries > 50)
				{
					throw notYetListening;
				}
				Host.run(100);
			}
		}
		// writeUTF and readUTF prefix each message with a two-byte length, so the listener must
		// read and answer in that format.
		new DataOutputStream(socket.getOutputStream()).writeUTF("<CMD>" + command + "</CMD>");
		String reply = new DataInputStream(socket.getInputStream()).readUTF();
		socket.close();
		return reply;
	}

	private int icon()
	{
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's notification is posted under the id R.string.local_service_started; its
		// icon distinguishes connected from disconnected.
		return shadowOf(nm).getNotification(R.string.local_service_started).icon;
	}

	@Test
	public void applyStartConnectsWithTheSavedPinAndApplyStopDisconnects() throws Exception
	{
		Host.settings(Host.gateway(""), "failiferror");
		Host.startService();
		assertEquals("<CMD>RCMD</CMD><REQUEST>CSTART</REQUEST><CODE>0</CODE>\r\n", apply("CSTART"));
		assertTrue(Host.until(() -> icon() == R.drawable.seq_on, 15000));

		// Cleared so the first broadcast after CSTOP is the status update checked below.
		shadowOf(app).clearBroadcastIntents();
		assertEquals("<CMD>RCMD</CMD><REQUEST>CSTOP</REQUEST><CODE>0</CODE>\r\n", apply("CSTOP"));
		assertTrue(Host.until(() -> icon() == R.drawable.seq_off, 15000));
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("toActivity", update.getAction());
		assertEquals(2, update.getIntExtra("status", -1));
	}
}
