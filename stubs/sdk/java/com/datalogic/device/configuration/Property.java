/*
 * Stand-in for the Datalogic scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so a value is only held in memory.
 * Only the members that the project calls are here.
 */
package com.datalogic.device.configuration;

public class Property<T> {

    private T value;

    public Property(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
