/*
 * Main menu screen of a mobile VPN client, which also installs the client's files on first run and
 * checks for client updates. onCreate shows an init progress dialog and starts a background
 * thread. When config.ini is absent, that thread extracts the bundled files from the installed
 * APK, makes two bundled binaries executable, appends device details to Res.ini and requests a
 * launcher shortcut once. The Update menu item starts a worker thread that reads the local version
 * through the native core, fetches version.txt from the configured server, compares the two
 * versions, then downloads and checks the package and hands it to the installer. Worker threads
 * never touch views: they post what-codes to mInstallCheckHandler on the main thread, which
 * updates a progress dialog or shows a dialog that onCreateDialog builds from fields the worker
 * set before posting. APN helpers over the telephony content provider, the exit routine and the
 * file download helpers sit alongside.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mellador.ccJni.clientCoreJNI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//主界面(选择功能)
public class vpnClient extends Activity implements AdapterView.OnItemClickListener 
{
	/**
	 * List filled by refreshListItems; onItemClick switches on its row positions, so rows and
	 * cases must stay in the same order.
	 */
	ListView vpnMainList = null;
	/**
	 * Row data from buildListForSimpleAdapter; each map carries the "name", "desc" and "img" keys
	 * that the adapter binds to the row layout's views.
	 */
	List<Map<String, Object>> vpnlist;
	
	CMDExecute cmdexe = new CMDExecute();
	
	
	//第一次运行客户端检查线程
	private vpnInstallInitilizeThread installcheckTHD = new vpnInstallInitilizeThread();
    /**
     * Started once, in onCreate; a Thread object can only be started once, so another start on
     * this same object would throw.
     */
    private Thread installcheck = new Thread(installcheckTHD);
    //客户端更新线程
	private vpnUpdateClientThread updateClientTHD = new vpnUpdateClientThread();
    /**
     * Each update check runs on a freshly built vpnUpdateClientThread and reassigns this field to
     * that thread. stopRequest calls in the handler and in actionClickMenuUpdateVpnClient go to
     * updateClientTHD, the instance built with the field.
     */
    private Thread updateclient = new Thread(updateClientTHD);
    
    //vpn client install directory
    private String m_vpnInstallPath = "/data/data/com.mellador.vpnClient/";
    /**
     * Set by the install thread to the config.ini whose absence marks the first run.
     */
    private File 	m_checkedFile;
	 
	/**
	 * Shown in onCreate and dismissed by the ITEM_VPNCLIENT_INIT message; it is cancelable, so the
	 * user can also dismiss it early.
	 */
	private  ProgressDialog pdCheckInitVpnClient = null;
	/**
	 * Built per update check and not cancelable, so it closes only when ITEM_VPNCLIENT_UPDATE_EXIT
	 * reaches the handler; null until the first check.
	 */
	private ProgressDialog pdCheckUpdateVpnClient = null;
	
	/**
	 * Status codes from the native core, where 0 means success. Failure dialogs print them in hex,
	 * so a code of 26 shows as 0x1a.
	 */
	private long uRet_LocalVersion;
	private long uRet_LocalBuild;
	private long uRet_GetVersiontxt;
	private long uRet_UpdatePKGSize;
	private long uRet_UpdatePKG;
	
	/**
	 * Menu item ids; ITEM_VPNCLIENT_INIT is also the handler code that ends the init progress
	 * dialog.
	 */
	public static final int ITEM_VPNCLIENT_INIT = 0;
	public static final int ITEM_VPNCLIENT_UPDATE = 1;
	public static final int ITEM_VPNCLIENT_QUIT = 2;
	public static final int ITEM_VPNCLIENT_HELP = 53;
	
	/**
	 * Has the same value, 19, as ITEM_Get_REMOTE_PACKAGE_SIZE_FAIL; the handler's case is written
	 * under that name, so a message sent with this code displays that case's text.
	 */
	public static final int ITEM_VPNCLIENT_UPDATE_PACKAGE_UPDATE = 19;
	public static final int ITEM_VPNCLIENT_UPDATE_EXIT = 51;
	
	/**
	 * Codes from here down are posted to mInstallCheckHandler: codes ending in _DIALOG make it
	 * open the matching UPDATE_INFO dialog, and the others replace the progress dialog's text.
	 */
	public static final int ITEM_SD_STATUS = 4;
	
	public static final int ITEM_LOCAL_VPN_CLIENT_VERSION_INFO = 5;
	public static final int ITEM_LOCAL_VPN_CLIENT_VERSION_NUM = 6;
	public static final int ITEM_LOCAL_VPN_CLIENT_VERSION_IN_NUM = 7;
	
	public static final int ITEM_DOWNLOAD_VERSIONFILE_INFO = 8;
	public static final int ITEM_UPDATE_PACKAGE_SOFTNUM = 9;
	public static final int ITEM_UPDATE_PACKAGE_VERSION_NUM = 10;
	public static final int ITEM_UPDATE_PACKAGE_VERSION_IN_NUM = 11;
	public static final int ITEM_UPDATE_PACKAGE_NAME = 12;
	
	public static final int ITEM_REMOTE_VERSION_LOWER = 13;
	public static final int ITEM_REMOTE_IN_VERSION_LOWER = 14;
	public static final int ITEM_REMOTE_LOCAL_VERSION_EQUAL = 15;
	
	public static final int ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE = 16;
	public static final int ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE_FINISH = 17;
	
	public static final int ITEM_BEGIN_INSTALL_UPDATE_PACKAGE= 18;
	
	public static final int ITEM_Get_REMOTE_PACKAGE_SIZE_FAIL = 19;
	public static final int ITEM_REDOWNLOAD_VPN_UPDATE_PACKAGE = 20;
	
	public static final int ITEM_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG = 21;
	
	public static final int ITEM_NO_CARD_DIALOG = 54;
	public static final int ITEM_DOWNLOAD_VERSIONFILE_FAIL_DIALOG = 131;
	public static final int ITEM_REMOTE_VERSION_LOWER_DIALOG = 132;
	public static final int ITEM_REMOTE_IN_VERSION_LOWER_DIALOG = 133;
	public static final int ITEM_REMOTE_LOCAL_VERSION_EQUAL_DIALOG = 134;
	public static final int ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE_FAIL_DIALOG = 135;
	public static final int ITEM_Get_REMOTE_PACKAGE_SIZE_FAIL_DIALOG = 136;
	
	/**
	 * Dialog ids for showDialog. Ids 101 to 107 must stay contiguous because
	 * actionClickMenuUpdateVpnClient removes them with a single loop; 100 sits outside that range
	 * and its message never changes.
	 */
	public static final int UPDATE_INFO_NO_CARD_DIALOG = 100;
	public static final int UPDATE_INFO_DOWNLOAD_VERSIONFILE_FAIL_DIALOG = 101;
	public static final int UPDATE_INFO_REMOTE_VERSION_LOWER_DIALOG = 102;
	public static final int UPDATE_INFO_REMOTE_IN_VERSION_LOWER_DIALOG = 103;
	public static final int UPDATE_INFO_REMOTE_LOCAL_VERSION_EQUAL_DIALOG = 104;
	public static final int UPDATE_INFO_DOWNLOAD_VPN_UPDATE_PACKAGE_FAIL_DIALOG = 105;
	public static final int UPDATE_INFO_Get_REMOTE_PACKAGE_SIZE_FAIL_DIALOG = 106;
	public static final int UPDATE_INFO_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG = 107;
	
	/**
	 * Dialog ids for the exit confirmation and the desktop shortcut prompt.
	 */
	public static final int VPN_CLIENT_EXIT_DIALOG = 108;
	public static final int VPN_CLIENT_ADD_DESKTOP_LOGO_DIALOG = 109;
	
    /**
     * Telephony content provider tables: every carrier APN row, the preferred-APN row, and APN
     * groups.
     */
    public static final Uri APN_URI 				= Uri.parse("content://telephony/carriers");
    public static final Uri CURRENT_APN_URI 		= Uri.parse("content://telephony/carriers/preferapn");
    public static final Uri CONTENT_URI_GROUP 		= Uri.parse("content://telephony/apgroups");
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch dialogs. Messages are handled in the order they are sent, so an UPDATE_EXIT
     * followed by a _DIALOG code closes the progress dialog before the result dialog opens.
     */
    private Handler mInstallCheckHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
	            case	ITEM_VPNCLIENT_INIT:
	            	// The install thread sends this after its first-run work, ending the dialog
	            	// shown in onCreate.
	            	updateProgressDialogClose(pdCheckInitVpnClient);
	            	break;
	            
	            case ITEM_LOCAL_VPN_CLIENT_VERSION_INFO:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"正在检测本地移动安全接入系统客户端版本信息...");
	            	break;
	            case ITEM_LOCAL_VPN_CLIENT_VERSION_NUM:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"本地软件版本");
	            	break;
	            case ITEM_LOCAL_VPN_CLIENT_VERSION_IN_NUM:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"本地软件内部编号...");
	            	break;
	            	
	            case	ITEM_DOWNLOAD_VERSIONFILE_INFO:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"正在下载版本信息文件...");
	            	break;
	            	
	            case ITEM_UPDATE_PACKAGE_VERSION_NUM:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"升级包版本...");
	            	break;
	            case ITEM_UPDATE_PACKAGE_VERSION_IN_NUM:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"升级包内部编号");
	            	break;
	            case ITEM_UPDATE_PACKAGE_NAME:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"升级包名称...");
	            	break;
	            	
	            case ITEM_UPDATE_PACKAGE_SOFTNUM:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"正在检测版本信息文件升级信息...");
	            	break;
	            	
	            case ITEM_REMOTE_VERSION_LOWER:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"远程版本比本地版本低，不用升级");
	            	break;
	            	
	            case ITEM_REMOTE_IN_VERSION_LOWER:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"远程内部版本比本地内部版本低，不用升级");
	            	break;
	            	
	            case ITEM_REMOTE_LOCAL_VERSION_EQUAL:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"远程和本地版本相同，不用升级");
	            	break;
	            	
	            case ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"正在下载VPN客户端升级安装文件...");
	            	break;
	            case ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE_FINISH:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"下载移动安全接入系统客户端升级安装文件完成...");
	            	break;
	            case ITEM_BEGIN_INSTALL_UPDATE_PACKAGE:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"开始安装移动安全接入系统客户端升级包...");
	            	break;
	            	
	            // The first progress step of an update check, sent only when external storage is
	            // mounted.
	            case ITEM_SD_STATUS:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"SD/TF存储卡已插入...");
	            	break;
	            	
	            // Case 19 is also what ITEM_VPNCLIENT_UPDATE_PACKAGE_UPDATE delivers, when the
	            // remote version is newer.
	            case ITEM_Get_REMOTE_PACKAGE_SIZE_FAIL:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"移动安全接入系统客户端已有最新版本，请下载升级包...");
	            	break;
	            case ITEM_REDOWNLOAD_VPN_UPDATE_PACKAGE:
	            	updateProgressDialogShowInfo(pdCheckUpdateVpnClient,"移动安全接入系统客户端升级文件存在且大小不正确，正在重新下载...");
	            	break;
	            // Reached both for a malformed remote version and for any exception caught in the
	            // update thread.
	            case ITEM_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG:
	            	showDialog(UPDATE_INFO_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG);
	            	break;
	            	
	            case ITEM_NO_CARD_DIALOG:
	            	showDialog(UPDATE_INFO_NO_CARD_DIALOG);
	            	break;
	            case ITEM_DOWNLOAD_VERSIONFILE_FAIL_DIALOG:
	                showDialog(UPDATE_INFO_DOWNLOAD_VERSIONFILE_FAIL_DIALOG);
	                break;
	            case ITEM_REMOTE_VERSION_LOWER_DIALOG:
	                showDialog(UPDATE_INFO_REMOTE_VERSION_LOWER_DIALOG);
	                break;
	            case ITEM_REMOTE_IN_VERSION_LOWER_DIALOG:
	                showDialog(UPDATE_INFO_REMOTE_IN_VERSION_LOWER_DIALOG);
	                break;
	            case ITEM_REMOTE_LOCAL_VERSION_EQUAL_DIALOG:
	                showDialog(UPDATE_INFO_REMOTE_LOCAL_VERSION_EQUAL_DIALOG);
	                break;
	            case ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE_FAIL_DIALOG:
	                showDialog(UPDATE_INFO_DOWNLOAD_VPN_UPDATE_PACKAGE_FAIL_DIALOG);
	                break;
	            case ITEM_Get_REMOTE_PACKAGE_SIZE_FAIL_DIALOG:
	                showDialog(UPDATE_INFO_Get_REMOTE_PACKAGE_SIZE_FAIL_DIALOG);
	                break;
	            // Closes the update progress dialog and calls stopRequest on updateClientTHD.
	            case ITEM_VPNCLIENT_UPDATE_EXIT:
	            	updateProgressDialogClose(pdCheckUpdateVpnClient);
	            	updateClientTHD.stopRequest();
	    			break;
	            	
                // Codes without a case, such as ITEM_VPNCLIENT_QUIT, are only logged.
                default:
        	    	Log.d("vpnClient","default msg");
            	break;
            }
        }
      };
        
    /**
     * Local build number parsed from the core's build info; stays 0 when that lookup fails.
     */
    private int dwLocalBuild = 0;
    /**
     * Text shown in the result dialogs. The update thread first sets the labels "Version" and
     * "build", passes them as lookup keys, and replaces them only when the lookup succeeds.
     */
    private String cLocalVersion = ""; 
	private String cLocalBuild = "";
	
	/**
	 * Parsed from version.txt and assigned only when the key is found, so a check without the key
	 * leaves the previous check's text here.
	 */
	private String cRemoteVersion = "";
	private String cRemoteBuild = "";

	/**
	 * Scans every carrier row and returns the _id of the first whose name and apn both equal the
	 * arguments; returns -1 when nothing matches or the query gives no cursor. The id is read with
	 * getShort, so only ids within short range come back intact.
	 */
	public int checkApnIsExist(String name, String apn, Context context)
	{
	    	// One element naming four columns; the indexes 0 to 3 used below follow this order.
	    	String[] projection = { "_id,apn,type,name" };
	        Cursor cr = context.getContentResolver().query(APN_URI, projection, null, null, null);

	        while (cr != null && cr.moveToNext()) 
	        {
	        	int id = cr.getShort(0);
	        	String apntmp = cr.getString(1);
	        	String nametmp = cr.getString(3);
	        	
	            Log.i("vpnClient", "id=" + cr.getString(0) + ", apn=" + cr.getString(1) + ", type=" + cr.getString(2) + ", name=" + cr.getString(3) + "\n");
	        	
	            if(nametmp.equals(name)&&(apntmp.equals(apn)))
	            {
	            	// Closed here because the early return skips the close after the loop.
	            	cr.close();
	            	return id;
	            }
	            
	        }
	        if (cr != null) cr.close();
			
	        return -1;
	}
	
	/**
	 * Makes the carrier row with this _id the preferred APN by writing apn_id to the preferapn
	 * URI; the id usually comes from checkApnIsExist or addApn.
	 */
	public void SetAPN(int id)
	{
	    ContentResolver resolver = getContentResolver();
	    ContentValues values = new ContentValues();
	    values.put("apn_id", id);
	    resolver.update(CURRENT_APN_URI, values, null, null);
	}
	
	
    /**
     * Add a new APN group.
     * @param groupName
     * @return type the apn group type.
     */
    public String addGroup(String groupName,Context context) 
    {
        // The group row stores groupName as both name and type, so the type read back below
        // normally equals groupName.
        ContentValues values = new ContentValues();
        values.put("name", groupName);
        values.put("type", groupName);
        values.put("editable", 0);
        values.put("numeric", "");
        String[] projection = { "type" };

        // The URI returned by insert is queried back to read the stored type.
        Uri uri = this.getContentResolver().insert(CONTENT_URI_GROUP, values);
	    Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
	    c.moveToFirst();
	    String type = c.getString(0);
        c.close();
        return type;
    }
    
    /**
     * Inserts one fixed APN row and returns its _id, or -1 when insert returns null. The numeric
     * value "46002" is the mcc "460" followed by the mnc "02".
     */
    public int addApn(String groupType)
    {
          ContentValues values = new ContentValues();
          values.put("name", "YDJW");
          values.put("apn", "gajxj.cq");
          values.put("mcc", "460");
          values.put("mnc", "02");
          values.put("type", "internet");
          values.put("numeric", "46002");
          values.put("preloaded", 1);
          values.put("sort", 0);
          values.put("current", 1);        
          
          Uri newRow = this.getContentResolver().insert(APN_URI, values);
          int id = -1;
          Cursor c = null;
          if (newRow != null) 
          {
        	      // Reads the new row with a null projection, which returns all columns, and finds
        	      // _id by column name.
        	      c = getContentResolver().query(newRow, null, null, null, null);
        	      int idIndex = c.getColumnIndex("_id");
        	      c.moveToFirst();
        	      id = c.getShort(idIndex);
	          }
	          if (c != null) c.close();
          
	    return id;
    }
    
    /**
     * Walks every carrier row, logs it, and passes each row whose name equals "CMNET" to DeleteApn
     * by id; other rows are only logged.
     */
    public void queryApnId(Context context)
    {
    	String[] projection = { "_id,apn,type,name" };
        Cursor cr = context.getContentResolver().query(APN_URI, projection, null, null, null);

        while (cr != null && cr.moveToNext()) 
        {
        	String id = cr.getString(0);
        	String name = cr.getString(3);
        	
            Log.i("vpnClient", "id=" + cr.getString(0) + ", apn=" + cr.getString(1) + ", type=" + cr.getString(2) + ", name=" + cr.getString(3) + "\n");
        	
            if(name.equals("CMNET"))
            {
            	DeleteApn(context,id);
            }
            
        }
        if (cr != null) cr.close();
			
    }
    
    /**
     * A null selection deletes every row under APN_URI.
     */
    public void DeleteAllVpn(Context context)
    {
    	context.getContentResolver().delete(APN_URI, null, null);
    }
    
    /**
     * The selection is built by concatenating id, so id must be a plain number. Any exception is
     * logged and swallowed, and the caller cannot tell that the delete failed.
     */
    public void DeleteApn(Context context, String id)
    {
        try
        {  
            context.getContentResolver().delete(APN_URI, "_id = "+ id, null);  
        }
        catch(Exception e)
        { 
            Log.i("vpnClient", "Delete Apn-----------------" + e.getMessage());
        }
    }
    
    //当系统的横竖屏状态发生改变时执行
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {  
        // The platform calls this only for configuration changes the activity declares it handles;
        // any other change recreates the activity, and onCreate then starts a new install check.
        // This method only prints the orientation.
        try 
        {  
            super.onConfigurationChanged(newConfig);  
            
            //检测屏幕的方向：纵向或横向    
           if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
            {                    
                //当前为横屏
                System.out.println("Land");
            }
            else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
            {        
                //当前为竖屏
                System.out.println("Port");
            }
        } 
        catch (Exception ex) 
        {  
        }  
    }
    
    /**
     * The init progress dialog is shown before the install thread starts, so the INIT message
     * always finds a dialog to dismiss. The list is filled next, and the service is started last.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        Log.i("vpnClient","onCreate");
        
        setContentView(R.layout.main);
        
 		 // Arguments: indeterminate is true and cancelable is true.
 		 pdCheckInitVpnClient = ProgressDialog.show(vpnClient.this, "移动安全接入系统初始化", 
				 									"正在检测并初始化移动安全接入系统客户端信息,请稍候...", true,true);
 		 
         installcheck.start();
        
        vpnMainList = (ListView) findViewById(R.id.ListViewVPNMain);
        refreshListItems();        
        
        Intent vpnservice = new Intent("com.mellador.vpnClient.VPNClientService");
        // setPackage keeps this action intent inside this app; stopService in exitVpnClient builds
        // the same intent.
        vpnservice.setPackage(getPackageName());
        startService(vpnservice);
    }
    
    
    /**
     * Asks the launcher to add a shortcut that opens this activity; duplicate=false asks it not to
     * add a second shortcut with the same name. The component is the package plus "." plus
     * getLocalClassName(); for class "vpnClient" this gives "<package>.vpnClient", which is
     * correct only while the class sits directly in the app package.
     */
    private void addVPNClientShortcut()
    {
    	  Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
    	 
          //快捷方式名称  
          shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  getString(R.string.vpn_client_program_name)); 
          shortcut.putExtra("duplicate", false);
          
   	   ComponentName comp = new ComponentName(vpnClient.this.getPackageName(), vpnClient.this.getPackageName() + "." + vpnClient.this.getLocalClassName());
          shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  
          
          Intent.ShortcutIconResource iconRes =  Intent.ShortcutIconResource.fromContext(vpnClient.this, R.drawable.icon);  
          //图标  
          shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
          
          sendBroadcast(shortcut); 
    }
    	
    /**
     * A launcher that handles this broadcast removes the shortcut whose name and intent match
     * these extras; the name here comes from app_name.
     */
    private void delVPNClientShortcut()
    {
    	Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
   	    //快捷方式名称    
   	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));     
   	    
   	    String appClass = getPackageName() + "." + vpnClient.this.getLocalClassName();
   	   
   	    ComponentName comp = new ComponentName(getPackageName(), appClass);  
   	    
   	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));   
   	    
   	    sendBroadcast(shortcut); 
   }
    
   /**
    * Check if the deskLogo file had been build.
    * 
    * @return
    */
   public boolean G_IsExistsDeskLogo() 
   {
		// The marker file's existence alone records that the shortcut step ran; its content is
		// never read.
		String tCurrentPath = "/data/data/com.mellador.vpnClient/assets/deskLogo.txt";
		File	fs = new File(tCurrentPath);
	    return (fs.exists());
   }
    
    /**
     * 添加或删除桌面图标标记文件
     * 
     * @return : 标记文件是否存在
     */
    public boolean G_IsAddDeskLogo(boolean bCreate) 
    {
		// Same marker path as G_IsExistsDeskLogo. With bCreate=true the method returns true once
		// the file exists; false means creating it failed. With bCreate=false it returns false
		// once the delete succeeds.
		String tCurrentPath = "/data/data/com.mellador.vpnClient/assets/deskLogo.txt";
    	File fTemp = new File(tCurrentPath); 
    	// Make the deskLogo file.
    	if(bCreate) 
    	{
    		try 
    		{
    			// If the deskLogo had been created.
    			if (!fTemp.createNewFile()) 
				{
					// createNewFile returns false when the file already exists, so an existing
					// marker is left as it is and reported as present.
					return G_IsExistsDeskLogo();
				}
    			
    			// Writes a placeholder only; on IOException the trace is printed and the existence
    			// check below decides the result.
    			BufferedWriter bw = new BufferedWriter(new FileWriter(fTemp));
				bw.write("Test");
				bw.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    	// Delete the deskLogo file.
    	else 
    	{
       		fTemp.delete();
		}
    	return G_IsExistsDeskLogo();
    }
    
    /**
     * The activity calls this once per id, on the first showDialog, and caches the dialog until
     * removeDialog. Messages that embed versions or codes therefore hold the field values from the
     * moment the dialog was first built. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;

		switch (id) 
        {
	        case VPN_CLIENT_EXIT_DIALOG:
	        	Log.i("vpnclient","dialog");
	            dialog = new AlertDialog.Builder(vpnClient.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle(R.string.vpn_client_exit_title)
	            .setMessage(R.string.vpn_client_exit_info)
	            .setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                		// Confirming ends the whole process through exitVpnClient; cancelling
	                		// only closes the dialog.
	                		exitVpnClient();
	                }
	            })
	            .setNegativeButton("取消", new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
	            })
	            .create();
	            break;
	        
	        case VPN_CLIENT_ADD_DESKTOP_LOGO_DIALOG:
	        	dialog = new AlertDialog.Builder(vpnClient.this)
	        	.setIcon(R.drawable.alert_dialog_icon)
	        	.setTitle(R.string.vpn_client_warm_prompt_title)
	        	.setMessage(R.string.vpn_client_add_desktop_logo)
	        	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	        	{
		            public void onClick(DialogInterface dialog, int whichButton) 
		            {	            	
		            	// Both buttons create the marker, so the prompt, when shown, is answered
		            	// once; only confirm adds the shortcut.
		            	addVPNClientShortcut();
		            	G_IsAddDeskLogo(true);
		            }
	        	})
	        	.setNegativeButton("取消", new DialogInterface.OnClickListener() 
	        	{
		            public void onClick(DialogInterface dialog, int whichButton) 
		            {
		            	G_IsAddDeskLogo(true);
		            }
	        	})
	        	.create();
	            break;
	            
	        case UPDATE_INFO_NO_CARD_DIALOG:
        		Log.i("vpnclient","dialog");
            	dialog = new AlertDialog.Builder(vpnClient.this)
            	.setIcon(R.drawable.alert_dialog_icon)
            	.setTitle(R.string.vpn_client_update_dialog_title)
            	.setMessage(R.string.vpn_client_dialog_no_card)
            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
            	{
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
            	})
            	.create();
	        	break;
	        	
	        case UPDATE_INFO_DOWNLOAD_VERSIONFILE_FAIL_DIALOG:
            	dialog = new AlertDialog.Builder(vpnClient.this)
            	.setIcon(R.drawable.alert_dialog_icon)
            	.setTitle(R.string.vpn_client_update_dialog_title)
            	.setMessage("下载版本信息文件失败(0x"+Long.toHexString(uRet_GetVersiontxt)+")!")
            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
            	{
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
            	})
            	.create();
            	break;
        	
	        case UPDATE_INFO_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG:
            	dialog = new AlertDialog.Builder(vpnClient.this)
            	.setIcon(R.drawable.alert_dialog_icon)
            	.setTitle(R.string.vpn_client_update_dialog_title)
            	.setMessage("升级包信息文件有错误，版本不正确("+cRemoteVersion+")!")
            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
            	{
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
            	})
            	.create();
            	break; 
	            case UPDATE_INFO_REMOTE_VERSION_LOWER_DIALOG:
	            	dialog = new AlertDialog.Builder(vpnClient.this)
	            	.setIcon(R.drawable.alert_dialog_icon)
	            	.setTitle(R.string.vpn_client_update_dialog_title)
	            	.setMessage("远程版本("+cRemoteVersion+")比本地版本("+cLocalVersion+")低，您无需升级!")
	            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	            	{
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
	            	})
	            	.create();
	                break;
	            case UPDATE_INFO_REMOTE_IN_VERSION_LOWER_DIALOG:
	            	dialog = new AlertDialog.Builder(vpnClient.this)
	            	.setIcon(R.drawable.alert_dialog_icon)
	            	.setTitle(R.string.vpn_client_update_dialog_title)
	            	.setMessage("远程内部版本("+cRemoteBuild+")比本地内部版本("+cLocalBuild+")低，您无需升级!")
	            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	            	{
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
	            	})
	            	.create();
	                break;
	            case UPDATE_INFO_REMOTE_LOCAL_VERSION_EQUAL_DIALOG:
	            	dialog = new AlertDialog.Builder(vpnClient.this)
	            	.setIcon(R.drawable.alert_dialog_icon)
	            	.setTitle(R.string.vpn_client_update_dialog_title)
	            	.setMessage("您当前的移动安全接入系统客户端版本(Version: "+cLocalVersion+", Build: "+ cLocalBuild+")已经是最新的.")
	            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	            	{
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
	            	})
	            	.create();
	                break;
	            case UPDATE_INFO_DOWNLOAD_VPN_UPDATE_PACKAGE_FAIL_DIALOG:
	            	dialog = new AlertDialog.Builder(vpnClient.this)
	            	.setIcon(R.drawable.alert_dialog_icon)
	            	.setTitle(R.string.vpn_client_update_dialog_title)
	            	.setMessage("下载移动安全接入系统客户端升级安装文件失败(0x"+Long.toHexString(uRet_UpdatePKG)+")")
	            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	            	{
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
	            	})
	            	.create();
	                break;
	            case UPDATE_INFO_Get_REMOTE_PACKAGE_SIZE_FAIL_DIALOG:
	            	dialog = new AlertDialog.Builder(vpnClient.this)
	            	.setIcon(R.drawable.alert_dialog_icon)
	            	.setTitle(R.string.vpn_client_update_dialog_title)
	            	.setMessage("获取移动安全接入系统客户端升级安装文件大小失败(0x"+Long.toHexString(uRet_UpdatePKGSize)+")")
	            	.setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() 
	            	{
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
	            	})
	            	.create();
	                break;
        }
		return dialog;
    }

	 /**
	  * Adds only the update and quit items, with ids ITEM_VPNCLIENT_UPDATE and
	  * ITEM_VPNCLIENT_QUIT, which onOptionsItemSelected switches on.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) 
	 {
		 super.onCreateOptionsMenu(menu);
		 menu.add(Menu.NONE, ITEM_VPNCLIENT_UPDATE, 0, "更新");
		 menu.findItem(ITEM_VPNCLIENT_UPDATE).setIcon(R.drawable.update);
		 menu.add(Menu.NONE, ITEM_VPNCLIENT_QUIT, 0, "退出");
		 menu.findItem(ITEM_VPNCLIENT_QUIT).setIcon(R.drawable.helps);
		 return true; 
	 }

	/**
	 * The help case runs only for an item with id 53; onCreateOptionsMenu adds no such item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		 switch (item.getItemId()) 
		 {    	
		 	case ITEM_VPNCLIENT_UPDATE:    		
		 		actionClickMenuUpdateVpnClient();    	
		 		break;    	
		 	case ITEM_VPNCLIENT_HELP:    		
		 		actionClickMenuHelpVpnClient();    	
		 		break;    	
		 	case ITEM_VPNCLIENT_QUIT: 
		 		actionClickMenuQuitVpnClient();    	
		 		break;
		 		
		 	default:    	
		 		break;
		 }
	 return super.onOptionsItemSelected(item);
	 }
	
	/**
	 * Starts a new update check; each call creates the progress dialog and then a new worker
	 * thread.
	 */
	private void actionClickMenuUpdateVpnClient()
	{
		// the result dialogs show this check's codes and versions, not the last check's
		for (int id = UPDATE_INFO_DOWNLOAD_VERSIONFILE_FAIL_DIALOG; id <= UPDATE_INFO_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG; id++)
		{
			// Runs for ids 101 through 107, each in turn.
			removeDialog(id);
		}
		// Indeterminate and not cancelable; the worker's UPDATE_EXIT message is what closes it.
		pdCheckUpdateVpnClient = ProgressDialog.show(vpnClient.this, "移动安全接入系统客户端升级", 
				"正在检测,请稍候...", true,false);
		
		 // When the previous thread is still alive, the 10 ms pause does not wait for it to end,
		 // so the old and new runs can overlap.
		 if(updateclient.isAlive())
		 {
			 Log.i("vpnClient","stop update client thread");
			 
			 try {
				 updateClientTHD.stopRequest();
				 Thread.sleep(10);
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 
			 Log.i("vpnClient","start update client thread");
			 updateclient = new Thread(new vpnUpdateClientThread());
			 updateclient.start();
		 }
		 else
		 {
			 Log.i("vpnClient","start update client thread");
			 updateclient = new Thread(new vpnUpdateClientThread());
			 updateclient.start();
		 }
	}
	
	/**
	 * Only changes the window title.
	 */
	private void actionClickMenuHelpVpnClient()
	{
		setTitle("移动安全接入系统帮助");
	}
	
	/**
	 * Only asks for confirmation; the exit itself runs from the dialog's confirm button.
	 */
	private void actionClickMenuQuitVpnClient()
	{
		setTitle("移动安全接入系统退出");
		showDialog(VPN_CLIENT_EXIT_DIALOG);
	}
	
	/**
	 * Teardown order: start a disconnect thread, pause 100 ms, stop the client service, cancel its
	 * notification, call restartPackage on this package, bring the home screen forward, then end
	 * the process with System.exit.
	 */
	private void exitVpnClient()
	{
		Log.d("vpnClient","exit vpn");
		
		// The inner class needs an outer VPNClientService object; new creates a fresh object here,
		// separate from the service that is running.
		VPNClientService.vpnDisconnectThread vpnDisConnectTHD = new VPNClientService().new vpnDisconnectThread();
		Thread vpnDisconnect = new Thread(vpnDisConnectTHD);
		
		if(vpnDisconnect.isAlive())
		 {
			 try {
				 vpnDisConnectTHD.stopRequest();
				 Thread.sleep(10);
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 
			 Log.d("vpnClient","receive CMD_STOP 1 command");
			 vpnDisconnect= new Thread(new VPNClientService().new vpnDisconnectThread());
			 vpnDisconnect.start();
		 }
		 else
		 {
			 Log.i("vpnClient","receive CMD_STOP 2 command");
			 vpnDisconnect= new Thread(new VPNClientService().new vpnDisconnectThread());
			 vpnDisconnect.start();
		 }
	
		 // Gives the disconnect thread a 100 ms head start before the service stops and the
		 // process exits; nothing waits for it to finish.
		 try {
			 Thread.sleep(100);
		 } catch (InterruptedException e) {
		 }
	     
        stopService(new Intent("com.mellador.vpnClient.VPNClientService").setPackage(getPackageName()));
    	NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	// The notification is cancelled by the id R.string.local_service_started, so the code that
    	// posts it must use the same id.
    	nm.cancel(R.string.local_service_started);
    	Log.i("vpnClient","stop VPNClientService");
    	
		
    	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
    	
    	am.restartPackage(this.getPackageName());
    	
    	// NEW_TASK is needed to start the home screen as a separate task just before System.exit
    	// ends this process.
    	Intent startMain = new Intent(Intent.ACTION_MAIN);     
    	startMain.addCategory(Intent.CATEGORY_HOME);     
    	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
    	startActivity(startMain);      
    	System.exit(0);
	}
	
	/**
	 * Rebuilds the row data, binds it to the list, registers this activity as the click listener
	 * and selects the first row.
	 */
	private void refreshListItems() 
	{
        vpnlist = buildListForSimpleAdapter();
        // The from and to arrays pair by index: name to R.id.name, desc to R.id.desc, img to
        // R.id.img. The img values are drawable resource ids, which the adapter shows as images.
        SimpleAdapter notes = new SimpleAdapter(this,vpnlist, R.layout.item_row,
                new String[] { "name", "desc", "img" },
                new int[] { R.id.name, R.id.desc ,R.id.img});
        vpnMainList.setAdapter(notes);
        vpnMainList.setOnItemClickListener(this);
        vpnMainList.setSelection(0);
	}
	
	/**
	 * The order of the add calls sets rows 0 to 3, which onItemClick maps to screens, so reorder
	 * both together. The capacity of 3 is only a hint; the list grows to 4.
	 */
	private  List<Map<String, Object>> buildListForSimpleAdapter()
	{
		List<Map<String, Object>> vpnlisttmp = new ArrayList<Map<String, Object>>(3);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name",  "连接");
        map.put("desc",  "显示连接过程和必要的信息");
        map.put("img",  R.drawable.network);
        vpnlisttmp.add(map);
        
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("name",  "设置");
        map1.put("desc",  "用户配置连接服务器地址，端口等信息");
        map1.put("img",  R.drawable.setting);
        vpnlisttmp.add(map1);
        
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name",  "诊断");
        map2.put("desc",  "显示连接诊断过程和结果信息");
        map2.put("img",  R.drawable.view);
        vpnlisttmp.add(map2);
        
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("name",  "关于");
        map3.put("desc",  "显示客户端版本相关的信息");
        map3.put("img",  R.drawable.software);
        vpnlisttmp.add(map3);
        
        return vpnlisttmp;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
        // Positions follow buildListForSimpleAdapter: 0 connect, 1 settings, 2 diagnostics, 3
        // about.
        switch (position) 
        {
	        case 0:
	        	Intent intent = new Intent(vpnClient.this, vpnLogin.class);   
	        	vpnClient.this.startActivity(intent);  
	            break;
	        case 1:
	        	Intent intent1 = new Intent(vpnClient.this, vpnSetting.class);   
	        	vpnClient.this.startActivity(intent1);  
	            break;
	        case 2:
	        	Intent intent2 = new Intent(vpnClient.this, vpnTest.class);   
	        	vpnClient.this.startActivity(intent2);  
	            break;
	        case 3:
	        	Intent intent3 = new Intent(vpnClient.this, vpnVersionInfo.class);   
	        	vpnClient.this.startActivity(intent3);  
	            break;
	        default:   
	        	break;
         }
    }
 
    // 下载文件到指定路径
    protected boolean downLoadFile(String httpUrl, String apkFilePath) 
    { 
	             // Returns true once the response body has been copied into apkFilePath, replacing
	             // any existing file. Returns false for a malformed URL, a status of 400 or above,
	             // or an IOException. It runs on the update worker thread.
	             URL myURL = null;
	              try 
				  { 
					myURL = new URL(httpUrl);
				  }
		          catch (MalformedURLException e) 
		          {
					e.printStackTrace();
					return false;
				  }
				     
				  try 
				  {
					
					//打开url连接
					HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
					
					//获取url中的文件流
					InputStream is = conn.getInputStream();
					
					//以输出流的形式打开一个文件
					FileOutputStream fos = new FileOutputStream(new File(apkFilePath));
					
					//定义256个字节的缓冲区
					int numRead; 
		            // The body is copied in 256-byte chunks until read returns 0 or less; it
		            // returns -1 at end of stream.
		            byte[] buf = new byte[256];
		            
		            conn.connect();
		            if (conn.getResponseCode() >= 400)
		            {
                        Toast.makeText(vpnClient.this, "连接超时", Toast.LENGTH_SHORT).show();
                        return false;
                    }
		            else
		            {
			            //每次读取一个缓冲区并写入文件
			            while (is != null)
			            {
			                numRead = is.read(buf);
			                if (numRead <= 0)
			                {
			                    break;
			                }
			                fos.write(buf, 0, numRead);
			            }
			            
			            // On success the connection and both streams are closed here.
			            conn.disconnect();
			            fos.close();
			            is.close();
		            }
            	}
				catch (IOException e) 
				{
					e.printStackTrace();
	    			return false;
				}

	    return true;
    }
    
    // 文件的MD5(十六进制), 读取失败时为空串
    private static String getFileMd5Hash(String filePath)
    {
    	try
    	{
    		// Hashes in 256-byte chunks. Any exception, including a missing file, yields the empty
    		// string, which never equals a non-empty expected hash, so verification then fails.
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		InputStream is = new FileInputStream(filePath);
    		int numRead;
    		byte[] buf = new byte[256];
    		while ((numRead = is.read(buf)) > 0)
    		{
    			md.update(buf, 0, numRead);
    		}
    		is.close();
    		// The signum 1 makes BigInteger read the digest as positive, and %032x pads it to 32
    		// hex digits, so a digest starting with byte 0x0a prints as "0a…" rather than losing a
    		// digit.
    		return String.format("%032x", new BigInteger(1, md.digest()));
    	}
    	catch (Exception e)
    	{
    		return "";
    	}
    }
    
    /**
     * Runnable for the first-run setup; onCreate starts it once per activity instance through
     * installcheck.
     */
    public class vpnInstallInitilizeThread implements Runnable
	{
    	private Thread runThread;
		private volatile boolean stopRequested;
		
		/**
		 * Sets the flag and interrupts the running thread, but only once run has recorded
		 * runThread; calling it earlier interrupts nothing.
		 */
		public void stopRequest()
		{
			stopRequested = true;
			if (runThread != null)
			{
				runThread.interrupt();
			}
		}
    	
    	/**
    	 * Steps: extract the bundled files when config.ini is missing, do the first-run
    	 * permissions and device record, close the init dialog, then request the desktop shortcut
    	 * if the marker file is absent.
    	 */
    	public void run()
    	{
    		runThread = Thread.currentThread();
    		stopRequested = false;
    		
    		//config.ini 不存在时从安装包中解压资源
    		boolean bFirstRun = !new File(m_vpnInstallPath+"assets/config.ini").exists();
    		// bFirstRun, computed just above, is taken before extraction, so it stays true for the
    		// rest of this run even after extraction creates config.ini.
    		try
    		{
    		    m_checkedFile =new File(m_vpnInstallPath+"assets/config.ini");
    			if(!m_checkedFile.exists())
    	 		{
    	 			String androidReleaseVersion = Build.VERSION.RELEASE;
    	 			// Keeps the first three characters, so "2.1.1" gives "2.1" and "4.0.3" gives
    	 			// "4.0"; a release string shorter than three characters makes substring throw,
    	 			// which the catch below handles.
    	 			androidReleaseVersion= androidReleaseVersion.substring(0, 3);
    	 			
    	 			// Releases 1.4 to 2.1 read the APK from /data/app/<package>.apk. Later
    	 			// releases use the ASEC pkg.apk when it exists and /data/app/<package>-1.apk
    	 			// otherwise; each path is passed with the app data directory to
    	 			// ZipUtils.upZipFile.
    	 			if(androidReleaseVersion.equals("1.4")||androidReleaseVersion.equals("1.5")||androidReleaseVersion.equals("1.6")||
    	 					androidReleaseVersion.equals("1.7")||androidReleaseVersion.equals("1.8")||androidReleaseVersion.equals("1.9")||
    	 					androidReleaseVersion.equals("2.0")||androidReleaseVersion.equals("2.1"))
    	 			{
    	 				Log.i("vpnClient","unzip /data/app/com.mellador.vpnClient.apk begin");
    	 				File apk = new File("/data/app/com.mellador.vpnClient.apk");    
    	 				ZipUtils.upZipFile(apk, "/data/data/com.mellador.vpnClient/");
    	 				Log.i("vpnClient","unzip /data/app/com.mellador.vpnClient.apk end");
    	 			}
    	 			else
    	 			{
	    	 			File m_apkfile =new File("/mnt/asec/com.mellador.vpnClient-1/pkg.apk");
	    	 			
	    	 			if(m_apkfile.exists())
	    	 			{
	    	 				Log.i("vpnClient","unzip /mnt/asec/com.mellador.vpnClient-1/pkg.apk begin");
		    	 			File apk = new File("/mnt/asec/com.mellador.vpnClient-1/pkg.apk");    
		    	 			ZipUtils.upZipFile(apk, "/data/data/com.mellador.vpnClient/");
		    	 			Log.i("vpnClient","unzip /mnt/asec/com.mellador.vpnClient-1/pkg.apk end");
	    	 			}
	    	 			else
	    	 			{
	    	 				Log.i("vpnClient","unzip /data/app/com.mellador.vpnClient-1.apk begin");
		    	 			File apk = new File("/data/app/com.mellador.vpnClient-1.apk");    
		    	 			ZipUtils.upZipFile(apk, "/data/data/com.mellador.vpnClient/");
		    	 			Log.i("vpnClient","unzip /data/app/com.mellador.vpnClient-1.apk end");
		    	 		}
	    	 			
    	 			}
    			}
    		}
    		catch (Exception x) 
    		{
				 x.printStackTrace();
				 // Sets the interrupt flag again, so the sleep in the next
				 // updateProgressDialogMessage throws at once and is swallowed; the init dialog
				 // then closes without the usual one-second pause.
				 Thread.currentThread().interrupt(); 
    		}
    		
    		//首次运行: 设置程序的执行权限, 记录设备型号和IMEI
    		if (bFirstRun)
    		{
				 CMDExecute cmdexe = new CMDExecute();
				 // Mode 755 gives the owner read, write and execute and everyone else read and
				 // execute, so the two bundled binaries can run.
				 String[] args = new String[]{"chmod", "755", "/data/data/com.mellador.vpnClient/assets/tisproxy"};
				 String results = "";
				 
	    	     String[] tisvpn_args = new String[]{"chmod", "755", "/data/data/com.mellador.vpnClient/assets/tisvpn"};
	    	     	
	    	 	 try 
	    	 	 {
						// results keeps only the second command's output, which is the one logged
						// below.
						results = cmdexe.run(args,"/data/data/com.mellador.vpnClient/assets");
						results = cmdexe.run(tisvpn_args,"/data/data/com.mellador.vpnClient/assets");
						
						//将设备型号和IMEI追加写入Res.ini
						File m_ResFile = new File(m_vpnInstallPath+"assets/Res.ini");
						// Created when missing; the writer below opens it in append mode, so
						// earlier lines are kept, and each first run adds another model and IMEI
						// pair.
						if(!m_ResFile.exists())
						{
							System.out.println(m_vpnInstallPath+"assets/Res.ini not exist");
							m_ResFile.createNewFile();
						}
						
						TelephonyManager mPhone =(TelephonyManager)vpnClient.this.getSystemService(TELEPHONY_SERVICE);
						
						// String concatenation writes "null" if no device id is returned.
						String PhoneIMEI = mPhone.getDeviceId();								
						
						String PhoneMODEL = Build.MODEL;
						// Spaces become dashes and CRLF ends the line, so a model "Model X" gives
						// "PhoneMODEL=Model-X\r\nPhoneIMEI=<id>\r\n".
						PhoneMODEL = PhoneMODEL.replace(" ", "-") + "\r\n";
						
						String PhoneInfo = "PhoneMODEL=" + PhoneMODEL + "PhoneIMEI=" + PhoneIMEI +"\r\n";
						
						FileWriter fwPhoneVersion = new FileWriter(m_ResFile,true);
						fwPhoneVersion.write(PhoneInfo);
						fwPhoneVersion.close();
	    	 	 } 
	    	 	 catch (IOException e) 
	    	 	 {
	    	 		e.printStackTrace();
				 }
						        
				 Log.d("vpnClient","chmod 755 tisproxy;chmod 755 tisvpn, result="+results);
			}
    		
    		// Closes the init dialog only after the first-run work, followed by the usual
    		// one-second pause.
    		updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_INIT);
    		
    		// Once the marker exists, later launches never request the shortcut again.
    		if(!G_IsExistsDeskLogo())
    		{
    			Log.d("vpnClient", "add desktop logo");
    			addVPNClientShortcut();
    			G_IsAddDeskLogo(true);
            }
    	}
	}
    
    
    /**
	 * 更新线程
	 *
	 */
	public class vpnUpdateClientThread implements Runnable
	{
		private Thread runThread;
		private volatile boolean stopRequested;
		
		/**
		 * Same rule as the install thread: only a run that has already recorded runThread gets
		 * interrupted, which cuts short a pending sleep.
		 */
		public void stopRequest()
		{
			stopRequested = true;
			if (runThread != null)
			{
				runThread.interrupt();
			}
		}
		
		/**
		 * One full update check per run. Each early return skips the final UPDATE_EXIT because it
		 * has already sent one. Including the first sleep, a check that downloads a newer version
		 * spends about ten seconds in pauses, across nine progress steps, before the installer
		 * opens.
		 */
		public void run()
		{
			runThread = Thread.currentThread();
			stopRequested = false;
			
			try
			{
				// The one-second pause lets the progress dialog appear first; an interrupt during
				// it is ignored.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
			
			try
			{
				 // The whole check needs mounted external storage because the package is saved
				 // under /sdcard; without it, only the no-card dialog is shown.
				 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
				 { 
					 updateProgressDialogMessage(mInstallCheckHandler, ITEM_SD_STATUS);
	
					 // Holds major, minor and patch; the packed value stays -1 when the local
					 // version lookup fails.
					 int[] dwLocalVersion = new int[3];
					 int dwLocalVersionFinal = -1;
					 
					 cLocalVersion ="Version"; // Product Version
					 cLocalBuild = "build"; // Product Internal Version
					 
					 uRet_LocalVersion = 1;
					 
					 clientCoreJNI clientcorejniInterface = new clientCoreJNI();	        
					 // The core is initialised before the config and info lookups; the SERVER
					 // setting supplies the host for both download URLs.
					 clientcorejniInterface.CC_Init(0);	 
	        
					 // server name from config
					 String cServerName = clientcorejniInterface.CC_GetSettingFromConfig("SERVER");
					  
					 updateProgressDialogMessage(mInstallCheckHandler, ITEM_LOCAL_VPN_CLIENT_VERSION_INFO);
					 // The result array holds the status at [0] and the value at [1].
					 // Integer.valueOf throws on a non-numeric status, which sends control to the
					 // outer catch.
					 String[] cLocalVersionArray= clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_FROM_RES, cLocalVersion);
					 
					 uRet_LocalVersion = Integer.valueOf(cLocalVersionArray[0]);
					 
					 if (uRet_LocalVersion == 0)
					 {
						 cLocalVersion = cLocalVersionArray[1];
						 Log.d("vpnClient","Get cLocalVersion "+cLocalVersion);
						 
						 int iVersionaIndex = 0;
						 int iVersionbIndex = cLocalVersion.indexOf(".", 0);
						 dwLocalVersion[0] = Integer.valueOf(cLocalVersion.substring(iVersionaIndex, iVersionbIndex));
						 iVersionaIndex = iVersionbIndex + 1;
						 iVersionbIndex = cLocalVersion.indexOf(".", iVersionaIndex);
						 dwLocalVersion[1] = Integer.valueOf(cLocalVersion.substring(iVersionaIndex, iVersionbIndex));
						 iVersionaIndex = iVersionbIndex + 1;
						 iVersionbIndex = cLocalVersion.length();
						 dwLocalVersion[2] = Integer.valueOf(cLocalVersion.substring(iVersionaIndex, iVersionbIndex));
		            	 
						 //version number convert to int
		            	 dwLocalVersionFinal = dwLocalVersion[0]*65536 +dwLocalVersion[1]*256+  
		     												dwLocalVersion[2]*1;
		                
		            	 // Packing is major*65536 + minor*256 + patch, so "2.1.5" gives 131072 +
		            	 // 256 + 5 = 131333. The packed order matches version order only while
		            	 // minor and patch stay below 256.
		            	 Log.d("vpnClient","Get dwLocalVersionFinal "+dwLocalVersionFinal);
					 }
			 
			 		 // Reset on every run so an earlier check's build number cannot leak into this
			 		 // comparison.
			 		 dwLocalBuild = 0;
			 
					 uRet_LocalBuild = 1;

					 String [] cLocalBuildArray = clientcorejniInterface.CC_Info_Get(vpnIntentParam.CC_INFO_TYPE_FROM_RES, cLocalBuild);
					 
					 uRet_LocalBuild = Integer.valueOf(cLocalBuildArray[0]);
					
					 if (uRet_LocalBuild == 0)
					 {
						 cLocalBuild = cLocalBuildArray[1];     
						 Log.d("vpnClient","Get cLocalBuild "+cLocalBuild);
		            	               
						 // A non-numeric build makes valueOf throw and ends the check in the outer
						 // catch.
						 dwLocalBuild = Integer.valueOf(cLocalBuild);         
					 }

					 //get version.txt from server
					 String cRemoteVersionFileName = "/version.txt"; 		// Remote Version File FullName
					 // Passed to the native fetch as its size argument; replaced by the size from
					 // the result at [2].
					 int   iVersionFileContentSize = 1024;
					 String cVersionFileContent = "";
					 
					 updateProgressDialogMessage(mInstallCheckHandler, ITEM_DOWNLOAD_VERSIONFILE_INFO);
					 
					 String cPlantform = "android";
					 
					 String cUpdateInfoFilePathName = "http://"+ cServerName + ":80" +"/clientupdate/" + cPlantform + cRemoteVersionFileName;
			
					 int iCoder = 0;
					 int iEncoder = 1;
					 
					 uRet_GetVersiontxt = 1;
					 
					 // The result array holds the status at [0], the content at [1] and the size
					 // at [2]; iCoder and iEncoder are passed through unchanged.
					 String [] cVersionFileContentArry = clientcorejniInterface.CC_HTTP_File_GetContent(cUpdateInfoFilePathName, iCoder, iEncoder, iVersionFileContentSize);
					 
					 uRet_GetVersiontxt = Integer.valueOf(cVersionFileContentArry[0]);
					 
					 // Non-empty content counts as success whatever the status, so the failure
					 // path runs only when the content is empty and the status is non-zero.
					 if (cVersionFileContentArry[1].length() > 0)
						 uRet_GetVersiontxt = 0;
					
					 // On failure the progress dialog is closed first, then the dialog that prints
					 // uRet_GetVersiontxt in hex is shown.
					 if (uRet_GetVersiontxt != 0)
					 {
						 Log.d("vpnClient","Get Versiontxt uRet = "+uRet_GetVersiontxt);
						
						 updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);
						 
						 updateProgressDialogMessage(mInstallCheckHandler, ITEM_DOWNLOAD_VERSIONFILE_FAIL_DIALOG);

						 return;
					 }
					 else
					 {
						 cVersionFileContent = cVersionFileContentArry[1];
						 iVersionFileContentSize = Integer.valueOf(cVersionFileContentArry[2]);
						 
					     Log.d("vpnClient","update package version file size is "+iVersionFileContentSize+" bytes");
					     
						 updateProgressDialogMessage(mInstallCheckHandler, ITEM_UPDATE_PACKAGE_SOFTNUM);
						 
						 //begin parse version file
						 int dwRemoteVersionFinal = -1;
						 int [] dwRemoteVersion = new int[3];
						 
						 String cRemoteVersionMatchString = "Version=";
						 
						 // Each value is the text after "Key=" up to the next CRLF, taken from the
						 // first occurrence anywhere in the file. If no CRLF follows, indexOf
						 // returns -1, substring throws, and the check ends in the params-error
						 // dialog.
						 int iVersionStart = cVersionFileContent.indexOf(cRemoteVersionMatchString, 0);
						 if (iVersionStart != -1 )
						 {
		            		  int iVersionEnd = cVersionFileContent.indexOf("\r\n", iVersionStart);
		            		  
		            		  cRemoteVersion = cVersionFileContent.substring(iVersionStart + cRemoteVersionMatchString.length(),iVersionEnd); 
		            		  Log.d("vpnClient","Get cRemoteVersion "+cRemoteVersion);
		            		  
		            		  // A value longer than 20 characters stops the check with the
		            		  // params-error dialog, which shows this text.
		            		  if (cRemoteVersion.length() > 20)
		            			  
		            		  {
		            		  	updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);
		            			  
		            			  updateProgressDialogMessage(mInstallCheckHandler, ITEM_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG);
		            			  return;
		            		  }
		            		  // Parsed with the same "a.b.c" rules as the local version, and
		            		  // packed the same way below.
		            		  int iVersionaIndex = 0;
		            		  int iVersionbIndex = cRemoteVersion.indexOf(".", iVersionaIndex);
		            		  dwRemoteVersion[0] = Integer.valueOf(cRemoteVersion.substring(iVersionaIndex, iVersionbIndex));
		            		  iVersionaIndex = iVersionbIndex + 1;
		            		  iVersionbIndex = cRemoteVersion.indexOf(".", iVersionaIndex);
		            		  dwRemoteVersion[1] = Integer.valueOf(cRemoteVersion.substring(iVersionaIndex, iVersionbIndex));
		            		  iVersionaIndex = iVersionbIndex + 1;
		            		  iVersionbIndex = cRemoteVersion.length();
		            		  dwRemoteVersion[2] = Integer.valueOf(cRemoteVersion.substring(iVersionaIndex, iVersionbIndex));
		            		  
		            		  //version number convert to int
		            		  dwRemoteVersionFinal = dwRemoteVersion[0]*65536 +dwRemoteVersion[1]*256+  
		             												dwRemoteVersion[2]*1;
		                             
		            		  // dwRemoteVersionFinal stays -1 when version.txt has no Version=
		            		  // key.
		            		  Log.d("vpnClient","Get dwRemoteVersionFinal "+dwRemoteVersionFinal);
						 }
				 
						 // 0 when build= is absent; a non-numeric value throws below and ends in
						 // the outer catch.
						 int dwRemoteBuild = 0;
				 
						 String cRemoteBuildMatchString = "build=";
						 
						 int iBuildStart = cVersionFileContent.indexOf(cRemoteBuildMatchString, 0);
						 if (iBuildStart != -1 )
						 {
		            		  int iBuildEnd = cVersionFileContent.indexOf("\r\n", iBuildStart);
		            		  
		            		  cRemoteBuild = cVersionFileContent.substring(iBuildStart + cRemoteBuildMatchString.length(),iBuildEnd);
		            		  dwRemoteBuild = Integer.valueOf(cRemoteBuild);
		            		  Log.d("vpnClient","Get cRemoteBuild "+cRemoteBuild);
						 }

						 String cRemoteFileName = "";
						 String cRemoteFileNameMatchString = "UpdateFileName=";
						 
						 int iFileStart = cVersionFileContent.indexOf(cRemoteFileNameMatchString,0);
						 // Without an UpdateFileName= key the package name falls back to
						 // "vpnClient.apk".
						 if (iFileStart != -1 )
						 {
		            		  int iFileNameEnd = cVersionFileContent.indexOf("\r\n", iFileStart);
		            		  
		            		  cRemoteFileName = cVersionFileContent.substring(iFileStart + cRemoteFileNameMatchString.length(),iFileNameEnd);
		            		  Log.d("vpnClient","Get cRemoteFileName "+cRemoteFileName);
						 }
						 else
						 {
							// default update file name
							cRemoteFileName = "vpnClient.apk";
							Log.d("vpnClient","default cRemoteFileName "+cRemoteFileName);
						 }
		            	 
						 // An empty value, meaning the key is absent, skips MD5 verification after
						 // the download.
						 String cRemoteFileMD5 = "";
						 String cRemoteFileMD5MatchString ="UpdateFileMD5=";
		            	 
						 int iFileMD5Start = cVersionFileContent.indexOf(cRemoteFileMD5MatchString,0);
						 if (iFileMD5Start != -1)
						 {
							 int iFileMD5End =cVersionFileContent.indexOf("\r\n",iFileMD5Start);
		            		  
							 cRemoteFileMD5 =cVersionFileContent.substring(iFileMD5Start + cRemoteFileMD5MatchString.length(),iFileMD5End);
		            		 Log.d("vpnClient","Get cRemoteFileMD5 "+cRemoteFileMD5);
						 }
		            	 
						 
						 // The command is only parsed and logged here.
						 String cRemoteCommand = "";
						 String cRemoteCommandMatchString ="UpdateFileCommand=";
		            	 
						 int iCommandStart = cVersionFileContent.indexOf(cRemoteCommandMatchString,0);
						 if (iCommandStart != -1)
						 {
		            		  int iCommandEnd =cVersionFileContent.indexOf("\r\n",iCommandStart);
		            		  
		            		  cRemoteCommand =cVersionFileContent.substring(iCommandStart + cRemoteCommandMatchString.length(),iCommandEnd);
		            		  Log.d("vpnClient","Get cRemoteCommand "+cRemoteCommand);
		            	 }
						 
						 // Example: local 2.1.5 (131333) build 40 against remote 2.1.5 build 42
						 // gives equal versions with a higher remote build, so no branch returns
						 // and the download follows. A remote 2.2.0 (131584) takes the else branch
						 // and also downloads. When the local lookup failed and Version= is
						 // missing, both values are -1 and the builds decide.
						 if (dwRemoteVersionFinal < dwLocalVersionFinal)
						 {	
							 updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);
							 
							 updateProgressDialogMessage(mInstallCheckHandler, ITEM_REMOTE_VERSION_LOWER_DIALOG);
							 return;
						 } 
						 else if (dwRemoteVersionFinal == dwLocalVersionFinal )
						 {
							 // Only a lower or equal remote build ends the check; a higher build
							 // falls through to the download with no progress message.
							 if (dwRemoteBuild < dwLocalBuild)
							 {	
								 updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);
								 
								 updateProgressDialogMessage(mInstallCheckHandler, ITEM_REMOTE_IN_VERSION_LOWER_DIALOG);
								 return;
							 }
							 else  if (dwRemoteBuild == dwLocalBuild)
							 {	
								 updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);
								 
								 updateProgressDialogMessage(mInstallCheckHandler, ITEM_REMOTE_LOCAL_VERSION_EQUAL_DIALOG);
								 return;
							 } 
						 }//version number compare than end
						 else
						 {
							 // Value 19 reaches the handler case written under
							 // ITEM_Get_REMOTE_PACKAGE_SIZE_FAIL, whose text the progress dialog
							 // then shows.
							 updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_PACKAGE_UPDATE);
						 }
		            	 
		            	 	//download start
		            	 	uRet_UpdatePKGSize = 1;

							//download the update file named in version.txt
		            	 	String cURL = "http://"+ cServerName + ":80" +"/clientupdate/" + cPlantform + "/" + cRemoteFileName;
							
							// The URL uses the full UpdateFileName value, which may contain a
							// subpath.
							updateProgressDialogMessage(mInstallCheckHandler, ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE);
							
							// Only the last path part is kept, so "pkg/client.apk" is saved as
							// "/sdcard/client.apk", replacing any earlier file of that name.
							String fileName = "/sdcard/" + new File(cRemoteFileName).getName();
							
							boolean ok = downLoadFile(cURL, fileName);
							if (ok && cRemoteFileMD5.length() > 0)
							{
								// The comparison ignores case, so upper-case hex in version.txt
								// matches the lower-case hash.
								ok = cRemoteFileMD5.equalsIgnoreCase(getFileMd5Hash(fileName));
							}
							// A failed download or an MD5 mismatch shows the failure dialog, which
							// prints uRet_UpdatePKG in hex.
							if (!ok)
							{
								updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);
								
								updateProgressDialogMessage(mInstallCheckHandler, ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE_FAIL_DIALOG);
								return;
							}else 
							{                      
								// Three steps, each with its one-second pause: finished, install
								// starting, progress closed; only then is the installer opened.
								updateProgressDialogMessage(mInstallCheckHandler, ITEM_DOWNLOAD_VPN_UPDATE_PACKAGE_FINISH);
								
								updateProgressDialogMessage(mInstallCheckHandler, ITEM_BEGIN_INSTALL_UPDATE_PACKAGE);
								
								updateProgressDialogMessage(mInstallCheckHandler, ITEM_VPNCLIENT_UPDATE_EXIT);

								// ACTION_VIEW with the package-archive MIME type hands the saved
								// file to the package installer, where the user confirms the
								// install.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// 执行的数据类型
				                intent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
				                startActivity(intent);
							}
							//download end
				 }
			 	}
			 else
			 {
				 Log.d("vpnclient","no SD/TF card");
				 // Sent directly, without the one-second pause.
				 mInstallCheckHandler.sendEmptyMessage(ITEM_NO_CARD_DIALOG);
			 }
			}
			catch (Exception x) 
			{
				x.printStackTrace();
				// Any exception in the check, such as bad number parsing, a missing CRLF or an
				// error from the native core, ends with the params-error dialog showing whatever
				// cRemoteVersion holds.
				mInstallCheckHandler.sendEmptyMessage(ITEM_DOWNLOAD_VERSIONFILE_PARAMS_ERROR_DIALOG);
				// Sets the interrupt flag again; nothing after this point sleeps.
				Thread.currentThread().interrupt();
            }
			
			// Reached after the no-card path, the exception path and the installer hand-off; it
			// closes the progress dialog, which may already be closed.
			mInstallCheckHandler.sendEmptyMessage(ITEM_VPNCLIENT_UPDATE_EXIT);
		}
		
    }
	
	/**
     * 更新进度对话框，刷新显示信息，并暂停1秒
     * @param handler
     * @param MessageType
     */
    private void updateProgressDialogMessage( Handler  handler,int MessageType)
    {
	    // Sends the code, then sleeps one second on the calling thread, so it belongs on worker
	    // threads only; on the main thread it would freeze the UI. An interrupt ends the pause
	    // early and is swallowed, which also clears the flag.
	    handler.sendEmptyMessage(MessageType);
	    
	    //暂停1秒
	    try
	    {
	    	Thread.sleep(1000);
	    	
	    }catch (InterruptedException e)
	    {
	    }
    }
    
	/**
	 * Does nothing when dlg is null, so a progress code that arrives before any update dialog
	 * exists is ignored.
	 */
	private void updateProgressDialogShowInfo(ProgressDialog dlg, String message)
	{
		if (dlg != null)
		{
			dlg.setMessage(message);
		}
	}
	
	/**
     * 更新进度对话框，隐藏
     * @param dlg
     */
    private void updateProgressDialogClose(ProgressDialog dlg)
    {
    	// Null-safe for the same reason; dismissing a dialog that is already closed is harmless.
    	if (dlg != null)
    	{		
    		dlg.dismiss();
    	}
    }
}
