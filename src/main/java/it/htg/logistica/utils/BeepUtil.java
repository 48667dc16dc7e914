package it.htg.logistica.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short confirmation beep after a scan. One ToneGenerator is shared by the whole app.
 */
public class BeepUtil {

    private static final String TAG = BeepUtil.class.getSimpleName();

    private static final int BEEP_VOLUME = 100;
    private static final int BEEP_DURATION_MS = 150;

    private static BeepUtil instance;

    private ToneGenerator toneGenerator;

    private BeepUtil() {
        toneGenerator = createToneGenerator();
    }

    /**
     * The context is not needed by ToneGenerator; the parameter keeps the callers' form.
     */
    public static synchronized BeepUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BeepUtil();
        }
        return instance;
    }

    /**
     * Plays the beep. If the ToneGenerator could not be created, it is tried again here, and
     * without one nothing is played.
     */
    public synchronized void beep() {
        if (toneGenerator == null) {
            toneGenerator = createToneGenerator();
        }
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
    }

    /**
     * Returns null when the audio system refuses a ToneGenerator (it throws a RuntimeException).
     */
    private static ToneGenerator createToneGenerator() {
        try {
            return new ToneGenerator(AudioManager.STREAM_NOTIFICATION, BEEP_VOLUME);
        } catch (RuntimeException e) {
            DLog.e(TAG, "ToneGenerator " + e.getMessage());
            return null;
        }
    }
}
