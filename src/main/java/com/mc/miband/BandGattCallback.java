/*
 * Handles the Android Bluetooth GATT callbacks for one shared BandConnection. Connection changes
 * and write completions only update fields on that object, and other threads read those fields.
 * Characteristic reads are routed by UUID. Each data branch checks the read result and a minimum
 * length before it decodes anything, and then broadcasts the result. A read of the wait
 * characteristic carries no data and only wakes the threads waiting on the band's lock.
 */
package com.mc.miband;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.miband.model.UserPreferences;

import java.util.UUID;

/**
 * Keeps BandConnection's connection state and write latch, and sends the band's replies to the
 * screens (local broadcasts) and to the widgets (global broadcasts).
 */
class BandGattCallback extends BluetoothGattCallback {

    private final BandConnection band;

    BandGattCallback(BandConnection band) {
        this.band = band;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The raw GATT status is kept as it is. connected is true only for STATE_CONNECTED, so the
        // connecting and disconnecting states both count as not connected.
        band.status = status;
        band.connected = newState == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The latch is counted down whatever the write status is, so a waiting writer resumes even
        // when the write failed. The null check covers the case where no write is being awaited.
        if (band.writeLatch != null) {
            band.writeLatch.countDown();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        // read is false on a GATT failure or a null value, and it is tested before value.length so
        // the length checks below never dereference null.
        boolean read = status == BluetoothGatt.GATT_SUCCESS && value != null;

        // The lock is copied to a local so the null check and the monitor use the same object.
        // notifyAll must be called inside synchronized on that object, or it throws
        // IllegalMonitorStateException.
        if (BandUuids.WAIT_CHAR.equals(uuid)) {
            Object lock = band.waitLock;
            if (lock != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } else if (BandUuids.BATTERY_CHAR.equals(uuid) && read && value.length > 0) {
            // The first byte is masked to unsigned, so the byte 0xFF is reported as 255, not -1.
            reply("com.mc.miband.batteryStat", value[0] & 0xFF, true);
        } else if (BandUuids.STEPS_CHAR.equals(uuid) && read && value.length >= 4) {
            // For example, the bytes 10 27 00 00 decode to 0x2710, which is 10000.
            reply("com.mc.miband.stepsRead", littleEndian(value, 0), true);
        } else if (BandUuids.DEVICE_INFO_CHAR.equals(uuid) && read && value.length >= 18) {
            // The firmware version is the little-endian int at bytes 14-17, one part a byte.
            UserPreferences.getInstance().setFirmwareVersion((value[17] & 0xFF) + "." + (value[16] & 0xFF)
                    + "." + (value[15] & 0xFF) + "." + (value[14] & 0xFF));
            // Both replies are local only and carry 0. The preferences update is sent before the
            // firmware OK.
            reply("UPDATE_USERPREFERENCES", 0, false);
            reply("READ_FIRMWARE_OK", 0, false);
        } else if (BandUuids.AUTH_CHAR.equals(uuid)) {
            if (read && value.length >= 4) {
                // This branch is the only one that reports a failed or short read. The other
                // branches stay silent.
                reply("READ_XIAOMI_UID_OK", littleEndian(value, 0), false);
            } else {
                reply("READ_XIAOMI_UID_ERROR", 0, false);
            }
        }
    }

    /**
     * Combines four bytes with the lowest byte first, masking each one so it is not sign-extended.
     * The caller must make sure that offset + 3 is in range. For example, 01 02 00 00 gives 513,
     * and a top byte of 0x80 or more gives a negative int.
     */
    private static int littleEndian(byte[] value, int offset) {
        return (value[offset] & 0xFF) | (value[offset + 1] & 0xFF) << 8
                | (value[offset + 2] & 0xFF) << 16 | (value[offset + 3] & 0xFF) << 24;
    }

    /**
     * The number goes in the "value" extra. Widgets get their own copy of the intent through the
     * regular context broadcast.
     */
    private void reply(String action, int value, boolean toWidgets) {
        Context context = band.getContext();
        Intent intent = new Intent(action);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        if (toWidgets) {
            context.sendBroadcast(new Intent(intent));
        }
    }
}
