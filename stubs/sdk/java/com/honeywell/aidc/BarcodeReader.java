/*
 * Stand-in for the Honeywell AIDC scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so it never calls its ReadListener.
 * Only the members that the project calls are here.
 */
package com.honeywell.aidc;

public class BarcodeReader {

    public interface ReadListener {
        void onRead(String data);
    }

    BarcodeReader() {}

    public void setReadListener(ReadListener listener) {}

    public void claim() {}

    public void release() {}

    public void softwareTrigger(boolean on) {}

    public void close() {}
}
