/*
 * Foreground Android service that, on every start, makes sure its notification channel exists,
 * goes foreground, triggers log sending and starts a single-thread scheduler that runs every five
 * minutes. Each scheduler tick first broadcasts ACTION_IMAGE_AVAILABLE inside the app. Then,
 * unless BordereauManager blocks uploads or the device is offline, it has FtpSessionBuffer scan
 * for pending files and send them, and a toast shows how many were sent. Bound clients reach the
 * instance through LogisticaBinder and can use it to show error dialogs. onDestroy shuts the
 * scheduler down before leaving the foreground.
 */
package it.htg.logistica.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.FtpSessionBuffer;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogisticaService extends Service {

    /**
     * Local broadcast action that notifyImageAvailable sends at the start of every scheduler tick.
     */
    public static final String ACTION_IMAGE_AVAILABLE = "ActionImageAvailable";
    public static final String ACTION_SPE_AVAILABLE = "ActionSpeAvailable";
    private static final String TAG = LogisticaService.class.getSimpleName();
    private static final String CHANNEL_ID = "logistica_service_channel";

    private ScheduledExecutorService scheduler;
    private Vibrator vibrator;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created once in onCreate and returned by every onBind, so all bound clients share one binder
     * and reach the same service instance.
     */
    private LogisticaBinder binder=null;
    /**
     * Keeps the last dialog built by showErrorDialog, so showSettingsErrorDialog can dismiss it
     * before showing a new one.
     */
    protected AlertDialog dialog = null;

    public class LogisticaBinder extends Binder {
        public LogisticaService getService() {
            DLog.v(TAG,"LogisticaBinder getService");
            return LogisticaService.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        DLog.v(TAG,"onCreate");
        binder=new LogisticaBinder();
    }


    private void startForegroundService() {
        Notification notification = new NotificationCompat.Builder(this, "YOUR_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        startForeground(1, notification);
    }

    /**
     * Runs on every startService call, so the channel setup, startForeground and triggerSendLogs
     * all repeat each time. Because notification id 1 is reused, the same notification is updated
     * rather than duplicated.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification = createNotification();

        // A SecurityException is only logged, and execution still goes on to the broadcast manager
        // and scheduler setup.
        try {
            startForeground(1, notification);
        } catch (SecurityException e) {
            Utils.logError(getApplicationContext()," - LogisticaService: metodo onStartCommand SecurityException error ="+e.getMessage());
        }
        // Inizializza altri componenti (es. LocalBroadcastManager, Scheduler)
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        NetworkManager.getInstance(getApplicationContext()).triggerSendLogs();
        // localBroadcastManager must be assigned before this call, because the first tick runs at
        // once and notifyImageAvailable sends through it.
        controllaFiles();

        // With START_STICKY the system recreates a killed service and calls onStartCommand again,
        // possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getResources().getString(R.string.str_canale_serv_forground),
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getResources().getString(R.string.str_servizio_in_corso))
                .setContentText(getResources().getString(R.string.str_canale_serv_forground))
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
    /**
     * The scheduler is stopped first so no tick runs during teardown. stopForeground(true) also
     * removes the notification, and any failure there is logged and not rethrown.
     */
    @Override
    public void onDestroy() {
        DLog.v(TAG,"onDestroy");
        Utils.logError(getApplicationContext()," - LogisticaService: metodo onDestroy() ");
        stopControllaFiles();
        try {
            stopForeground(true);
        } catch (Exception e) {
            Utils.logError(getApplicationContext()," - LogisticaService: errore stopForeground: " + e.getMessage());
        }
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.v(TAG,"onBind");
        // The vibrator is looked up again on every bind; the binder returned is always the one
        // from onCreate.
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        return binder;
    }
    private void controllaFiles() {
        DLog.v(TAG, "controllaFiles");

        final long time;
        try {
            // The value works out to 5 × 1000 × 60 = 300000 ms, that is five minutes, used as the
            // delay between ticks.
            time = Long.parseLong(String.valueOf(5 * 1000L * 60L));
        } catch (NumberFormatException e) {
            DLog.e(TAG, "controllaFiles NumberFormatException " + e.getMessage());
            return;
        }
        if (time <= 0) return;
        // Repeated onStartCommand calls find the live scheduler and return here, so only one
        // periodic task ever runs.
        if (scheduler != null && !scheduler.isShutdown()) return;

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, each run starts 300000 ms after the previous one finishes, and an
        // initial delay of 0 runs the first tick right away on the scheduler thread. An exception
        // that escapes the lambda cancels all later runs.
        scheduler.scheduleWithFixedDelay(() -> {
            // The broadcast goes out before the block and online checks, so listeners hear every
            // tick even when nothing is sent.
            notifyImageAvailable();
            if (BordereauManager.getInstance().isFileUploadBlocked()) {
                Utils.logError(getApplicationContext()," - LogisticaService: sessione lettura attiva → invio bloccato");
                return;
            }
            if (!NetworkManager.getInstance(getApplicationContext()).isOnline()) return;
            // hasFilesToSend is evaluated on each tick. The scan finishes before the flush starts,
            // so the flush sees whatever the scan enqueued.
            FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext(), hasFilesToSend());
            FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "scheduler-service", this::showUploadToast);
        }, 0, time, TimeUnit.MILLISECONDS);
    }

    /**
     * A count of 0 or less shows nothing. For 3, getQuantityString picks the plural form for 3 and
     * formats 3 into it. Posting to the main looper keeps the toast on the UI thread, whatever
     * thread calls back.
     */
    private void showUploadToast(int totalCount) {
        if (totalCount <= 0) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            String text = getResources().getQuantityString(R.plurals.files_sent, totalCount, totalCount);
            Utils.showCustomToast( getApplicationContext(),
                    text, getResources().getColor(R.color.finestre_bg));
        });
    }

    /**
     * Controlla solo l'esistenza di file da inviare, senza scaricare/marcare nulla.
     */
    private boolean hasFilesToSend() {
        // The checks short-circuit: if any .jpg is found in image, the files directory is never
        // listed.
        return hasFiles("image", ".jpg")
                || hasFiles("files", ".CSV")
                || hasFiles("files", ".TXT");
    }

    private boolean hasFiles(String orgDir, String extension) {
        File dir = new File(getFilesDir(), orgDir);
        if (!dir.exists()) return false;
        // Both sides are lowercased, so ".CSV" matches "a.csv" and "A.CSV". listFiles returns null
        // when dir is not a directory or on I/O error, and that counts as no files.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(extension.toLowerCase()));
        return files != null && files.length > 0;
    }

    private void stopControllaFiles() {
        DLog.v(TAG, "stopControllaFiles");
        // shutdownNow interrupts a tick that is running. Clearing the field lets a later
        // controllaFiles build a new scheduler.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public void showSettingsErrorDialog(VolleyError error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String message1 = getString(R.string.login_network_error);
        String message2 = getString(R.string.login_server_error);
        showErrorDialog(error, message1, message2);
    }

    public void showErrorDialog(VolleyError error, String message1, String message2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so back or an outside tap cannot close it; only its buttons can.
        builder.setCancelable(false);

        // A network problem gets OK plus a Settings button and message1; any other error gets a
        // single neutral OK and message2.
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.startNetworkSettings(getApplicationContext());
                }
            });
            builder.setMessage(message1);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(message2);
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Invia notifica intent
     */
    private void notifyImageAvailable() {
        DLog.v(TAG, "notifyImageAvailable");
        Intent intent = new Intent(ACTION_IMAGE_AVAILABLE);
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        localBroadcastManager.sendBroadcast(intent);
    }

}
