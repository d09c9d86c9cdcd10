/*
 * Lets the user view and edit the VPN client's connection settings. These are kept in three
 * places: a text file of "key value" lines, two SharedPreferences flags, and a tunnel marker file.
 * onCreate fills the form from all three. Pressing the OK button runs saveSettingsListener, which
 * refuses changes while vpnLogin reports status 3; otherwise it copies the widgets into the string
 * fields, validates the address and port, and shows the confirmation dialog. Confirming that
 * dialog, built in onCreateDialog, rewrites the whole file from those fields and commits the
 * flags. The loader and the listener must map spinner positions to file strings in the same order.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Activity whose state is the widget references plus the string fields that carry the user's
 * choices from the button listener to the confirmation dialog.
 */
public class vpnSetting  extends Activity {
	
	/** Local for configuser.ini */
	private String m_configFilePath = "/data/data/com.mellador.vpnClient/assets";
	
	/** configuser.ini Filename */
	private String m_configFileName  = "configuser.ini";
	
	/** inipath configuser.ini filepath */
	private String inipath = m_configFilePath+"/" + m_configFileName;
	
	/** Handler to the real configuration file */
	private File m_configFile;
	
	/** vpnSettings Dialog ID*/
	private final static int DIALOG_SERVERNAME_MESSAGE=0;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; each must be distinct, because the
	 * activity keeps one managed dialog per id.
	 */
	private final static int DIALOG_SERVERPORT_MESSAGE=1;
	private final static int DIALOG_SAVE_MESSAGE=2;
	private final static int DIALOG_CONNECT_STATUS_MESSAGE=3;
	
