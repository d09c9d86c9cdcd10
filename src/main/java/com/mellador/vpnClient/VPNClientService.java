/*
 * Runs a background Android service that drives a native VPN client core through a JNI object and
 * passes its state to a local activity, to bound AIDL clients and to a companion "apply" client.
 * Connect and disconnect requests come in three ways: as permission-guarded broadcasts, as command
 * codes polled from the core once a second, or as tagged text commands read from a socket by a
 * handler runnable. Each path writes userPinValue where it needs to, then starts a fresh
 * vpnConnectThread or vpnDisconnectThread. A status thread polls the core each round and swaps the
 * status-bar icon when the state changes. It also posts status and log text to mHandler, which
 * hands the text to registered callbacks on the main thread. The worker threads share ret, status,
 * userPinValue, the static info arrays and the current Thread references as plain fields.
 */
package com.mellador.vpnClient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class VPNClientService extends Service{
	/* connection status codes reported by the client core */
	private static final int CC_CONNECTION_STATUS_STATUS_NOCONNECT = 0 ;
	/**
	 * These values are compared against the digit at index 2 of the core's status string. For
	 * example, a string whose third character is 3 means CONNECTED.
	 */
	private static final int CC_CONNECTION_STATUS_STATUS_STOPPED = 1;
	private static final int CC_CONNECTION_STATUS_STATUS_CONNECTING = 2;
	private static final int CC_CONNECTION_STATUS_STATUS_CONNECTED = 3 ;
	private static final int CC_CONNECTION_STATUS_STATUS_RETRYING = 4 ;
	private static final int CC_CONNECTION_STATUS_STATUS_STOPPING = 5;
	private final int CONNECT_UPDATE_UI = 1 ;
	/**
	 * These are the what codes for mHandler. STATUS messages reach getConnectStatus on each
	 * callback, and LOG messages reach getConnectInfo.
	 */
	private final int REPORT_CONNECT_STATUS_MSG = 2;
	private final int REPORT_CONNECT_LOG_MSG = 3 ;
	/**
	 * Holds the last status digit seen by checkVpnStatusThread. The start value -1 matches none of
	 * the codes, so the first poll always sets the notification icon; being static, the value
	 * lives as long as the process.
	 */
	private static int iCurrentStatus = -1;
	/**
	 * Holds the last log text that the core returned with the code string "0".
	 */
	private static String returnLogInfo ;
	/**
	 * Index 0 holds the core return code as a decimal string and index 1 holds the text. The
	 * status thread replaces the whole array with the core's result each round, while the connect
	 * paths write only index 1 before posting it.
	 */
	private static String[] connectCmdInfo = { "", "", "" };
	private static String[] connectStatusInfo = { "", "", "" };
	/**
	 * This single JNI handle to the native core is shared by every worker thread in the service.
	 */
	private com.mellador.ccJni.clientCoreJNI objvpn = new com.mellador.ccJni.clientCoreJNI();
	CommandReceiver vpnCommandReceiver;
	
	/**
	 * Holds STATUS_RUNNING or STATUS_STOPPED as last requested by a connect or disconnect command,
	 * not as reported by the core. updateUi broadcasts this value.
	 */
	private int status ;
	/* used to show different notification icon in status bar */
	private NotificationManager mNM;
	/**
	 * Holds the last native return code, written by the connect thread and by each status poll.
	 * mHandler reads it only for its log line.
	 */
	private long ret = 0;
	/**
	 * Each worker is kept as a Runnable plus the Thread running it. The Threads here are created
	 * but not started, so isAlive stays false until a command replaces the pair with a fresh
	 * Runnable and Thread and starts it.
	 */
	private vpnConnectThread vpnConnectTHD = new vpnConnectThread() ;
	private Thread vpnConnect  = new Thread(vpnConnectTHD);
	public vpnDisconnectThread vpnDisConnectTHD = new vpnDisconnectThread() ;
	public Thread vpnDisconnect  = new Thread(vpnDisConnectTHD);
	private checkVpnStatusThread checkVpnStatusThreadTimerTHD = new checkVpnStatusThread();
	private Thread checkVpnStatusThreadTimer  = new Thread(checkVpnStatusThreadTimerTHD);
	private vpnClientByApplyThread vpnClientByApplyTHD = new vpnClientByApplyThread();
	private Thread vpnClientByApply = new Thread(vpnClientByApplyTHD);
	private vpnClientByApplyStatusThread vpnClientByApplyStatusTHD = new vpnClientByApplyStatusThread();
	private Thread vpnClientByApplyStatus = new Thread(vpnClientByApplyStatusTHD);
	private Intent mInvokeIntent;
	private volatile Thread blinkerTimer;
	private ConditionVariable mCondition;
	private volatile Looper mServiceLooper;
	boolean isSU = true;
	int mValue = 0;
	@Override
	public void onCreate() {
		Log.i("vpnClientService", "onCreate()");
		/* get notification manager by getSystemService */
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification starts with the off icon. Its id is the started-text resource, so every
		// later showNotification call replaces it.
		showNotification(R.drawable.seq_off, R.string.local_service_started);
		status = vpnIntentParam.STATUS_STOPPED;
		
	
		// Two filters on the same action are needed. A filter with a data scheme only matches
		// intents carrying such data, while a filter without a scheme only matches intents without
		// data. So filter1 takes CMD_START intents with an http URI, and filter2 takes commands
		// sent with no data.
		vpnCommandReceiver  = new CommandReceiver() ;
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("toService");
		filter1.addDataScheme("http");
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("toService");
		// Both registrations require senders to hold VPN_COMMAND_PERMISSION. With a null scheduler
		// handler, onReceive runs on the main thread.
		registerReceiver(vpnCommandReceiver,filter1, vpnIntentParam.VPN_COMMAND_PERMISSION, null);
		registerReceiver(vpnCommandReceiver,filter2, vpnIntentParam.VPN_COMMAND_PERMISSION, null);
		
		
		// No field thread has been started before onCreate, so the else branch normally runs. In
		// the other branch, stopRequest sets the flag and interrupts, and the 100 ms sleep gives
		// the old thread a chance to leave its loop before the replacement starts.
		if(checkVpnStatusThreadTimer.isAlive()) {
			try {
				this.checkVpnStatusThreadTimerTHD.stopRequest();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			/* start timer to detect VPN connection status */
            checkVpnStatusThreadTimer =  new Thread(checkVpnStatusThreadTimerTHD = new checkVpnStatusThread());
            checkVpnStatusThreadTimer.start();
		}
		else {
			 checkVpnStatusThreadTimer =  new Thread(checkVpnStatusThreadTimerTHD = new checkVpnStatusThread());
	            checkVpnStatusThreadTimer.start();
		}
		
		// Starts the core's listener for connection commands from the apply client.
		if(vpnClientByApply.isAlive()) {
			
			try {
				this.vpnClientByApplyTHD.stopRequest();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			/* start receiving connection command from apply client */
			vpnClientByApply =  new Thread(new vpnClientByApplyThread());
            vpnClientByApply.start();
		}
		else {
			vpnClientByApply =  new Thread(new vpnClientByApplyThread());
            vpnClientByApply.start();
		}
		
		
		// Starts the poller that reads commands passed from the apply client through the core.
		if(vpnClientByApplyStatus.isAlive()) {
			try {
				this.vpnClientByApplyStatusTHD.stopRequest();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			vpnClientByApplyStatus =  new Thread(vpnClientByApplyStatusTHD = new vpnClientByApplyStatusThread());
            vpnClientByApplyStatus.start();
		}
		else {
			vpnClientByApplyStatus =  new Thread(vpnClientByApplyStatusTHD = new vpnClientByApplyStatusThread());
            vpnClientByApplyStatus.start();
		}
	}
	@Override
	public void onDestroy() {	
		super.onDestroy();
		Log.i("vpnClientService", "onDestroy()");
		// stop polling the core
		checkVpnStatusThreadTimerTHD.stopRequest();
		vpnClientByApplyStatusTHD.stopRequest();
		// Cancel the notification
        mNM.cancel(R.string.local_service_started);
        // One unregister call removes the receiver from both filters registered in onCreate.
        unregisterReceiver(vpnCommandReceiver);
        // Unregister all callbacks.
        mCallbacks.kill();
        
        // Tell the user we stopped.
        Toast.makeText(this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("vpnClientService", "onBind()");
		// Only bind intents whose action equals the AIDL interface's class name get the binder.
		// Any other action returns null, so that bind gets no interface.
		if (IVPNClientService.class.getName().equals(intent.getAction())) {
	          return mBinder;
	     }
		return null;
	}
	
	
	/**
     * Shows the service notification with the given icon and text.
     */
	private void showNotification(int moodId, int textId) {
        // Every call posts under the same id, so it replaces the previous icon instead of
        // stacking. onDestroy cancels the notification by that id, and tapping it opens the
        // vpnClient activity.
        CharSequence text = getText(textId);

        // Set the icon and timestamp
        Notification notification = new Notification(moodId, null, System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, vpnClient.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.local_service_label),
                        text, contentIntent);

        // Send the notification.
        // The string id is used as the notification id; it is used later to cancel.
        mNM.notify(R.string.local_service_started, notification);
    }
	
	/**
	 * Each start request only rebroadcasts the current status; it does not change it.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		/* update current connection status */
		updateUi();
	}
	/* update vpnClient UI */
	private void updateUi() {
		 // Broadcasts the toActivity action with the status extra, which is STATUS_RUNNING or
		 // STATUS_STOPPED.
		 Intent intent = new Intent("toActivity");
		 intent.putExtra("status", status);
		 sendBroadcast(intent);
	}
	
	/* call to update connection log information */
	void updateVPNConnectLogMessage(Handler handler, int MessageType, String messageValue) {
		// The string becomes the message object, so the posted value is fixed at call time even if
		// the caller overwrites connectCmdInfo[1] afterwards. The 2 ms sleep yields after each
		// post, and an interrupt during it is ignored.
		handler.sendMessage(handler.obtainMessage(MessageType, 0, 0, messageValue));	
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
		}
	}
	
	
/* service receives commands from vpnClient */
public class CommandReceiver extends BroadcastReceiver {

	/**
	 * Dispatches on the integer cmd extra. Any value other than the two handled ones skips the
	 * switch and only rebroadcasts the status.
	 */
	public void onReceive(Context context, Intent intent) { 
		Log.i("vpnClientService", "Enter Enter-->onReceive()");
		int mFlag = intent.getIntExtra("cmd", -1);
		switch (mFlag) {
			/* connect command */
			case vpnIntentParam.CMD_START:
				String pin = intent.getDataString() ;
				userPinValue = pin.substring(7);
					
				/* start a thread to connect VPN*/
				if(vpnConnect.isAlive()) {
					Log.i("vpnClientService", "receive CMD_START command(isAlive)");
					try {
						// An older connect run reads its stop flag only at the check before
						// CC_Connection_Create.
						vpnConnectTHD.stopRequest();
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.d("vpnClientService", "receive CMD_START command(isAlive2)");
					
					vpnConnect = new Thread(vpnConnectTHD = new vpnConnectThread()) ;
					vpnConnect.start();
				}
				else {
					Log.i("vpnClientService", "receive CMD_START command");
					
					vpnConnect = new Thread(vpnConnectTHD = new vpnConnectThread()) ;
					vpnConnect.start();
				}
				// Status becomes running as soon as the thread starts, before the core reports
				// anything.
				status = vpnIntentParam.STATUS_RUNNING;
				connectCmdInfo[1] = "Connecting ..." ;
				updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
				break ;
			/* disconnect command */
			case vpnIntentParam.CMD_STOP:
				Log.i("vpnClientService", "receive CMD_STOP command");
				
				/* if connection is active, tear down VPN connection */
				if(vpnDisconnect.isAlive()) {
					try {
						vpnDisConnectTHD.stopRequest();
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.d("vpnClientService", "receive CMD_STOP 1 command");
					vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
					vpnDisconnect.start();
				}
				else {
					Log.i("vpnClientService", "receive CMD_STOP 2 command");
					vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
					vpnDisconnect.start();
				}
				/* update connection status */
				status = vpnIntentParam.STATUS_STOPPED;
				break;
		}
		// Runs for every received command, including unknown ones.
		updateUi() ;
	}
}
	/* thread to invoke VPN */
	public class vpnConnectThread implements Runnable{
		/**
		 * stopRequest sets this flag. run clears it when it starts and reads it once, before
		 * creating the connection.
		 */
		private volatile boolean stopRequested;
		private Thread runThread;

		/**
		 * Sets the flag and interrupts the running thread if run has begun. Before that, runThread
		 * is null and only the flag is set.
		 */
		public void stopRequest(){
			this.stopRequested = true;
			if(this.runThread != null) {
				this.runThread.interrupt();
			}
		}

		/**
		 * Runs the connect sequence: init, parameter load, tunnel create, connect command. It
		 * stops at the first non-zero code, and each step posts its outcome as log text; for
		 * example, a return of 255 is shown as 0xff.
		 */
		public void run() {
			this.runThread = Thread.currentThread();
			this.stopRequested = false;

			try {	
				Log.d("vpnClientService", "CC_Init");
				ret = objvpn.CC_Init(0);
				if ( ret!= 0 ){
					connectCmdInfo[1] =  "Init Fail, Error:" + ("0x" + Long.toHexString(ret));
					updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
					showNotification(R.drawable.stat_sample, R.string.vpn_service_init_error);
				}
				else{	
					connectCmdInfo[1] = "Init Success" ;
					updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
					/* set pin code */
					ret = objvpn.CC_Process_Param("config.ini", "configuser.ini", null, 0, userPinValue, -1);
					if ( ret!= 0 ){
						connectCmdInfo[1] =  "Get Config File Fail, Error:" + ("0x" + Long.toHexString(ret));
						updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
						Log.d("vpnClientService", "CC_Process_Param fail");
					}
					else{ 
						connectCmdInfo[1] = "Get Config File Success";
						updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
						Log.d("vpnClientService","CC_Process_Param success");
						// a newer connect command took over
						if (this.stopRequested) {
							return;
						}
						// The command constants are passed to the core unchanged. A failure here
						// is followed by CC_Connection_Distroy before the run ends.
						ret = objvpn.CC_Connection_Create(0, 0x01000001, null, 0);
						if ( ret!= 0 ){
							connectCmdInfo[1] =  "Create VPN Tunnel Fail, Error:" + ("0x" + Long.toHexString(ret));
							updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
							Log.d("vpnClientService", "CC_Connection_Create fail");
							
							ret =objvpn.CC_Connection_Distroy(0);
							connectCmdInfo[1] = "Distroy VPN Tunnel Connect";
							updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
							Log.d("vpnClientService", "CC_Connection_Distroy ");
						}
						else{
							connectCmdInfo[1] ="Creating VPN Tunnel ......";
							updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
							Log.d("vpnClientService","CC_Connection_Create success");
							// This local array shadows the static connectCmdInfo for the rest of
							// the block. Index 0 is the code as a decimal string, parsed with
							// parseLong, and the messages below are written into index 1 of this
							// local array.
							String[] connectCmdInfo = objvpn.CC_Connection_Command(0, 0x00010001, 0, 0, null, 0);
							ret = Long.parseLong(connectCmdInfo[0]);			
							if ( ret!= 0 ){	
								connectCmdInfo[1] = "Create VPN Connect Command Fail, Error:" + "0x" + Long.toHexString(ret);
								updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
								Log.d("vpnClientService","CC_Connection_Command error");
								
								ret = objvpn.CC_Connection_Distroy(0);				   
								connectCmdInfo[1] = "Distroy VPN Tunnel Connect";
								updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
							} 
							else{
								connectCmdInfo[1]  = "Creating VPN Connect......" ;
								updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
								
								Log.d("vpnClientService","CC_Connection_Command ok");
							}
						}
					}
				}
			}
			catch(Exception ex) {
				// Any exception, including a number format error from parseLong, ends the run and
				// leaves the thread's interrupt flag set.
				Thread.currentThread().interrupt();
			}   
		}
	}
	
	/* thread to tear down VPN link */
	public class vpnDisconnectThread  implements Runnable {
		private volatile boolean stopRequested;
		private Thread runThread;

		public void stopRequest(){
			this.stopRequested = true;
			if(this.runThread != null) {
				this.runThread.interrupt();
			}
		}
		
		/**
		 * Makes a single CC_StopTisVPN call. Any exception ends the run with the interrupt flag
		 * set.
		 */
		public void run() {	
			this.runThread = Thread.currentThread();
			this.stopRequested = false;

			try {
				Log.d("vpnClientService", "vpnClient-stopTisvpn");
				objvpn.CC_StopTisVPN() ;
			}
			catch(Exception ex) {
			    Thread.currentThread().interrupt();    
			}
		}
	}
	
	/* report connection status to vpnClient */
	private final Handler mHandler = new Handler() {
		// The handler is created with new Handler() while the service object is constructed, so
		// its messages run on the main thread's looper. There every RemoteCallbackList broadcast
		// happens one at a time.
		@Override
		public void handleMessage(Message msg) {
			String cmdstr ;
			int value;
			switch (msg.what) {
			
				case REPORT_CONNECT_STATUS_MSG:
					value = (int)ret;
					cmdstr = msg.obj.toString();
					
					// beginBroadcast snapshots the registered callbacks and must be paired with
					// finishBroadcast. Each callback gets its index and the status text.
					int N = mCallbacks.beginBroadcast();
			        for (int i = 0; i<N; i++) {
			        	try {
			                mCallbacks.getBroadcastItem(i).getConnectStatus(i, cmdstr);
			              } catch (RemoteException e) {
			                // The RemoteCallbackList will take care of removing
			                // the dead object for us.
			              }
			        }
			        mCallbacks.finishBroadcast();
					break;
				case REPORT_CONNECT_LOG_MSG:
					value = (int)ret;
					cmdstr = msg.obj.toString();
					Log.d("vpnClientService", "ret value: " + value + ", status code: " + cmdstr);
						        
			        int No = mCallbacks.beginBroadcast();
			        for (int i = 0; i<No; i++) {
			              try {
			            	  // Empty log text is not delivered, though the loop still walks every
			            	  // callback.
			            	  if(!"".equals(cmdstr))
			            		  mCallbacks.getBroadcastItem(i).getConnectInfo(i, cmdstr);
			              } catch (RemoteException e) {
			                // The RemoteCallbackList will take care of removing
			                // the dead object for us.
			              }
			        }
			        mCallbacks.finishBroadcast();
			        break;
			   default:
				    super.handleMessage(msg);
					break;
			}		
		}	
	};
	
	/**
	 * list of our active callbacks.
	 */
	final RemoteCallbackList<IVPNClientServiceCallback> mCallbacks = new RemoteCallbackList<IVPNClientServiceCallback>();
	
	
	/**
	 * The IVPNClientService interface is defined through AIDL
	 */
	private final IVPNClientService.Stub mBinder = new IVPNClientService.Stub() {

		// Null callbacks are ignored. Registered ones receive whatever mHandler broadcasts.
		public void registerCallback(IVPNClientServiceCallback cb) {
			if(cb != null) {
				mCallbacks.register(cb);
			}
		}

		public void unregisterCallback(IVPNClientServiceCallback cb) {
			if(cb != null) {
				mCallbacks.unregister(cb);
			}
		}
  
		// Returns this service's process id to the bound client.
		public int getPid(){
			return android.os.Process.myPid();
		}
	};
	
	/***********************************************************
	 * Start apply VPN Client Connection Command Listener
	 ***********************************************************/
	public class vpnClientByApplyThread implements Runnable{
		private volatile boolean stopRequested;
		private Thread runThread;
		protected BufferedReader socketReader;
		protected PrintWriter    socketWriter;
		
		public vpnClientByApplyThread()
		{
			;
		}
		
		public void stopRequest(){
			this.stopRequested = true;
			if(this.runThread != null) {
				this.runThread.interrupt();
			}
		}
		
		/**
		 * Hands control to the core's listener start call. run ends as soon as that call returns.
		 */
		public void run() {
			this.runThread = Thread.currentThread();
			this.stopRequested = false;
			
			Log.i("vpnClientService", "listen apply client start ......");
			objvpn.CC_Thread_Client_Connection_Apply_Start() ;	
		}
		
	}
	

	/**********************************************************************
	 * Start get status information and connection command from apply client
	 **********************************************************************/
	public class vpnClientByApplyStatusThread implements Runnable{
		private volatile boolean stopRequested;
		private Thread runThread;
		protected BufferedReader socketReader;
		protected PrintWriter    socketWriter;
		
		public vpnClientByApplyStatusThread()
		{
			;
		}
		
		public void stopRequest(){
			this.stopRequested = true;
			if(this.runThread != null) {
				this.runThread.interrupt();
			}
		}
		
		/**
		 * Polls the core's pending apply command about once a second. Code 1 connects with the
		 * configured default pin, 2 disconnects, 3 disconnects and exits the process, and 4 is
		 * only acknowledged; each of 1 to 4 writes status 0 back to the core.
		 */
		public void run() {
			this.runThread = Thread.currentThread();
			this.stopRequested = false;
			
			int iupdateCmdStatus = 0;
			Log.i("vpnClientService", "get apply client status ......");
			/* poll commands from apply client */
			while(!this.stopRequested)
			{
				iupdateCmdStatus = objvpn.CC_Thread_Client_Connection_Apply_GetStatus();
				
		
				switch(iupdateCmdStatus) {
					case 1: 
						/* connect command: use the default pin from config */
						userPinValue = objvpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-DEFAULT");
						
						if(vpnConnect.isAlive()) {
							Log.i("vpnClientService", "receive CMD_START command from apply client");
							try {
								vpnConnectTHD.stopRequest();
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							vpnConnect = new Thread(vpnConnectTHD = new vpnConnectThread()) ;
							vpnConnect.start()	;
						}
						else {
							Log.i("vpnClientService", "receive CMD_START command from apply client");
							vpnConnect = new Thread(vpnConnectTHD = new vpnConnectThread()) ;
							vpnConnect.start()	;
						}
						status = vpnIntentParam.STATUS_RUNNING;
						connectCmdInfo[1] = "Connecting ..." ;
						updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
						// Writes 0 back to the core once the command is handled, as each handled
						// case does.
						objvpn.CC_Thread_Client_Connection_Apply_SetStatus(0);
						break ;
					case 2: 
						if(vpnDisconnect.isAlive()) {
							Log.i("vpnClientService", "receive CMD_STOP command from apply client");
							try {
								vpnDisConnectTHD.stopRequest();
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
							vpnDisconnect.start();
						}
						else {
							Log.i("vpnClientService", "receive CMD_STOP command from apply client");
							vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
							vpnDisconnect.start();
						}
						status = vpnIntentParam.STATUS_STOPPED;
						updateUi() ;
						objvpn.CC_Thread_Client_Connection_Apply_SetStatus(0);
						break;
					/* close service */
					case 3: 
						/* if connection is active, tear down VPN connection */
						if(vpnDisconnect.isAlive()) {
							Log.i("vpnClientService", "receive CMD_QUIT command from apply client");
							try {
								vpnDisConnectTHD.stopRequest();
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
							vpnDisconnect.start();
						}
						else {
							Log.i("vpnClientService", "receive CMD_QUIT command from apply client");
							vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
							vpnDisconnect.start();
						}
						status = vpnIntentParam.STATUS_STOPPED;
						updateUi() ;
						// The 2 s wait gives the disconnect thread time to run CC_StopTisVPN
						// before the service is stopped and the process exits.
						try {
							Thread.sleep(2000) ;
						} catch (InterruptedException e1) {	
						}

						// Stops this service with an explicit package intent, cancels its
						// notification, and asks ActivityManager to restart the package. It then
						// shows the home screen and ends the process with System.exit, so nothing
						// after that call runs.
						stopService(new Intent("com.mellador.vpnClient.VPNClientService").setPackage(getPackageName()));	 
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
						notificationManager.cancel(R.string.local_service_started); 
						ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
						am.restartPackage(getPackageName());
						objvpn.CC_Thread_Client_Connection_Apply_SetStatus(0);
						/* home intent  */
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
						break;
					case 4: 
						objvpn.CC_Thread_Client_Connection_Apply_SetStatus(0);
						break;
					default: 
						break;
					}

				// Sleeps 1 s between polls whatever the command was. An interrupt during the sleep
				// is swallowed.
				try {
					Thread.sleep(1000) ;
				} catch (InterruptedException e) {	
				}
			}
		}
		
	}
	
	/***********************************************************
	 * Start check VPN Connect Status timer
	 ***********************************************************/
	public class checkVpnStatusThread implements Runnable{
		private volatile boolean stopRequested;
		private Thread runThread;
		
		public void stopRequest(){
			this.stopRequested = true;
			if(this.runThread != null) {
				this.runThread.interrupt();
			}
		}
		
		/**
		 * Holds mBinder's monitor for its whole life. A replacement started in onCreate therefore
		 * waits until the earlier thread leaves its loop.
		 */
		public void run() {
			synchronized (mBinder) {
				try {
					this.runThread = Thread.currentThread();
					this.stopRequested = false;

					while (!this.stopRequested) {
						
						
						
						String outInfo = "";
						int ioutInfolen = 512 ;
						// The first query each round asks the core for connection status with a
						// 512 output length. Index 0 of the result is the return code as a decimal
						// string, and index 1 is the status text.
						connectStatusInfo = objvpn.CC_Connection_Command(0,
								0x00020001, 0, 0, outInfo, ioutInfolen);
						// A non-numeric code throws NumberFormatException, which is caught below
						// and ends the thread.
						ret = Long.valueOf(connectStatusInfo[0], 10 );

						if (connectStatusInfo[1].length() != 0) {
							// The digit at index 2 selects the case. A text shorter than three
							// characters, or a non-digit at that position, throws and ends the
							// thread through the outer catch.
							int iIndexStatusValue = Integer.parseInt(connectStatusInfo[1].substring(2, 3));
							switch (iIndexStatusValue) {
								case CC_CONNECTION_STATUS_STATUS_NOCONNECT:
									updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									// The status text is posted every round, but the icon changes
									// only when the digit differs from the previous poll.
									if (iCurrentStatus != CC_CONNECTION_STATUS_STATUS_NOCONNECT)
										showNotification(R.drawable.seq_off, R.string.local_service_started);
									break;
								case CC_CONNECTION_STATUS_STATUS_STOPPED:
									try {
										// In the stopped state each round waits an extra 15 s
										// before reporting, so polls then come about every 16 s.
										// An interrupt during this sleep is swallowed, and the
										// flag check at the loop head ends the thread.
										Thread.sleep(15000) ;
									} catch (InterruptedException e1) {	
									}
									updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									if (iCurrentStatus != CC_CONNECTION_STATUS_STATUS_STOPPED)
										showNotification(R.drawable.seq_off, R.string.local_service_started);
									break;
								case CC_CONNECTION_STATUS_STATUS_CONNECTING:
									updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									if (iCurrentStatus != CC_CONNECTION_STATUS_STATUS_CONNECTING) {
										// Posting cert_off and then cert_on under the same id, 10
										// ms apart, replaces the icon twice and leaves cert_on
										// showing.
										showNotification(R.drawable.seq_cert_off, R.string.local_service_started);
										try {
											Thread.sleep(10);
										} catch (InterruptedException e) {
										}
										showNotification(R.drawable.seq_cert_on, R.string.local_service_started);
									}
									break;
								case CC_CONNECTION_STATUS_STATUS_CONNECTED:
									updateVPNConnectLogMessage(mHandler,REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									if (iCurrentStatus != CC_CONNECTION_STATUS_STATUS_CONNECTED)
										showNotification(R.drawable.seq_on, R.string.local_service_started);
									break;
								case CC_CONNECTION_STATUS_STATUS_RETRYING:
									updateVPNConnectLogMessage(mHandler,REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									if (iCurrentStatus != CC_CONNECTION_STATUS_STATUS_RETRYING) {
										showNotification(R.drawable.seq_cert_off, R.string.local_service_started);
										try {
											Thread.sleep(10);
										} catch (InterruptedException e) {
										}
										showNotification(R.drawable.seq_cert_on, R.string.local_service_started);
									}
									break;
								case CC_CONNECTION_STATUS_STATUS_STOPPING:
									updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									if (iCurrentStatus != CC_CONNECTION_STATUS_STATUS_STOPPING)
										showNotification(R.drawable.seq_off, R.string.local_service_started);
									break;
								default:
									// An unknown digit posts the text and resets the off icon
									// every round, and iCurrentStatus still takes the unknown
									// value.
									updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_STATUS_MSG, connectStatusInfo[1]);
									showNotification(R.drawable.seq_off, R.string.local_service_started);
							}
							iCurrentStatus = iIndexStatusValue;
						}

							// get log information
							outInfo = "";
							ioutInfolen = 512 ;
							// The second query each round fetches log text and replaces the static
							// connectCmdInfo array. Non-empty text is posted as a log message.
							connectCmdInfo = objvpn.CC_Connection_Command(0, 0x00020011, 1, 512, outInfo, ioutInfolen);
							ret = Long.valueOf(connectCmdInfo[0], 10 );
							if(connectCmdInfo[1].length() != 0 ) {
								updateVPNConnectLogMessage(mHandler, REPORT_CONNECT_LOG_MSG, connectCmdInfo[1]);
							}
							
							// Only text returned with code "0" is kept in returnLogInfo.
							if (connectCmdInfo[0].equals("0")) {
								returnLogInfo = connectCmdInfo[1] ;
							}
						
						// An interrupt from stopRequest during this sleep throws
						// InterruptedException to the catch below, ending the thread at once.
						Thread.sleep(1000);
					}
				}
				catch(Exception ex) {
					// Every exception ends the polling, and the interrupt flag is set as the
					// thread exits.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	/***********************************************************
	 * End check VPN Connect Status timer
	 ***********************************************************/
	
	/***********************************************************
	 * Start apply VPN Client Connection Command Listener
	 ***********************************************************/
	public class vpnClientByApplyHandlerThread implements Runnable{
		private volatile boolean stopRequested;
		private Thread runThread;
		
		private Socket socketClient = null ;
		private Socket socketReportStatus = null;
		/**
		 * The port for status reports to the apply client on 127.0.0.1. It starts at 50040 and is
		 * replaced by the port sent in a RREGNOTIFY command.
		 */
		private int iCurrentPort = 0;
		private int iApplyClientDefaultPort = 50040;
		
		protected BufferedReader socketReader;
		protected PrintWriter    socketWriter;
		private boolean bApplyClientPortChange = false;
		
		/**
		 * Takes an already connected socket. Commands are answered on that socket, and status
		 * reports go over a second socket to the local port.
		 */
		public vpnClientByApplyHandlerThread(Socket sock)
		{
			this.socketClient = sock;
			this.iCurrentPort = iApplyClientDefaultPort;
		}
		
		public void stopRequest(){
			this.stopRequested = true;
			if(this.runThread != null) {
				this.runThread.interrupt();
			}
		}
		
		/**
		 * Each pass reads the core's status, reads one command string, answers it on the same
		 * socket, and then pushes an RSTATUS report to the report socket.
		 */
		public void run() 
		{
			this.runThread = Thread.currentThread();
			this.stopRequested = false;
			
			DataOutputStream outApplyClientStatus = null;
			
			DataInputStream inClientCommand = null;
			DataOutputStream outClientCommand = null;
		
			int istatus_code = 0;
			String cstatus_desc = "停止状态";
			
			/* start accept connection command from apply client; any error ends the loop */
			try {
				while( true)
				{
					System.out.println("recv ......");
					inClientCommand = new DataInputStream(this.socketClient.getInputStream());
					outClientCommand = new DataOutputStream(this.socketClient.getOutputStream());
					if (this.socketClient.isClosed()) {
						System.out.println("recv ......1");
						stopRequest();
					}
					
					String outInfo = "";
					int ioutInfolen = 512;
					
					String[] StatusInfoArray = objvpn.
					CC_Connection_Command(0, 0x00020001, 0, 0, outInfo, ioutInfolen);
					ret = Long.valueOf(StatusInfoArray[0], 10);
					System.out.println("recv ......ret = " + ret);
					
					if (StatusInfoArray[1].length() != 0)
					{
						String cStatusInfo = StatusInfoArray[1];
						System.out.println("Status: 0x"+cStatusInfo);
						
						// Maps the core digit to the code the apply client sees, each with a
						// description text. NOCONNECT, STOPPED and STOPPING give 0, RETRYING 1,
						// CONNECTING 2, CONNECTED 3, and any other digit 4; an empty status text
						// also gives 0.
						int iStatusCode = Integer.parseInt(cStatusInfo.substring(2, 3));
						if (iStatusCode == CC_CONNECTION_STATUS_STATUS_NOCONNECT) {
							cstatus_desc = "停止状态";
							istatus_code = 0;
						}
						else if (CC_CONNECTION_STATUS_STATUS_STOPPED == iStatusCode) {
							cstatus_desc = "停止状态";
							istatus_code = 0;
						}
						else if (CC_CONNECTION_STATUS_STATUS_CONNECTING == iStatusCode) {
							cstatus_desc = "接受认证结果中";
							istatus_code = 2;
						}
						else if (CC_CONNECTION_STATUS_STATUS_CONNECTED == iStatusCode) {
							cstatus_desc = "已经连接成功";
							istatus_code = 3;
						}
						else if (CC_CONNECTION_STATUS_STATUS_RETRYING == iStatusCode) {
							cstatus_desc = "连接服务器中";
							istatus_code = 1;
						}
						else if (CC_CONNECTION_STATUS_STATUS_STOPPING == iStatusCode) {
							cstatus_desc = "停止状态";
							istatus_code = 0;
						}
						else {
							cstatus_desc = "有错误的状态";
							istatus_code = 4;
						}
					}
					else {
						System.out.println("recv ......3");
						istatus_code = 0;
						cstatus_desc = "停止状态";
					}
					
					String sendDataBuffer = "";
					// 接收来自客户端的数据和发送数据给客户端
					String recvDataBuffer = inClientCommand.readUTF();
					this.socketClient.shutdownInput();
					System.out.println("recv apply command: " + recvDataBuffer);
					
					if(recvDataBuffer.length() > 0)
					{
						// Commands are found by substring search. When a string holds several
						// tags, the first match in this order wins.
						if(recvDataBuffer.indexOf("<CMD>QSTATUS</CMD>") != -1) {
							sendDataBuffer = "<CMD>RCMD</CMD>"+
				                     "<REQUEST>RSTATUS</REQUEST>"+
				                     "<CODE>"+istatus_code+"</CODE>"+
				                     "<DESC>"+cstatus_desc+"</DESC>\r\n";
							outClientCommand.writeUTF(sendDataBuffer);
						}
						else if(recvDataBuffer.indexOf("<CMD>CSTART</CMD>") != -1) {
							// CSTART is acknowledged with code 0 before any checks. A failed check
							// then sends a second reply with its own code, closes the stream and
							// returns, and the finally block closes the sockets.
							sendDataBuffer = "<CMD>RCMD</CMD><REQUEST>CSTART</REQUEST><CODE>0</CODE>\r\n";
							outClientCommand.writeUTF(sendDataBuffer);
							sendDataBuffer = "<CMD>RCMD</CMD><REQUEST>CSTART</REQUEST>";
							
							/* 对SD初始化 */
							objvpn.CC_Init(0);
							boolean checkpinFlag = true;
							String cCertType = objvpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-TYPE");
							String cDefaultPin = objvpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-DEFAULT");
							
							// For the key type, the storage card must be mounted, and the device
							// must open, return code 0 from its serial read, accept the default
							// pin and close. Failures give codes 101 to 105 in that order, and
							// other types skip these checks.
							if (cCertType.equals("key")) {
								if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									sendDataBuffer +="<CODE>"+101+"</CODE>\r\n";
									outClientCommand.writeUTF(sendDataBuffer);
									outClientCommand.close() ;
									return;
								}
								
								if (objvpn.SD_OpenDev() != 0) {
									sendDataBuffer +="<CODE>"+102+"</CODE>\r\n";
									outClientCommand.writeUTF(sendDataBuffer);
									outClientCommand.close() ;
									return;
								}
								
								// Element 0 of the serial read is parsed as the code. A
								// non-numeric value throws NumberFormatException, which is caught
								// at the end of run.
								long ulRet = Integer.valueOf(objvpn.SD_ReadTFSN()[0]);
								if (ulRet != 0) {
									sendDataBuffer +="<CODE>"+103+"</CODE>\r\n";
									outClientCommand.writeUTF(sendDataBuffer);
									outClientCommand.close() ;
									return;
								}
								
								if (objvpn.SD_Login(cDefaultPin) != 0) {
									sendDataBuffer +="<CODE>"+104+"</CODE>\r\n";
									outClientCommand.writeUTF(sendDataBuffer);
									outClientCommand.close() ;
									return;
								}
								
								if (objvpn.SD_CloseDev() != 0) {
									sendDataBuffer +="<CODE>"+105+"</CODE>\r\n";
									outClientCommand.writeUTF(sendDataBuffer);
									outClientCommand.close() ;
									return;
								}
							}
							else if (cCertType.equals("pfx")) {
								
							}
							
							String cPinAction = objvpn.CC_GetSettingFromConfig("CERTIFY-DEVICE-PIN-ACTION");
							// An empty pin action falls back to SHOWIFERROR when a default pin
							// exists, and to ALLWAYS otherwise.
							if (cPinAction.length() <= 0) {
								if (cDefaultPin.length() > 0)
								{
									cPinAction = "SHOWIFERROR";
								}
								else {
									cPinAction = "ALLWAYS";
								}
							}
							// Only the exact value failiferror goes on to connect, using the
							// default pin. Every other value, including both fallbacks above,
							// replies with code 107 and returns.
							if (cPinAction.equals("failiferror")) {
								if (!checkpinFlag){
									return;
								}
								userPinValue = cDefaultPin;
							}
							else {
								sendDataBuffer +="<CODE>"+107+"</CODE>\r\n";
								outClientCommand.writeUTF(sendDataBuffer);
								outClientCommand.close();
								return;
							}
								
							// A disconnect is started first, and the 3 s sleep below gives it time
							// before the new connect thread begins.
							if(vpnDisconnect.isAlive()) {
								try {
									vpnDisConnectTHD.stopRequest();
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								Log.d("vpnClientService", "receive CMD_STOP 1 command");
								vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
								vpnDisconnect.start();
							}
							else {
								Log.i("vpnClientService", "receive CMD_STOP 2 command");
								vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
								vpnDisconnect.start();
							}
							
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							/* start a thread to connect VPN*/
							if(vpnConnect.isAlive()) {
								Log.i("vpnClientService", "receive CMD_START command(isAlive)");
								try {
									vpnConnectTHD.stopRequest();
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								Log.d("vpnClientService", "receive CMD_START command(isAlive2)");
								
								vpnConnect = new Thread(vpnConnectTHD = new vpnConnectThread()) ;
								vpnConnect.start();
							}
							else {
								Log.i("vpnClientService", "receive CMD_START command");
								
								vpnConnect = new Thread(vpnConnectTHD = new vpnConnectThread()) ;
								vpnConnect.start();
							}
						}
						else if(recvDataBuffer.indexOf("<CMD>CSTOP</CMD>") != -1) {
							// sendDataBuffer is empty here, so += gives the same reply that
							// assignment would.
							sendDataBuffer += "<CMD>RCMD</CMD><REQUEST>CSTOP</REQUEST><CODE>0</CODE>\r\n";
							outClientCommand.writeUTF(sendDataBuffer);
							
							if(vpnDisconnect.isAlive()) {
								try {
									vpnDisConnectTHD.stopRequest();
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								Log.d("vpnClientService", "receive CMD_STOP 1 command");
								vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
								vpnDisconnect.start();
							}
							else {
								Log.i("vpnClientService", "receive CMD_STOP 2 command");
								vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
								vpnDisconnect.start();
							}
						}
						else if(recvDataBuffer.indexOf("<CMD>CQUIT</CMD>") != -1) {
							// CQUIT only replies and starts a disconnect. The service and the
							// process keep running.
							sendDataBuffer += "<CMD>RCMD</CMD><REQUEST>CQUIT</REQUEST><CODE>0</CODE>\r\n";
							outClientCommand.writeUTF(sendDataBuffer);
							
							if(vpnDisconnect.isAlive()) {
								try {
									vpnDisConnectTHD.stopRequest();
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.d("vpnClientService", "receive CMD_STOP 1 command");
								vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
								vpnDisconnect.start();
							}
							else {
								Log.i("vpnClientService", "receive CMD_STOP 2 command");
								vpnDisconnect = new Thread(new vpnDisconnectThread()) ;
								vpnDisconnect.start();
							}
						}
						else if(recvDataBuffer.indexOf("<CMD>RREGNOTIFY</CMD>") != -1) {
							// The port is the text between the tags. For example, in
							// <CMD>RREGNOTIFY</CMD><PORT>50041</PORT> the start tag sits at 21, so
							// iStart is 27 and iEnd is 32, which gives 50041. Without the end tag,
							// iEnd is -1, which is not above iStart, so the port is empty.
							int iStart = recvDataBuffer.indexOf("<PORT>") + 6;
							int iEnd = recvDataBuffer.indexOf("</PORT>");
							String cApplyPort = null;
							if (iEnd <= iStart) {
								cApplyPort = "";
							}
							else {
								cApplyPort = recvDataBuffer.substring(iStart, iEnd);
							}
							sendDataBuffer = "<CMD>RCMD</CMD><REQUEST>RREGNOTIFY</REQUEST><PORT>"+cApplyPort+"</PORT>"+
                                             "<CODE>"+0+"</CODE>\r\n";
							outClientCommand.writeUTF(sendDataBuffer);
							
							bApplyClientPortChange = true;
							if (!cApplyPort.equals("")) {
								// An empty port keeps the current one. A non-numeric port throws
								// NumberFormatException, which is caught at the end of run.
								iCurrentPort = Integer.parseInt(cApplyPort);
							}
							/* set report status socket */
							if(socketReportStatus != null) {
								socketReportStatus.close();
							}
								
							// Each registration replaces the report socket with a new connection
							// to the chosen local port.
							socketReportStatus = new Socket("127.0.0.1", iCurrentPort);
						}
						else {
							System.out.println("recv apply command param error\n");
						}
					}
						// Without an earlier RREGNOTIFY, reports go to the default port 50040.
						if(socketReportStatus == null) 
						{
							socketReportStatus = new Socket("127.0.0.1", iCurrentPort);
						}
						// Closing the stream from getOutputStream closes the socket itself, as
						// java.net.Socket defines. The next pass then fails on the socket's
						// streams, and the loop ends through the IOException catch.
						outClientCommand.close();
						sendDataBuffer = "<CMD>RCMD</CMD>"+
								                 "<REQUEST>RSTATUS</REQUEST>"+
								                 "<CODE>" + istatus_code + "</CODE>"+
								                 "<DESC>" + cstatus_desc + "</DESC>\r\n";
						
						outApplyClientStatus = new DataOutputStream(socketReportStatus.getOutputStream());
						outApplyClientStatus.writeUTF(sendDataBuffer);
					
						// Closing this stream closes the report socket as well.
						outApplyClientStatus.close();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				// The finally block closes both sockets on every exit, including the early returns
				// after failed CSTART checks.
				try {
					this.socketClient.close();
					if (socketReportStatus != null) {
						socketReportStatus.close();
					}
				} catch (IOException e) {
				}
			}

		}
		
	}
	/**
	 * vpnConnectThread hands this pin to CC_Process_Param. Every path that starts a connect thread
	 * writes it first, either from the broadcast URI or from the config's default pin.
	 */
	private String userPinValue;


}
