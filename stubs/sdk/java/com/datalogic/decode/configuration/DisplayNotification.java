/*
 * Stand-in for the Datalogic scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so its settings go nowhere.
 * Only the members that the project calls are here.
 */
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.device.configuration.Property;

public class DisplayNotification {

    public final Property<Boolean> enable = new Property<>(true);

    public DisplayNotification(BarcodeManager manager) {}

    public void store(BarcodeManager manager, boolean persist) {}
}
