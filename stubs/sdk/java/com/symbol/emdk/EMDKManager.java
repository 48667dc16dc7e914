/*
 * Stand-in for the Zebra EMDK scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so getEMDKManager() fails and onOpened is never called.
 * Only the members that the project calls are here.
 */
package com.symbol.emdk;

import android.content.Context;

public class EMDKManager {

    public interface EMDKListener {
        void onOpened(EMDKManager manager);
        void onClosed();
    }

    private EMDKManager() {}

    /** Asks for the manager, delivered later to onOpened; returns false when it can't (always, here). */
    public static boolean getEMDKManager(Context context, EMDKListener listener) {
        return false;
    }

    public Scanner getScanner() {
        return new Scanner();
    }

    public void release() {}

    public static class Scanner {

        public interface DataListener {
            void onData(String barcode);
        }

        private Scanner() {}

        public void setDataListener(DataListener listener) {}

        public void enable() {}

        public void disable() {}

        public void read() {}

        public void cancelRead() {}
    }
}
