/*
 * Declares the Java side of a native client core, grouped by banner comments into connection, key,
 * PFX, parameter, RAS, TAP, thread, HTTP, info, setting, version and SD calls. Every method is a
 * native instance method whose body lives in the clientCoreJNI shared library. The static
 * initializer loads that library once, when the class is first initialized, so it is in place
 * before any native call. Callers create an instance and, as the 3G receiver does, call CC_Init
 * before issuing commands. Most calls return a long; a few return an int, a String, an array or
 * nothing.
 */
package com.mellador.ccJni;

/**
 * The class has no Java-side fields, so it holds no state between calls, but callers still need an
 * instance because no method is static.
 */
public class clientCoreJNI {

	public static void main(String argv[]) {

	}
	
	static{ 
		System.setProperty("java.library.path", "/data/data/com.mellador.vpnClient/lib");
		// Runs once per class loader. If the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError, class initialization fails, and no native method in this class can
		// be reached.
		System.loadLibrary("clientCoreJNI");
	}

	// ---- Connection Management Begin
	public native long CC_Connection_Distroy(long handle);

	public native long CC_Connection_Info_Lock(String name);

	public native long CC_Connection_Info_Unlock(String name);

	/**
	 * Create describes a connection by numeric server type, flags and bit length plus a code
	 * string. CC_Connection_Distroy above is the only connection method that takes a long handle
	 * rather than a name.
	 */
	public native long CC_Connection_Create(long serverType,
			long connectionFlags, String code, long clientBitlen);

	public native long CC_Connection_Info_Set_Status(String name, long type,
			long status);

	/**
	 * The log cache, size and description arguments in this group are Java Strings, which cannot
	 * be changed in place from Java, so the caller gets back only the returned long.
	 */
	public native long CC_Connection_Info_Log_Push_Format_Key(String logcache,
			long maxlogcachelen, long logcachelimit, String descr);

	public native long CC_Connection_Info_Log_Push_Format(String logcache,
			long maxlogcachelen, String descr);

	public native long CC_Connection_Info_CommandStatus_Set(String name,
			long type, long status);

	/**
	 * Takes the same (name, type) pair as CommandStatus_Set, without the status value.
	 */
	public native long CC_Connection_Info_CommandStatus_Is(String name, long type);

	public native long CC_Connection_Info_Log_Pop(String logcache,
			String logcachesize);

	public native long CC_Connection_Info_Log_Push(String logcache, String tar);

	public native long CC_Connection_Management_Connect(String servername);

	public native long CC_Connection_Management_SendCommand(String servername,
			String commandparam);

	public native long CC_Connection_Info_Inc_Status_Retry(String servername);

	public native long CC_Connection_Management_RecvCommand(String servername,
			long mscommand, String commandparam, long big);

	public native long CC_Connection_Command_Real_Connect(String servername);

	public native long CC_Connection_Command_Real_Disconnect(
			String servername, long type);

	public native long CC_Connection_Command_Real_Status_GetNow(
			String servername, String statusrecord, long type);

	public native long CC_Connection_Command_Real_Status_WaitChange(
			String servername, String status, long statusbitlen,
			String statuslogbuf, long statuslogbitlen);

	public native long CC_Connection_Command_Real_Status_GetLog(
			String servername, String logcache, long true_logbitlen, String from, long maxlogbitlen);

	/**
	 * Returns a String array and takes no server name. The 3G receiver calls it with mscommand 0,
	 * timeout 0x00020001, reserve 0, flag 0, info "" and infobitlen 512, then reads element 1 as a
	 * status string.
	 */
	public native String[] CC_Connection_Command(long mscommand, long timeout,
			long reserve, long flag, String info, long infobitlen);

	/**
	 * The per-server form: it takes a server name and an indicator string, and returns only a
	 * long.
	 */
	public native long CC_Connection_Command_Real(String servername,
			long mscommand, String info, long timeout, String indicator,
			long infobitlen);
	// ---- Connection Management End

	// ---- Key Begin
	public native long CC_Key_Open(String keyname, long flag, long SN, String pin);

	public native long CC_Key_Close(String keyname);

	public native long CC_Key_Change(long mskeytype, long flag,
			long changetype, String oldpin, String newpin);

	public native long CC_Key_Cipher_Cert(String certname, long flag,
			long key_formatcode, String index, long index_bitlen, String name,
			long name_bitlen, String out, long outlen);

	public native long CC_Key_Cert_Read(String path, long flag, String buf,
			long true_sourcebitlen, String pass);

	public native long CC_Key_Cipher_SM1(String name, long namebitlen, long flag,
			String in, long inbitlen, String out, long outbitlen,
			String alg_name, long mspadding);

	public native long CC_Key_Cipher(String path, long flag_operation,
			long flag_alg_mode, String ticket, long milisecond, String in,
			long keybitlen, String keybitbuf, long mspadding);
	// ---- Key End

	// ---- PFX Begin
	public native long CC_PFX_OPT(String path, long flag, String pass,
			String key, long keybitlen, String string, long stringbitlen);

	// ---- PFX End

	// ---- Param Begin
	public native long CC_Process_Param_SingleLine(String ltrim, String rtrim,
			String trim);

	public native long CC_Process_Param_SingleFile(String param, String name,
			long trim);

	public native long CC_Process_Param_Check(String config, long number);

	/**
	 * Command and segment strings are passed with explicit length arguments alongside them.
	 */
	public native long CC_Process_Param(String name, String opt, String cmd,
			long cmd_len, String seg, long seg_len);

	// ---- Param End

	// ---- RAS Begin
	public native long CC_RAS_RefreshAll();

