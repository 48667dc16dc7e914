/*
 * Callbacks a class implements to react when GPS is switched on or off.
 */
package it.htg.logistica.interfaces;

public interface GPSObserver {
    void onGPSEnabled();
    void onGPSDisabled();
}