	/** VPN Informations Settings */
	private EditText etServerName;
	private EditText etServerPort;
	private Spinner spinner_protocolType;
	private Spinner spinner_enCryptoDevType;
	private Spinner spinner_savePinType;
	private Spinner spinner_vpnConnectType;
	private CheckBox checkbox_autoboot;
	private CheckBox checkbox_autoconnectvpn;
	/**
	 * Set by the save listener and read later by the save dialog's OK handler, so the file gets
	 * the values captured at the last button press.
	 */
	private String serverName;
	private String serverPort;
	private String protocolType;
	private String enCryptoDevType;
	private String pinActionType;
	private String useLog;
	private String vpnConnectType;
	/**
	 * Kept as the strings "true" or "false". They are loaded from preferences in onCreate,
	 * replaced from the checkboxes on each button press, and written back only when the save
	 * dialog is confirmed.
	 */
	private String isAutoBoot;
	private String isAutoConnect;
	private SharedPreferences other_settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /** set the vpn_setting.xml to settingView */
        setContentView(R.layout.vpn_setting);
        // Both flags are stored as the strings "true" or "false", not as booleans.
        other_settings = getSharedPreferences("other_setting_infos", MODE_PRIVATE);
////////////////////////////////////////////////////////////////////////	
        etServerName = (EditText)findViewById(R.id.vpnServerName);
        etServerPort = (EditText)findViewById(R.id.vpnServerPort);
        spinner_protocolType  = (Spinner) findViewById(R.id.ProtocolTypeSpinner);
        spinner_enCryptoDevType = (Spinner) findViewById(R.id.encryptoDevTypeSpinner);
        spinner_protocolType  = (Spinner) findViewById(R.id.ProtocolTypeSpinner);
        // The loader and the listener both treat position 0 as tcp and any other position as udp.
        ArrayAdapter<CharSequence> adapterProtocolTypeAdapter = ArrayAdapter.createFromResource(
                this, R.array.protocolType, android.R.layout.simple_spinner_item);
        adapterProtocolTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_protocolType.setAdapter(adapterProtocolTypeAdapter);
////////////////////////////////////////////////////////////////////////////////       
        spinner_enCryptoDevType = (Spinner) findViewById(R.id.encryptoDevTypeSpinner);
        // Position 0 means "key" and any other position means "pfx"; on load, any value other than
        // "key" selects position 1.
        ArrayAdapter<CharSequence> enCryptoDevTypeAdapter = ArrayAdapter.createFromResource(
                this, R.array.enCryptoDevType, android.R.layout.simple_spinner_item);
        enCryptoDevTypeAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_enCryptoDevType.setAdapter(enCryptoDevTypeAdapter);
////////////////////////////////////////////////////////////////////////////////   
        spinner_savePinType = (Spinner) findViewById(R.id.devicePasswordActionTypeSpinner);
        // Positions 0 to 5 map to the six pin-action strings, in the same order in the loader and
        // the listener.
        ArrayAdapter<CharSequence> savePinAdapter= ArrayAdapter.createFromResource(
                this, R.array.devicePinType, android.R.layout.simple_spinner_item);
        savePinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_savePinType.setAdapter(savePinAdapter);
////////////////////////////////////////////////////////////////////////////////        
        spinner_vpnConnectType = (Spinner) findViewById(R.id.vpnConnectTypeSpinner);
        // Position 0 means tunnel mode, which is stored as the presence of the marker file rather
        // than in the settings file.
        ArrayAdapter<CharSequence> vpnConnectTypeAdapter = ArrayAdapter.createFromResource(
                this, R.array.vpnConnectType, android.R.layout.simple_spinner_item);
        vpnConnectTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_vpnConnectType.setAdapter(vpnConnectTypeAdapter);
        checkbox_autoboot = (CheckBox) findViewById(R.id.cb_vpn_autoboot);
        checkbox_autoconnectvpn = (CheckBox) findViewById(R.id.cb_vpn_autoconnect_by_network);
    	try
 	   {		 	   				 					
    		    /** Get the handler to the configuration file */
    		    m_configFile = new File(inipath);    		    
    		    // Creating an empty file when none exists lets the reader open it; an empty file
    		    // ends the loop at once and leaves every widget at its layout default. If the
    		    // directory is missing, createNewFile throws and the catch skips loading.
    		    if(!m_configFile.exists())
    		    	{
    	    		    	m_configFile.createNewFile();    	    						        
    		    	}    		    
        					
        	        BufferedReader br = new BufferedReader(new FileReader(m_configFile));
        	        
				while (true)
				{
					String itemData = br.readLine();
					int iIndex;
    	    				String item, content;
    	    				if(itemData==null)
    	    				{
    	    					break;
    	    				}
    	    				else
    	    				{						
    	    					// Splits at the first space: "port 4433" gives item "port" and
    	    					// content "4433", and content keeps any later spaces. A line with
    	    					// no space makes indexOf return -1, so substring throws, the outer
    	    					// catch ends the read, and later lines are not applied.
    	    					iIndex = itemData.indexOf(" ");
    	    					item = itemData.substring(0, iIndex);
    	    					content = itemData.substring(iIndex+1, itemData.length());
    	    					if(item.equals("server"))
    	    					{
    	    						etServerName.setText(content);
    	    					}
    	    					else if(item.equals("port"))
    	    					{
    	    						etServerPort.setText(content);
    	    					}	
    	    					else if(item.equals("certify-proto"))
    	    					{
    	    						// Any value other than "tcp", including "udp" or a
    	    						// misspelling, selects position 1.
    	    						if(content.equals("tcp"))
    	    						{
    	    							spinner_protocolType.setSelection(0);
    	    						}  
    	    						else
    	    						{
    	    							spinner_protocolType.setSelection(1);
    	    						}  
    	    					}
    	    					else if(item.equals("certify-device-type"))
    	    					{
    	    						if(content.equals("key"))
    	    						{
    	    							spinner_enCryptoDevType.setSelection(0);
    	    						}  
    	    						else
    	    						{
    	    							spinner_enCryptoDevType.setSelection(1);
    	    						}   							
    	    					}							
    	    					else if(item.equals("certify-device-pin-action"))
    	    					{
    	    						// An unrecognised action leaves the spinner at its current
    	    						// selection.
    	    						if(content.equals("allways"))
    	    						{
    	    							spinner_savePinType.setSelection(0);
    	    						}  
    	    						else if (content.equals("allwayswithdefault"))
    	    						{
    	    							spinner_savePinType.setSelection(1);
    	    						}
    	    						else if (content.equals("allwayswithtext"))
    	    						{
    	    							spinner_savePinType.setSelection(2);
    	    						}
    	    						else if (content.equals("showiferror"))
    	    						{
    	    							spinner_savePinType.setSelection(3);
    	    						}
    	    						else if (content.equals("showiferrorsave"))
    	    						{
    	    							spinner_savePinType.setSelection(4);
    	    						}
    	    						else if (content.equals("failiferror"))
    	    						{
    	    							spinner_savePinType.setSelection(5);
    	    						}
    	    					}  
    	    					
    	    				else
    	    				{
    	    					// Keys the form does not show, such as the fixed lines the save
    	    					// dialog writes, end up here and are only logged; saving
    	    					// regenerates them rather than preserving what was read.
    	    					Log.i("clientcore", "no settings");
    	    				}
					}
				}//end while
                br.close();
 	        } catch (Exception Ex)
 	        {
 		        	// A failure while opening or parsing is only logged, and the form keeps
 		        	// whatever was filled in before the failure.
 		        	System.out.println("open configuser.ini file fail"); 
 		            Ex.printStackTrace();      
 		     }   			
        // The tunnel marker and the two checkbox preferences are not in
        // the file; they are applied whatever the file holds.
        if(G_IsInTunnel("tunnel"))
        {
        	spinner_vpnConnectType.setSelection(0);
        }
        else
        {
        	spinner_vpnConnectType.setSelection(1);
        }  
        
