/*
 * Checks that a LoggerThread takes the given name, calls onLogLine for each line of its stream and
 * onTerminate after the last one, and closes the stream.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** LoggerThread hands on each line of its stream, then terminates. */
@RunWith(RobolectricTestRunner.class)
public class LoggerThreadTest
{
	@Test
	public void logsEachLineThenTerminates() throws Exception
	{
		final List<String> seen = new ArrayList<String>();
		final boolean[] closed = { false };
		// Overriding close records whether the thread closed the stream when it ended.
		ByteArrayInputStream in = new ByteArrayInputStream("first\nsecond\n".getBytes("UTF-8"))
		{
			@Override
			public void close()
			{
				closed[0] = true;
			}
		};
		LoggerThread logger = new LoggerThread("tisvpn", in, true)
		{
			@Override
			protected void onLogLine(String line)
			{
				seen.add(line);
			}

			@Override
			protected void onTerminate()
			{
				seen.add("terminated");
			}
		};
		logger.start();
		// The timeout keeps a stuck thread from hanging the test, and the asserts then catch the
		// failure.
		logger.join(5000);
		assertEquals("tisvpn", logger.getName());
		assertEquals("[first, second, terminated]", seen.toString());
		assertTrue(closed[0]);
	}
}
