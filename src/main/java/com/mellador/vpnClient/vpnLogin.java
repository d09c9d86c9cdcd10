/*
 * Runs the screen that starts and stops a VPN connection carried out by a separate service, and
 * shows how that connection is doing. Pressing connect checks for a network, an su shell and the
 * tun device, then reads the certificate type and PIN policy from the native client core config.
 * It may check the saved PIN on the hardware device, and then either broadcasts a start command
 * carrying the PIN or opens a PIN dialog that does so. The service reports back through an AIDL
 * callback registered once binding in onCreate succeeds; each callback is posted to mLoginHandler,
 * which decodes status strings into status text, button states and progress-dialog messages, and
 * appends log lines. A watchdog Runnable closes any progress dialog still open after about a
 * minute, and a list of address mappings loaded from configmap.ini opens the browser when an entry
 * is tapped.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// vpn login GUI
public class vpnLogin extends Activity implements AdapterView.OnItemClickListener{
	/** define static parameter */
	private int status; // vpn processing status
	/**
	 * Command code for the next "toService" broadcast. The connect, disconnect and stop paths each
	 * set it just before putting it into the intent extra "cmd".
	 */
	private int cmd = 0; // send command to vpn service
	/**
	 * Static, so it keeps its value if the activity is recreated. It starts false, so before any
	 * connect attempt the STOPPED branch of mLoginHandler still enters its block and broadcasts
	 * CMD_STOP. connectVpnActionPDialog sets it false, and it is set true when the connect dialog
	 * is dismissed.
	 */
	private static boolean isProgressStop;
	/**
	 * Starts true, meaning the query-status dialog is not pending. onCreate sets it false while
	 * that dialog is up, and the first status message or the watchdog sets it back.
	 */
	private boolean isQueryStatusProgressStop = true;
	/**
	 * Set false by disconnectVpnActionPDialog. The NOCONNECT and STOPPED status branches or the
	 * watchdog set it back to true after dismissing pdDisConnect.
	 */
	private boolean isDisConnectProgressStop = true;
	/**
	 * Holds the result of bindService. onDestroy unbinds only when it is true, so a failed bind is
	 * never unbound.
	 */
	private boolean isServiceBound = false; // bindService succeeded
	/**
	 * The PIN typed into whichever PIN dialog's OK button was last pressed. It is passed on to
	 * connectVpnService.
	 */
	private String userPinValue; // User pin
	/**
	 * Saved PIN, re-read from the config key CERTIFY-DEVICE-PIN-DEFAULT on each connect. PIN
	 * dialogs prefill their field with it, and the DIALOG_USERPIN_MESSAGE_ALLWAYS dialog clears it
	 * to an empty string.
	 */
	private String cDefaultPin;
	/**
	 * Native client-core bridge shared by config reads and writes and by the device calls in
	 * CheckPIN. connectListenerAction calls CC_Init before reading any setting.
	 */
	private com.mellador.ccJni.clientCoreJNI clientcorevpn = new com.mellador.ccJni.clientCoreJNI();
	/** define button, textview */
	private Button connectBtn; // connect button 
	private Button disconnectBtn; // disconnect button
	private TextView logInfoTV; // text log info
	private TextView connStatusTV; // vpn connect status info	
	private CheckBox passwordTypeCBox; //change passwod edit between text type and passwod type
	/**
	 * Reassigned every time a PIN dialog is built or its OK button is pressed.
	 * passwordTypeCBoxListener therefore toggles masking on the most recently assigned field.
	 */
	private EditText etPassword; // PIN input field of input_user_pin_dialog
	/**
	 * Source of the HTTP mapping list. buildListForSimpleAdapter creates an empty file here when
	 * none exists.
	 */
	private static final String VPN_CONFIGMAP_INI_PATH = "/data/data/com.mellador.vpnClient/assets/configmap.ini";
	/** define threads and other */
	private volatile Looper mvpnLoginLooper;
	/**
	 * Initial watchdog, which is never started as it stands. connectVpnService replaces both this
	 * runnable and its thread with fresh instances before starting them.
	 */
	private vpnCheckProgressBarStatusThread vpnCheckProgressBarStatusTHD = new vpnCheckProgressBarStatusThread();
	/**
	 * A Thread can be started only once, so every connect attempt builds a new one rather than
	 * restarting this object.
	 */
	private Thread vpnCheckProgressBarStatus = new Thread(vpnCheckProgressBarStatusTHD);
	
	//define broadcastreceiver
	private UpdateReceiver receiverVpn;
	
	//dialogs
	private ProgressDialog dialogprogress; // vpn connecting status
	//define dialog
	private static final int DIALOG_PROCESS_MESSAGE = 0;
	private static final int DIALOG_USERPIN_MESSAGE = 1; 
	private static final int DIALOG_USER_PIN_IS_NULL_MESSAGE = 2;
	private static final int DIALOG_USERPIN_MESSAGE_ALLWAYS = 3;
	private static final int DIALOG_USERPIN_MESSAGE_ALLWAYSWITHDEFAULT = 4;
	private static final int DIALOG_USERPIN_MESSAGE_ALLWAYSWITHTEXT = 5;
	/**
	 * Used when the saved PIN fails the check under the showiferrorsave action. This dialog writes
	 * the entered PIN back to the config.
	 */
	private static final int DIALOG_USERPIN_MESSAGE_SHOWIFERRORSAVE = 6;
	/**
	 * Used when the saved PIN fails the check under the showiferror action. The entered PIN is
	 * used once and not saved.
	 */
	private static final int DIALOG_USERPIN_MESSAGE_SHOWIFERROR = 7;	
	private static final int DIALOG_NO_CARD_MESSAGE = 8;
	private static final int DIALOG_NO_SU_PERMISSION_MESSAGE = 9;
	private static final int DIALOG_NO_TUN_TAP_DEVICE_MESSAGE = 10;
	private static final int DIALOG_NO_NETWORK_MESSAGE = 11;
	// progress bar
	public static int mProgressStatus = 0;
	/**
	 * Connect progress dialog. mLoginHandler updates its message per step and closes it on
	 * CONNECTED or STOPPED; otherwise the watchdog closes it.
	 */
	private ProgressDialog pdClientConnectVpn;
	/**
	 * Shown in onCreate until the first status message from the service arrives.
	 */
	private ProgressDialog pdQueryConnectStatus;
	/**
	 * Shown by the disconnect button until a NOCONNECT or STOPPED status arrives.
	 */
	private ProgressDialog pdDisConnect;
	
	/**
	 * Rows for the address ListView. Each row is a map with position, realAccessAddress,
	 * virtualAccessAddress and accessAddressName.
	 */
	private List<Map<String, Object>> vpnlist; // ListView items
	private int mYDJWPosition = -1;
	private int mvOPhoneAPNId = -1;
	private String mvRequestURL = "";
	private ListView vpnHttpListView = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_login);

        connectBtn = (Button) findViewById(R.id.connectBtn);
        connectBtn.setOnClickListener(connectListener);
        disconnectBtn = (Button) findViewById(R.id.disConnectBtn);
        disconnectBtn.setOnClickListener(disconnectListener);
        
        logInfoTV = (TextView) findViewById(R.id.vpnConnectLogInfo);
        connStatusTV = (TextView) findViewById(R.id.connectStatusInfo);
        connectRecvSendByteTV = (TextView) findViewById(R.id.connectRecvSendByte);
        vpnHttpListView = (ListView) findViewById(R.id.ListViewVPNhttp);
        // Needs vpnHttpListView to be assigned already, since it sets the adapter and click
        // listener on it.
        refreshListItems();
        
        // Register vpn broadcast receiver
        receiverVpn = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // Receives broadcasts with the "toActivity" action. The matching unregister is in
        // onDestroy.
        filter.addAction("toActivity");
        registerReceiver(receiverVpn,filter);
       
        vpnTest mvpnTest = new vpnTest();        
        // The flag read here decides whether mLoginHandler also appends each raw log string from
        // the service.
        boolean bIsInDebug = mvpnTest.G_IsInDebug("debug");
        if(bIsInDebug)
        {
        	IsInDebug = true;	
        }
        else
        {
        	IsInDebug = false;	
        }
        // Placeholder status text until the service reports the real state.
        connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a ......");     
        // Indeterminate and not cancelable, so the user cannot dismiss it. It closes on the first
        // status message, after the watchdog's delay, or at once if binding fails.
        pdQueryConnectStatus = ProgressDialog.show(this, "\u6b63\u5728\u67e5\u8be2\u8fde\u63a5\u72b6\u6001", "\u8bf7\u7a0d\u7b49 ......", true, false);
		// Cleared before binding so the first VPN_CONNECT_STATUS_MSG knows it must dismiss
		// pdQueryConnectStatus.
		isQueryStatusProgressStop = false;
		try {
		    // Setting the package makes the action resolve to this app's own service.
		    // BIND_AUTO_CREATE starts the service if it is not running; any exception is only
		    // logged and leaves isServiceBound false.
		    isServiceBound = bindService(new Intent(IVPNClientService.class.getName()).setPackage(getPackageName()),
					    mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		    Log.w("vpnLogin", "bind Service exception");
		}	
		// With no binding, mCallback is never registered, so no status message would come to
		// dismiss the dialog.
		if (!isServiceBound)
		{
			// no service, no status to wait for
			pdQueryConnectStatus.dismiss();
			isQueryStatusProgressStop = true;
		}
    }

	/**
	 * Every position opens the same local address, pinned to the stock browser activity; the
	 * position is only logged.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Log.i("vpnLogin", "item clicked! [" + position + "]");
		// open the selected http address in the browser
		switch(position)
		{
		case 0:
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://127.0.0.1:8007/moajc1"));
			// Forces the built-in browser component instead of letting the system pick a handler
			// for the VIEW intent.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			startActivity(intent);
			break;
		}
		default:
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://127.0.0.1:8007/moajc1"));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			startActivity(intent);
			break;
		}
		}
	}
    /**
     * Bridges the bound service and this activity. On connect it registers mCallback, so from then
     * on status and log updates are pushed in and not polled.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,
					   IBinder service) {
		Log.i("vpnLogin", "Enter onServiceConnected");
		// Turns the raw binder into the AIDL proxy. registerCallback is then called on that proxy.
		vpnservice = IVPNClientService.Stub.asInterface(service);	
		try {
		    // If this call throws RemoteException, vpnservice stays set but no updates will
		    // arrive.
		    vpnservice.registerCallback(mCallback);
		} catch (RemoteException e) {
						// There is nothing special we need to do if the service
						// has crashed.
		}
		
	    }
	    
	    public void onServiceDisconnected(ComponentName className) {
	    	// This is called when the connection with the service has been
	    	// unexpectedly disconnected -- that is, its process crashed.
	    	Log.i("vpnLogin", "Enter onServiceDisconnected");
	    	// Dropping the proxy marks the service as gone. A later reconnect by the system calls
	    	// onServiceConnected again, which registers the callback again.
	    	vpnservice = null;
	    }
	};
	   
    /**
     * AIDL proxy set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private IVPNClientService vpnservice = null; //vpn aidl
    /**
     * Status digit taken from the most recent status string, for example 3 from "0134".
     */
    public static int iIndexStatusValue;
    /**
     * Opens the local address with a plain VIEW intent, so the system chooses the handler, unlike
     * onItemClick, which pins the stock browser.
     */
    private View.OnClickListener connectAccessvpnBtnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent2 = new Intent ("android.intent.action.VIEW",Uri.parse("http://127.0.0.1:8007/moajc1"));
	        startActivity(intent2);	        		        	
		}
	};
	
    /**
     * Checked shows the PIN as typed through HideReturnsTransformationMethod, and unchecked masks
     * it with PasswordTransformationMethod.
     */
    private CompoundButton.OnCheckedChangeListener passwordTypeCBoxListener = new CompoundButton.OnCheckedChangeListener(){
		/* 
		 *  通过CheckBox的切换，实现InputType的切换
		*/
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			// Only the PIN dialog's checkbox id is handled; any other button passed in leaves the
			// field unchanged.
			if(buttonView.getId() == R.id.CheckBoxPassword)
            {
				if(isChecked)
				{
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());	
				}
			}
		}
    };
    /**
     * Opens the disconnect dialog before broadcasting CMD_STOP, so the NOCONNECT or STOPPED reply
     * from the service has a dialog to close.
     */
    private View.OnClickListener disconnectListener = new View.OnClickListener() {
		public void onClick(View v) {
			disconnectVpnActionPDialog();
			// Connect is enabled right away, without waiting for the service to confirm the stop.
			connectBtn.setEnabled(true);
			Intent intent = new Intent("toService");
		    cmd = vpnIntentParam.CMD_STOP;
		    intent.putExtra("cmd", cmd);
		    // The permission argument limits delivery to receivers that hold
		    // VPN_COMMAND_PERMISSION.
		    sendBroadcast(intent, vpnIntentParam.VPN_COMMAND_PERMISSION);	
		    connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u6b63\u5728\u65ad\u5f00......");		   
		}
	};
	 
    /**
     * Runs the precondition checks in order: network first, then su and then the tun device, the
     * last two only when tunnel mode is on. The first check that fails shows its dialog and stops
     * the attempt.
     */
    private View.OnClickListener connectListener = new View.OnClickListener() {
	 
	public void onClick(View v) {
		    String tunnelDevice = "tunnel";
		    vpnSetting mvpnSetting = new vpnSetting();
		    boolean bIsTunnel;
			// Tunnel mode decides whether the su and /dev/tun checks below apply at all; with it
			// off, only the network check gates the connect.
			bIsTunnel = mvpnSetting.G_IsInTunnel(tunnelDevice);
		    // no network process
		    if(!G_IsNetworkAvailable())
		    {
		    	showDialog(DIALOG_NO_NETWORK_MESSAGE);
		    }
		    else if(!G_IsSU("ifconfig") && bIsTunnel)
		    {
		    	showDialog(DIALOG_NO_SU_PERMISSION_MESSAGE);	
		    }
		    else if(!G_IsTUN_Device() && bIsTunnel)
		    {
		    	showDialog(DIALOG_NO_TUN_TAP_DEVICE_MESSAGE);	
		    }		    
		    else
		    {
		    	// Reached only when a network is up and, in tunnel mode, su ran and /dev/tun
		    	// exists.
		    	connectListenerAction();
		    }
	    }
	};
	
    /**
     * Chooses how to get the PIN from the config. The certificate type selects the device path,
     * and the PIN action selects whether to check the saved PIN, prompt, or fail. Every path ends
     * in connectVpnService, a dialog whose OK button calls it, or a log line.
     */
    public void connectListenerAction()
    {
    	// Initialises the native core. The CC_GetSettingFromConfig reads below come after it.
    	clientcorevpn.CC_Init(0L);
    	String cCertType = clientcorevpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-TYPE");
		boolean checkpinFlag = true;
		// Calling length() on this value and the two settings below assumes the native side
		// returns a non-null string.
		cDefaultPin = clientcorevpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-DEFAULT");
		if (cDefaultPin.length() > 0)
		{
			logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u6709\u4fdd\u5b58\u7684\u8bbe\u5907PIN\u7801\n");
		} 
		
		boolean bIsSdCardMounted;
		// A "key" certificate needs mounted external storage; without it a dialog is shown and
		// nothing is sent. "pfx" and other types skip this check.
		if(cCertType.equals("key"))
		{
			bIsSdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if( !bIsSdCardMounted )
			{
		    	showDialog(DIALOG_NO_CARD_MESSAGE);
		    	return;
			}
		}
		else if (cCertType.equals("pfx"))
		{
		}
		
		// Constant true. Together with the counter below it makes the PIN block run exactly once
		// per call.
		boolean iNeedInputPIN = true;
		
		String cPinAction;
		cPinAction = clientcorevpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-ACTION");
		
		// An empty action falls back on whether a saved PIN exists. For example, saved PIN "1234"
		// with no action gives "showiferror", while no saved PIN gives "allways".
		if(cPinAction.length() <= 0)
		{
			if (cDefaultPin.length() > 0)
			{
			    cPinAction = "showiferror";
			}
			else
			{
			    cPinAction = "allways";
			}
		}
		
		int iPINTryCount = 0;
		
		// iPINTryCount starts at 0, so the pre-increment makes the test 1 == 1 and the block is
		// entered on each call.
		if ( iNeedInputPIN && (1 == ++iPINTryCount) )
		{
			logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u68c0\u67e5\u4fdd\u5b58\u7684\u8bbe\u5907PIN\u7801\n");
			// Tries the saved PIN on the device first. Only a failed check asks the user, and the
			// dialog prefilled with the saved PIN does not save what is typed.
			if (cPinAction.equals("showiferror"))
			{
				// A type other than "key" or "pfx" leaves checkpinFlag at its initial true, so the
				// saved PIN is used directly.
				if (cCertType.equals("key"))
				{
					checkpinFlag = CheckPIN(cDefaultPin, 0);	
				}
				else if (cCertType.equals("pfx"))
				{
					checkpinFlag = CheckPIN(cDefaultPin, 1);	
				}
				// CheckPIN writes its own failure reason to the log view before this dialog opens.
				if (!checkpinFlag)
            	{
                	showDialog(DIALOG_USERPIN_MESSAGE_SHOWIFERROR);
            	}
				else
            	{
                	connectVpnService(cDefaultPin); 
            	}	
			}
			else if (cPinAction.equals("showiferrorsave"))
			{
				if (cCertType.equals("key"))
				{
					checkpinFlag = CheckPIN(cDefaultPin, 0);	
				}
				else if (cCertType.equals("pfx"))
				{
					checkpinFlag = CheckPIN(cDefaultPin, 1);	
				}
				
				if (!checkpinFlag)
            	{
                	showDialog(DIALOG_USERPIN_MESSAGE_SHOWIFERRORSAVE);
            	}
				else
            	{
                	connectVpnService(cDefaultPin);
            	}
			}
			else if (cPinAction.equals("allways"))
			{
				if (cCertType.equals("key"))
				{
					showDialog(DIALOG_USERPIN_MESSAGE_ALLWAYS);
				}
				else
				{
					connectVpnService(cDefaultPin);                					
				}
			}
			else if (cPinAction.equals("allwayswithdefault"))
			{
				showDialog(DIALOG_USERPIN_MESSAGE_ALLWAYSWITHDEFAULT);
			}
			else if (cPinAction.equals("allwayswithtext"))
			{
				showDialog(DIALOG_USERPIN_MESSAGE_ALLWAYSWITHTEXT);
			}		
			else if (cPinAction.equals("failiferror"))
			{
				// Every type except "key" maps to 1, which CheckPIN accepts without touching the
				// device.
				checkpinFlag = CheckPIN(cDefaultPin, cCertType.equals("key") ? 0 : 1);
				if (!checkpinFlag)
            	{
                	logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u4fdd\u5b58\u7684\u8bbe\u5907PIN\u7801\u6709\u9519\u8bef\uff0c\u8bf7\u5728\u201c\u8bbe\u7f6e\u201d\u9875\u9762\u91cd\u65b0\u8bbe\u7f6e\n");
            	}
            	else
            	{
                	connectVpnService(cDefaultPin);
            	}	
			}
		}							    	
    }
    
    /**
     * For device type 0 it runs open, read serial, login with the PIN, then close, and returns
     * true only if all four return 0. Each non-zero code is logged in hex, and after a failed
     * serial read or login the device is closed before returning false. For example, a login
     * result of 26 logs "(0x1a)". Any other type returns true at once.
     */
    private boolean CheckPIN(String pin, int certDeviceType)
    {
    	boolean bRet = false;
    	
    	if(0 == certDeviceType)
    	{
    		//openDevice
    		long ulRet = clientcorevpn.SD_OpenDev();    	
	    	// A failed open returns false with nothing to close.
	    	if(0 != ulRet)
	    	{
	    		logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u6253\u5f00\u8bbe\u5907\uff0c\u83b7\u53d6\u8bbe\u5907\u53e5\u67c4\u5931\u8d25(0x" + Long.toHexString(ulRet) + ")!" + "\n");	
	    	}
	    	else
	    	{
		    	//getSN
		    	String[] snArray = clientcorevpn.SD_ReadTFSN();
		    	// Element 0 of the returned array carries the status code as a decimal string.
		    	long ulRet1 = Long.parseLong(snArray[0]); 	
		    	if(0 != ulRet1)
		    	{
		    		logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u8bfb\u53d6\u786c\u4ef6\u5e8f\u5217\u53f7\u5931\u8d25(0x" + Long.toHexString(ulRet1) + ")!" + "\n");
		    		// The device was opened above, so it is closed before returning false.
		    		clientcorevpn.SD_CloseDev();
		    	}
		    	else
		    	{
		    		//Login
		    		ulRet1 = clientcorevpn.SD_Login(pin);
			    	if(0 != ulRet1)
			    	{
			    		logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u767b\u9646\u8bbe\u5907\uff0c\u83b7\u53d6\u7528\u6237\u6743\u9650\u5931\u8d25(0x" + Long.toHexString(ulRet1) + ")!" + "\n");
			    		clientcorevpn.SD_CloseDev();
			    	}
			    	else
			    	{
			    		//closeDevice
			    		ulRet1 = clientcorevpn.SD_CloseDev();
				    	if(0 != ulRet1)
				    	{
				    		logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u5173\u95ed\u8bbe\u5907\uff0c\u91ca\u653e\u8bbe\u5907\u53e5\u67c4\u5931\u8d25(0x" + Long.toHexString(ulRet1) + ")!" + "\n");
				    	}
				    	else
				    	{
				    		bRet = true;	
				    	}	
			    	}
		    	}
	    	}
    	}
    	else
    	{
    		bRet = true;	
    	}

    	return bRet;
    }
    
    /**
     * These methods run on a binder thread, so they only post messages to mLoginHandler, which
     * updates the views on the thread that owns them. The long retValue is cast to int and sent as
     * arg1, and the string travels as obj.
     */
    private IVPNClientServiceCallback mCallback = new IVPNClientServiceCallback.Stub() {
	    public void getConnectStatus(long retValue,String value) throws RemoteException {
	    	mLoginHandler.sendMessage(mLoginHandler.obtainMessage(vpnIntentParam.VPN_CONNECT_STATUS_MSG, (int)retValue, 0, value));
	    }
	    public void getConnectInfo(long retValue,String value) throws RemoteException {
	    	mLoginHandler.sendMessage(mLoginHandler.obtainMessage(vpnIntentParam.VPN_CONNECT_LOG_MSG, (int)retValue, 0, value));
		}
	    public int getPid() throws RemoteException {
	    	// Returns 0 regardless of the caller; the actual process id is never reported.
	    	return 0;
	    }
	}; 
	
	/**
	 * The no-argument Handler attaches to the looper of the thread that creates it. It is created
	 * as a field while the activity is constructed on the main thread, so its messages run there.
	 */
	private Handler mLoginHandler = new Handler() {

		public void handleMessage(Message msg) {
		    switch (msg.what) 
		    {
		    // Decodes a status string of at least four characters. Characters 0–1 are the step
		    // code, character 2 is the connection status and character 3 is the stage. For
		    // example, "0D34" means connected, tunnel stage, and step 0x0D.
		    case vpnIntentParam.VPN_CONNECT_STATUS_MSG:
		    {	
		    	// 关闭进度条对话框
		    	if(!isQueryStatusProgressStop)
		    	{
	    			if(null != pdQueryConnectStatus)
	    			{
	    				if( pdQueryConnectStatus.isShowing() )
	    				{
	    					pdQueryConnectStatus.dismiss();			
	    				}
	    				isQueryStatusProgressStop = true; //代表现在进度条是结束的
	    			}	
		    	}
		    	
		    	String statusInfo = msg.obj.toString();
		    	// A single decimal digit, so only statuses 0–9 can be told apart. 5 and anything
		    	// up to 9 without its own case fall to the default branch or the cases below.
		    	iIndexStatusValue = Integer.parseInt(statusInfo.substring(2, 3));
		    	switch (iIndexStatusValue)
    			{
    			// Idle: any disconnect dialog is closed and only connect is enabled.
    			case CC_CONNECTION_STATUS_STATUS_NOCONNECT:		// 未连接
    				connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u672a\u8fde\u63a5");
    	    		
    	    		if(!isDisConnectProgressStop)
    		    	{
    	    			if(pdDisConnect != null)
    	    			{
    	    				if( pdDisConnect.isShowing() )
    	    				{
    	    					pdDisConnect.dismiss();			
    	    				}
    	    				isDisConnectProgressStop = true; //代表现在进度条是结束的
    	    			}
    		    	}
    	    		connectBtn.setEnabled(true);
    	    		disconnectBtn.setEnabled(false);
    	    		
    	    		break;
    			// Stopped: closes the disconnect dialog, and if a connect attempt is still marked
    			// in progress it also closes the connect dialog and broadcasts CMD_STOP to the
    			// service.
    			case CC_CONNECTION_STATUS_STATUS_STOPPED:		// 已停止
    				connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u5df2\u505c\u6b62");
    				if(!isDisConnectProgressStop)
    		    	{
    	    			if(pdDisConnect != null)
    	    			{
    	    				if( pdDisConnect.isShowing() )
    	    				{
    	    					pdDisConnect.dismiss();			
    	    				}
    	    				isDisConnectProgressStop = true; //代表现在进度条是结束的
    	    			}
    		    	}
    	    		if (isProgressStop == false)
    	    		{
        				// The null check matters because isProgressStop starts false before any
        				// connect dialog exists.
        				if (pdClientConnectVpn != null) 
        				{
        					if( pdClientConnectVpn.isShowing() )
        					{
        						pdClientConnectVpn.dismiss();			
        					}
        					isProgressStop = true; //代表现在进度条是结束的
        				}		            			
    	    			Intent intent = new Intent("toService");
	    			    cmd = vpnIntentParam.CMD_STOP;
	    			    intent.putExtra("cmd", cmd);
	    			    sendBroadcast(intent, vpnIntentParam.VPN_COMMAND_PERMISSION);        	    						            					
    	    		}
    	    		connectBtn.setEnabled(true);
    	    		disconnectBtn.setEnabled(false);
    	    		
    	    		break;
    			// Disables connect so a second start cannot be sent while one is running;
    			// disconnect is left unchanged.
    			case CC_CONNECTION_STATUS_STATUS_CONNECTING:		// 正在连接
    				connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u6b63\u5728\u8fde\u63a5 ......");
    	    		connectBtn.setEnabled(false);
    	    		
    	    		break;
    			// Closes the connect dialog, if one is marked open, and offers only disconnect.
    			case CC_CONNECTION_STATUS_STATUS_CONNECTED:		// 已连接
    				connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u5df2\u8fde\u63a5");
    				if (isProgressStop == false)
    				{
        				if (pdClientConnectVpn != null) 
        				{
        					if( pdClientConnectVpn.isShowing() )
        					{
        						pdClientConnectVpn.dismiss();			
        					}
        					isProgressStop = true; //代表现在进度条是结束的
        				}		            					
    				}
    	    		connectBtn.setEnabled(false);
    	    		disconnectBtn.setEnabled(true);
    	    		
    	    		break;
    			// Retrying keeps connect disabled, like connecting.
    			case CC_CONNECTION_STATUS_STATUS_RETRYING:		// 正在重新连接
    				connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u6b63\u5728\u91cd\u65b0\u8fde\u63a5 ......");
    	    		connectBtn.setEnabled(false);
    	    		
    	    		break;
    			case CC_CONNECTION_STATUS_STATUS_STOPPING:		//正在断开
    				connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u6b63\u5728\u65ad\u5f00 ......");
    	    		connectBtn.setEnabled(false);

    	    		break;
    			// Status digits with no case of their own are handled like not connected, so
    			// connect becomes available again.
    			default:	//未知的状态，按未连接处理
    	    		connStatusTV.setText("\u8fde\u63a5\u72b6\u6001\uff1a \u672a\u8fde\u63a5");
    	    		connectBtn.setEnabled(true);
    	    		disconnectBtn.setEnabled(false);
    	    		
    	    		break;
    			}
		    	
		    	// Stage digit; it decides how the two leading characters are read as the step
		    	// code.
		    	int iIndexStepValue = Integer.parseInt(statusInfo.substring(3, 4));
		    	//设置进度条显示信息
		    	switch (iIndexStepValue)
    			{
    			case CC_CONNECTION_STATUS_STAG_CHECK:
				{
					// Check-stage steps are read in base 10. For example, "02" gives 2, which
					// means checking hardware.
					int iIndexCheckStepValue = Integer.parseInt(statusInfo.substring(0, 2));
					switch (iIndexCheckStepValue)
					{
					case CC_CONNECTION_STATUS_STEP_CHECK_CONFIG: // check config file
	            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6");
	            		break;
					case CC_CONNECTION_STATUS_STEP_CHECK_HARDWARE: // get hardware info
	            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u83b7\u53d6\u786c\u4ef6\u76f8\u5173\u7684\u4fe1\u606f");		            			
	            		break;
					case CC_CONNECTION_STATUS_STEP_CHECK_OS: // get os info
	            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u83b7\u53d6\u64cd\u4f5c\u7cfb\u7edf\u76f8\u5173\u7684\u4fe1\u606f");
	            		break;
	            	default:
	            		break;
	            	}
				}
    	    		break;
    			case CC_CONNECTION_STATUS_STAG_TELE:
        		{
    				// Tele-stage steps are also read in base 10, so "04" gives 4, the waiting
    				// step.
    				int iIndexTeleStepValue = Integer.parseInt(statusInfo.substring(0, 2));
			    	switch (iIndexTeleStepValue)
					{
			    	case CC_CONNECTION_STATUS_STEP_TELE_CREATE: // create tele
	            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u521b\u5efa\u62e8\u53f7......");
	            		break;
			    	case CC_CONNECTION_STATUS_STEP_TELE_ENUM: // tele enum
	            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u679a\u4e3e\u62e8\u53f7......");		            			
	            		break;
					case CC_CONNECTION_STATUS_STEP_TELE_DIAL: // tele dial
	            		setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u62e8\u53f7......");
	            		break;
	            	case CC_CONNECTION_STATUS_STEP_TELE_WAIT: // tele wait
	            		setProgressDialogMessage(pdClientConnectVpn, "\u7b49\u5f85\u62e8\u53f7\u72b6\u6001......");
	            		break;
	            	default:
	            		break;
	            	}
        		}
        		    	    		
        		break;		  
        	case CC_CONNECTION_STATUS_STAG_CERTIFY:
        	{
        		// Certify steps are read in base 16 because codes such as 0x0D contain letters.
        		// "0D" gives 13, which means reading the card serial; base 10 would throw on it.
        		int iIndexCertifyStepValue = Integer.parseInt(statusInfo.substring(0, 2), 16);
		    	switch (iIndexCertifyStepValue)
				{
		    	case CC_CONNECTION_STATUS_STEP_CERTIFY_GETCONFIG: // get server config
            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u83b7\u53d6\u670d\u52a1\u5668\u914d\u7f6e......");
            		break;
		    	case CC_CONNECTION_STATUS_STEP_CERTIFY_RESOLVESERVER: // resolve server address
            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u89e3\u6790\u670d\u52a1\u5668\u5730\u5740......");		            			
            		break;
				case CC_CONNECTION_STATUS_STEP_CERTIFY_CONNCTSERVER: // connect certify server
            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u8fde\u63a5\u8ba4\u8bc1\u670d\u52a1\u5668......");
            		break;
				// The case order here differs from the numeric order; each label matches by value,
				// not by position.
				case CC_CONNECTION_STATUS_STEP_CERTIFY_KEY_READ_CERT:
            		setProgressDialogMessage(pdClientConnectVpn, "\u8bfb\u53d6\u8bc1\u4e66\uff0c\u5e76\u4f7f\u7528\u8bc1\u4e66\u79c1\u94a5\u52a0\u5bc6\u6570\u636e");
            		break;
				case CC_CONNECTION_STATUS_STEP_CERTIFY_KEY_READ_SN:
            		setProgressDialogMessage(pdClientConnectVpn, "\u8bfb\u53d6\u5361\u7684\u786c\u4ef6\u5e8f\u5217\u53f7");
            		break;
				case CC_CONNECTION_STATUS_STEP_CERTIFY_KEY_OPEN:
            		setProgressDialogMessage(pdClientConnectVpn, "\u6253\u5f00\u5e76\u767b\u5f55\u4ee4\u724c");
            		break;
				case CC_CONNECTION_STATUS_STEP_CERTIFY_CHECK_SM1:
            		setProgressDialogMessage(pdClientConnectVpn, "\u68c0\u67e5SM1\u7b97\u6cd5");
            		break;
            	case CC_CONNECTION_STATUS_STEP_CERTIFY_PACK_1_GEN:
            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u751f\u6210\u8ba4\u8bc1\u5305......");
            		break;
            	case CC_CONNECTION_STATUS_STEP_CERTIFY_PACK_1_SEND:
            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u53d1\u9001\u8ba4\u8bc1\u5305......");
            		break;
            	case CC_CONNECTION_STATUS_STEP_CERTIFY_PACK_1_RECV:
            		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u63a5\u6536\u8ba4\u8bc1\u5305......");
            		break;
				default:
            		break;
            	}
        	}
        		    	    		
        		break;
        	case CC_CONNECTION_STATUS_STAG_TUNEL:
        	{
        		// Tunnel steps are also hex. For example, "FE" gives 254, the connected step, and
        		// "0C" gives 12, assigning the IP.
        		int iIndexTunelStepValue = Integer.parseInt(statusInfo.substring(0, 2), 16);
		    	switch (iIndexTunelStepValue)
				{
		    	case CC_CONNECTION_STATUS_STEP_TUNEL_CONFIG:
		    		setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u751f\u6210\u96a7\u9053\u53c2\u6570\u6587\u4ef6......");
		    		break;
				case CC_CONNECTION_STATUS_STEP_TUNEL_CHECK_MGMT:
					setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6......");
					break;
				case CC_CONNECTION_STATUS_STEP_TUNEL_CREATE_PROCESS:
					setProgressDialogMessage(pdClientConnectVpn, "\u6b63\u5728\u542f\u52a8\u8fdb\u7a0b......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_TRY_MGMT:
					setProgressDialogMessage(pdClientConnectVpn, "\u5c1d\u8bd5\u8fde\u63a5\u8fdb\u7a0b\u7ba1\u7406\u7aef\u53e3");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_MGMT_OK:
					setProgressDialogMessage(pdClientConnectVpn, "\u7ba1\u7406\u7aef\u53e3\u8fde\u63a5\u6210\u529f");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_MGMT_FIRST:
					setProgressDialogMessage(pdClientConnectVpn, "\u7ba1\u7406\u7aef\u53e3\u6536\u5230\u7b2c\u4e00\u4e2a\u5305");
					break; 
				// The steps from here through exiting all show the same message, so several tunnel
				// steps look alike on screen.
				case CC_CONNECTION_STATUS_STEP_TUNEL_REALSE_OK:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_CONNECT_SERVER:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_WAIT:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_AUTH:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_GET_CONFIG:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_ASSIGN_IP:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_ADD_ROUTES:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_EXITING:
					setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					break; 
				case CC_CONNECTION_STATUS_STEP_TUNEL_CONNECTED:
					// The message is set only while the connect dialog is marked open, since
					// CONNECTED status may already have closed it.
					if (isProgressStop == false)
					{
						setProgressDialogMessage(pdClientConnectVpn, "\u5f00\u59cb\u8fde\u63a5......");
					}
					break;
				default:
	        		break;
				}
        	}
        		    	
    		break;		  
    		default:
    	    	break;
    	    }
		    }
		    break;
			// Maps known substrings in the service's log text to fixed log lines. The first match
			// in this chain wins, and a string matching none adds nothing unless debug mode is on.
			case vpnIntentParam.VPN_CONNECT_LOG_MSG:
			// A null or empty obj is skipped entirely, including the debug echo below.
			if(msg.obj != null && !msg.obj.equals("")) {
				String cInfo = msg.obj.toString();

				if(-1 != cInfo.indexOf("Moniter,START")){
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u542f\u52a8\u8fde\u63a5\n");
				} 
				else if(-1 != cInfo.indexOf("Moniter,STOP")){
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u8fde\u63a5\u65ad\u5f00\n");
				}
				else if(-1 != cInfo.indexOf("Dialing process"))
				{		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u62e8\u53f7\u4e2d\n");
				}
				else if(-1 != cInfo.indexOf("Dialing success")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u62e8\u53f7\u6210\u529f\n");
				}
				else if(-1 != cInfo.indexOf("Dialing failed")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u62e8\u53f7\u5931\u8d25\n");
				}		
				else if(-1 != cInfo.indexOf("Management Interface Version")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u5efa\u7acb\u96a7\u9053\n");
				}	
				else if(-1 != cInfo.indexOf("AUTH,,")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u8eab\u4efd\u8ba4\u8bc1\n");
				}
				else if(-1 != cInfo.indexOf("ASSIGN_IP,,")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u521d\u59cb\u5316\u7f51\u7edc\n");
				}
				else if(-1 != cInfo.indexOf("Connection,RETRYING")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u91cd\u65b0\u8fde\u63a5\n");
				}	
				else if(-1 != cInfo.indexOf("CONNECTED,")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u8fde\u63a5\u6210\u529f\n");
				}		
				else if(-1 != cInfo.indexOf("BYTECOUNT:")){		
					// Adding 10 skips the "BYTECOUNT:" prefix. For "BYTECOUNT:1200,3400", the
					// prefix is at 0, the numbers start at 10 and the comma is at 14. That gives
					// 1200 received and 3400 sent, shown as sent / received.
					int iByteCount = cInfo.indexOf("BYTECOUNT:");
					iByteCount += 10;
					// Takes the first comma in the whole string, so it assumes no comma comes
					// before the counts.
					int iDianFlag = cInfo.indexOf(",");
					String g_ulConnect_RecvByte = cInfo.substring(iByteCount, iDianFlag); 
					String g_ulConnect_SendByte = cInfo.substring(iDianFlag+1);
					connectRecvSendByteTV.setText("\u53d1\u9001\u63a5\u6536\uff1a "+g_ulConnect_SendByte+" / "+g_ulConnect_RecvByte+"\u5b57\u8282");
				}
				else if(-1 != cInfo.indexOf("Init Success")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u521d\u59cb\u5316\u5b8c\u6210\n");
				}				
				else if(-1 != cInfo.indexOf("Init Fail")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u521d\u59cb\u5316\u5931\u8d25\n");
				}								
				else if(-1 != cInfo.indexOf("Get Config File Success")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u8bfb\u53d6\u914d\u7f6e\u6587\u4ef6\u5b8c\u6210\n");
				}
				else if(-1 != cInfo.indexOf("Get Config File Fail")){		
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] \u8bfb\u53d6\u914d\u7f6e\u6587\u4ef6\u5931\u8d25\n");
				}		
				// in debug mode show the raw info
				if(IsInDebug) {
					logInfoTV.append("[\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u8fde\u63a5\u65e5\u5fd7] "+msg.obj+"\n");
				}
			}
			break;							
			default:
			// Unknown message codes go to Handler's default handling.
			super.handleMessage(msg);
			break;					
		    }
		}
	};

	// create a thread to monitor the status of bar
	public class vpnCheckProgressBarStatusThread implements Runnable {
	    private Thread runThread;
	    private volatile boolean stopRequested;
	    
	    /**
	     * Interrupts only if run has started, since runThread is set at the top of run.
	     */
	    public void stopRequest() {
			stopRequested = true;
			if (runThread != null)
			{
				runThread.interrupt();
			}
		}	    
		public void run() {
			// Saved so another thread calling stopRequest can interrupt this one.
			runThread = Thread.currentThread();
			stopRequested = false;	
		    try 
		    {
		    	// wait about 60 seconds
				Log.d("vpnLogin", "Check ProgressBar Status...");
		    	// The bound is inclusive, so the loop runs 61 times at one second each, about 61
		    	// seconds.
		    	for (int i =0; i<=60; i++)
				{
					Thread.sleep(1000);	
				}
		    	Log.d("vpnLogin", "Check ProgressBar Status Sleep");

				// Connect dialog left open, for example because no CONNECTED or STOPPED status
				// came in time.
				if(null != pdClientConnectVpn)
				{
				    if (pdClientConnectVpn.isShowing() )
				    {
				    	Log.d("vpnLogin", "Check ProgressBar Status Open");	
				    	pdClientConnectVpn.dismiss();
				    	Log.d("vpnLogin", "Check ProgressBar Status Close");
				    	isProgressStop = true;
				    }
				}
				if(null != pdQueryConnectStatus)
				{
	    			if(pdQueryConnectStatus.isShowing())
	    			{
	    				pdQueryConnectStatus.dismiss();			
	    				isQueryStatusProgressStop = true;
	    			}		            				
				}
				if(null != pdDisConnect)
				{
					if(pdDisConnect.isShowing())
	    			{
	    				pdDisConnect.dismiss();			
	    				isDisConnectProgressStop = true;
	    			}
				}
				// Interrupts its own thread just before run returns; nothing after this depends on
				// the interrupt flag.
				stopRequest();
		    } catch (Exception e) {
		    	// Interruption during the sleep lands here and ends the watchdog early. The
		    	// interrupt status is restored on the way out.
		    	Thread.currentThread().interrupt();
		    }   
		}
	}
	
    /**
     * Content URIs of the platform telephony provider for the APN list and the preferred APN.
     */
    public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
    public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * A second APN URI with the same value as APN_URI, plus a groups URI on the same provider.
	 */
	public static final Uri CONTENT_URI_GROUP = (Uri.parse("content://telephony/apgroups"));
	public static final Uri CONTENT_URI_APN = (Uri.parse("content://telephony/carriers"));
    
	/**
	 * Handles "toActivity" broadcasts. It reads the int extra "status" with -1 as the default, and
	 * only STATUS_UPDATED is looked at, where the data string is logged.
	 */
	public class UpdateReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i("vpnLogin", "Enter onReceive()");
			// The result is stored in the status field for the switch below.
			status = intent.getIntExtra("status", -1);
			switch (status)
			{
	    	case vpnIntentParam.STATUS_UPDATED:
	    		String logInfo = intent.getDataString();
	    		Log.i("vpnLogin", "logInfo: " + logInfo);
	    		logInfo.substring(7);
	    		break;
	    	default:
	    		break;
	    	}
		}
	}
	
	/**
	 * Fills the address list from configmap.ini and makes this activity its click listener. Only
	 * the realAccessAddress key is shown, bound to the httpAccessAddress view.
	 */
	private void refreshListItems()
	{
		Log.d("vpnLogin", "Enter refreshListItems");
		// load the configmap.ini entries
		vpnlist = buildListForSimpleAdapter();	
		SimpleAdapter notes = new SimpleAdapter(this,
				vpnlist,// listitem需要填充内容
				R.layout.vpn_list_inet_http, // 真正填充内容的插件
				new String[] { "realAccessAddress" }, // 填充什么样的值
				new int[] { R.id.httpAccessAddress }); 
		// 显示内容
		vpnHttpListView.setAdapter(notes);
				
		// 设置ListView点击调用方法，这里指定当前类
		vpnHttpListView.setOnItemClickListener(this);				    			
		// 设置ListView中显示的选项
		vpnHttpListView.setSelection(0);
		Log.d("vpnLogin", "Leave refreshListItems");
	}
	
	/**
	 * Each line holds a virtual port, a real host and a real port separated by single spaces. For
	 * example, "8007 host 80" becomes a real address built from host and port 80 and a virtual
	 * address on loopback port 8007. A line with fewer than two spaces throws inside substring;
	 * the exception is caught, and the rows parsed before it are returned.
	 */
	private List<Map<String, Object>> buildListForSimpleAdapter()   
	{   
		// The 3 is only the starting capacity; the list grows with the file.
		List<Map<String, Object>> vpnlisttmp = new ArrayList<Map<String, Object>>(3);   
		try {
			String itemData;
			File m_configMapFile = new File(VPN_CONFIGMAP_INI_PATH);
			if(!m_configMapFile.exists())
			{
				// An empty new file gives an empty list instead of a read failure.
				m_configMapFile.createNewFile();
			}						
		    BufferedReader br = new BufferedReader(new FileReader(m_configMapFile));
		    // Position numbers follow the file's line order, starting at 0.
		    int i = 0;
		    // each line: virtualPort realIP realPort
		    itemData = br.readLine();
		    while (itemData != null) {
					    	
				// The first space ends the virtual port; the search for the second one starts just
				// after it.
				int iIndex = itemData.indexOf(" ");
				String virtualPort = itemData.substring(0, iIndex);
				int iStartIndex = iIndex + 1;
				iIndex = itemData.indexOf(" ", iStartIndex);				
				String realIP = itemData.substring(iStartIndex, iIndex);
				String realPort = itemData.substring(iIndex + 1);
				String realAccessAddress = "http://" + realIP + ":" + realPort;
				String virtualAccessAddress = "http://127.0.0.1:" + virtualPort;
				// Always stored as an empty string here; the adapter does not show this key.
				String accessAddressName = "";
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("position", i);
				map.put("realAccessAddress", realAccessAddress);
				map.put("virtualAccessAddress", virtualAccessAddress);
				map.put("accessAddressName", accessAddressName);
				vpnlisttmp.add(map);
				itemData = br.readLine();	
				i++;
		    }
		    br.close();
		    return vpnlisttmp;
		} catch (Exception e) {
		    System.out.println("open configmap.ini file fail"); 
		    e.printStackTrace();
		}	
								
		// Reached only after an exception. It returns whatever rows were added before the failure.
		return vpnlisttmp;
	}
		
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate. Skipping it would leave the receiver registered
		// after the activity is gone.
		unregisterReceiver(receiverVpn);
		// Unbinding without a successful bind is skipped by checking the flag.
		if (isServiceBound)
		{
			unbindService(mConnection);
		}
		super.onDestroy();
	}
	
    /**
     * Only logs the new orientation. Layout and state are left as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	try{
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                System.out.println("Land");
            }
            else if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT){
                //竖屏
                System.out.println("Port");
            }
            
    	}catch(Exception e){}
    }	    
	
    /**
     * Connection status values, matched against the single digit at index 2 of the status string.
     */
    private static final int CC_CONNECTION_STATUS_STATUS_NOCONNECT	=	0x00;//!< 未连接
	private static final int CC_CONNECTION_STATUS_STATUS_STOPPED	=	0x01;//!< 已停止
	private static final int CC_CONNECTION_STATUS_STATUS_CONNECTING	=	0x02;//!< 正在连接
	private static final int CC_CONNECTION_STATUS_STATUS_CONNECTED	=	0x03;//!< 已连接
	private static final int CC_CONNECTION_STATUS_STATUS_RETRYING	=	0x04;//!< 正在重新连接
	
	private static final int CC_CONNECTION_STATUS_STATUS_STOPPING	=	0x05;//!< 正在断开
	
	//具体步骤
    
	//configure begin
	private static final int CC_CONNECTION_STATUS_STAG_CHECK			=	0x01;
	private static final int CC_CONNECTION_STATUS_STEP_CHECK_CONFIG		=	0x01;//!< 检查配置文件
	private static final int CC_CONNECTION_STATUS_STEP_CHECK_HARDWARE	=	0x02;//!< 检查硬件
	private static final int CC_CONNECTION_STATUS_STEP_CHECK_OS			=	0x03;//!< 检查操作系统
	//configure end
	
	
	//dialparams
	private static final int CC_CONNECTION_STATUS_STAG_TELE				=	0x02;//dp_tele
	
	private static final int CC_CONNECTION_STATUS_STEP_TELE_CREATE		=	0x01;//创建
	private static final int CC_CONNECTION_STATUS_STEP_TELE_ENUM		=	0x02;//枚举
	private static final int CC_CONNECTION_STATUS_STEP_TELE_DIAL		=	0x03;//拨号
	private static final int CC_CONNECTION_STATUS_STEP_TELE_WAIT		=	0x04;//等待	
	
	//Certify
	private static final int CC_CONNECTION_STATUS_STAG_CERTIFY			=   0x03;
	//认证过程
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_GETCONFIG			=   0x01; //获取配置
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_RESOLVESERVER		=   0x02;
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_CONNCTSERVER			=   0x03; //链接认证服务器
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_KEY_OPEN				=   0x0A; //打开并登录令牌
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_KEY_READ_CERT		=   0x0C; //读取证书，并使用证书私钥加密数据
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_KEY_READ_SN			=   0x0D; //读取卡的硬件序列号
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_CHECK_SM1			=   0x0E; //检查SM1算法
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_PACK_1_GEN			=   0x14;
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_PACK_1_SEND			=   0x15;
	private static final int CC_CONNECTION_STATUS_STEP_CERTIFY_PACK_1_RECV			=   0x16;
	
	//隧道
	private static final int CC_CONNECTION_STATUS_STAG_TUNEL						=   0x04; //隧道
	//隧道中断过程
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_CONFIG					=   0x01; //生成隧道参数
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_CHECK_MGMT				=   0x02;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_CREATE_PROCESS			=   0x03;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_TRY_MGMT				=   0x04;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_MGMT_OK				=   0x05;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_MGMT_FIRST				=   0x06;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_REALSE_OK				=   0x07;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_CONNECT_SERVER			=   0x08;
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_WAIT					=   0x09; 
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_GET_CONFIG				=   0x0B; //get config
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_AUTH					=   0x0A; //auth
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_ASSIGN_IP				=   0x0C; //assign IP
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_ADD_ROUTES				=   0x0E; //add routes
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_EXITING				=   0xFD; //exiting
	private static final int CC_CONNECTION_STATUS_STEP_TUNEL_CONNECTED				=   0xFE; //connected
	
	//command
	private static final int CC_CONNECTION_STATUS_STAG_COMMAND						=   0x10;
	
    /**
     * Posts an empty message, with what 0 and a null obj, to mLoginHandler. Which branch takes it
     * depends on whether either vpnIntentParam message code equals 0.
     */
    public void sendMessage() {
    	Message msg = mLoginHandler.obtainMessage();
        msg.sendToTarget();
    }
    
    /**
     * Registers another UpdateReceiver for "toActivity" and then broadcasts CMD_STOP with the
     * command permission, like the disconnect button but without any dialog or status text.
     */
    public void killVpnProcess() {
	    // Register vpn broadcast receiver
        UpdateReceiver receiverVpnKill = new UpdateReceiver();
        IntentFilter filterKill = new IntentFilter();
        filterKill.addAction("toActivity");
        registerReceiver(receiverVpnKill,filterKill);
        Intent intent1 = new Intent("toService");
        cmd = vpnIntentParam.CMD_STOP;
        intent1.putExtra("cmd", cmd);
        sendBroadcast(intent1, vpnIntentParam.VPN_COMMAND_PERMISSION);
    }
    
	/**
	 * True as soon as any network reported by ConnectivityManager is CONNECTED. A missing manager
	 * or a null array gives false.
	 */
	public boolean G_IsNetworkAvailable() {   
		ConnectivityManager conMan = (ConnectivityManager)   
		getSystemService(Context. CONNECTIVITY_SERVICE );   
		if( conMan == null ){
			return false ;
		}
		// any connected network counts
		NetworkInfo[] netinfo = conMan.getAllNetworkInfo();
		if( netinfo != null ){
			for (int i = 0; i < netinfo.length; i++) {
				if( netinfo[i].getState() == NetworkInfo.State.CONNECTED ){   
					return true ;   
				}
			}
		}
	    return false ;   
	}   

	/**
	 * Starts "su", writes the command and "exit" to its stdin, then waits for it to end. The
	 * result is true whenever no exception is thrown, whatever the exit code. Starting su may show
	 * the platform's root prompt and block until the user answers.
	 */
	public static boolean G_IsSU(String command) {
		Process process = null;
		DataOutputStream outStream = null;
		boolean result = false;
		 
	    try {
	        // get process
	        process = Runtime.getRuntime().exec("su");
	        // get process output stream
	        outStream = new DataOutputStream(process.getOutputStream());
	        // run command
	        outStream.writeBytes(command + "\n");
	        // Without "exit" the su shell would keep reading stdin and waitFor would not return.
	        outStream.writeBytes("exit\n");
	        outStream.flush();
	 
	        process.waitFor();
	        result = true;
	    } catch (Exception e) {
	        Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "
	                + e.getMessage());
	    } finally {
	        try {
	            if (outStream != null) {
	                    outStream.close();
	            }
	            // Inside the same try, so if process is still null the exception is swallowed by
	            // the empty catch.
	            process.destroy();
	        } catch (Exception e) {
	        }
	    }
	    return result;
	}
    
	/**
	 * Presence of /dev/tun is the only check; permissions on the node are not looked at.
	 */
	public static  boolean G_IsTUN_Device() {   
		File m_TunDeviceFile = new File("/dev/tun");
		//if not exist return false
		return m_TunDeviceFile.exists();
	}	
	
	/**
	 * Not cancelable. It is closed by mLoginHandler on CONNECTED or STOPPED, or by the watchdog.
	 */
	private void connectVpnActionPDialog() {
		// 启动进度条对话框
		pdClientConnectVpn = ProgressDialog.show(this, "\u79fb\u52a8\u5b89\u5168\u63a5\u5165\u7cfb\u7edf\u767b\u5f55", "\u6b63\u5728\u8fde\u63a5 ......", true, false);
		// False marks the connect dialog as open for the handler and the STOPPED stop broadcast.
		isProgressStop = false;
	}
	
	private void disconnectVpnActionPDialog() {
		// 启动进度条对话框
		pdDisConnect = ProgressDialog.show(this, "\u6b63\u5728\u65ad\u5f00\u8fde\u63a5", "\u8bf7\u7a0d\u7b49 ......", true, false);
		// False tells the NOCONNECT and STOPPED branches to dismiss pdDisConnect.
		isDisConnectProgressStop = false;
	}
	
	/**
	 * Skipping a null dialog lets step messages arrive before any connect dialog has been created.
	 */
	private void setProgressDialogMessage(ProgressDialog dlg, String info) {
		if (dlg != null) {
			dlg.setMessage(info);
		}
	}
	
	/**
	 * Sends the start command with the PIN carried as the intent's URI data. For example, PIN 1234
	 * becomes a URI with scheme http and authority 1234. It then shows the connect dialog and
	 * starts a fresh watchdog, interrupting the old one first so it cannot close the new dialog
	 * early.
	 */
	private void connectVpnService(String userPin) {
    	Uri userpin = Uri.parse("http://"+userPin);
    	Intent intent = new Intent("toService");
    	// Limits the broadcast to receivers in this app's own package, in addition to the
    	// permission check below.
    	intent.setPackage(getPackageName());
    	intent.setData(userpin);
    	cmd = vpnIntentParam.CMD_START;
	    intent.putExtra("cmd", cmd);
	    sendBroadcast(intent, vpnIntentParam.VPN_COMMAND_PERMISSION);
        // The dialog comes after the broadcast, so a very fast reply from the service could arrive
        // before pdClientConnectVpn refers to the new dialog.
        connectVpnActionPDialog();

        if(vpnCheckProgressBarStatus.isAlive()){
        	// Stop the old thread 
        	try {
        		vpnCheckProgressBarStatusTHD.stopRequest();
				// A short pause after the interrupt, before the replacement watchdog thread is
				// created.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}   
			// start the new thread 
			Log.d("vpnLogin", "Check ProgressBar Status Start");
			// Both branches build a new runnable as well as a new thread, so the interrupted
			// runnable's state is never reused.
			vpnCheckProgressBarStatus = new Thread(vpnCheckProgressBarStatusTHD = new vpnCheckProgressBarStatusThread());
			// start process progressbar
			vpnCheckProgressBarStatus.start();
        } else {
        	//start the new thread 
        	Log.d("vpnLogin", "Check ProgressBar Status Start");
			vpnCheckProgressBarStatus = new Thread(vpnCheckProgressBarStatusTHD = new vpnCheckProgressBarStatusThread());
			// start process progressbar
			vpnCheckProgressBarStatus.start();
        }	

    	return;
	}	
	
	/**
	 * Activity builds each id's dialog once and reuses it on later showDialog calls. Prefilled PIN
	 * text and checkbox state therefore come from the first time each dialog was shown. Every PIN
	 * dialog's OK button disables connect and reads the field: an empty PIN opens the empty-PIN
	 * dialog and re-enables connect, otherwise connectVpnService is called. Cancel only closes the
	 * dialog, and connect stays enabled.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROCESS_MESSAGE:
		    Log.i("vpnClient", "PIN ProgressDialog");
		    dialogprogress = new ProgressDialog(this);
		    dialogprogress.setTitle(R.string.vpn_client_login_dialog_title);
		    dialogprogress.setMessage("Please wait while vpn connecting...");
		    dialogprogress.setIndeterminate(true);
		    dialogprogress.setCancelable(true);
		    return dialogprogress;
		// Prefilled with the saved PIN and masked, so the user can correct a PIN that failed the
		// device check.
		case DIALOG_USERPIN_MESSAGE_SHOWIFERROR:
		{
			LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.input_userpin_dialog, null);
            passwordTypeCBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            passwordTypeCBox.setOnCheckedChangeListener(passwordTypeCBoxListener);  
            etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setText(cDefaultPin);
            return new AlertDialog.Builder(vpnLogin.this)
                .setTitle(R.string.input_user_pin_label)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	connectBtn.setEnabled(false);
                        // User clicked OK so do some stuff
                    	etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
                        userPinValue = etPassword.getText().toString();
                        int iCount = userPinValue.length();
                        if(iCount==0)
                        {
                        	// user pin is null
                        	showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
                        	connectBtn.setEnabled(true);
                        } else {
                            connectVpnService(userPinValue);                    	
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked cancel so do some stuff */
                    }
                })
                .create();  
		}
		// Same as the dialog above, but a non-empty PIN is written to the config as the new
		// default before connecting.
		case DIALOG_USERPIN_MESSAGE_SHOWIFERRORSAVE:
		{
			LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.input_userpin_dialog, null);
            passwordTypeCBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            passwordTypeCBox.setOnCheckedChangeListener(passwordTypeCBoxListener);  
            etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setText(cDefaultPin);
            return new AlertDialog.Builder(vpnLogin.this)
                .setTitle(R.string.input_user_pin_label)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	connectBtn.setEnabled(false);
                        // User clicked OK so do some stuff
                    	etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
                        userPinValue = etPassword.getText().toString();
                        int iCount = userPinValue.length();
                        if(iCount==0)
                        {
                        	// user pin is null
                        	showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
                        	connectBtn.setEnabled(true);
                        } else {
                        	// save the entered pin as the default pin
                        	clientcorevpn.CC_SetSettingFromConfig("CERTIFY-DEVICE-PIN-DEFAULT", userPinValue);
                            connectVpnService(userPinValue);                    	
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked cancel so do some stuff */
                    }
                })
                .create();  		
		}
		case DIALOG_USERPIN_MESSAGE_ALLWAYS:
		{
			// Clears the field used for the saved PIN, so this dialog starts empty. Dialogs built
			// later for other ids also prefill with an empty string.
			cDefaultPin = "";
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.input_userpin_dialog, null);
            passwordTypeCBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            passwordTypeCBox.setOnCheckedChangeListener(passwordTypeCBoxListener);  
            etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setText(cDefaultPin);
            return new AlertDialog.Builder(vpnLogin.this)
                .setTitle(R.string.input_user_pin_label)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	connectBtn.setEnabled(false);
                        // User clicked OK so do some stuff
                    	etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
                        userPinValue = etPassword.getText().toString();
                        int iCount = userPinValue.length();
                        if(iCount==0)
                        {
                        	// user pin is null
                        	showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
                        	connectBtn.setEnabled(true);
                        } else {
                            connectVpnService(userPinValue);                    	
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked cancel so do some stuff */
                    }
                })
                .create();    
		}
		// Prefilled with the saved PIN and masked, with the show-text checkbox unchecked to match.
		case DIALOG_USERPIN_MESSAGE_ALLWAYSWITHDEFAULT:
		{
    		LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.input_userpin_dialog, null);
            passwordTypeCBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            passwordTypeCBox.setOnCheckedChangeListener(passwordTypeCBoxListener);  
            etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
            
            // show the pin hidden
            CheckBox xCheckBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            // The checkbox listener is already attached, so a change of state here also runs
            // passwordTypeCBoxListener.
            xCheckBox.setChecked(false);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setText(cDefaultPin);
            return new AlertDialog.Builder(vpnLogin.this)
                .setTitle(R.string.input_user_pin_label)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	connectBtn.setEnabled(false);
                        // User clicked OK so do some stuff
                    	etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
                        userPinValue = etPassword.getText().toString();
                        int iCount = userPinValue.length();
                        if(iCount==0)
                        {
                        	// user pin is null
                        	showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
                        	connectBtn.setEnabled(true);
                        } else {
                            connectVpnService(userPinValue);                    	
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked cancel so do some stuff */
                    }
                })
                .create();    			
		}
		// Prefilled with the saved PIN and shown as plain text, with the checkbox checked to
		// match.
		case DIALOG_USERPIN_MESSAGE_ALLWAYSWITHTEXT:
		{
    		LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.input_userpin_dialog, null);
            passwordTypeCBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            passwordTypeCBox.setOnCheckedChangeListener(passwordTypeCBoxListener);  
            etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
            
            // show the pin as plain text
            CheckBox xCheckBox2 = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            xCheckBox2.setChecked(true);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etPassword.setText(cDefaultPin);
            return new AlertDialog.Builder(vpnLogin.this)
                .setTitle(R.string.input_user_pin_label)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	connectBtn.setEnabled(false);
                        // User clicked OK so do some stuff
                    	etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
                        userPinValue = etPassword.getText().toString();
                        int iCount = userPinValue.length();
                        if(iCount==0)
                        {
                        	// user pin is null
                        	showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
                        	connectBtn.setEnabled(true);
                        } else {
                            connectVpnService(userPinValue);                    	
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked cancel so do some stuff */
                    }
                })
                .create();    		
		}
		// Same flow as the others, but no transformation is set here, so the field starts with
		// whatever the layout defines.
		case DIALOG_USERPIN_MESSAGE:
		{
			LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.input_userpin_dialog, null);
            passwordTypeCBox = (CheckBox) textEntryView.findViewById(R.id.CheckBoxPassword);
            passwordTypeCBox.setOnCheckedChangeListener(passwordTypeCBoxListener);  
            etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
            etPassword.setText(cDefaultPin);
            return new AlertDialog.Builder(vpnLogin.this)
                .setTitle(R.string.input_user_pin_label)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	connectBtn.setEnabled(false);
                        // User clicked OK so do some stuff
                    	etPassword = (EditText) textEntryView.findViewById(R.id.UserPIN);
                        userPinValue = etPassword.getText().toString();
                        int iCount = userPinValue.length();
                        if(iCount==0)
                        {
                        	// user pin is null
                        	showDialog(DIALOG_USER_PIN_IS_NULL_MESSAGE);
                        	connectBtn.setEnabled(true);
                        } else {
                            connectVpnService(userPinValue);                    	
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked cancel so do some stuff */
                    }
                })
                .create();   
		}
		// Shown when OK is pressed on a PIN dialog with an empty field. Its button only closes it.
		case DIALOG_USER_PIN_IS_NULL_MESSAGE:
			return new AlertDialog.Builder(vpnLogin.this)
				    .setIcon(R.drawable.alert_dialog_icon)
				    .setTitle(R.string.vpn_client_login_dialog_title)
				    .setMessage(R.string.vpn_login_user_pin_is_null)
				    .setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    }
				    })
				    .create();		    
		// Shown when a "key" certificate is configured and external storage is not mounted.
		case DIALOG_NO_CARD_MESSAGE:
			Log.i("vpnclient", "dialog");
			return new AlertDialog.Builder(vpnLogin.this)
				    .setIcon(R.drawable.alert_dialog_icon)
				    .setTitle(R.string.vpn_client_login_dialog_title)
				    .setMessage(R.string.vpn_client_dialog_no_card)
				    .setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    }
				    })
				    .create();
		// Shown in tunnel mode when running the command through su fails.
		case DIALOG_NO_SU_PERMISSION_MESSAGE:
			Log.i("vpnclient", "dialog");
			return new AlertDialog.Builder(vpnLogin.this)
				    .setIcon(R.drawable.alert_dialog_icon)
				    .setTitle(R.string.vpn_client_login_dialog_title)
				    .setMessage(R.string.vpn_client_dialog_no_su_permission)
				    .setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    }
				    })
				    .create();
		// Shown in tunnel mode when /dev/tun does not exist.
		case DIALOG_NO_TUN_TAP_DEVICE_MESSAGE:
			Log.i("vpnclient", "dialog");
			return new AlertDialog.Builder(vpnLogin.this)
				    .setIcon(R.drawable.alert_dialog_icon)
				    .setTitle(R.string.vpn_client_login_dialog_title)
				    .setMessage(R.string.vpn_client_dialog_no_tun_tap_device)
				    .setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    }
				    })
				    .create();	
		// Shown when no network is connected. The positive button opens the wireless settings
		// screen instead of only closing.
		case DIALOG_NO_NETWORK_MESSAGE:
			// network not available
			Log.i("vpnclient", "dialog");
			return new AlertDialog.Builder(vpnLogin.this)
				    .setIcon(R.drawable.alert_dialog_icon)
				    .setTitle(R.string.vpn_client_login_dialog_title)
				    .setMessage(R.string.vpn_client_dialog_no_network_title)
					.setPositiveButton(R.string.vpn_client_button_settings,
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
						})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
					.create();
		}
		// Unknown ids return null, which makes showDialog fail for that id.
		return null;
	}
	
	/**
	 * Set once in onCreate from vpnTest. It makes the handler echo raw log strings.
	 */
	private boolean IsInDebug;
	
    /**
     * Updated only from BYTECOUNT log messages, showing sent and received byte counts.
     */
    private TextView connectRecvSendByteTV; // 显示发送接收字节数
}
