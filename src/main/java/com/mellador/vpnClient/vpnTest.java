/*
 * Diagnostics menu that lists four rows and reacts to taps on them. Row 0 toggles a debug marker
 * file, rows 1 and 2 open diagnostic screens, and row 3 opens one only when external storage is
 * mounted, otherwise showing a warning dialog. Debug state is just whether "debug.txt" exists in a
 * fixed directory: G_IsInDebug checks the file, G_SetDebug creates or deletes it, and
 * buildListForSimpleAdapter reads it to pick row 0's label. After each toggle, refreshListItems
 * must run so the label follows the file.
 */
package com.mellador.vpnClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mellador.ccJni.clientCoreJNI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class vpnTest extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Native core interface; onCreate calls CC_Init(0) on it after the list is shown.
	 */
	clientCoreJNI clientcorejniInterface = new clientCoreJNI();
	
	static public boolean isDebug = true;
	ListView vpnTestMainList = null;
	/**
	 * Rows backing the adapter, replaced on every refresh; each row's index is the position
	 * handled in onItemClick.
	 */
	List<Map<String, Object>> vpnTestlist;
	//dialog define id
	private static final int DIALOG_NO_CARD_MESSAGE = 8;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.testingmain);
        vpnTestMainList = (ListView) findViewById(R.id.TestingListViewVPNMain);
        refreshListItems();

        //set to struct init
        clientcorejniInterface.CC_Init(0);
    }
    
    /**
     * Builds a new adapter on each call; the key array and view-id array pair up by index, so
     * "name" fills R.id.name and so on.
     */
    private void refreshListItems() {
        vpnTestlist = buildListForSimpleAdapter();
        SimpleAdapter notes = new SimpleAdapter(this, vpnTestlist,
            R.layout.item_row, new String[] { "name",
            "desc", "img" }, new int[] { R.id.name,
            R.id.desc, R.id.img });
        vpnTestMainList.setAdapter(notes);
        vpnTestMainList.setOnItemClickListener(this);
        // Returns the list to its first row after a rebuild.
        vpnTestMainList.setSelection(0);
    }

    /**
     * Row order here must match the case numbers in onItemClick.
     */
    private List<Map<String, Object>> buildListForSimpleAdapter() {
            List<Map<String, Object>> vpnlisttmp = new ArrayList<Map<String, Object>>(3);
            Map<String, Object> map = new HashMap<String, Object>();
            // The label names the action a tap would take: while the marker exists, the row reads
            // "关闭调试" (turn off debugging).
            if( G_IsInDebug("debug")){
            map.put("name", "关闭调试");
            }else{
            	map.put("name", "打开调试");	
            }
            map.put("desc", "打开/关闭显示详细的连接过程信息功能.");
            map.put("img", R.drawable.view);
            vpnlisttmp.add(map);

            map = new HashMap<String, Object>();
            map.put("name", "基本信息");
            map.put("desc", "显示软件版本，硬件型号等信息功能.");
            map.put("img", R.drawable.view);
            vpnlisttmp.add(map);
            
            map = new HashMap<String, Object>();
            map.put("name", "连接网络");
            map.put("desc", "显示网络的连通性信息功能.");
            map.put("img", R.drawable.view);
            vpnlisttmp.add(map);
            
            map = new HashMap<String, Object>();
            map.put("name", "令牌检查");
            map.put("desc", "显示SD/TF卡的相关接口测试信息功能.");
            map.put("img", R.drawable.view);
            vpnlisttmp.add(map);
            
            return vpnlisttmp;
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      Intent intent;
      switch( position ){
          // The current marker state is read first, then flipped, then the list is rebuilt so the
          // row 0 label matches the new state. The toast shows only when the flip took effect.
          case 0: //打开调试
        	  if( G_IsInDebug("debug") ){
            	if(!G_SetDebug("debug",false))
            		Toast.makeText(this, R.string.vpn_test_close_debug, Toast.LENGTH_SHORT).show();
            }else{
              if(G_SetDebug("debug",true))
                Toast.makeText(this, R.string.vpn_test_open_debug, Toast.LENGTH_SHORT).show();
            }
            refreshListItems();
        	break;
        case 1: //基本信息
        	  intent = new Intent(this, vpnTestHardWareInfo.class );
        	  startActivity(intent);
        	break;
        case 2: //连接网络
        	  intent = new Intent(this, vpnTestConnectNetWork.class );
        	  startActivity(intent);
        	break;
        case 3: //令牌检查
      		String sd_card_exist;
      		// Any state other than MEDIA_MOUNTED, including a read-only mount, blocks row 3.
      		sd_card_exist = Environment.getExternalStorageState();  
  		    if (!sd_card_exist.equals(Environment.MEDIA_MOUNTED))
		    {
		        // The Activity builds this dialog through onCreateDialog on first use and reuses
		        // it afterwards.
		        showDialog(DIALOG_NO_CARD_MESSAGE);
		        break;
		    }
      		intent = new Intent(this, vpnTestSDTF.class );
      		this.startActivity(intent);
      		break;
        default:
        	break;
      }
     
     }

    /**
     * create dialog.
     *
     * <p>the dialog is used to warn user that no SD/TF card is mounted
     *
     * @param id
     * @return Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_NO_CARD_MESSAGE yields a dialog; any other id returns null.
        Dialog dialog;
    switch(id) {
        case DIALOG_NO_CARD_MESSAGE:
            Log.i( "vpnclient", "dialog" );
            dialog = new AlertDialog.Builder(vpnTest.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.vpn_client_testing_dialog_title)
            .setMessage(R.string.vpn_client_dialog_no_card)
            .setPositiveButton(R.string.vpn_client_button_confirm, new DialogInterface.OnClickListener() {
                // Empty handler; the positive button still dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
            break;
        default:
            dialog = null;
        break;
        }
        return dialog;
    }
    
    /**
     * Only prints the new orientation; any exception is swallowed.
     */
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

    /**
     * The path is a fixed directory plus name plus ".txt", so "debug" checks .../assets/debug.txt;
     * only existence counts, never content.
     */
    public boolean G_IsInDebug( String tDebugInfo ){
    	String tCurrentPath = "/data/data/com.mellador.vpnClient/assets/";
        File fs = new File(tCurrentPath + tDebugInfo + ".txt");
        return fs.exists();
    }

    /**
     * Returns the resulting state rather than whether the change succeeded, which is why case 0
     * shows the close toast only on false and the open toast only on true.
     */
    public boolean G_SetDebug( String tDebugInfo, boolean bInDebug ){
      	String tCurrentPath = "/data/data/com.mellador.vpnClient/assets/";
        File fTemp = new File(tCurrentPath + tDebugInfo + ".txt");
        if( bInDebug ){
        	try{
        		// False means the file already exists, so enabling just reports true without
        		// rewriting it.
        		if(!fTemp.createNewFile()){
        			return G_IsInDebug( tDebugInfo );
        		}
            	// If the directory is missing, the IOException is only printed and the final check
            	// reports false.
            	BufferedWriter bw = new BufferedWriter(new FileWriter(fTemp));
            	bw.write("Test");
            	bw.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
        }else{
        	// The delete result is ignored; the existence check below reports whether the marker
        	// is gone.
        	fTemp.delete();
        }
        return G_IsInDebug( tDebugInfo );
    }
}
