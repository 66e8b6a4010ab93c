/*
 * Holds the SharedPreferences key names for the FTP server's username, password, port, root
 * directory, network flags and anonymous access.
 */
package org.torvirex;

public class ConfigKeys {
	final static public String USERNAME = "username";
	final static public String PASSWORD = "password";
	final static public String PORTNUM = "portNum";
	final static public String CHROOTDIR = "chrootDir";
	final static public String ACCEPT_WIFI = "allowWifi";
	final static public String ACCEPT_NET = "allowNet";
	final static public String STAY_AWAKE = "stayAwake";
	final static public String IS_ANONYMOUS = "isAnonymous";
}
