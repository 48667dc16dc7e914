/*
 * Stand-in for the Zebra BarCodeReader decoder scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so open() throws and no callback is ever called.
 * Only the members that the project calls are here.
 */
package com.zebra.adc.decoder;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) throws UnsupportedEncodingException;
        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int error, BarCodeReader reader);
    }

    private BarCodeReader() {}

    public static BarCodeReader open(int readerId, Context context) {
        throw new RuntimeException("BarCodeReader stand-in: no scanner hardware");
    }

    public void setDecodeCallback(DecodeCallback callback) {}

    public void setErrorCallback(ErrorCallback callback) {}

    public void setParameter(int param, int value) {}

    public void startDecode() {}

    public void stopDecode() {}

    public void release() {}
}
