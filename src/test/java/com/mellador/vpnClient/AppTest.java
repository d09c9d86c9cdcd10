package com.mellador.vpnClient;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A test of the installed app: Host installs it before each test and ends it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected Application app;

	@Before
	public void installApp() throws Exception
	{
		Host.install();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void endApp()
	{
		Host.end();
	}
}
