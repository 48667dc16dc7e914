/*
 * Holds app-wide tuning values: several timeouts, a retry count and backoff multiplier, a minimum
 * interval between scans, a sampling period, the shared-preferences file name and switches for
 * message dialogs and notification sounds.
 */
package it.htg.logistica;

public class Config {

	public static final int SPLASH_TIME_OUT = 2000;
	public static final int TASK_TIME_OUT = 1000;
	public static final int DEFAULT_TIMEOUT_ALARM = 500;	
	public static final int MY_SOCKET_TIMEOUT_MS = 5000;
	public static final int DEFAULT_TIMEOUT_MS = 2500;
	public static final int DEFAULT_MAX_RETRIES = 1;
	public static final float DEFAULT_BACKOFF_MULT = 1f;
	public static final int APP_TIME_OUT = 60000;
	
	public static final int MIN_SCAN_INTERVAL_MS = 500;
	
	public static final long SAMPLING_PERIOD = 300000; // [5 minuti] 

	
	public static final String PREFS_NAME = "MyPrefsFiles";	

	public static final boolean SHOW_MESSAGE_DIALOG = true;	
	public static final boolean PLAY_NOTIFICATION_SOUND = true;
}