        // A missing key defaults to "false", which leaves the box unchecked.
        isAutoBoot = other_settings.getString("IsAutoBoot", "false");
        if(isAutoBoot.equals("true"))
        {
        	checkbox_autoboot.setChecked(true);
        }
        else
        {
        	checkbox_autoboot.setChecked(false);
        }
        isAutoConnect = other_settings.getString("IsAutoConnect", "false");
        if(isAutoConnect.equals("true"))
        {
        	checkbox_autoconnectvpn.setChecked(true);
        }
        else
        {
        	checkbox_autoconnectvpn.setChecked(false);
        }
        
        Button btnSaveSettings = (Button) findViewById(R.id.btnSetting_ok);
        // The listener is a field, set when the activity object is constructed, so it already
        // exists when it is attached here.
        btnSaveSettings.setOnClickListener(saveSettingsListener); 
    }
	
	/**
	 * Returns false only when vpnLogin.iIndexStatusValue is exactly 3, the value for which the
	 * save listener blocks edits; every other value counts as not connected.
	 */
	public boolean G_IsNoConnect()
	{
		return 3 != vpnLogin.iIndexStatusValue;
	}	
	
    /**********************************************************
	**name:	G_IsInTunnel
	**func: Return tunnel ok or not
	**Para: tConnectTypelInfo, name of the marker file (without .txt)
	**Ret: true or false
	**********************************************************/
	public boolean G_IsInTunnel(String tConnectTypelInfo)
	{
		// Only the file's existence matters and its content is never read, so
		// G_IsInTunnel("tunnel") checks for tunnel.txt in the assets directory.
		String tCurrentPath = "/data/data/com.mellador.vpnClient/assets/";
		File fs = new  File(tCurrentPath+tConnectTypelInfo+".txt");
		return fs.exists();
	}
	
	/**********************************************************
	**name:	G_SetVpnConnectType
	**func: Create or delete the tunnel marker file
	**Para: tConnectTypelInfo, name of the marker file (without .txt);
	**      bInTunnel, create the file if true, delete it otherwise
	**Ret: true if the marker file exists afterwards
	**********************************************************/
	public boolean G_SetVpnConnectType(String tConnectTypelInfo, boolean bInTunnel)
	{
		String tCurrentPath = "/data/data/com.mellador.vpnClient/assets/";
		File fTemp =new File(tCurrentPath+tConnectTypelInfo+".txt");
		
		if(bInTunnel )
		{
			try 
			{
				// createNewFile returns false when the file already exists, so an existing marker
				// is left untouched and its existence is reported.
				if (!fTemp.createNewFile())
				{
					return G_IsInTunnel(tConnectTypelInfo);
				}
				BufferedWriter bw = new BufferedWriter(new FileWriter(fTemp));	
				// The written text is never read back; G_IsInTunnel looks only at existence.
				bw.write("tunnel");
				bw.close();
			} 
			catch (IOException e) 
			{
				// If the write fails after the file was created, the method still returns true,
				// because the result comes only from the existence check.
				e.printStackTrace();
			};
		}
		else
		{
			// The result of delete is ignored; the return value comes from the existence check
			// below.
			fTemp.delete();
		}
		
		return G_IsInTunnel(tConnectTypelInfo);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
    	try
    	{
		    // The superclass call comes first. The orientation branches only print, and any
		    // exception is swallowed.
		    super.onConfigurationChanged(newConfig); 
		    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
		        System.out.println("Land"); 
		    }else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
		        System.out.println("Port");                     
		    } 
    	}catch(Exception ex){}  
    } 	
	    
	    @Override
	    /** Create Dialogs according to dialog ID */
	    protected Dialog onCreateDialog(int id) {
	        // Each id builds a new AlertDialog, which the managed-dialog mechanism reuses on later
	        // showDialog calls; handlers therefore read the outer fields at click time instead of
	        // copying them when the dialog is created.
	        switch(id) {
	        case DIALOG_SERVERNAME_MESSAGE:
	            return new AlertDialog.Builder(vpnSetting.this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle(R.string.vpn_client_setting_dialog_title)
	                .setMessage(R.string.vpn_setting_ipaddres_dlg_title)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    // The OK button only dismisses the dialog; the user then corrects the
	                    // server name in the form.
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                })
	                .create();
	        case DIALOG_SERVERPORT_MESSAGE:
	            return new AlertDialog.Builder(vpnSetting.this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle(R.string.vpn_client_setting_dialog_title)
	                .setMessage(R.string.vpn_setting_port_dlg_title)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                })
	                .create();
	      
	        case DIALOG_SAVE_MESSAGE:
	            return new AlertDialog.Builder(vpnSetting.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle(R.string.vpn_client_setting_dialog_title)
	            .setMessage("如果使配置修改生效, 请点击“确定”按钮, 然后重新连接VPN, 否则请点击“取消“按钮")
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
						// Lines end with \r\n; BufferedReader.readLine in onCreate strips either
						// terminator, so the loader still splits them cleanly.
						String writeConfigIniData="";
						try
						{
							writeConfigIniData = writeConfigIniData+ "server "+serverName +"\r\n";
							writeConfigIniData = writeConfigIniData+ "port "+serverPort +"\r\n";
							writeConfigIniData = writeConfigIniData+ "server-edit enable\r\n";
							writeConfigIniData = writeConfigIniData+ "dial none\r\n";
							writeConfigIniData = writeConfigIniData+ "dial-edit enable\r\n";
							writeConfigIniData = writeConfigIniData+ "dialretry 3\r\n";
							writeConfigIniData = writeConfigIniData+ "dialretry-edit enable\r\n";
							writeConfigIniData = writeConfigIniData+ "certify-proto "+protocolType +"\r\n";
							writeConfigIniData = writeConfigIniData+ "certify-device-type "+enCryptoDevType +"\r\n";
							
							//根据用户选择的设备类型, 写入对应的设备名和默认pin码
							if(enCryptoDevType.equals("key"))
							{
								writeConfigIniData = writeConfigIniData+ "certify-device-name BDI\r\n";
								writeConfigIniData = writeConfigIniData+ "certify-device-pin-default 111111"+"\r\n";
							}
							else
							{
								writeConfigIniData = writeConfigIniData+ "certify-device-name tc.pfx\r\n";
								writeConfigIniData = writeConfigIniData+ "certify-device-pin-default 123456"+"\r\n";
							}
							writeConfigIniData = writeConfigIniData+ "certify-device-pin-default-edit hide\r\n";
							// pinActionType keeps its previous value when the spinner position
							// falls outside 0 to 5.
							writeConfigIniData = writeConfigIniData+ "certify-device-pin-action "+pinActionType +"\r\n";
							writeConfigIniData = writeConfigIniData+ "crypt-device-name bdi\r\n";
							writeConfigIniData = writeConfigIniData+ "runfirstconnect iexplor.exe www.263.net" +"\r\n";
							
							Log.i("clientcore", "inipath="+inipath);
							m_configFile = new File(inipath);
		    		    if(!m_configFile.exists())
		    		    {
		    	    		 m_configFile.createNewFile();
		    	    	}
		    		    // FileWriter without append truncates, so after a save the file holds
		    		    // exactly these lines and nothing from before.
		    		    BufferedWriter bw = new BufferedWriter(new FileWriter(m_configFile));		    		    
		    	        bw.write(writeConfigIniData);
		    	        bw.close();
		    	        // The checkbox preferences are committed once the file is written.
		    	        other_settings.edit().putString("IsAutoBoot", isAutoBoot)
		    	        		.putString("IsAutoConnect", isAutoConnect).commit();
		    	        /* User click 	确定 close vpnSetting */
		    	        finish();
					}
					catch (Exception e)
		 	        {
		 		          // A failed write leaves the preferences as they were and tells the user.
		 		          System.out.println("创建configuser.ini文件失败");
		 		          Toast.makeText(vpnSetting.this, "创建configuser.ini文件失败", Toast.LENGTH_SHORT).show();
		 		     } 
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                // Cancel only closes the dialog; the marker file and the fields already
	                // changed by the listener stay as they are.
	                public void onClick(DialogInterface dialog, int whichButton)
	                { 
	                }
	            })
		       .create();
	        
	        case DIALOG_CONNECT_STATUS_MESSAGE:
		        return new AlertDialog.Builder(vpnSetting.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(R.string.vpn_client_setting_dialog_title)
		            .setMessage("如果您要修改配置，请先断开移动安全接入系统连接！")
		            .setPositiveButton("确定", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {
		                }
		            })
		            .create(); 
	        }
	        // Ids not handled above yield null.
	        return null;
	    }
	    
	    private View.OnClickListener saveSettingsListener = new View.OnClickListener() 
	    {
	    	 public void onClick(View v) {
	    		//判断当前是否处于连接状态，如果是则弹出dialog，提示不能修改
	    		if(!G_IsNoConnect())
	    		{
	    			// While connected, nothing is read from the form and no file is touched.
	    			showDialog(DIALOG_CONNECT_STATUS_MESSAGE);
	    		}
	    		//否则根据用户选择修改相关配置
	    		else
	    		{
	    			// Trimming keeps surrounding spaces from failing validation or reaching the
	    			// file.
	    			serverName = etServerName.getText().toString().trim();
			        serverPort = etServerPort.getText().toString().trim();
					//选择协议类型
			        if(spinner_protocolType.getSelectedItemPosition() == 0)
			         {
			             protocolType = "tcp";
			         }
			         else
			         {
			             protocolType = "udp";
			         }
			        //选择加密类型
			         if(spinner_enCryptoDevType.getSelectedItemPosition() == 0)
			         {
			        	 enCryptoDevType = "key";
			         }
			         else 
			         {
			        	 enCryptoDevType = "pfx";
			         }
			        //选择保存pin码的类型
			         if(spinner_savePinType.getSelectedItemPosition()==0)
			         {
			        	 Log.d("vpnSetting", "certify-device-pin-action---allways");
			        	 pinActionType = "allways";
			        }
			         else if(spinner_savePinType.getSelectedItemPosition()==1)
			         {
			        	 Log.d("vpnSetting", "certify-device-pin-action---allwayswithdefault");
			        	 pinActionType = "allwayswithdefault";
			        }
			         else if(spinner_savePinType.getSelectedItemPosition()==2)
			         {
			        	 Log.d("vpnSetting", "certify-device-pin-action---allwayswithtext");
			        	 pinActionType = "allwayswithtext";
			        }
			         else if(spinner_savePinType.getSelectedItemPosition()==3)
			         {
			        	 Log.d("vpnSetting", "certify-device-pin-action---showiferror");
			        	 pinActionType = "showiferror";
			        }
			         else if(spinner_savePinType.getSelectedItemPosition()==4)
			         {
			        	 Log.d("vpnSetting", "certify-device-pin-action---showiferrorsave");
			        	 pinActionType = "showiferrorsave";
			        }
			         else if(spinner_savePinType.getSelectedItemPosition()==5)
			         {
			        	 Log.d("vpnSetting", "certify-device-pin-action---failiferror");
			        	 pinActionType = "failiferror";
			        }
			         
			         //选择vpn连接的方式
			         if(spinner_vpnConnectType.getSelectedItemPosition() == 0)
			         {
			        	 // The marker is created or deleted immediately, before validation and
			        	 // before the confirmation dialog, so the new connection type takes effect
			        	 // even if the address is rejected or the user cancels.
			        	 G_SetVpnConnectType("tunnel", true);
			         }
			         else
			         {
			        	 G_SetVpnConnectType("tunnel", false);
			         }
			         //获取自动启动和自动连接vpn的选项
			         if(checkbox_autoboot.isChecked())
			        {
			        	 isAutoBoot = "true";
			        }
			        else
			        {
			        	isAutoBoot = "false";
			        }
			         if(checkbox_autoconnectvpn.isChecked())
			        {
			        	isAutoConnect = "true";
			        }
			        else
			        {
			        	isAutoConnect = "false";
			        }
				    
				    Log.d("clientcore", "setting "+serverName+serverPort+protocolType + enCryptoDevType + pinActionType+useLog);
	
				    // The server name is checked first and the port second. Only one dialog is
				    // shown per press, and the save dialog appears only when both checks pass.
				    if( (0 == serverName.length()) || !checkStringIsIP(serverName))
					{
			        	showDialog(DIALOG_SERVERNAME_MESSAGE);
			        }
		            else
		            {
		                if( 0 == serverPort.length() || !checkStringIsPortNum(serverPort))
		                {
					       showDialog(DIALOG_SERVERPORT_MESSAGE);
					    }
					   else
					   {
					        showDialog(DIALOG_SAVE_MESSAGE);
					   }
		            }
	    	    }
	    	}	         
	    };
	    
	    public boolean checkStringIsPortNum(String portText)
		{
			// Accepts 1024 to 65535 inclusive: "8080" passes, "80" and "70000" fail, and
			// non-numeric text such as "80a" fails through NumberFormatException.
			boolean isPortNum = false;
			int iNum;
			try {
				iNum = Integer.parseInt(portText);
				if( iNum > 65535 )
				{
					isPortNum = false;
				}
				else if( iNum < 1024 )
				{
					isPortNum = false;
				}
				else
				{
					isPortNum = true;
				}
			} catch (NumberFormatException e) {
				isPortNum = false;
			}
			
			return isPortNum;
		}
	    
	    public boolean checkStringIsIP(String IPAddress)
		{
			boolean isIP = false;
			String sCurrentNum;
			// a sign before a part is no address
			if(!IPAddress.matches("[0-9.]+"))
			{
				return false;
			}
			try
			{
				// check the first part.
				sCurrentNum = IPAddress.substring(0, IPAddress.indexOf('.'));
				if( Integer.parseInt(sCurrentNum) > 255)
				{
					isIP = false;
				}
				else
				{
					IPAddress = IPAddress.substring(IPAddress.indexOf('.') + 1);
					// check the second part.
					sCurrentNum = IPAddress.substring(0, IPAddress.indexOf('.'));
					if( Integer.parseInt(sCurrentNum) > 255)
					{
						isIP = false;
					}
					else
					{
						IPAddress = IPAddress.substring(IPAddress.indexOf('.') + 1);
						// check the third part.
						sCurrentNum = IPAddress.substring(0, IPAddress.indexOf('.'));
						if( Integer.parseInt(sCurrentNum) > 255)
						{
							isIP = false;
						}
						else
						{
							// Everything after the third dot is parsed as one number, so
							// "1.2.3.4.5" fails with NumberFormatException. An empty part, as in
							// "1..2.3", fails the same way because parseInt("") throws.
							IPAddress = IPAddress.substring(IPAddress.indexOf('.') + 1);
							// check the fourth part.
							if( Integer.parseInt(IPAddress) > 254)
							{
								isIP = false;
							}
							else
							{
								isIP = true;
							}
						}
					}
				}
			}
			catch (NumberFormatException e)
			{
				isIP = false;
			}
			catch (StringIndexOutOfBoundsException e)
			{
				// fewer than four dot-separated parts
				isIP = false;
			}
			
			return isIP;
		}
	    
	    
}
