package it.htg.logistica.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static it.htg.logistica.BackendStubSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.manager.FtpSessionBuffer;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.SettingsData;
import it.htg.logistica.utils.UploadTracker;
import it.htg.logistica.utils.Utils;

/**
 * The service's tick (its scheduler runs the first one at once) against two local FTP servers: the
 * main one for user files and the log one, with its own account and folder, for .LOG files.
 * SettingsManager, NetworkManager and FtpSessionBuffer are static and outlive a test in the same
 * sandbox, so each test sets the FTP settings in memory and ends with the queue empty and no flush
 * running.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticaServiceTest {

    private static final String UTENTE = "logistica";
    private static final String PASSWORD = "logistica";
    private static final String UTENTE_LOG = "log";
    private static final String PASSWORD_LOG = "pwdlog";

    private Context ctx;
    private final UnixFakeFileSystem ftpFiles = new UnixFakeFileSystem();
    private FakeFtpServer ftp;
    private final UnixFakeFileSystem logFtpFiles = new UnixFakeFileSystem();
    private FakeFtpServer logFtp;
    private ServiceController<LogisticaService> service;
    private File file;
    private String log;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ftp = startFtpServer(ftpFiles, UTENTE, PASSWORD, "/");
        logFtp = startFtpServer(logFtpFiles, UTENTE_LOG, PASSWORD_LOG, "/log");

        file = new File(Utils.getFilesFolder(ctx, "files"), "PLM_prova.TXT");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("riga1".getBytes(StandardCharsets.UTF_8));
        }
        Utils.logError(ctx, " - test: avvio");
        log = "LOGPLM_" + Utils.getTodayDateLog() + ".LOG";
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        ftp.stop();
        logFtp.stop();
    }

    @Test
    public void tickUploadsFileToMainServerAndTodaysLogToLogServerAndReportsTheCount() throws Exception {
        puntaAlServer(PASSWORD);
        startService();

        waitUntil("upload", () -> "1 file inviato".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("riga1", remoteContent("/PLM_prova.TXT"));
        assertFalse("a sent file is not sent again", file.exists());
        waitUntil("upload", () -> UploadTracker.isUploaded(ctx, log));
        assertTrue(logFtpFiles.exists("/log/" + log));
        assertFalse(ftpFiles.exists("/" + log));
        assertFalse(logFtpFiles.exists("/log/PLM_prova.TXT"));
    }

    @Test
    public void wrongPasswordKeepsTheFileAndTheRetrySendsIt() throws Exception {
        puntaAlServer("sbagliata");
        startService();

        waitUntil("upload", () -> logText().contains("flushAndSendAsync completato (scheduler-service)"));
        assertTrue(logText().contains("login rifiutato"));
        assertTrue(file.exists());
        assertTrue(FtpSessionBuffer.getPendingCount() > 0);
        assertFalse(ftpFiles.exists("/PLM_prova.TXT"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The queued file is retried every 3 s; with the right password it goes through.
        puntaAlServer(PASSWORD);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
        }
        assertEquals("1 file inviato", ShadowToast.getTextOfLatestToast());
        assertEquals("riga1", remoteContent("/PLM_prova.TXT"));
        assertFalse(file.exists());
        waitUntil("upload", () -> FtpSessionBuffer.getPendingCount() == 0);
    }

    @Test
    public void photoSendingReportsTheSentFilesToItsListener() throws Exception {
        puntaAlServer(PASSWORD);
        BackendStubSupport.markOnline(ctx);
        ReflectionHelpers.setStaticField(NetworkManager.class, "instance", null); // one built on this app
        NetworkManager network = NetworkManager.getInstance(ctx);
        int[] sent = {0};
        network.setOnPhotosSentListener(count -> sent[0] += count);
        network.sendPhotos();

        waitUntil("report", () -> sent[0] > 0);
        network.destroy(); // today's log keeps the task restarting
        assertEquals(1, sent[0]);
        assertEquals("riga1", remoteContent("/PLM_prova.TXT"));
        waitUntil("upload", () -> FtpSessionBuffer.getPendingCount() == 0);
    }

    private void puntaAlServer(String password) {
        SettingsManager sm = SettingsManager.getInstance(ctx);
        SettingsData data = sm.getData();
        data.ftpip = "127.0.0.1";
        data.ftpport = ftp.getServerControlPort();
        data.ftplogin = UTENTE;
        data.ftppwd = password;
        data.ftpremotedir = "/";
        data.ftpiplog = "127.0.0.1";
        data.ftpportlog = logFtp.getServerControlPort();
        data.ftpusrlog = UTENTE_LOG;
        data.ftppwdlog = PASSWORD_LOG;
        data.ftpremotelog = "/log";
        sm.setData(data);
    }

    private FakeFtpServer startFtpServer(UnixFakeFileSystem files, String user, String password, String folder) {
        files.add(new DirectoryEntry(folder));
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount(user, password, "/"));
        server.setFileSystem(files);
        server.start();
        waitUntil("FTP server", server::isStarted);
        return server;
    }

    private void startService() {
        BackendStubSupport.markOnline(ctx);
        service = Robolectric.buildService(LogisticaService.class).create().startCommand(0, 1);
    }

    private String remoteContent(String path) throws Exception {
        return new String(((FileEntry) ftpFiles.getEntry(path)).createInputStream().readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private String logText() {
        try {
            return new String(Files.readAllBytes(new File(Utils.getFilesFolder(ctx, "logs"), log).toPath()),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

}
