/*
 * Stand-in for the Urovo scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so openScanner() fails and no read is ever delivered.
 * Only the members that the project calls are here.
 */
package android.device;

public class ScanManager {

    public interface DecodeListener {
        void onDecode(String barcode);
    }

    /** Returns false when the scanner cannot be opened (always, here). */
    public boolean openScanner() {
        return false;
    }

    public void closeScanner() {}

    public void setDecodeListener(DecodeListener listener) {}

    public void startDecode() {}

    public void stopDecode() {}
}
