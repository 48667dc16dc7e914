/*
 * Callbacks a class implements to react when the network is enabled or disabled.
 */
package it.htg.logistica.interfaces;

public interface NetworkObserver {
    void onNetworkEnabled();
    void onNetworkDisabled();
}
