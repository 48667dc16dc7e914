/*
 * Stand-in for the Datalogic scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so its constructor throws and no listener is ever called.
 * Only the members that the project calls are here.
 */
package com.datalogic.decode;

public class BarcodeManager {

    public BarcodeManager() {
        throw new IllegalStateException("BarcodeManager stand-in: no scanner hardware");
    }

    public void stopDecode() {}

    public void addReadListener(ReadListener listener) throws DecodeException {}

    public void addStartListener(StartListener listener) throws DecodeException {}

    public void addStopListener(StopListener listener) throws DecodeException {}

    public void addTimeoutListener(TimeoutListener listener) throws DecodeException {}

    public void removeReadListener(ReadListener listener) throws DecodeException {}

    public void removeStartListener(StartListener listener) throws DecodeException {}

    public void removeStopListener(StopListener listener) throws DecodeException {}

    public void removeTimeoutListener(TimeoutListener listener) throws DecodeException {}
}
