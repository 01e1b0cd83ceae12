/*
 * Holds the GATT service and characteristic UUIDs and the latency payloads that BandConnection
 * uses for every lookup and write. getCharacteristic looks up ALERT_CHAR under
 * IMMEDIATE_ALERT_SERVICE and every other characteristic under MI_SERVICE. All constants are built
 * when the class first loads, so an argument that UUID.fromString rejects fails there as a class
 * initialization error, before any Bluetooth work starts.
 */
package com.mc.miband;

import java.util.UUID;

public class BandUuids {
    public static final UUID MI_SERVICE = UUID.fromString(String.format("", ""));
    public static final UUID DEVICE_INFO_CHAR = UUID.fromString(String.format("", ""));

    public static final UUID CHAR_VIBRATION = UUID.fromString(String.format("", ""));
    public static final UUID STEPS_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID AUTH_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID TIMER_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID WAIT_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID SENSOR_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID NOTIFICATION_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID LATENCY_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID TIME_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID USER_INFO_CHAR = UUID.fromString(String.format("", ""));

    public static final UUID BATTERY_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID CHAR_CONTROL_POINT = UUID.fromString(String.format("", ""));
    public static final UUID PAIR_CHAR = UUID.fromString(String.format("", ""));
    public static final UUID CONFIG_CHAR = UUID.fromString(String.format("", ""));

    /**
     * Written whole to LATENCY_CHAR by enableLowLatency and enableHighLatency respectively.
     */
    public static final byte[] LATENCY_LOW_VALUE = {};
    public static final byte[] LATENCY_HIGH_VALUE = {};

    public static final UUID IMMEDIATE_ALERT_SERVICE = UUID.fromString(String.format("", ""));
    public static final UUID ALERT_CHAR = UUID.fromString(String.format("", ""));
}
