/*
 * A process-wide singleton, created on the first getInstance call, holds the application context,
 * one Volley request queue, and a connectivity receiver that passes online and offline changes on
 * to registered observers. Requests go through one of two enqueue methods. Both turn off caching,
 * and they apply either a short retrying policy or one long single attempt. sendPhotos starts a
 * background photo send only when BordereauManager does not report uploads as blocked, and
 * sendPhotosLock with sendPhotosRunning keeps at most one SendPhotosTask started at a time; the
 * task hands scanning and sending to FtpSessionBuffer and calls sendPhotos again while image, CSV
 * or log files remain. The static helpers shrink and recompress JPEGs in place and Base64-encode
 * files, and they log through the static appContext, which only the constructor sets.
 */
package it.htg.logistica.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import it.htg.logistica.R;
import it.htg.logistica.interfaces.NetworkObserver;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Default policy for ordinary requests, paired with BACKOFF_MULTIPLIER in addToRequestQueue:
     * one first attempt plus up to three retries.
     */
    private static final int MAX_NUM_RETRIES = 3;
    private static final int TIMEOUT_MS = 10000;

    /**
     * Zip uploads get a single attempt with no retry, waiting up to 300000 ms (five minutes).
     */
    private static final int MAX_NUM_RETRIES_ZIP = 0;
    private static final int TIMEOUT_MS_ZIP = 300000;
    /**
     * With a multiplier of 1, Volley adds the current timeout to itself on each retry, so ordinary
     * requests wait 10, 20, 40 and then 80 seconds.
     */
    private static final float BACKOFF_MULTIPLIER = 1f;
    /**
     * Static so the static image helpers can log with it; it stays null until the constructor
     * runs.
     */
    private static Context appContext = null;
    private RequestQueue requestQueue;

    private static NetworkManager instance;

    private NetworkListener listener = null;
    /**
     * Created on the first registration; until then, notifications are skipped.
     */
    private Vector<NetworkObserver> observers;

    /**
     * Guards sendPhotosRunning and sendPhotosTask when a send starts, ends, is cancelled or is
     * stopped by destroy.
     */
    private final Object sendPhotosLock = new Object();
    private boolean sendPhotosRunning = false;
    /**
     * Increased by the FtpSessionBuffer callback and zeroed only in onPostExecute; onCancelled
     * reads it without resetting it.
     */
    private int successCount = 0;

    /**
     * The most recently started task, kept so destroy can cancel it.
     */
    private SendPhotosTask sendPhotosTask;
    private Resources res;

    /**
     * Static time of the last "restart" log line; it limits that log to one line every
     * PENDING_LOG_INTERVAL_MS while restarts keep happening.
     */
    private static long lastPendingLogTime = 0;
    private static final long PENDING_LOG_INTERVAL_MS = 30000; // 30 secondi
    /**
     * The bounding box riduceImage passes to decodeAndCompressBitmap.
     */
    private static final int PHOTO_WIDTH = 2048; // Larghezza target foto
    private static final int PHOTO_HEIGHT = 1536; // Altezza target foto

    /**
     * Uses the application context so the singleton does not keep an Activity alive. A failed
     * receiver registration is only logged, so the instance is still built but gets no
     * connectivity broadcasts. Creating the Volley queue here also installs the process-wide
     * cookie handler.
     */
    private NetworkManager(Context context) {
        appContext = context.getApplicationContext();
        listener = new NetworkListener();
        try {
            appContext.registerReceiver(listener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            Log.e(TAG, "Failed to register network listener", e);
        }
        res = appContext.getResources();
        // Inizializza subito la coda Volley
        requestQueue = getRequestQueue();
    }

    // Callback invio foto
    private OnPhotosSentListener photosSentListener;

    /**
     * Called on the main thread from onPostExecute with the number of files counted since the last
     * report, and only when that number is above zero.
     */
    public interface OnPhotosSentListener {
        void onPhotosSent(int count);
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops the reports.
     */
    public void setOnPhotosSentListener(OnPhotosSentListener l) {
        this.photosSentListener = l;
    }

    // Getter/setter sendPhotosRunning
    public boolean isSendPhotosRunning() {
        return sendPhotosRunning;
    }

    /**
     * Writes the flag without taking sendPhotosLock; while it is true, sendPhotos returns without
     * starting a task.
     */
    public void setSendPhotosRunning(boolean running) {
        this.sendPhotosRunning = running;
    }

    // Flag globale per inviare i log nel prossimo ciclo di scansione
    private static boolean sendLogsNextTime = false;

    /**
     * The flag is static, so every caller sees the same value until resetSendLogsFlag clears it.
     */
    public void triggerSendLogs() {
        sendLogsNextTime = true;
    }

    public boolean shouldSendLogs() {
        return sendLogsNextTime;
    }

    public void resetSendLogsFlag() {
        sendLogsNextTime = false;
    }

    /**
     * Synchronized so two threads cannot build two instances; the context is used only on the
     * first call and ignored after that.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * Takes Object so any error value can be passed; null or any other type gives false.
     */
    public static boolean isNetworkProblem(Object error) {
        return error instanceof NoConnectionError || error instanceof NetworkError;
    }

    public static boolean isServerProblem(Object error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    /**
     * CookieHandler.setDefault is process-wide, so every HttpURLConnection, including those
     * HurlStack opens, shares this cookie store. ACCEPT_ALL keeps cookies from any host.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
            requestQueue = Volley.newRequestQueue(appContext, new HurlStack());
        }
        return requestQueue;
    }

    /**
     * A null request is ignored. Any retry policy the caller set is replaced, and caching is
     * turned off so every request reaches the network. The tag is what cancelAllRequests matches
     * on.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (req != null) {
            if (tag != null) {
                req.setTag(tag);
            }
            req.setShouldCache(false);
            req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_NUM_RETRIES, BACKOFF_MULTIPLIER));
            getRequestQueue().add(req);
        }
    }

    /**
     * Untagged requests cannot be reached through cancelAllRequests.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, null);
    }

    /**
     * Same as addToRequestQueue but uses the five-minute single-attempt policy for large
     * transfers.
     */
    public <T> void addToRequestQueueZip(Request<T> req, String tag) {
        if (req != null) {
            if (tag != null) {
                req.setTag(tag);
            }
            req.setShouldCache(false);
            req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS_ZIP, MAX_NUM_RETRIES_ZIP, BACKOFF_MULTIPLIER));
            getRequestQueue().add(req);
        }
    }

    /**
     * Volley cancels only queued requests whose tag equals this one, and it rejects a null tag
     * with an IllegalArgumentException.
     */
    public void cancelAllRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Unregisters the receiver and nulls it, so a second call skips unregistering. A receiver that
     * is already gone only logs a warning. The singleton, queue and observers stay in place. A
     * running send is cancelled with interruption, so onCancelled runs instead of onPostExecute.
     */
    public void destroy() {
        DLog.i(TAG, "destroy");
        try {
            if (listener != null && appContext != null) {
                appContext.unregisterReceiver(listener);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Receiver already unregistered", e);
        }
        listener = null;

        synchronized (sendPhotosLock) {
            if (sendPhotosTask != null && sendPhotosRunning) {
                sendPhotosTask.cancel(true);
            }
        }
    }

    /**
     * Needs API 23 for getActiveNetwork. Returns true only when there is an active network whose
     * capabilities include INTERNET; a missing service, network or capability set gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Verifica disponibilità servizio
        if (cm == null) return false;

        // Ottieni la rete attiva (API 23+)
        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        // Verifica capacità della rete
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * A missing setting counts as 0, that is, airplane mode off.
     */
    public boolean isAirplaneModeOn() {
        return Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Ignores the intent's extras and asks isOnline again, so every connectivity broadcast becomes
     * exactly one enabled or disabled notification.
     */
    private class NetworkListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOnline()) {
                notifyNetworkEnabled();
            } else {
                notifyNetworkDisabled();
            }
        }
    }

    /**
     * contains uses equals, so registering the same observer twice keeps one entry.
     */
    public void registerNetworkObserver(NetworkObserver o) {
        if (observers == null) {
            observers = new Vector<>();
        }
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void unregisterNetworkObserver(NetworkObserver o) {
        if (observers != null && observers.contains(o)) {
            observers.removeElement(o);
        }
    }

    /**
     * The upload-block check comes before the lock, so a blocked call returns without touching the
     * running flag.
     */
    public void sendPhotos() {

        // BLOCCO INVIO SE LETTURA COLLI IN CORSO
        if (BordereauManager.getInstance().isFileUploadBlocked()) {
            Utils.logError(appContext, " - NetworkManager: sendPhotos BLOCCATO (lettura colli)");
            return;
        }

        // The flag is set inside the lock before execute, so a second caller arriving at the same
        // time sees it and returns instead of starting a second task.
        synchronized (sendPhotosLock) {
            if (sendPhotosRunning) return; // esci subito se già in corso
            sendPhotosRunning = true;      // segnala subito che sta partendo
            sendPhotosTask = new SendPhotosTask();
            sendPhotosTask.execute();
        }
    }

    /**
     * Runs on the thread that delivers the broadcast, which for a receiver registered this way is
     * the main thread.
     */
    private void notifyNetworkEnabled() {
        if (observers != null) {
            for (NetworkObserver observer : observers) {
                if (observer != null) {
                    observer.onNetworkEnabled();
                    continue;
                }
                observers.remove(observer);
            }
        }
    }

    private void notifyNetworkDisabled() {
        if (observers != null) {
            for (NetworkObserver observer : observers) {
                if (observer != null) {
                    observer.onNetworkDisabled();
                    continue;
                }
                observers.remove(observer);
            }
        }
    }

    /**
     * Runs scanning and sending off the main thread. Its end or cancel clears sendPhotosRunning,
     * and its end reports the count and may start the next round.
     */
    private class SendPhotosTask extends AsyncTask<Void, Void, Void> {

        private Notification.Builder mBuilder;
        private NotificationManager mNotificationManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Inizializza notifica
            mBuilder =
                    new Notification.Builder(appContext)
                            .setSmallIcon(R.drawable.ic_action_import_export);
            // Runs on the main thread before doInBackground; it only prepares the notification
            // builder and manager.
            mNotificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scansiona le cartelle e invia tutte le foto/CSV/log via sessione FTP
            FtpSessionBuffer.scanAndEnqueueAll(appContext);
            // sendPhotosRunning is cleared in onPostExecute as soon as these two calls return. The
            // count of sent files arrives later on the main thread, and the next onPostExecute or
            // onCancelled reports it.
            FtpSessionBuffer.flushAndSendAsync(appContext, "SendPhotosTask", total -> successCount += total);

            return null;
        }

        /**
         * The count is copied and zeroed first, so counts that arrive later go to the next report.
         * The flag is cleared before sendPhotos is called below; otherwise the restart would find
         * it set and return.
         */
        @Override
        protected void onPostExecute(Void result) {
            DLog.i(TAG, "SendPhotosTask onPostExecute");

            int success = successCount;
            successCount = 0;

            synchronized (sendPhotosLock) {
                sendPhotosRunning = false;
            }

            if (photosSentListener != null && success > 0) {
                photosSentListener.onPhotosSent(success);
            }

            // The restart happens every time files remain, but the log is throttled: if the last
            // log was 20 s ago, the log is skipped and the restart still runs.
            if (hasPendingFiles()) {
                long now = System.currentTimeMillis();
                if (now - lastPendingLogTime > PENDING_LOG_INTERVAL_MS) {
                    DLog.i(TAG, "Altri files trovati → riavvio automatico");
                    Utils.logError(appContext, " - NetworkManager: metodo onPostExecute altri files trovati → riavvio automatico");
                    lastPendingLogTime = now;
                }
                sendPhotos();
            }

            super.onPostExecute(result);
        }

        /**
         * Runs instead of onPostExecute after destroy cancels the task, so there is no listener
         * call and no automatic restart. Any counted files are shown as a toast instead.
         */
        @Override
        protected void onCancelled() {
            DLog.i(TAG, "SendPhotosTask onCancelled");
            synchronized (sendPhotosLock) {
                sendPhotosRunning = false;
            }
            if (successCount > 0) {
                // getQuantityString picks the plural form from the count and also fills it into
                // the text.
                String messaggio = appContext.getResources().getQuantityString(R.plurals.files_sent, successCount, successCount);
                Utils.showCustomToast(appContext, messaggio, appContext.getColor(R.color.finestre_bg));
            }
            super.onCancelled();
        }
    }

    // set untuk interlock invio immagine

    // static variabile per memorizzare i percorsi delle foto in fase di invio
    public static final Set<String> imagesEnCours = Collections.synchronizedSet(new HashSet<>());

    // con il codice php e il server ftp
    public void scanAndSendImagesPHPftp() {

        // Only .jpg names in the "image" folder are picked, in any letter case; a missing folder
        // or a failed listing ends the scan.
        File filesFolder = Utils.getFilesFolder(appContext, "image");

        if (!filesFolder.exists()) return;

        File[] photos = filesFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        });

        if (photos == null) return;

        for (File photo : photos) {
            // Online status is checked again for each file, so if the connection drops midway, the
            // remaining files are logged and skipped.
            if (photo.exists() && NetworkManager.getInstance(appContext).isOnline()) {
                // prendo il percorso del file da inviare
                String caminhoArquivo = photo.getAbsolutePath();
                Utils.logError(appContext, " - NetworkManager: metodo scanAndSendImagesPHPftp primo invio: " + caminhoArquivo);
                // passo il argomento invioImagePHPftp: caminhoArquivo - il percorso;   photo - il foto;
                invioImagePHPftp(caminhoArquivo, photo);
            } else {
                Utils.logError(appContext, " - NetworkManager: metodo scanAndSendImagesPHPftp - OFFLINE ou file non trovato: " + photo);
            }
        }
    }

    /**
     * The path stays in imagesEnCours only while enqueueFoto runs and is removed in finally even
     * if that call throws. It therefore blocks only a second call for the same path at the same
     * time.
     */
    public void invioImagePHPftp(String caminhoArquivo, File photo) {
        if (!imagesEnCours.add(caminhoArquivo)) {
            DLog.d(TAG, " - NetworkManager metodo invioImagePHPftp immagine già in corso di tratamento (PHP FTP): " + caminhoArquivo);
            Utils.logError(appContext, " - NetworkManager: InvioFotoTask doInBackground metodo invioImagePHPftp immagine già in fase di processo (PHP FTP): " + caminhoArquivo);
            return;
        }
        try {
            FotoSenderQueue.getInstance(appContext)
                    .enqueueFoto(caminhoArquivo, photo.getName(), photo);
        } finally {
            imagesEnCours.remove(caminhoArquivo);
        }
    }

    /**
     * Ridimensiona l'immagine entro targetW x targetH e la ricomprime sul file stesso
     * riducendo la qualità finché non rientra in maxKB (qualità minima 50).
     */
    private static Bitmap decodeAndCompressBitmap(String uri, int targetW, int targetH, int maxKB) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, opts);
            opts.inSampleSize = calculateInSampleSize(opts, targetW, targetH);
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(uri, opts);
            if (bitmap == null) {
                Utils.logError(appContext, " - NetworkManager: decodeAndCompressBitmap bmpPic == null uri: " + uri);
                return null;
            }

            int origW = bitmap.getWidth();
            int origH = bitmap.getHeight();

            float scale = Math.min((float) targetW / origW, (float) targetH / origH);
            int newW = Math.round(origW * scale);
            int newH = Math.round(origH * scale);

            Bitmap resized;

            // A smaller image gives a scale above 1, so it keeps its size and is never enlarged.
            if (newW < origW || newH < origH) {
                resized = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
                Utils.logError(appContext, " - NetworkManager: Image resized to " + newW + " x " + newH);
            } else {
                resized = bitmap;
                Utils.logError(appContext, " - NetworkManager: Image kept at current size " + origW + " x " + origH);
            }

            // Tries quality 90, 85, ... down to 50, at most nine passes. At 50 the result is
            // written even if it is still larger than maxKB.
            int quality = 90;
            while (true) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                boolean compressed = resized.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                if (!compressed) {
                    Utils.logError(appContext, " - NetworkManager: Compression failed at quality " + quality);
                    baos.close();
                    return null;
                }
                int size = baos.size();
                Utils.logError(appContext, " - NetworkManager: Compression quality " + quality + " => " + size + " bytes");

                // With maxKB 200, the limit is 204800 bytes.
                if (size <= maxKB * 1024 || quality <= 50) {
                    // Writing to a .tmp file and then renaming it over the original keeps the
                    // original intact if the write fails partway.
                    String tempPath = uri + ".tmp";
                    try (FileOutputStream fos = new FileOutputStream(tempPath)) {
                        fos.write(baos.toByteArray());
                        fos.flush();
                    }
                    baos.close();

                    File tempFile = new File(tempPath);
                    if (!tempFile.exists() || tempFile.length() == 0) {
                        Utils.logError(appContext, " - NetworkManager: Temporary file missing or empty: " + tempPath);
                        tempFile.delete();
                        return null;
                    }
                    File origFile = new File(uri);
                    if (!tempFile.renameTo(origFile)) {
                        Utils.logError(appContext, " - NetworkManager: Failed to rename " + tempPath + " to " + uri);
                        tempFile.delete();
                        return null;
                    }
                    long fileSize = origFile.length();
                    Utils.logError(appContext, " - NetworkManager: Image compressed and saved: " + uri + " size: " + (fileSize / 1024.0) + " KB");
                    // Returns the smaller bitmap; riduceImage recycles it.
                    return resized;
                }
                quality -= 5;
            }
        } catch (OutOfMemoryError e) {
            Utils.logError(appContext, " - NetworkManager: decodeAndCompressBitmap OutOfMemoryError: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Utils.logError(appContext, " - NetworkManager: decodeAndCompressBitmap Exception: " + e.getMessage());
            return null;
        }
    }


    /**
     * Doubles the sample size only while both halved dimensions would still be larger than
     * requested. For 8000x6000 and 2048x1536, the halves are 4000x3000: at 1 both exceed, so it
     * becomes 2; at 2, 2000 is not above 2048, so the result is 2 and the image decodes at
     * 4000x3000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Codifica il contenuto di un file in una stringa Base64.
     *
     * @param fileImage il percorso del file da codificare.
     * @return la rappresentazione Base64 del contenuto del file.
     */
    public static String encodeImageFileBase64(String fileImage) {

        File file = new File(fileImage);

        // Verifica l'esistenza del file
        if (!file.exists()) {
            return null;
        }

        final int DEFAULT_BUFFER_SIZE = 4096;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        Base64OutputStream b64os = new Base64OutputStream(baos, Base64.NO_WRAP);

        // NO_WRAP gives one line with no line breaks. The file is streamed in 4096-byte chunks, so
        // it is never held whole as raw bytes.
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
            int n;

            while ((n = fis.read(buf)) != -1) {
                b64os.write(buf, 0, n);
            }

            // Closing flushes the last partial group and its padding into baos; reading baos
            // before this would drop the final characters.
            b64os.close();

            // Converte il ByteArrayOutputStream in una stringa.
            return baos.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Error encoding image to Base64", e);
            Utils.logError(appContext, " - NetworkManager: metodo encodeImageFileBase64 Errore codifica immagine a Base64:" + e.getMessage());
            return null;
        }
    }


    /**
     * Overwrites the file with the reduced JPEG, then returns the Base64 of the rewritten file. It
     * returns null when decoding or saving fails or the file ends up empty.
     */
    public static String riduceImage(String fileImage) {

        Bitmap imageBitmap = decodeAndCompressBitmap(
                fileImage, PHOTO_WIDTH, PHOTO_HEIGHT, 200);    // 200 KB massimo

        if (imageBitmap == null) {
            Utils.logError(appContext, " - NetworkManager: riduceImage imageBitmap null: [" + fileImage + "]");
            return null;
        }

        if (new File(fileImage).length() == 0) {
            Utils.logError(appContext, " - NetworkManager: riduceImage file vuoto: [" + fileImage + "]");
            imageBitmap.recycle();
            return null;
        }

        imageBitmap.recycle();
        return encodeImageFileBase64(fileImage);
    }

    /**
     * Quality 100 and Base64.DEFAULT, which inserts line breaks, unlike the NO_WRAP encoding
     * above.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bas);
        return Base64.encodeToString(bas.toByteArray(), Base64.DEFAULT);
    }

    //resampling image picture.
    public Bitmap decodeSampledBitmapFromFile(
            String pathName, int reqWidth, int reqHeight) {

        //First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmpPic = BitmapFactory.decodeFile(pathName, options);
        Utils.logError(appContext, " - NetworkManager: metodo decodeSampledBitmapFromFile  bmpPic: - " + bmpPic);
        if (bmpPic == null) {
            return null;
        }

        // While both sides are at least 1024, the whole file is decoded again with a sample size
        // raised by one each time, starting at 3. The decoder rounds sample sizes that are not
        // powers of two down to a power of two.
        if (bmpPic != null && (bmpPic.getWidth() >= 1024) && (bmpPic.getHeight() >= 1024)) {
            Utils.logError(appContext, " - NetworkManager: metodo decodeSampledBitmapFromFile il valore bmpPic - " + bmpPic);
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 2;
            while ((bmpPic.getWidth() >= 1024) && (bmpPic.getHeight() >= 1024)) {
                options2.inSampleSize++;
                bmpPic = BitmapFactory.decodeFile(pathName, options2);
            }
            Log.d(TAG, "Resize: " + options2.inSampleSize);
        }

        // Starts at 104 so the first pass uses 99; it then tries 94, 89, ... until the encoded
        // size drops below 204800 bytes.
        int compressQuality = 104; // quality decreasing by 5 every loop.
        int streamLength = 200 * 1024;
        while (streamLength >= 200 * 1024) {
            ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
            compressQuality -= 5;

            Log.d(TAG, "Quality: " + compressQuality);
            bmpPic.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
            byte[] bmpPicByteArray = bmpStream.toByteArray();
            streamLength = bmpPicByteArray.length;
            Log.d(TAG, "Size: " + streamLength);
        }
        // Encodes again at the chosen quality straight over the original path.
        try (FileOutputStream bmpFile = new FileOutputStream(pathName)) {
            bmpPic.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpFile);
            bmpFile.flush();
        } catch (Exception e) {
            Log.e(TAG, "decodeSampledBitmapFromFile Error on saving file");
            Utils.logError(appContext, " - NetworkManager: metodo decodeSampledBitmapFromFile Exception Error on saving file " + e.toString());
            return null;
        }
        // The returned bitmap is decoded again from the rewritten file, using the first-stage
        // sample size.
        final BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = options.inSampleSize;
        return bmpPic != null ? BitmapFactory.decodeFile(pathName, options1) : null;
    }

    /**
     * Checks image, CSV and log folders in order and stops at the first one that has a match.
     * onPostExecute uses the result to decide whether to call sendPhotos again.
     */
    private boolean hasPendingFiles() {
        return hasFiles("image", ".jpg") ||
                hasFiles("files", ".CSV") ||
                hasFiles("logs", ".LOG");
    }

    private boolean hasFiles(String folder, String ext) {
        File dir = Utils.getFilesFolder(appContext, folder);
        if (!dir.exists()) return false;

        // Both the name and the extension are lowercased, so ".CSV" matches any letter case. A
        // failed listing returns null and counts as no files.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(ext.toLowerCase()));
        return files != null && files.length > 0;
    }
}
