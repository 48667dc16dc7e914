package it.htg.logistica.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import it.htg.logistica.utils.UploadTracker;
import it.htg.logistica.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class FtpSessionBuffer {

    private static final List<File> pendingFiles =
            Collections.synchronizedList(new ArrayList<>());

    public interface OnUserFilesSentListener {
        void onUserFilesSent(int remaining); // remaining = user files rimasti da inviare (escluso log)
    }

    private static OnUserFilesSentListener userFilesSentListener;
    public static void setOnUserFilesSentListener(OnUserFilesSentListener listener) {
        userFilesSentListener = listener;
    }
    /**
     * Lets only one flush run at a time. It is set under the class lock and cleared in the
     * worker's finally block; volatile, so every thread sees the clearing.
     */
    private static volatile boolean sending = false;
    /** True while a log thread uploads; its logs are left out of the flushes started meanwhile. */
    private static volatile boolean sendingLogs = false;
    private static long lastLogTime = 0;
    /**
     * 60 * 1000 = 60 000 ms, so at most one throttled message per minute.
     */
    private static final long LOG_INTERVAL_MS = 60 * 1000;

    // throttle per il rientro dei log di oggi in coda
    private static long lastLogEnqueueTime = 0;
    private static final long LOG_ENQUEUE_INTERVAL_MS = 30 * 60 * 1000; // 30 minuti

    public static synchronized int getPendingCount() {
        return pendingFiles.size();
    }

    public static synchronized void flushAndSendAsync(Context context) {
        // Uses the tag "default" and no completion callback.
        flushAndSendAsync(context, "default", null);
    }

    public static synchronized void flushAndSendAsync(
            Context context, String tag, Consumer<Integer> finished) {

        // A call made during a running flush is dropped, not queued.
        if (sending) {
            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync → già in corso");
            return;
        }
        if (pendingFiles.isEmpty()) {
            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync → nessun file in coda");
            return;
        }

        sending = true;

        List<File> filesToSend  = new ArrayList<>(); // user files
        List<File> logToSend    = new ArrayList<>(); // log → inviati in un thread separato

        // Splits a snapshot so the shared list can change during the split. The extension check is
        // case-insensitive: "a.log" counts as a log.
        for (File f : new ArrayList<>(pendingFiles)) {
            if (f.getName().toUpperCase().endsWith(".LOG")) {
                if (!sendingLogs) logToSend.add(f);
            } else {
                filesToSend.add(f);
            }
        }

        new Thread(() -> {
            int total = 0;
            long startTimeout = System.currentTimeMillis();
            try {
                boolean useFtps = SettingsManager.getInstance(context).getFtps();
                FtpUploader uploader = new FtpUploader(context, useFtps);

                // ── 1. Invia SOLO gli user files ──
                for (File file : filesToSend) {
                    // A failed file stays in pendingFiles and is picked up by the retry or the
                    // next flush.
                    boolean ok = uploader.uploadSingleFile(file, context);
                    if (ok) {
                        pendingFiles.remove(file);
                        // Sent user files leave the folder, or every scan would queue them again.
                        file.delete();
                        Utils.logError(context, " - FtpSessionBuffer: user file inviato: [" + file.getName() + "]");
                        total++;
                        if (userFilesSentListener != null) {
                            // The count is taken when the main thread runs the post, so it may
                            // already reflect later uploads.
                            new Handler(Looper.getMainLooper()).post(() ->
                                    userFilesSentListener.onUserFilesSent(countUserFilesPending()));
                        }
                    }
                }

                // ── 2. Log: thread separato, NON blocca il ciclo principale ──
                if (!logToSend.isEmpty()) {
                    // This thread is not awaited. sending is cleared before the log uploads
                    // finish; sendingLogs keeps these logs out of the flushes started meanwhile.
                    sendingLogs = true;
                    new Thread(() -> {
                        try {
                            boolean ftps = SettingsManager.getInstance(context).getFtps();
                            FtpUploader logUploader = new FtpUploader(context, ftps, true);

                            Set<String> sentNames = new HashSet<>();
                            for (File f : logToSend) {
                                if (logUploader.uploadSingleFile(f, context)) {
                                    pendingFiles.remove(f);
                                    sentNames.add(f.getName());
                                    Utils.logError(context, " - FtpSessionBuffer: log inviato: " + f.getName());
                                }
                            }
                            if (!sentNames.isEmpty()) {
                                // Only successful names are marked. scanAndEnqueueAll later
                                // deletes these logs once they are no longer today's.
                                UploadTracker.markAllAsUploaded(context, sentNames);
                            }
                        } catch (Exception e) {
                            Utils.logError(context, " - FtpSessionBuffer: errore invio log: " + e.getMessage());
                        } finally {
                            sendingLogs = false;
                        }
                    }, "LogUploader-" + tag).start();
                }

                Utils.logError(context, " - FtpSessionBuffer: flushAndSendAsync completato ("
                        + tag + "). User files inviati: " + total
                        + " | Log accodati in background: " + logToSend.size());

            } catch (Exception e) {
                Utils.logError(context, " - FtpSessionBuffer: errore flushAndSendAsync ("
                        + tag + "): " + e.getMessage());
            } finally {
                sending = false;
                // The callback runs only if at least one user file was sent. When nothing is sent,
                // the caller is never notified.
                if (total > 0 && finished != null) {
                    final int finalTotal = total;
                    new Handler(Looper.getMainLooper()).post(() -> finished.accept(finalTotal));
                }
                // retry SOLO se ci sono ancora user files pendenti
                if (countUserFilesPending() > 0) {
                    // Retries after 3000 ms on the main looper and passes the same callback along.
                    // The tag grows each time: "default", "retry-default", "retry-retry-default".
                    // This repeats while user files keep failing.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // If another flush is running when the delay ends, this retry is skipped.
                        if (!sending) {
                            Utils.logError(context, " - FtpSessionBuffer: retry user files (" + tag + ")");
                            flushAndSendAsync(context, "retry-" + tag, finished);
                        }
                    }, 3000);
                }
                // timeout reset
                if (System.currentTimeMillis() - startTimeout > 10 * 60 * 1000) {
                    sending = false;
                    Utils.logError(context, " - FtpSessionBuffer: timeout — reset sending=false");
                }
            }
        }, "FtpUploader-" + tag).start();
    }


    /**
     * Only empties the queue, not the folders. The next scan adds the files again.
     */
    public static void clear() {
        pendingFiles.clear();
    }

    public static void scanAndEnqueueAll(Context context) {
        scanAndEnqueueAll(context, false); // default: throttled
    }

    /**
     * @param forceLogReenqueue se true, ignora il throttle e rientra subito i log di oggi
     */
    public static void scanAndEnqueueAll(Context context, boolean forceLogReenqueue) {
        // A .LOG file counts as today's when its name contains this string.
        String todayLog = Utils.getTodayDateLog();
        long now = System.currentTimeMillis();

        // Il rientro dei log di oggi avviene solo se:
        // - forzato dal chiamante, oppure
        // - sono passati più di 30 minuti dall'ultimo rientro
        boolean mustReEnqueueToday = forceLogReenqueue
                || (now - lastLogEnqueueTime) > LOG_ENQUEUE_INTERVAL_MS;

        // Folders that are missing or unreadable are skipped.
        File[] folders = {
                getFilesFolder(context, "image"),
                getFilesFolder(context, "files"),
                getFilesFolder(context, "logs")
        };

        int addedCount = 0;
        boolean todayLogProcessed = false; // flag: abbiamo rientrato almeno un log di oggi?

        for (File folder : folders) {
            if (folder == null || !folder.exists()) continue;
            File[] files = folder.listFiles();
            if (files == null) continue;

            for (File f : files) {
                if (!f.isFile()) continue;

                // Non-log files are queued on every scan whatever their upload state. Only old
                // logs that were already uploaded get deleted.
                if (f.getName().toUpperCase().endsWith(".LOG")) {
                    boolean isTodayLog = f.getName().contains(todayLog);
                    boolean isAlreadyUploaded = UploadTracker.isUploaded(context, f.getName());

                    if (!isTodayLog && isAlreadyUploaded) {
                        // Log vecchio e già inviato → elimina
                        if (f.delete()) {
                            Utils.logError(context, " - FtpSessionBuffer: scanAndEnqueueAll LOG vecchio già inviato → eliminato: [" + f.getName() + "]");
                        }
                        continue;
                    }

                    // Log di oggi: rientra solo se il throttle lo permette
                    if (isTodayLog) {
                        // An old log that was not yet uploaded still falls through and is queued.
                        if (!mustReEnqueueToday) continue; // ancora in cooldown → salta
                        todayLogProcessed = true;
                    }
                }

                // File.equals compares paths, so the same path is never queued twice.
                if (!pendingFiles.contains(f)) {
                    pendingFiles.add(f);
                    addedCount++;
                }
            }
        }

        // Aggiorna il timestamp solo se abbiamo effettivamente rientrato i log di oggi
        if (todayLogProcessed) {
            lastLogEnqueueTime = now;
        }

        if (addedCount > 0) {
            Utils.logError(context, " - FtpSessionBuffer: scanAndEnqueueAll accodati: [" + addedCount + "] file. Totale in coda: [" + pendingFiles.size() + "]");
        }
    }

    private static File getFilesFolder(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static int countUserFilesPending() {
        int count = 0;
        for (File f : new ArrayList<>(pendingFiles)) {
            if (!f.getName().toUpperCase().endsWith(".LOG")) {
                count++;
            }
        }
        return count;
    }
    private static void logThrottled(Context context, String message) {
        long now = System.currentTimeMillis();
        if ((now - lastLogTime) > LOG_INTERVAL_MS) {
            Utils.logError(context, message);
            lastLogTime = now;
        }
    }

}
