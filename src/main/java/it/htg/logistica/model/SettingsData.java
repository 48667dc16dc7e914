/*
 * Plain holder for device, database, FTP, web-service and log-upload settings, kept in public
 * fields. The constructor sets every string to empty, every flag to false and both FTP ports to
 * 21.
 */
package it.htg.logistica.model;

public class SettingsData {
	
    public String deviceauthorized;
	public String db;
	public String cmdCDFANA;
	public String cmdOPELOG;
	public int ftpport;
	public int ftpportlog;
	public String ftpip;
	public String ftplogin;
	public String ftppwd;
	public String ftpremotedir;
	public boolean ftps;
	public String ftpmode;
	public String timeoutsock;
	public boolean chkftp;
	public String ws;
	public String ws2;
	public boolean chkforceexit;

	// Parametri del Log Time
	public String ftpremotelog;
	public String ftpiplog;
	public String ftpusrlog;
	public String ftppwdlog;
	public String urllog;
	public boolean chklog;
	
	public SettingsData(){
		this.deviceauthorized = "";
		this.db = "";
		this.cmdCDFANA = "";
		this.cmdOPELOG = "";		
		this.ftpport = 21;
		this.ftpportlog = 21;
		this.ftpip = "";
		this.ftplogin = "";
		this.ftppwd = "";
		this.ftpremotedir = "";
		this.ftps = false;
		this.ftpmode = "";
		this.timeoutsock = "";
		this.chkftp = false;
		this.ws = "";
		this.ws2 = "";
		this.chkforceexit = false;
		this.ftpremotelog = "";
		this.ftpiplog = "";
		this.ftpusrlog = "";
		this.ftppwdlog = "";
		this.urllog = "";
		this.chklog = false;
	}
	
	/**
	 * timeoutsock is stored as text and parsed only here, after trimming. Null, blank or
	 * non-numeric text returns defaultValue. For example, " 30 " gives 30, while "3s" or "" gives
	 * the default.
	 */
	public int getTimeoutValue(int defaultValue)
	{
		int intValue = defaultValue;
		if(timeoutsock != null && !timeoutsock.trim().isEmpty())
		{
			try {
				intValue = Integer.parseInt(timeoutsock.trim());
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}
		return intValue;
	}
}
