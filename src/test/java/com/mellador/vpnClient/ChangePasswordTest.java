/*
 * Robolectric tests drive the ChangePassword activity through its two text fields and its OK
 * button, then check the message shown and what lands in shared preferences. Each test gets a
 * fresh activity from the field initializer. The stored value is read back from a preferences file
 * named by the same key it is stored under.
 */
package com.mellador.vpnClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ChangePassword stores the MD5 of two equal passwords of 6 to 16 characters. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest
{
	private ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();

	/**
	 * Fills both fields, clicks OK and returns the text of the label the click wrote to.
	 */
	private String submit(String password, String again)
	{
		((EditText) screen.findViewById(R.id.txt_newpassword)).setText(password);
		((EditText) screen.findViewById(R.id.txt_agin)).setText(again);
		screen.findViewById(R.id.ok).performClick();
		return ((TextView) screen.findViewById(R.id.txt_loginerror)).getText().toString();
	}

	private String stored()
	{
		// Gives null when nothing was stored, which the rejection tests rely on.
		SharedPreferences prefs = screen.getSharedPreferences(ChangePassword.PASSWORD_PREF_KEY, 0);
		return prefs.getString(ChangePassword.PASSWORD_PREF_KEY, null);
	}

	@Test
	public void storesTheMd5OfEqualPasswords()
	{
		assertEquals("Password updated!", submit("abc123", "abc123"));
		// The expected stored MD5 hex of abc123.
		assertEquals("e99a18c428cb38d5f260853678922e03", stored());
	}

	@Test
	public void unequalPasswordsClearBothFields()
	{
		assertEquals("Passwords do not match", submit("abc123", "abc124"));
		assertEquals("", ((EditText) screen.findViewById(R.id.txt_newpassword)).getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.txt_agin)).getText().toString());
		assertNull(stored());
	}

	@Test
	public void lengthMustBeSixToSixteen()
	{
		assertEquals("Passwords must be at least 6 characters", submit("abc12", "abc12"));
		// Seventeen characters, one over the upper bound, gets the same message as five.
		assertEquals("Passwords must be at least 6 characters", submit("abcdefghijklmnopq", "abcdefghijklmnopq"));
		assertNull(stored());
	}

	@Test
	public void backOpensTheLoginScreen()
	{
		screen.findViewById(R.id.back).performClick();
		assertEquals(vpnLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
