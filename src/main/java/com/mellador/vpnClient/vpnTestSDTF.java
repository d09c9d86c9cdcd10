/*
 * Runs a hardware-token diagnostic through the JNI client after asking for a PIN, and appends one
 * log line per step to an on-screen text view. onCreate sets up the log view and JNI object, then
 * opens the PIN dialog through the showDialog/onCreateDialog mechanism. Confirming with a
 * non-empty PIN runs these steps in order: open device, read serial, login, change PIN, sign,
 * encrypt, decrypt, logout, close. A nonzero status from opening the device ends the run; every
 * later step logs its status and the run continues. An empty PIN opens a dialog whose button
 * finishes the activity.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class vpnTestSDTF extends Activity {

	/**
	 * Shared diagnostic log; it is set in onCreate before the PIN dialog is shown, so the confirm
	 * handler can always append to it.
	 */
	private TextView logInfoText;
	private com.mellador.ccJni.clientCoreJNI clientcorejniInterface;
	/**
	 * Captured when the PIN dialog is confirmed, then passed to SD_Login and as both arguments of
	 * SD_ChangePin.
	 */
	private String userPinValue;
	private CheckBox passwordTypeCBox;
	/**
	 * Set when the PIN dialog is built; the checkbox listener relies on it, and the checkbox only
	 * exists inside that same dialog.
	 */
	private EditText etPassword;
	/**
	 * Ids for showDialog; DIALOG_PROCESS_MESSAGE maps to no dialog, so onCreateDialog returns null
	 * for it.
	 */
	private static final int DIALOG_USER_PIN_IS_NULL_MESSAGE = 2;
	private static final int DIALOG_USERPIN_MESSAGE = 1;
	private static final int DIALOG_PROCESS_MESSAGE = 0;

	/**
	 * Checked shows the PIN in plain text, unchecked masks it again.
	 */
	private CompoundButton.OnCheckedChangeListener passwordTypeCBoxListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.CheckBoxPassword) {
				if (isChecked) {
					etPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					etPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find the log view.
		setContentView(R.layout.vpn_test);
		logInfoText = (TextView) findViewById(R.id.vpnTestLogInfo);
		clientcorejniInterface = new com.mellador.ccJni.clientCoreJNI();
		// showDialog builds each id's dialog once through onCreateDialog and reuses it, so the PIN
		// field setup below runs on the first show.
		showDialog(DIALOG_USERPIN_MESSAGE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROCESS_MESSAGE:
			break;
		case DIALOG_USER_PIN_IS_NULL_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.vpn_client_login_dialog_title)
					.setMessage(R.string.vpn_login_user_pin_is_null)
					.setPositiveButton(R.string.vpn_client_button_confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Finishing closes the whole diagnostic screen, so the user
									// has to reopen it to enter a PIN again.
									finish();
								}
							}).create();
			break;
		case DIALOG_USERPIN_MESSAGE:

			LayoutInflater factory = LayoutInflater.from(this);
			// Inflated without a parent because the AlertDialog adopts the view through setView.
			final View textEntryView = factory.inflate(
					R.layout.input_userpin_dialog, null);

			passwordTypeCBox = (CheckBox) textEntryView
					.findViewById(R.id.CheckBoxPassword);
			passwordTypeCBox
					.setOnCheckedChangeListener(passwordTypeCBoxListener);

			etPassword = (EditText) textEntryView
					.findViewById(R.id.UserPIN);
			// Prefilled PIN, so confirming without typing runs the checks with this value.
			etPassword.setText("111111");
			dialog = new AlertDialog.Builder(vpnTestSDTF.this).setTitle(" 请输入用户PIN码：")
					.setView(textEntryView).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									etPassword = (EditText) textEntryView
											.findViewById(R.id.UserPIN);
									userPinValue = etPassword.getText()
											.toString();

									// An empty PIN skips every device call and only shows the
									// error dialog.
									if (userPinValue.length() == 0) {
										showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
									}
									else {
										try {

											logInfoText.append("[移动安全接入系统诊断日志] 令牌检查 开始\n");
											long ulRet;
											ulRet = clientcorejniInterface
													.SD_OpenDev();
											// Zero means success; any other status is logged in
											// hex (for example 10 shows as 0xa), the completion
											// line is written, and the remaining steps are
											// skipped.
											if (0 != ulRet) {
												logInfoText
														.append("[移动安全接入系统诊断日志]  打开设备，获取设备句柄失败(0x"
																+ Long
																		.toHexString(ulRet)
																+ ")!\n");
												logInfoText.append("[移动安全接入系统诊断日志] 令牌检查 完成\n");
												return;
											}
											{
												logInfoText
														.append("[移动安全接入系统诊断日志]  打开设备，获取设备句柄成功!\n");
											}
											{
												String snArray[];
												snArray = clientcorejniInterface
														.SD_ReadTFSN();
												// Index 0 holds the status as a decimal string and
												// index 1 the serial; a non-numeric status throws,
												// and the catch below then ends the run without a
												// completion line.
												ulRet = Integer.valueOf(snArray[0]);
												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  读取硬件序列号失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  读取硬件序列号成功(TFSN: "
																	+ snArray[1]
																	+ ")!\n");
												}
											}

											{
												// From here on, each step logs its own result and
												// the next step runs either way, so one failure does
												// not hide the results of later steps.
												ulRet = clientcorejniInterface
														.SD_Login(userPinValue);
												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  登陆设备，获取用户权限失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  登陆设备，获取用户权限成功!\n");
												}
											}

											{
												// The same PIN is given as old and new value, so a
												// successful call leaves the PIN value as entered.
												ulRet = clientcorejniInterface
														.SD_ChangePin(
																userPinValue,
																userPinValue);
												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  修改PIN码失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  修改PIN码成功!\n");
												}
											}

											{
												ulRet = clientcorejniInterface
														.SD_Sign();

												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  私钥签名失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  私钥签名成功!\n");
												}
											}
											{
												// Fixed 16-character input for encryption;
												// SD_Decrypt takes no argument.
												String ucSrcData = "1111111111111111";
												ulRet = clientcorejniInterface
														.SD_Encrypt(ucSrcData);

												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  SM1(ECB)加密运算失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  SM1(ECB)加密运算成功!\n");
												}
											}

											{
												ulRet = clientcorejniInterface
														.SD_Decrypt();

												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  SM1(ECB)解密运算失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  SM1(ECB)解密运算成功!\n");
												}
											}

											{
												// Logout and close run in the reverse order of login
												// and open.
												ulRet = clientcorejniInterface
														.SD_Logout();

												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  退出当前用户权限失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  退出当前用户权限成功!\n");
												}
											}

											{
												ulRet = clientcorejniInterface
														.SD_CloseDev();
												if (0 != ulRet) {
													logInfoText
															.append("[移动安全接入系统诊断日志]  关闭设备，释放设备句柄失败(0x"
																	+ Long
																			.toHexString(ulRet)
																	+ ")!\n");
												} else {
													logInfoText
															.append("[移动安全接入系统诊断日志]  关闭设备，释放设备句柄成功!\n");
												}
											}

											// Reached only when no exception was thrown; the early
											// return after a failed open writes its own completion
											// line.
											logInfoText.append("[移动安全接入系统诊断日志] 令牌检查 完成\n");

										} catch (Exception ex)

										{

										}
									}
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									vpnTestSDTF.this.finish();
								}
							}).create();
			break;
		}
		return dialog;
	}


	/**
	 * Calls super first, then only prints the new orientation to standard output; the layout is
	 * not reloaded here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig); // 很重要，如果没有就会出错
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				System.out.println("Land");
			}

			else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				System.out.println("Port");
			}
		} catch (Exception ex) {
		}
	}

}
