package es.norteza.tecnunapp;

/**
 * 
 * Class to manage server constants
 *
 */

public class NortezaAppConstants {
	public static String XMPPSERVER_SERVICE="";
	// The server's address: the norteza.server.ip setting, or the classroom server by default.
	public static final String SERVER_IP = System.getProperty("norteza.server.ip", "192.168.0.100");
	public static final int XMPPSERVER_PORT = 5222;
	public static final String SETTINGS_NAME = "NortezaAppSettings";
	public static final String SERVER_URL = "http://" + NortezaAppConstants.SERVER_IP + "/tecnunapp/";
	public static final String VISOR_ACTION = "es.norteza.tecnunapp.VISOR";
	public static final String GESTOR_ACTION = "es.norteza.tecnunapp.GESTOR";
	public static final int FROM_MODE = 0;
	public static final int FROM_RESULT = 1;
	
}
