/*
 * Plain data holder of package-private connection settings (log and retry levels, server port,
 * certify and tunnel device types, identities, PINs and buffers), with no behavior of its own.
 */
package com.mellador.vpnClient;

public class CcConnectionParamV1 {
	long ulParamStatus;
	long ulLogLevel;
	long ulDialRetry;

	String cDialName;
	long ulServerPort;
	long ulCertifydeviceType;
	long ulCertifyUseUDP;

	String cCertifyDeviceIdentity;
	String cBuffer_All;
	String cServerList;
	String cPIN;

	long ulTunelCertDeviceType;
	long ulTunelCryptDeviceType;

	String cTunelCertDeviceIdentity;
	String cTunelCryptDeviceIdentity;

	String cPINTun;
	
	int uRet;

}
