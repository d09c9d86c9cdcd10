package com.mellador.vpnClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.mellador.ccJni.clientCoreJNI;

import java.net.Socket;

/**
 * Checks TCP reachability of the configured server. Its check thread reads SERVER and PORT from
 * the native config, opens and closes one socket, and appends each step to the log view.
 */
public class vpnTestConnectNetWork extends Activity {

	public vpnCheckNetworkThread vpnCheckNetworkTHD = new vpnCheckNetworkThread();  
	public Thread vpnCheckNetwork = new Thread(vpnCheckNetworkTHD);
	private clientCoreJNI clientcorejniInterface;	
	private TextView logInfoText;
	private ProgressDialog pdCheckNetwork;
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.vpn_test);
        logInfoText = (TextView) findViewById(R.id.vpnTestLogInfo);
        //init clientcorejniInterface
        clientcorejniInterface = new clientCoreJNI();
        
        openConnectVpnActionPDialog();
        // The check connects to the server, which must not happen on the UI thread.
        vpnCheckNetwork.start();
	}

	@Override
	protected void onDestroy() {
		// The check may still be running; its dialog goes with the screen.
		updateProgressDialogClose(pdCheckNetwork);
		super.onDestroy();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A missing service or a null array
	 * counts as no network.
	 */
	public boolean G_IsNetworkAvailable() {
        final ConnectivityManager conMan = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (conMan == null){
            return false;
        }else{
           final NetworkInfo[] netinfo = conMan.getAllNetworkInfo();
               if (netinfo != null) {
                 for (int i = 0; i < netinfo.length; i++) {
                   if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                   }
                 }
               }
         }
         return false;
	}

	/**
	 * Runnable that runs the check, started by onCreate. stopRequest sets the volatile flag, so a
	 * write from another thread is seen, and interrupts the thread recorded when run started.
	 */
	public class vpnCheckNetworkThread implements Runnable {
	    private Thread runThread;
	    private volatile boolean stopRequested;
	    
		public void stopRequest() {
	        stopRequested = true;
	        if (runThread != null) {
	            runThread.interrupt();
	        }
	    }

	    @Override
	    public void run() {
	        // Records the running thread so stopRequest can interrupt it. A stopRequest made
	        // before run starts only sets the flag, and run then resets it to false.
	        runThread = Thread.currentThread();
	        stopRequested = false;
	        try {
				appendLog("[移动安全接入系统诊断日志] 网络连通性测试 开始\n");
		        String cServerName = clientcorejniInterface.CC_GetSettingFromConfig("SERVER");
		        String cServerPort = clientcorejniInterface.CC_GetSettingFromConfig("PORT");
				appendLog("[移动安全接入系统诊断日志]  配置服务器地址端口 " +cServerName+ ":" +cServerPort+"\n");
				appendLog("[移动安全接入系统诊断日志]  测试连接服务器：" +cServerName+ ":" +cServerPort+" (TCP)\n");
		        final int port = Integer.parseInt(cServerPort);
		        Socket socket;
	            socket = new Socket(cServerName, port);
	            if (socket == null){
					appendLog("[移动安全接入系统诊断日志]  连接返回结果：失败\n");
	            }
	            else{
					appendLog("[移动安全接入系统诊断日志]  连接返回结果：成功\n");
					socket.close();
	            }	            
	            
	            //close status
				appendLog("[移动安全接入系统诊断日志]  关闭连接\n");		            
				//update to main windows
				appendLog("[移动安全接入系统诊断日志] 网络连通性测试 完成\n");
				updateProgressDialogClose(pdCheckNetwork);
	            //自动退出线程
	        	stopRequest();
	        	
	        } catch (Exception x) {
	            Log.d("vpnTestConnectNetWork", "Exception: " + x);
	            System.out.println("vpnTestConnectNetWork--"+x);
	            // Any exception, including a bad PORT value, is a failed check; the run ends with
	            // the interrupt status set on the current thread.
				appendLog("[移动安全接入系统诊断日志]  连接返回结果：失败\n");
				appendLog("[移动安全接入系统诊断日志]  关闭连接\n");
				appendLog("[移动安全接入系统诊断日志] 网络连通性测试 完成\n");
				updateProgressDialogClose(pdCheckNetwork);
	            Thread.currentThread().interrupt();
	        }
        }
    }
	  
	/** Appends a line to the log view on the UI thread. */
	private void appendLog(final String line) {
		runOnUiThread(new Runnable() {
			public void run() {
				logInfoText.append(line);
			}
		});
	}

	private void openConnectVpnActionPDialog() {
		pdCheckNetwork = new ProgressDialog(this);
		pdCheckNetwork.setTitle("移动安全接入系统诊断");
		pdCheckNetwork.setMessage("正在连接网络,请稍等 ......");
		pdCheckNetwork.setIndeterminate(true);
		// Cancelable, so the back key can dismiss the spinner before the check ends.
		pdCheckNetwork.setCancelable(true);
		pdCheckNetwork.show();
	}
	  
	  
	/**
	 * Accepts null, so a caller can close the dialog even if it was never created.
	 */
	private void updateProgressDialogClose(ProgressDialog dlg){
		if (dlg != null){
			dlg.dismiss();
		}
	}	  
	  
	  //------------------   Networks Check    --------------------//
	  
    //dialog define id
	private static final int DIALOG_NO_NETWORK_MESSAGE = 11;  
	  
    /**
     * create dialog.
     *
     * <p>the dialog is used to warn user that no network is available
     *
     * @param id
     * @return Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
    switch(id) {
        case DIALOG_NO_NETWORK_MESSAGE:
            Log.i( "vpnclient", "dialog" );
        	dialog = new AlertDialog.Builder(vpnTestConnectNetWork.this)
        	.setIcon(R.drawable.alert_dialog_icon)
        	.setTitle(R.string.vpn_client_login_dialog_title)
        	.setMessage(R.string.vpn_client_dialog_no_network_title)
        	.setPositiveButton(R.string.vpn_client_button_settings, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
                  		// Sends the user to the system wireless settings so a network can be
                  		// turned on.
                  		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                  		return;
        		}
        	})
        	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
            		return;
                }
            })
            .create();
            break;
        default:
            // Ids this class does not handle are passed to the base Activity.
            dialog = super.onCreateDialog(id);
        break;
      }
        return dialog;
    }

    
    public void onConfigurationChanged(Configuration newConfig) {

        try {

            super.onConfigurationChanged(newConfig);

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                System.out.println("Land");
            

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                System.out.println("Port");
       

            }

        } catch (Exception ex) {
        }

    }	
}
