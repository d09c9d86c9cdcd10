/*
 * Binds Java to a native library named clientCoreJNI, which the static initializer loads once when
 * the class is first initialized, before any of its native methods can run. Every member except an
 * empty main is a native instance method whose body lives in that library, so callers must create
 * a clientCoreJNI object to reach them. The class holds no fields, so whatever state links one
 * call to the next is kept on the native side. Most methods return a long, and a few return
 * String, String[], long[], int or nothing.
 */
package com.mellador.vpnClient;

public class clientCoreJNI {

	static {
		System.setProperty("java.library.path","/data/data/com.mellador.vpnClient/lib");
		// loadLibrary takes the bare name and the runtime adds the platform prefix and suffix, so
		// on Android it looks for libclientCoreJNI.so; if the library can't be found, an
		// UnsatisfiedLinkError is thrown and the class fails to initialize.
		System.loadLibrary("clientCoreJNI");
	}

	
	/**
	 * The JVM links each native method by its package, class and method name to a matching
	 * exported symbol, so renaming this class, its package or any method here breaks the binding
	 * until the native side is renamed to match.
	 */
	public native long SD_OpenDev();
	public native long SD_CloseDev();
	public native long SD_Login(String userPin);
	public native long SD_Logout();
	public native long SD_Encrypt(String plainData);
	public native long SD_Decrypt();
	/**
	 * Returns an array of strings built by the native code; the number of entries and their order
	 * are set there.
	 */
	public native String[] SD_ReadTFSN();
	public native long SD_ChangePin(String oldPassword,String newPassword);
	public native long SD_PublicOp();
	public native long SD_PrivateOp();
	public native long SD_Sign();
	public native long SD_ReadCert();
	public native long SD_ReadPub();
	public native long SD_Version();
	public native long CC_GetLastError();
	public native long CC_GetVPNConnectStatus();
	public native String CC_Info_TestSDOrTF(String userPin);
	public native long CC_Info_TestNetWork(String serverIP,String serverMcPort);
	public native long CC_StartTisVPN(String prgPath, long logCode);
	public native long CC_StopTisVPN();
	/**
	 * The only method in this class that returns an array of numbers.
	 */
	public native long[] CC_Version_Get(long startCode,long endCode,long debugMode);
	public native long CC_Init(long debugMode);
	/**
	 * Each parameter's Java type is part of the JNI signature, so these int parameters map to
	 * jint, while the long debugMode of CC_Init maps to jlong. Changing a type here without
	 * changing the native function makes the call fail at run time.
	 */
	public native String[] CC_HTTP_File_GetContent(String url,int provider,int debugMode,int debugFile);
	public native long CC_HTTP_File_GetContent_Binary(String updateFileFullName, String url,int provider,int debugMode);
	public native String CC_GetSettingFromConfig(String debug);
	public native long CC_SetSettingFromConfig(String debug,String logNetWorkDebug);
	public native long CC_Info_GetHardwareType(String netWork,int debug);
	public native long CC_Info_GetHardwareType_YL(String netWork,int debug);
	public native long CC_Info_GetHardwareType_WM(String netWork,int debug);
	public native long CC_RAS_Opt(long cmdCode,long type,String parameter);
	public native long CC_RAS_Dial(int number);
	public native long CC_RAS_Dial_WM(int number);
	public native long CC_RAS_GetStatus(int number,long status);
	public native long CC_RAS_GetStatus_WM(int number,long status);
	public native long CC_RAS_RefreshAll();
	public native long CC_RAS_RefreshAll_WM();
	/**
	 * The only int-returning method, paired with the only void method below. A status value is
	 * read and written this way because this class keeps no field to hold it.
	 */
	public native int  CC_Thread_Client_Connection_Apply_GetStatus();
	public native void CC_Thread_Client_Connection_Apply_SetStatus(int status);
	public native long CC_Thread_Client_Connection_Apply_Start();
	public native long CC_Thread_Connection_Moniter(int idx);
	public native String[] CC_Connection_Command(long cmd,long param1,long param2,long param3,String param4,long param5);
	public native long CC_Connection_Command_Real(String log,long logSize,String cmd,long param1,String param2,long param3);
	public native long CC_Connection_Command_Real_Connect(String commFile);
	public native long CC_Connection_Command_Real_Disconnect(String log,long logSize);
	public native long CC_Connection_Command_Real_Status_GetNow(String status,String log,long logSize);
	public native long CC_Connection_Command_Real_Status_GetLog(String log,String rtn,long rtnCode,String startLog,long waitSecond);
	public native long CC_Connection_Command_Real_Status_WaitChange(String rtn,String old,long old_size,String new_rtn,long new_size);
	public native long CC_Process_Param_Check(String logFile, long logSize);
	/**
	 * The type argument is a long, the same type as the CC_INFO_TYPE_ constants in vpnIntentParam.
	 */
	public native String[] CC_Info_Get(long type,String defValue);
	public native long CC_TAP_RefreshAll();
	public native long CC_TAP_RefreshAll_Running();
	public native long CC_TAP_Opt(long cmdCode,long type,String parameter);
	public native long CC_TAP_Add(long cfgType);
	public native long CC_TAP_Add_MultiSZ(String cmd,String name,int name_len);
	public native long CC_TAP_Del(long tapNum);
	public native long CC_TAP_Start(long tapNum);
	public native long CC_TAP_Stop(long tapNum);
	public native long CC_Key_Open(String content,long size,long type,String handle);
	public native long CC_Key_Close(String key_handle);
	public native long CC_Key_Cipher_SM1(String key_handle,long mode,long flag,String app,long app_len,String content,long content_len,String iv,long iv_len);
	public native long CC_Key_Cipher(String key_handle,long mode,long flag,String app,long app_len,String content,long content_len,String iv,long iv_len);
	public native long CC_Key_Cipher_Cert(String key_handle,long mode,long flag,String app,long app_len,String content,long content_len,String iv,long iv_len);
	public native long CC_Key_Cert_Read(String app,long app_len,String cert,long cert_len,String key_handle);
	public native long CC_Connection_Create(long logSize, long appLogFile, String key_value, long app_type);
	public native long CC_Connection_Distroy(long connInfo);
	public native long CC_Connection_Info_Log_Push(String old_log,String new_log);
	public native long CC_Connection_Info_Log_Push_Format(String app_log,long app_log_len,String pName);
	public native long CC_Connection_Info_Log_Push_Format_Key(String app_log,long app_log_len,long pName_key,String parameter);
	public native long CC_Connection_Info_Set_Status(String connInfo,long commType,long sysErrno);
	public native long CC_Connection_Info_Lock(String logSize);
	public native long CC_Connection_Info_Unlock(String logSize);
	public native long CC_Connection_Info_Log_Pop(String Log,String vpnLog);
	public native long CC_Connection_Info_CommandStatus_Is(String connceted,long mark);
	public native long CC_Connection_Info_CommandStatus_Set(String new_disconnect,long old_disconnect,long new_connect);
	public native long CC_Connection_Info_Inc_Status_Retry(String old_retry);
	public native long CC_Connection_Management_Connect(String command);
	public native long CC_Connection_Management_SendCommand(String connInfo,String info);
	public native long CC_Connection_Management_RecvCommand(String buffer,long buffer_size,String command,long timeOut);
	public native long CC_Key_Change(long certVerify,long logCode,long oldPIN_size,String oldPIN,String newPIN);
	public native long CC_Process_Param(String master,String format,String info_1,long cmd,String info_2,long info_3);
	public native long CC_Process_Param_SingleFile(String parameter_name,String parameter_size,long parameter_code);
	public native long CC_Process_Param_SingleLine(String format,String parameter ,String rtn_size);
	public native long CC_Thread_Connection_Moniter_Start(String connInfo);
	public native long CC_Thread_Connection_Moniter_GetLog(String connInfo);
	public native long CC_Thread_Connection_Moniter_Stop(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Certify_TestSM1(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Certify(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Certify_ConnectServer(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Certify_GeneryPackage(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Certify_SendRecvPackage(String peerInfo);
	public native long CC_Thread_Connection_Moniter_Start_Check(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Tel(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Tunel(String connInfo);
	public native long CC_Thread_Connection_Moniter_Start_Tunel_TAP_WriteConfig(String info,String newTapCfgName,String serverInfo);
	public native long CC_Thread_Connection_Moniter_Start_Tunel_TAP_WriteConfig_Write(String old_config,String old_config_size,long suid,String new_config);
	public native long CC_PFX_OPT(String logFile, long logSize, String app_log, String app_log_len, long err_no, String max_count, long log_type);
	
	public static void main(String[] args) {
	}

}
