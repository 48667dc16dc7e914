package it.htg.logistica.manager;

import android.content.Context;

import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * Uploads one file per call to the FTP server of the settings (ftpip, ftpport, ftplogin, ftppwd,
 * ftpremotedir, ftpmode, timeoutsock), over explicit FTPS when useFtps is true. When toLogServer is
 * true, the log settings (ftpiplog, ftpportlog, ftpusrlog, ftppwdlog, ftpremotelog) name the server
 * instead. Every call opens and closes its own connection.
 */
public class FtpUploader {

    private static final String TAG = FtpUploader.class.getSimpleName();

    /**
     * ftpmode values that select active mode, compared ignoring case. Any other value, empty
     * included, means passive mode.
     */
    private static final String FTPMODE_ACTIVE = "ACTIVE";
    private static final String FTPMODE_ATTIVO = "ATTIVO";

    private final Context context;
    private final boolean useFtps;
    private final boolean toLogServer;

    public FtpUploader(Context context, boolean useFtps) {
        this(context, useFtps, false);
    }

    public FtpUploader(Context context, boolean useFtps, boolean toLogServer) {
        this.context = context.getApplicationContext();
        this.useFtps = useFtps;
        this.toLogServer = toLogServer;
    }

    /**
     * Stores the file in the remote dir under its own name, in binary mode. Returns false on a
     * refused connection or login, a missing remote dir, a refused transfer or any exception. The
     * connection is always closed.
     */
    public boolean uploadSingleFile(File file, Context ctx) {
        SettingsManager sm = SettingsManager.getInstance(context);
        int timeout = Utils.safeParseInt(sm.getTimeoutsock(), 30000);
        FTPClient ftp = useFtps ? new FTPSClient() : new FTPClient();
        ftp.setConnectTimeout(timeout);
        ftp.setDefaultTimeout(timeout);
        ftp.setDataTimeout(Duration.ofMillis(timeout));
        ftp.setControlEncoding("UTF-8");
        try {
            ftp.connect(toLogServer ? sm.getFtpiplog() : sm.getFtpip(),
                    toLogServer ? sm.getFtpportlog() : sm.getFtpport());
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                Utils.logError(ctx, " - FtpUploader: connessione rifiutata: " + ftp.getReplyString());
                return false;
            }
            if (!ftp.login(toLogServer ? sm.getFtpusrlog() : sm.getFtplogin(),
                    toLogServer ? sm.getFtppwdlog() : sm.getFtppwd())) {
                Utils.logError(ctx, " - FtpUploader: login rifiutato: " + ftp.getReplyString());
                return false;
            }
            if (useFtps) {
                // Protects the data channel as well as the control channel.
                ((FTPSClient) ftp).execPBSZ(0);
                ((FTPSClient) ftp).execPROT("P");
            }
            String mode = sm.getFtpmode() == null ? "" : sm.getFtpmode().trim();
            if (mode.equalsIgnoreCase(FTPMODE_ACTIVE) || mode.equalsIgnoreCase(FTPMODE_ATTIVO)) {
                ftp.enterLocalActiveMode();
            } else {
                ftp.enterLocalPassiveMode();
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            String remoteDir = toLogServer ? sm.getFtpremotelog() : sm.getFtpremotedir();
            if (remoteDir != null && !remoteDir.trim().isEmpty()
                    && !ftp.changeWorkingDirectory(remoteDir.trim())) {
                Utils.logError(ctx, " - FtpUploader: cartella remota non trovata: " + remoteDir);
                return false;
            }

            boolean ok;
            try (InputStream in = new FileInputStream(file)) {
                ok = ftp.storeFile(file.getName(), in);
            }
            if (!ok) {
                Utils.logError(ctx, " - FtpUploader: invio fallito [" + file.getName() + "]: " + ftp.getReplyString());
            }
            try {
                ftp.logout();
            } catch (IOException e) {
                DLog.e(TAG, "logout IOException " + e.getMessage());
            }
            return ok;
        } catch (IOException | RuntimeException e) {
            Utils.logError(ctx, " - FtpUploader: errore invio [" + file.getName() + "]: " + e.getMessage());
            return false;
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    DLog.e(TAG, "disconnect IOException " + e.getMessage());
                }
            }
        }
    }
}
