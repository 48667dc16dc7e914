/*
 * Singleton queue for photo jobs: enqueueFoto wraps a photo path, file name and local file in a
 * FotoJob and adds it to an unbounded blocking queue. The constructor starts one background thread
 * that takes jobs in arrival order and passes each to sendPhotoJob, waiting while the queue is
 * empty.
 */
package it.htg.logistica.manager;

import android.content.Context;
import android.util.Log;

import it.htg.logistica.utils.FotoJob;
import it.htg.logistica.utils.Utils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FotoSenderQueue {
    private static FotoSenderQueue instance;
    private final BlockingQueue<FotoJob> jobQueue = new LinkedBlockingQueue<>();
    private final Context appContext;
    private FotoSenderQueue(Context context) {
        this.appContext = context.getApplicationContext();
        // The worker starts once, because the constructor runs only from the synchronized
        // getInstance when no instance exists.
        startWorker();
    }

    public static synchronized FotoSenderQueue getInstance(Context context) {
        if (instance == null) {
            instance = new FotoSenderQueue(context);
        }
        return instance;
    }

    public void enqueueFoto(String currentPhotoPath, String fileName, File fotoLocalFile) {
        FotoJob job = new FotoJob(currentPhotoPath, fileName, fotoLocalFile);
        // The queue has no set bound, so the result of offer is not checked.
        jobQueue.offer(job);
    }

    private void startWorker() {
        new Thread(() -> {
            while (true) {
                try {
                    FotoJob job = jobQueue.take();
                    sendPhotoJob(job);
                } catch (InterruptedException e) {
                    // The interruption is logged and the loop goes on taking further jobs.
                    Log.e("FotoSenderQueue", "Worker interrupted: " + e.getMessage());
                    Utils.logError(this.appContext," - FotoSenderQueue: metodo startWorker Worker interrupted: " + e.getMessage());
                }
            }
        }).start();
    }

    private void sendPhotoJob(FotoJob job) {
    }


}
