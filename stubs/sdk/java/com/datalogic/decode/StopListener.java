/*
 * Stand-in for the Datalogic scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so nothing ever calls it.
 * Only the members that the project calls are here.
 */
package com.datalogic.decode;

public interface StopListener {
    void onScanStopped();
}
