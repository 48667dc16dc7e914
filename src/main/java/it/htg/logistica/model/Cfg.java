package it.htg.logistica.model;

import it.htg.logistica.utils.Utils;

/**
 * Wire form of the device configuration (CfgResponse, E_100 to E_122), every value as a String.
 * SettingsData holds the same settings with typed fields.
 */
public class Cfg {

    private String deviceAuthorized;
    private String db;
    private String cmdCdFana;
    private String cmdopelog;
    private String ftpPort;
    private String ftpIp;
    private String ftpLogin;
    private String ftpPwd;
    private String ftpRemoteDir;
    private String ftps;
    private String ftpmode;
    private String timeoutSock;
    private String chkftp;
    private String ws;
    private String ws2;
    private String forceExit;
    private String ftpRemoteLog;
    private String ftpIpLog;
    private String ftpUsrLog;
    private String ftpPwdLog;
    private String chkLog;
    private String ftpPortaLog;
    private String urlLog;

    /**
     * All 23 parameters are Strings, in the order CfgResponse passes them.
     */
    public Cfg(String deviceAuthorized, String db, String cmdCdFana, String cmdopelog, String ftpPort,
               String ftpIp, String ftpLogin, String ftpPwd, String ftpRemoteDir, String ftps,
               String ftpmode, String timeoutSock, String chkftp, String ws, String ws2, String forceExit,
               String ftpRemoteLog, String ftpIpLog, String ftpUsrLog, String ftpPwdLog, String chkLog,
               String ftpPortaLog, String urlLog) {
        this.deviceAuthorized = deviceAuthorized;
        this.db = db;
        this.cmdCdFana = cmdCdFana;
        this.cmdopelog = cmdopelog;
        this.ftpPort = ftpPort;
        this.ftpIp = ftpIp;
        this.ftpLogin = ftpLogin;
        this.ftpPwd = ftpPwd;
        this.ftpRemoteDir = ftpRemoteDir;
        this.ftps = ftps;
        this.ftpmode = ftpmode;
        this.timeoutSock = timeoutSock;
        this.chkftp = chkftp;
        this.ws = ws;
        this.ws2 = ws2;
        this.forceExit = forceExit;
        this.ftpRemoteLog = ftpRemoteLog;
        this.ftpIpLog = ftpIpLog;
        this.ftpUsrLog = ftpUsrLog;
        this.ftpPwdLog = ftpPwdLog;
        this.chkLog = chkLog;
        this.ftpPortaLog = ftpPortaLog;
        this.urlLog = urlLog;
    }

    /**
     * The same settings typed as SettingsData. A port that is not a number becomes 21; a flag is
     * true only for "true" in any letter case, as the settings seed is read.
     */
    public SettingsData toSettingsData() {
        SettingsData data = new SettingsData();
        data.deviceauthorized = deviceAuthorized;
        data.db = db;
        data.cmdCDFANA = cmdCdFana;
        data.cmdOPELOG = cmdopelog;
        data.ftpport = Utils.safeParseInt(ftpPort, 21);
        data.ftpip = ftpIp;
        data.ftplogin = ftpLogin;
        data.ftppwd = ftpPwd;
        data.ftpremotedir = ftpRemoteDir;
        data.ftps = Boolean.parseBoolean(ftps);
        data.ftpmode = ftpmode;
        data.timeoutsock = timeoutSock;
        data.chkftp = Boolean.parseBoolean(chkftp);
        data.ws = ws;
        data.ws2 = ws2;
        data.chkforceexit = Boolean.parseBoolean(forceExit);
        data.ftpremotelog = ftpRemoteLog;
        data.ftpiplog = ftpIpLog;
        data.ftpusrlog = ftpUsrLog;
        data.ftppwdlog = ftpPwdLog;
        data.chklog = Boolean.parseBoolean(chkLog);
        data.ftpportlog = Utils.safeParseInt(ftpPortaLog, 21);
        data.urllog = urlLog;
        return data;
    }
}
