/*
 * Stand-in for the Datalogic scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so its settings go nowhere.
 * Only the members that the project calls are here.
 */
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.device.configuration.Property;

public class ScannerProperties {

    public static class Format {
        public final Property<String> labelSuffix = new Property<>("");
    }

    public final Format format = new Format();

    public static ScannerProperties edit(BarcodeManager manager) {
        return new ScannerProperties();
    }

    public void store(BarcodeManager manager, boolean persist) {}
}
