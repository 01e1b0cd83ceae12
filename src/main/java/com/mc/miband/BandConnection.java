/*
 * Keeps one BLE link to a Mi Band and offers blocking reads and writes that the time, alarm, auth,
 * latency, battery and device-info helpers build on. connectToBand reads the band's MAC from
 * UserPreferences and opens a GATT connection with BandGattCallback. Writes go through
 * writeCharacteristic, which reconnects when needed and waits on writeLatch, and lookups go
 * through getCharacteristic, which can start service discovery. Notifications go to a TaskRunner
 * on its own thread that calls back into this object. The enabled, ready and connected flags gate
 * most work: with enabled false no characteristic is looked up or written.
 */
package com.mc.miband;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCall;
import com.mc.miband.model.ConnectionException;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.task.TaskBatch;
import com.mc.miband.task.TaskRunner;
import com.mc.miband.task.WriteTask;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BandConnection {
    /**
     * Replaced for every write and awaited for up to 4 s; if nothing counts it down, the wait runs
     * the full 4 s and writeCharacteristic then treats the write as failed.
     */
    CountDownLatch writeLatch;
    CountDownLatch connectLatch;
    PendingIntent alarmIntent;
    AlarmManager alarmManager;
    int status;
    BluetoothGatt gatt;
    private BluetoothDevice device;
    /**
     * Milliseconds the last write spent waiting on writeLatch, not a point in time.
     */
    private long lastWriteTime;

    private String logTag = this.getClass().getSimpleName();
    private String miBandMac = null;
    /**
     * This class only ever sets it to false (clearState, resetConnection), yet reads and writes
     * wait on it being true.
     */
    boolean connected = false;
    public boolean enabled = false;
    public boolean ready = false;
    private Date lastReset = new Date(0L);
    /**
     * Starts at the epoch so the first reconnect call is never held back by the 5 s throttle.
     */
    private Date lastReconnectTime = new Date(0L);
    /**
     * Low and high latency requests each keep their own 5 s throttle timestamp.
     */
    private Date lastLowLatencyTime = new Date(0L);
    private Date lastHighLatencyTime = new Date(0L);
    /**
     * 0 after a low latency write, 1 after a high latency write.
     */
    private int latencyMode = 0;
    private boolean initialized = false;

    private BluetoothGattCallback gattCallback = new BandGattCallback(this);

    final Context context;

    private TaskRunner notificationQueue;

    /**
     * Monitor that sendAndWait waits on; it holds the lock passed to the most recent call.
     */
    Object waitLock = null;

    public BandConnection(Context context) {
        lastReset = new Date(0);
        ready = false;
        this.context = context;
        // connectToBand runs before notificationQueue exists, so nothing on this path may use the
        // queue.
        connectToBand();
        notificationQueue = new TaskRunner(this);
        // The runner gets this object and runs on a new thread; no reference to the thread is kept
        // here.
        new Thread(notificationQueue).start();
    }

    private synchronized void connectDevice() throws ConnectionException {

        // Relies on connectToBand setting ready before it calls back into this method; otherwise
        // the two would recurse. Both are synchronized on this, and Java monitors are re-entrant,
        // so the nested call does not block.
        if (device == null || !ready) {
            connectToBand();
        }
        if (device == null) {
            throw new ConnectionException("No band to connect to");
        }

        // autoConnect is false, so Android makes a direct connection attempt instead of waiting
        // for the band to appear.
        gatt = device.connectGatt(context, false, gattCallback);

        if (gatt == null) {
            throw new ConnectionException("Failed to connect");
        }

        gatt.connect();
    }

    /**
     * Returns the cached service when discovery has already run; otherwise starts discovery,
     * sleeps a fixed 3 s and looks once more. A cold lookup therefore blocks the caller for about
     * 3 s, and the result can still be null.
     */
    private BluetoothGattService getMiBandService() {
        if (!ready) {
            connectToBand();
        }
        BluetoothGattService miliService = null;
        if (gatt != null) {
            miliService = gatt.getService(BandUuids.MI_SERVICE);
        }
        if (miliService == null) {
            if (gatt != null) {
                gatt.discoverServices();
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (gatt != null) {
                miliService = gatt.getService(BandUuids.MI_SERVICE);
            }
        }
        if (miliService == null)
            Log.d(logTag, "getMiliService NULL");

        return miliService;
    }

    /**
     * Same lookup, discovery and 3 s retry as getMiBandService, but for the immediate alert
     * service, which getCharacteristic uses only for ALERT_CHAR.
     */
    private BluetoothGattService getImmediateAlertService() {
        if (!ready) {
            connectToBand();
        }
        BluetoothGattService immediateAlert = null;

        if (gatt != null) {
            immediateAlert = gatt.getService(BandUuids.IMMEDIATE_ALERT_SERVICE);
        }
        if (immediateAlert == null) {
            if (gatt != null) {
                gatt.discoverServices();
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (gatt != null) {
                immediateAlert = gatt
                        .getService(BandUuids.IMMEDIATE_ALERT_SERVICE);
            }
        }
        if (immediateAlert == null)
            Log.d(logTag, "getImmediateAlertService NULL");

        return immediateAlert;
    }

    /**
     * Builds an 11-byte TIMER_CHAR packet: 4, the year and month arguments, the calendar's date
     * and time, then hours and minutes. For setAlarm at 7:05:09 on the third day of March in year
     * 2000+n it sends [4, 2, 1, n, 2, 3, 7, 5, 9, 0, 0]. Calendar months count from 0, so March is
     * 2. A missing characteristic causes a NullPointerException at setValue, which the alarm
     * helpers catch. A failed write is only printed.
     */
    private void writeTimeCommand(byte year, byte month, Calendar cal,
                                  byte hours, byte minutes) {

        byte byteCount = 4;

        byte yearB = (byte) (cal.get(Calendar.YEAR) - 2000);
        byte monthB = (byte) (cal.get(Calendar.MONTH));
        byte dayB = (byte) cal.get(Calendar.DAY_OF_MONTH);
        byte hourB = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minB = (byte) cal.get(Calendar.MINUTE);
        byte secB = (byte) cal.get(Calendar.SECOND);

        BluetoothGattCharacteristic characteristicTime = getCharacteristic(BandUuids.TIMER_CHAR);

        byte[] datetime = new byte[]{(byte) byteCount, (byte) year,
                (byte) month, yearB, monthB, dayB, hourB, minB, secB,
                (byte) hours, (byte) minutes};

        characteristicTime.setValue(datetime);
        try {
            writeCharacteristic(characteristicTime);
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        DisplayUtils.log("setTimer - "
                + Arrays.toString(characteristicTime.getValue()));
    }

    /**
     * Build auth key based on address; the last byte is the checksum
     * combined with the last byte of the address.
     */
    public static byte[] buildAuthKey(String address, boolean force) {
        // Unless force is set, a non-empty key stored in UserPreferences is returned as is and
        // nothing is rebuilt.
        byte[] key;
        if (!force) {
            key = UserPreferences.getInstance().getUserInfo();
            if (key != null && key.length > 0) {
                return key;
            }
        }
        int uid = UserPreferences.getInstance().getXiaomiUID();
        String alias = "";
        byte gender = (byte) 1;
        byte age = (byte) 18;
        byte[] aliasBytes = alias.getBytes();
        int sizePacket = 20;
        byte[] setAuthBytes = new byte[sizePacket];
        // The UID is stored little-endian: 0x12345678 becomes 0x78, 0x56, 0x34, 0x12 in bytes 0 to
        // 3.
        setAuthBytes[0] = (byte) (uid & 0xff);
        setAuthBytes[1] = (byte) ((uid >> 8) & 0xff);
        setAuthBytes[2] = (byte) ((uid >> 16) & 0xff);
        setAuthBytes[3] = (byte) ((uid >> 24) & 0xff);
        setAuthBytes[4] = gender;
        setAuthBytes[5] = (byte) (age & 0xff);

        setAuthBytes[6] = (byte) 0xd3;
        setAuthBytes[7] = (byte) 0x32;
        setAuthBytes[8] = (byte) 0x00;
        // Alias bytes start at offset 9. Bytes 9 to 18 hold 10 alias bytes, so a longer alias
        // would overwrite byte 19 and then run past the array.
        for (int i = 0; i < aliasBytes.length; i++) {
            setAuthBytes[i + 9] = aliasBytes[i];
        }

        // The checksum covers bytes 0 to 18, and byte 19 receives the result.
        byte[] checksumInput = new byte[sizePacket - 1];
        for (int i = 0; i < sizePacket - 1; i++) {
            checksumInput[i] = setAuthBytes[i];
        }
        byte checksum = DisplayUtils.checksum(checksumInput);

        // The last two characters of the address are read as hex: an address ending in "A1" gives
        // 161, which is XORed with the checksum. Addresses shorter than two characters or ending
        // in non-hex text throw.
        setAuthBytes[19] = (byte) (checksum ^ Integer.parseInt(
                address.substring(address.length() - 2), 16));
        return setAuthBytes;
    }

    public boolean sendEmptyCommand() {

        // Writes a zero-length value to TIMER_CHAR. It returns true whenever writeCharacteristic
        // returns without throwing, even when that call returned false.
        boolean result = false;

        byte[] buff = new byte[]{};
        BluetoothGattCharacteristic characteristicTimer = getCharacteristic(BandUuids.TIMER_CHAR);
        if (characteristicTimer != null) {
            characteristicTimer.setValue(buff);
            try {
                writeCharacteristic(characteristicTimer);
                result = true;
            } catch (ConnectionException e) {
            }
        }

        return result;
    }

    public boolean sendEmptyCommandRetry() {

        // Same body as sendEmptyCommand; any retrying is left to the caller.
        boolean result = false;

        byte[] buff = new byte[]{};
        BluetoothGattCharacteristic characteristicTimer = getCharacteristic(BandUuids.TIMER_CHAR);
        if (characteristicTimer != null) {
            characteristicTimer.setValue(buff);
            try {
                writeCharacteristic(characteristicTimer);
                result = true;
            } catch (ConnectionException e) {
            }
        }

        return result;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic result = null;
        // Returns null when not enabled or when the owning service cannot be found. ALERT_CHAR
        // comes from the immediate alert service, and every other UUID from MI_SERVICE.
        if (enabled) {
            BluetoothGattService service;
            if (uuid.equals(BandUuids.ALERT_CHAR)) {
                service = getImmediateAlertService();
                if (service != null)
                    result = service.getCharacteristic(uuid);
            } else {
                service = getMiBandService();
                if (service != null)
                    result = service.getCharacteristic(uuid);
            }
        }
        return result;
    }

    public void sendNotification(Application application, boolean isActive) {

        // Only passes the application and flag to the TaskRunner; what gets cancelled or sent is
        // decided there.
        notificationQueue.cancelCurrentQueue(application, isActive);

    }

    public boolean isConnected() {
        return connected;
    }

    public boolean setAlarm(long timeInMs) {
        // Converts the time in the default time zone. Only thrown exceptions, such as a missing
        // characteristic, make it return false; a failed BLE write still returns true.
        boolean result = true;

        try {
            Calendar cnow = Calendar.getInstance();
            cnow.setTimeInMillis(timeInMs);

            writeTimeCommand((byte) 2, (byte) 1, cnow,
                    (byte) 0, (byte) 0);

        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }

        return result;
    }

    public synchronized boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) throws ConnectionException {

        boolean result = false;
        if (enabled) {

            Date now = new Date();

            // Reconnects while disconnected, for up to about 10 s in 3 s steps. reconnect acts at
            // most once per 5 s, so passes at 0, 3, 6 and 9 s reconnect at about 0 and 6 s. An
            // exception from reconnect here leaves the method.
            while ((!connected || gatt == null) && new Date().getTime() - now.getTime() < 10000) {
                reconnect();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Still disconnected after the window means false without an exception.
            if (connected) {
                try {
                    Date before = new Date();
                    // The method is synchronized, so only one write waits on writeLatch at a time.
                    this.writeLatch = new CountDownLatch(1);
                    if (gatt != null) {
                        gatt.writeCharacteristic(characteristic);
                    }
                    this.writeLatch.await(4, TimeUnit.SECONDS);
                    lastWriteTime = new Date().getTime() - before.getTime();
                    DisplayUtils.log("lastWriteTime " + getLastWriteTime());
                    // An elapsed time above 3998 ms means the 4 s await ran out rather than being
                    // released, so the link is reset and false is returned.
                    if (lastWriteTime > 3998) {
                        reconnect();
                        return result;
                    }

                } catch (Exception ex) {
                    Log.i(logTag, "Failed to write, timeout");
                    reconnect();
                    return result;
                }

                result = true;
            }

        }
        return result;
    }

    public boolean queueNotification(TaskBatch batch) {
        boolean result = false;

        // Apps named with a "test" or "tasker" prefix (case-insensitive) skip both the sleep-time
        // check and the repeat filter.
        if (batch.getApplication().getmAppName().toLowerCase().startsWith("test")
                || batch.getApplication().getmAppName().toLowerCase().startsWith("tasker")) {
            notificationQueue.enqueue(batch, true);
            return true;
        }

        // Drops the batch only when sleep time is turned on and the current moment falls inside
        // it.
        if (UserPreferences.getInstance() != null && UserPreferences.getInstance().isSleepingTime() && UserPreferences.getInstance().isInSleepingTime()) {
            return result;
        }

        // to allow call notification duplicated
        if (!(batch.getApplication() instanceof ApplicationCall)) {
            // Compares with the batch waiting in the queue, or with the one being sent when none
            // is waiting.
            TaskBatch lastBatch = notificationQueue.getCurrentBatch();
            if (lastBatch == null) {
                lastBatch = notificationQueue.getRunningBatch();
            }
            if (lastBatch != null && lastBatch.getPackageName().equals(batch.getPackageName())) {
                if (batch.getApplication().isIgnoreRepeatedNotification()) {
                    Date now = new Date();
                    Date dup = new Date(lastBatch.getCreatedDate().getTime());
                    long d = DisplayUtils.getDateDiff(dup, now, TimeUnit.SECONDS);
                    // Seconds since the earlier batch was created: with a limit of 10, a batch
                    // from the same package 7 s later is dropped, and one 11 s later is queued.
                    if (d <= batch.getApplication().getIgnoreRepeatedNotificationTime()) {
                        return result;
                    }
                }
            }
        }

        notificationQueue.enqueue(batch, true);
        result = true;

        return result;
    }

    public synchronized boolean writeRequest(WriteTask task) throws ConnectionException {

        // The task's UUID is resolved on every call, so this can block on service discovery. The
        // characteristic is passed on even when null.
        BluetoothGattCharacteristic ch = getCharacteristic(task.getCharacteristic());
        if (ch != null) {
            ch.setValue(task.getValue());
        }

        return writeCharacteristic(ch);
    }

    public boolean sendAndWait(Object lock) {
        waitLock = lock;
        boolean result = false;

        // The read only starts the exchange; the method then waits on the lock, if one is given,
        // for up to 6 s.
        BluetoothGattCharacteristic characteristicWait = getCharacteristic(BandUuids.WAIT_CHAR);
        try {
            this.readCharacteristic(characteristicWait);
        } catch (ConnectionException ex) {
            return result;
        }
        // With a null lock it returns as soon as the read request is issued; ServiceReceiver calls
        // it that way.
        if (lock != null) {
            synchronized (waitLock) {
                try {
                    waitLock.wait(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // True whether the wait was notified or timed out; only a ConnectionException from the
        // read gives false.
        result = true;

        return result;
    }

    /**
     * Enable high latency mode on the band
     */
    public boolean enableHighLatency(boolean force) {
        boolean result = false;
        if (this.enabled) {
            // Unless forced, calls within 5 s of the last attempt do nothing. The timestamp is set
            // before the write, so a failed attempt also blocks the next 5 s.
            if (force || new Date().getTime() - lastHighLatencyTime.getTime() > 5000) {
                lastHighLatencyTime = new Date();
                BluetoothGattCharacteristic characteristicLatency = getCharacteristic(BandUuids.LATENCY_CHAR);
                if (characteristicLatency != null) {
                    DisplayUtils.log("setHighLatency");
                    try {
                        characteristicLatency.setValue(BandUuids.LATENCY_HIGH_VALUE);
                        writeCharacteristic(characteristicLatency);
                        // Set once writeCharacteristic returns without throwing, whatever boolean
                        // it returned.
                        latencyMode = 1;
                        result = true;
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return result;
    }

    public void onUserPresent() {
        // Unless the user chose to keep reminders after unlocking, unlocking cancels the batch
        // being sent and empties the queue. With no UserPreferences instance nothing happens.
        if (UserPreferences.getInstance() != null && (!UserPreferences.getInstance().isContinueRemindAfterUnlock())) {
            DisplayUtils.log("afterUserPresent()");
            notificationQueue.cancelCurrentQueue(null, false);
            notificationQueue.clearQueue();
        }
    }

    public synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic) throws ConnectionException {
        boolean result = false;
        // A null characteristic or a disabled connection gives false without an exception.
        if (characteristic != null && enabled) {

            Date now = new Date();

            while ((!connected || gatt == null) && new Date().getTime() - now.getTime() < 10000) {
                reconnect();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (connected && gatt != null) {
                // Android reports only whether the read was started; the value arrives later
                // through the GATT callback.
                result = gatt.readCharacteristic(characteristic);
            }

            return result;
        }

        return result;
    }

    public boolean enableLowLatency(boolean force) {
        boolean result = false;
        if (enabled) {
            if (force || new Date().getTime() - lastLowLatencyTime.getTime() > 5000) {
                lastLowLatencyTime = new Date();
                BluetoothGattCharacteristic characteristicLatency = getCharacteristic(BandUuids.LATENCY_CHAR);
                // A missing latency characteristic is taken as a broken link, and a reconnect is
                // tried with its errors ignored.
                if (characteristicLatency == null) {
                    try {
                        reconnect();
                    } catch (ConnectionException e) {
                    }
                } else {

                    try {
                        characteristicLatency.setValue(BandUuids.LATENCY_LOW_VALUE);
                        writeCharacteristic(characteristicLatency);
                        latencyMode = 0;
                        result = true;
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return result;
    }

    public void stopQueue() {
        // stopQueue and startQueue only forward to the TaskRunner's expire and resend operations.
        notificationQueue.expireCurrentBatch();
    }

    public void startQueue() {
        notificationQueue.resendLastTask();
    }

    public synchronized void connectToBand() {
        if (UserPreferences.getInstance() != null) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // With Bluetooth off it returns and leaves device, ready and enabled as they were.
            if (!btAdapter.isEnabled()) {
                return;
            }

            miBandMac = UserPreferences.getInstance().getMiBandMAC();
            // An empty stored MAC is treated the same as none.
            if (miBandMac == null || miBandMac.equals("")) {
                miBandMac = null;
            }

            if (miBandMac != null) {
                device = btAdapter.getRemoteDevice(miBandMac);
                if (device != null) {
                    // Set before connectDevice so it does not call back into this method; both
                    // flags are cleared again if the connection fails.
                    ready = true;
                    enabled = true;
                    try {
                        connectDevice();
                    } catch (ConnectionException e) {
                        ready = false;
                        enabled = false;
                        Log.w(logTag, "Could not connect to Mi Band");
                    }
                }
            }
        }

    }

    public synchronized void disconnect() {
        if (gatt != null) {
            try {
                // Errors from disconnect and close are only printed, and gatt is nulled in every
                // case. The 100 ms pause sits between disconnect and close.
                gatt.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            try {
                gatt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            gatt = null;
        }
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Context getContext() {
        return context;
    }

    public boolean initDevice() {
        boolean result = false;

        // Without a device it only tries to connect and returns false, so callers such as
        // initialize must call again once connected.
        if (device == null) {
            connectToBand();
        } else {

            try {
                BluetoothGattCharacteristic characteristicAuth = getCharacteristic(BandUuids.AUTH_CHAR);
                if (characteristicAuth != null) {
                    characteristicAuth.setValue(buildAuthKey(device.getAddress(), false));
                    writeCharacteristic(characteristicAuth);
                    // True once the write returns without throwing, even if writeCharacteristic
                    // returned false.
                    result = true;
                }
            } catch (Exception ex) {
                Log.i(logTag, "initDevice failed");
                ex.printStackTrace();
            }
        }

        return result;
    }

    public boolean initDeviceSecure() {
        // Starts as true and becomes false only for a missing characteristic or an exception. It
        // forces a freshly built key, and a null device surfaces as a caught NullPointerException.
        boolean result = true;
        try {
            BluetoothGattCharacteristic characteristicAuth = getCharacteristic(BandUuids.AUTH_CHAR);
            if (characteristicAuth != null) {
                characteristicAuth.setValue(buildAuthKey(device.getAddress(), true));
                writeCharacteristic(characteristicAuth);
            } else {
                result = false;
            }
        } catch (Exception ex) {
            Log.i(logTag, "initDevice failed");
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    public void readBattery() {
        // The battery level arrives through the GATT callback, not from this method.
        if (connected) {
            try {
                BluetoothGattCharacteristic characteristicBattery = getCharacteristic(BandUuids.BATTERY_CHAR);
                readCharacteristic(characteristicBattery);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void readXiaomiUid() {
        if (connected) {
            try {
                BluetoothGattCharacteristic characteristic = getCharacteristic(BandUuids.AUTH_CHAR);
                readCharacteristic(characteristic);
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception is reported as a local broadcast with action
                // READ_XIAOMI_UID_ERROR. A read that returns false is not reported.
                Intent intent = new Intent("READ_XIAOMI_UID_ERROR");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    public boolean scheduleAlarmInOneMinute() {
        boolean result = true;

        try {
            Calendar cnow = Calendar.getInstance();

            // Calendar is lenient, so minute 59 plus 1 rolls into the next hour instead of
            // failing.
            cnow.set(Calendar.MINUTE, cnow.get(Calendar.MINUTE) + 1);
            writeTimeCommand((byte) 2, (byte) 0, cnow,
                    (byte) 0, (byte) 0);

        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }

        return result;
    }

    public boolean syncTime() {
        boolean result = false;
        Calendar cnow = Calendar.getInstance();

        byte yearB = (byte) (cnow.get(Calendar.YEAR) - 2000);
        byte monthB = (byte) cnow.get(Calendar.MONTH);
        byte dayB = (byte) cnow.get(Calendar.DAY_OF_MONTH);
        byte hourB = (byte) cnow.get(Calendar.HOUR_OF_DAY);
        byte minB = (byte) cnow.get(Calendar.MINUTE);
        byte secB = (byte) cnow.get(Calendar.SECOND);
        try {
            BluetoothGattCharacteristic characteristicTime = getCharacteristic(BandUuids.TIME_CHAR);
            // Six date and time bytes followed by six bytes of -1 (0xFF), 12 bytes in all. A
            // missing characteristic causes a NullPointerException that is swallowed, and the
            // method returns false.
            characteristicTime.setValue(new byte[]{yearB, monthB, dayB, hourB,
                    minB, secB, (byte) -1, (byte) -1, (byte) -1, (byte) -1,
                    (byte) -1, (byte) -1});
            result = writeCharacteristic(characteristicTime);
        } catch (Exception ex) {
        }

        return result;
    }

    public void readTime() {
        BluetoothGattCharacteristic timeCharacteristic = getCharacteristic(BandUuids.TIME_CHAR);
        try {
            // The time read is only started here; its value arrives through the callback.
            this.readCharacteristic(timeCharacteristic);
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
    }

    public void scheduleAlarmInTwoMinutes() {
        try {
            Calendar cnow = Calendar.getInstance();
            // Same lenient minute roll-over as scheduleAlarmInOneMinute, sent with month argument
            // 1 instead of 0.
            cnow.set(Calendar.MINUTE, cnow.get(Calendar.MINUTE) + 2);

            writeTimeCommand((byte) 2, (byte) 1, cnow,
                    (byte) 0, (byte) 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disconnects, clears the connection state and tries to connect to the
     * band again
     */
    public void resetConnection() {
        // The link is closed before any state is cleared. Clearing device and miBandMac makes
        // connectToBand read the MAC from UserPreferences again.
        disconnect();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        miBandMac = null;
        connected = false;
        enabled = false;
        gatt = null;
        device = null;
        ready = false;
        lastReset = new Date(0);
        connectToBand();
    }

    /**
     * Set all flags to false, for connected, ready and enabled
     */
    public void clearState() {
        // Only flags change; the GATT handle stays open.
        enabled = false;
        ready = false;
        connected = false;
    }

    public void enableAndConnect() {
        // connectToBand also sets enabled itself when it finds a device, but only after passing
        // the adapter and MAC checks.
        enabled = true;
        connectToBand();
    }

    public void reconnect() throws ConnectionException {
        // Just allow reconnect after defined delay
        if (new Date().getTime() - lastReconnectTime.getTime() > 5000) {
            // disconnect runs first and is followed by a 2 s pause. lastReconnectTime is updated
            // only after connectDevice succeeds, so a failed attempt can be retried at once
            // instead of after 5 s.
            disconnect();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            connectDevice();
            lastReconnectTime = new Date();
        }
    }

    public boolean requestHighLatency() {
        return enableHighLatency(false);
    }

    public boolean requestLowLatency() {
        return enableLowLatency(false);
    }

    public int getLatencyMode() {
        return latencyMode;
    }

    /**
     * Request device info
     *
     * @return true if the request did not fail with a connection error
     */
    public boolean readDeviceInfo() {
        // True even when the characteristic is missing, because readCharacteristic then returns
        // false instead of throwing.
        BluetoothGattCharacteristic deviceInfoCharacteristic = getCharacteristic(BandUuids.DEVICE_INFO_CHAR);
        boolean result = false;
        try {
            readCharacteristic(deviceInfoCharacteristic);
            result = true;
        } catch (ConnectionException e) {
        }

        return result;
    }

    /**
     * True once initDevice wrote the auth key on the current connection.
     */
    public boolean isInitialized() {
        return initialized && connected;
    }

    public void initialize() {
        // The first call with no device yields false, because initDevice then only starts a
        // connection.
        initialized = initDevice();
    }

    /**
     * Keeps the link in low latency while a batch runs, and lets it go back to high latency.
     */
    public void setKeepAlive(boolean keepAlive) {
        if (keepAlive) {
            // Both branches go through the 5 s throttles, so a quick switch back may be skipped.
            enableLowLatency(false);
        } else {
            enableHighLatency(false);
        }
    }

    /**
     * 1 while battery saving holds the link in high latency.
     */
    public int getProgressStatus() {
        return latencyMode;
    }

    public void finishBatterySaving() {
        // Subject to the high latency 5 s throttle, so it can return to high latency without
        // writing anything.
        setKeepAlive(false);
    }

    public int getStatus() {
        return status;
    }

    public long getLastWriteTime() {
        return lastWriteTime;
    }
}