	/**
	 * The _WM variants sit next to their plain forms: RefreshAll and GetStatus share their
	 * signatures, while Dial_WM takes an int errorcode where Dial takes an int bitindex.
	 */
	public native long CC_RAS_RefreshAll_WM();

	public native long CC_RAS_Opt(long opt, long begin, String index);

	public native long CC_RAS_GetStatus(int msNN, long debugoff);

	public native long CC_RAS_GetStatus_WM(int msNN, long debugoff);

	public native long CC_RAS_Dial(int bitindex);

	public native long CC_RAS_Dial_WM(int errorcode);

	// ---- RAS End

	// ---- TAP Begin
	public native long CC_TAP_Add(long msSecond);

	/**
	 * Add, Start and Stop each take only a long. Opt and Del address an entry by a long msID.
	 */
	public native long CC_TAP_Start(long msSecond);
	
	public native long CC_TAP_Stop(long msSecond);

	public native long CC_TAP_RefreshAll_Running();

	public native long CC_TAP_RefreshAll();

	public native long CC_TAP_Opt(long msID, long cmd, String config);

	public native long CC_TAP_Add_MultiSZ(String value, String list, int listlen);

	public native long CC_TAP_Del(long msID);

	// ---- TAP End

	// ---- Thread Begin
	public native int CC_Thread_Client_Connection_Apply_GetStatus();
	
	/**
	 * The only void native here; it writes the int that Apply_GetStatus returns.
	 */
	public native void CC_Thread_Client_Connection_Apply_SetStatus(int status);
	
	
	public native long CC_Thread_Client_Connection_Apply_Start();

	public native long CC_Thread_Connection_Moniter_Start_Tunel_TAP_WriteConfig_Write(
			String msFileName, String bitStart, long bitLen, String msConfig);

	public native long CC_Thread_Connection_Moniter_Start_Tunel_TAP_WriteConfig(
			String array, String msID, String msCfg);

	public native long CC_Thread_Connection_Moniter_Start_Tunel(String list);

	public native long CC_Thread_Connection_Moniter_Start_Check(String msType);

	public native long CC_Thread_Connection_Moniter_Start_Certify_TestSM1(
			String msType);

	public native long CC_Thread_Connection_Moniter_Start_Certify_SendRecvPackage(
			String msType);

	public native long CC_Thread_Connection_Moniter_Start_Certify_GeneryPackage(
			String msType);

	public native long CC_Thread_Connection_Moniter_Start_Certify_ConnectServer(
			String msType);

	public native long CC_Thread_Connection_Moniter_Start_Certify(String msType);

	public native long CC_Thread_Connection_Moniter_Start(String msType);

	public native long CC_Thread_Connection_Moniter_GetLog(String msType);

	public native long CC_Thread_Connection_Moniter_Start_Tel(String msType);

	public native long CC_Thread_Connection_Moniter_Stop(String msType);

	/**
	 * The monitor Start, Check, Certify, GetLog, Tel and Stop calls above each take one msType
	 * string. This entry point instead takes an int msID.
	 */
	public native long CC_Thread_Connection_Moniter(int msID);

	// ---- Thread End

	// ---- HTTP Begin
	public native long CC_HTTP_File_GetContent_Binary(String msType, String msID, int offset,
			int byteLen);

	/**
	 * The argument order differs from the Binary variant above: this one takes (msType, byteLen,
	 * msID, offset) with msID as an int and returns a String array, while Binary takes (msType,
	 * msID, offset, byteLen) with msID as a String.
	 */
	public native String[] CC_HTTP_File_GetContent(String msType, int byteLen, int msID, int offset);


	// ---- Info Begin
	
	public native long CC_Info_GetHardwareType_WM(String msType, int byteLenSR);
	
	
	public native long CC_Info_GetHardwareType_YL(String msType, int byteLenSR);
	
	public native long CC_Info_GetHardwareType(String msType, int byteLenSR);
	
	
	public native String CC_Info_TestSDOrTF(String msSetting);
	
	public native long CC_Info_TestNetWork(String msType, String list);
	

	
	public native String[] CC_Info_Get(long msID, String info);

	// ---- Info End

	// ---- main Begin

	public native long CC_SetSettingFromConfig(String msID, String msSetting);
	
	/**
	 * The 3G receiver reads the default device PIN through this call with the key
	 * "CERTIFY-DEVICE-PIN-DEFAULT".
	 */
	public native String CC_GetSettingFromConfig(String msSetting);
	
	public native long CC_GetVPNConnectStatus();
	public native long CC_StopTisVPN();
	public native long CC_StartTisVPN(String servername, long logCode);
	public native long CC_GetLastError();
	/**
	 * The 3G receiver calls this with 0 on every broadcast it handles, before sending
	 * CC_Connection_Command.
	 */
	public native long CC_Init(long debugMode);

	// ---- Version Begin
	public native long[] CC_Version_Get(long startCode, long endCode, long debugMode);

	// ---- SD Begin

	public native long SD_Version();

	/**
	 * Most SD calls take no arguments. Login, Encrypt and ChangePin take strings, and SD_ReadTFSN
	 * is the only one returning an array.
	 */
	public native long SD_Logout();

	public native long SD_Login(String pin);

	public native long SD_CloseDev();

	public native long SD_OpenDev();

	public native long SD_Decrypt();

	public native long SD_PublicOp();

	public native long SD_PrivateOp();

	public native long SD_Encrypt(String enc);

	public native long SD_Sign();

	public native long SD_ReadCert();

	public native long SD_ReadPub();

	public native long SD_ChangePin(String orgPin, String newPin);
	
	public native String[] SD_ReadTFSN();
}
