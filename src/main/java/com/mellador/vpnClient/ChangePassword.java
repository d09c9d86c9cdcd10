/*
 * Activity that sets a new password. It checks that the two entries match and are 6 to 16
 * characters long, then stores their MD5 hex digest in the private preference file "passwd". The
 * back button opens vpnLogin.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChangePassword extends Activity {
	/**
	 * Used both as the preference file name and as the key inside that file.
	 */
	public static final String PASSWORD_PREF_KEY = "passwd";

	private EditText txt_password;
	private EditText txt_username;
	private EditText txt_newpassword;
	private EditText txt_agin;
	private Button okBtn;
	private Button reBtn;

	private TextView messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		messages = (TextView) findViewById(R.id.txt_loginerror);
		txt_newpassword = (EditText) findViewById(R.id.txt_newpassword);
		txt_agin = (EditText) findViewById(R.id.txt_agin);

		okBtn = (Button) findViewById(R.id.ok);
		okBtn.setOnClickListener(okListener);

		reBtn = (Button) findViewById(R.id.back);
		reBtn.setOnClickListener(new ReBtnListener());
	}

	private class ReBtnListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ChangePassword.this, vpnLogin.class);
			ChangePassword.this.startActivity(intent);
		}

	}

	// 监听事件
	private OnClickListener okListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String newpassword = txt_newpassword.getText().toString();
			String aginPass = txt_agin.getText().toString();
			if (newpassword.equals(aginPass)) {
				// Accepts 6 to 16 characters inclusive. A 5- or 17-character entry shows the
				// message and returns without clearing the fields.
				if (newpassword.length()<6||newpassword.length()>16||aginPass.length()<6||aginPass.length()>16) {
					messages.setText("Passwords must be at least 6 characters");
			        return;
				}
				// 更改密码
				 SharedPreferences	password_file = ChangePassword.this.getSharedPreferences(PASSWORD_PREF_KEY,MODE_PRIVATE); 
				SharedPreferences.Editor ed = password_file.edit();
				// Only the digest is stored, never the plain text. commit writes synchronously, so
				// the value is on disk before the success message appears.
				String newpassHash=getMd5Hash(newpassword);
				ed.putString(PASSWORD_PREF_KEY, newpassHash);
				ed.commit();
				messages.setText("Password updated!");

			} else {
				// 密码不一致
				txt_newpassword.setText("");
				// On a mismatch, both fields are cleared so the user re-enters the new password
				// twice.
				txt_agin.setText("");
				messages.setText("Passwords do not match");
			}

		}
	};

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * BigInteger(1, ...) treats the 16 digest bytes as a positive number, and toString(16) drops
	 * leading zeros. The loop pads the result back to 32 characters. For example, a digest whose
	 * first byte is 0x0f yields 31 hex digits, and one "0" is prepended. getBytes uses the
	 * platform default charset. If MD5 is unavailable, the method logs the error and returns null.
	 */
	public static String getMd5Hash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			String md5 = number.toString(16);

			while (md5.length() < 32)
				md5 = "0" + md5;
			return md5;
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getMessage());
			return null;
		}
	}
}
