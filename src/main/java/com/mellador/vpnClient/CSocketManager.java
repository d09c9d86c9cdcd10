/*
 * Declares an empty class with no fields or methods.
 */
package com.mellador.vpnClient;

public class CSocketManager {

}
