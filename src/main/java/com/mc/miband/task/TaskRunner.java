/*
 * Runs queued notification batches against the band on its own loop. run blocks on the queue and
 * holds a partial wake lock for each batch. It then decides whether to skip the batch, adjusts its
 * tasks from the band's recent write timing and user preferences, and performs delays and
 * characteristic writes in order. Callers use enqueue, cancelCurrentQueue or resendLastTask while
 * the loop runs, and the volatile cancelled flag stops the batch being written after its current
 * task. A batch that finishes without being cancelled becomes currentBatch with a sent date, which
 * drives repeat suppression and resends, and it may schedule reminder broadcasts to
 * RemindReceiver.
 */
package com.mc.miband.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.mc.miband.BandConnection;
import com.mc.miband.BandUuids;
import com.mc.miband.DisplayUtils;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCall;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.ApplicationCallMissed;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.receiver.RemindReceiver;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskRunner implements Runnable {

    private String logTag = this.getClass().getSimpleName();

    private final LinkedBlockingQueue<TaskBatch> queue;
    /**
     * The last batch that ran to the end without a cancel; new batches are compared against it to
     * drop repeats, and resendLastTask re-enqueues it.
     */
    private TaskBatch currentBatch =null;
    /**
     * The batch currently inside run, cleared in the finally block; cancelCurrentQueue reads it to
     * spare an incoming call.
     */
    private TaskBatch runningBatch=null;
    private final BandConnection band;
    /**
     * Volatile because it is set outside the run loop and checked after each task to abort the
     * batch.
     */
    private volatile boolean cancelled;
    private AlarmManager vibrateAlarm, flashAlarm;
    private PendingIntent vibratePendingIntent, flashPendingIntent;

    public TaskRunner(BandConnection band){
        this.band = band;
        this.queue = new LinkedBlockingQueue<TaskBatch>();
        this.cancelled = false;
    }

    /**
     * interval is in seconds, and values above 5000 have 5000 subtracted first. For example, 5060
     * gives 60, so the vibrate alarm fires one minute ahead and the flash alarm 4 seconds earlier;
     * 0 schedules nothing. FLAG_CANCEL_CURRENT with fixed request codes 1 and 0 replaces any
     * earlier pending reminder of each type.
     */
    private void scheduleAlarms(Context context, int interval){

        if(interval> 5000) {
            interval = interval - 5000;
        }
        if(interval != 0) {
            Date target = new Date(new Date().getTime() + interval *1000);

            Intent recurringFlash = new Intent(context, RemindReceiver.class);
            recurringFlash.putExtra("type", 1);
            flashPendingIntent = PendingIntent.getBroadcast(context, 1, recurringFlash, PendingIntent.FLAG_CANCEL_CURRENT);
            flashAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            flashAlarm.set(AlarmManager.RTC_WAKEUP, target.getTime() - 4000, flashPendingIntent);

            Intent recurringVibrate = new Intent(context, RemindReceiver.class);
            recurringVibrate.putExtra("type", 0);
            vibratePendingIntent = PendingIntent.getBroadcast(context, 0, recurringVibrate, PendingIntent.FLAG_CANCEL_CURRENT);
            vibrateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            vibrateAlarm.set(AlarmManager.RTC_WAKEUP, target.getTime(), vibratePendingIntent);
        }
    }

    /**
     * When a silent vibration is followed by a DelayTask and a FlashTask, swaps it for the
     * firmware-specific VibrateTask. Flash-first batches search positions 2 and 3 and need six
     * tasks, others search positions 0 and 1 and need four, and only the first match is replaced.
     */
    private void applyFirmwareVersion(TaskBatch runnerTask){
        if(runnerTask.getApplication().isFlashFirst()) {
            if (runnerTask.getTasks().size() >= 6) {
                if (runnerTask.getTasks().get(2) instanceof SilentVibrateTask && runnerTask.getTasks().get(3) instanceof DelayTask && runnerTask.getTasks().get(4) instanceof FlashTask) {
                    runnerTask.getTasks().set(2, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                } else if (runnerTask.getTasks().get(3) instanceof SilentVibrateTask && runnerTask.getTasks().get(4) instanceof DelayTask && runnerTask.getTasks().get(5) instanceof FlashTask) {
                    runnerTask.getTasks().set(3, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                }
            }
        } else {
            if (runnerTask.getTasks().size() >= 4) {
                if (runnerTask.getTasks().get(0) instanceof SilentVibrateTask && runnerTask.getTasks().get(1) instanceof DelayTask && runnerTask.getTasks().get(2) instanceof FlashTask) {
                    runnerTask.getTasks().set(0, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                } else if (runnerTask.getTasks().get(1) instanceof SilentVibrateTask && runnerTask.getTasks().get(2) instanceof DelayTask && runnerTask.getTasks().get(3) instanceof FlashTask) {
                    runnerTask.getTasks().set(1, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                }
            }
        }
    }

    public TaskBatch getCurrentBatch() {
        return currentBatch;
    }

    /**
     * High priority preempts: it flags the running batch to stop, cancels pending reminders and
     * drops everything still queued, so the new batch runs next.
     */
    public synchronized void enqueue(TaskBatch runnerTask, boolean highPriority) {

        if (highPriority) {
            cancelled = true;
            cancelAlarms();
            queue.clear();
            queue.add(runnerTask);
        } else
            queue.add(runnerTask);
    }

    /**
     * Cancels when no application or no current batch is given, when the application is a call, or
     * when its package matches the current batch; force always cancels.
     */
    public void cancelCurrentQueue(final Application currentApplication, boolean force) {

        DisplayUtils.log("setCancelCurrentQueue");
        boolean cancel = false;
        if (currentApplication == null || currentBatch == null || (currentApplication instanceof ApplicationCall ||
                currentBatch.getPackageName().equals(currentApplication.getmPackageName())))
            cancel = true;
        // Keep a running incoming call when no application is given
        if (cancel && !force && currentApplication == null && runningBatch != null && runningBatch.getApplication().getmPackageName().equals(ApplicationCallIncoming.PACKAGE_NAME)) {
            cancel = false;
        }
        if(force) cancel = true;

        // Stops the batch being written and its reminders, and forgets both batches so
        // resendLastTask has nothing to resend; batches still queued are kept.
        if (cancel) {
            cancelled = true;
            cancelAlarms();
            currentBatch = null;
            runningBatch = null;
        }
    }
    public void clearQueue(){
        queue.clear();
    }

    /**
     * Adjusts a not-yet-ready batch for its modes first, which uses up one fixed count, and
     * enqueues it at normal priority only when nothing else is waiting.
     */
    public void resendLastTask() {
        if(currentBatch != null) {
            if(!currentBatch.isReady()){
                currentBatch.adjustForSettings();

                // Only silent tasks left, nothing to resend
                if (currentBatch.isSilentOnly()) {
                    return;
                }
            }
            DisplayUtils.log("resendLastTask");
            if(queue.isEmpty())
                enqueue(currentBatch, false);
        }
    }

    public void cancelAlarms(){

        if (vibrateAlarm != null && vibratePendingIntent != null)
            vibrateAlarm.cancel(vibratePendingIntent);

        if (flashAlarm != null && flashPendingIntent != null)
            flashAlarm.cancel(flashPendingIntent);
    }

    /**
     * Dating the batch to the epoch makes its age far more than one second, so run no longer drops
     * a same-package batch as a repeat.
     */
    public void expireCurrentBatch(){
        if(currentBatch != null )
            currentBatch.setSentDate(new Date(0));
    }

    public TaskBatch getRunningBatch() {
        return runningBatch;
    }

    @Override
    public void run() {
        // The loop never exits; an exception from one batch is logged and the next take follows.
        while (true) {
            PowerManager.WakeLock wakeLock=null;

            try {
                TaskBatch runnerTask = queue.take();

                final PowerManager powerManager = (PowerManager) band.getContext()
                        .getApplicationContext()
                        .getSystemService(Context.POWER_SERVICE);

                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "QueueConsumer");

                // The timeout bounds how long the device stays awake if a batch stalls; the
                // finally block releases the lock earlier if it is still held.
                wakeLock.acquire(60000);
                runningBatch = runnerTask;

                // Mode 3 only logs, so the batch gets no writes, no sent date and no reminders.
                if(UserPreferences.getInstance().getMode() == 3) {
                    Log.d(logTag, "silent mode");
                } else if (currentBatch != null && currentBatch != runnerTask && !runnerTask.getPackageName().equals(ApplicationCallIncoming.PACKAGE_NAME) && !runnerTask.getPackageName().equals(ApplicationCallMissed.PACKAGE_NAME)
                        && currentBatch.getPackageName().equals(runnerTask.getPackageName())
                        && DisplayUtils.getDateDiff(currentBatch.getSentDate(), new Date(), TimeUnit.SECONDS) <1
                        && !currentBatch.isReady()) {

                    // A different batch for the same package, arriving less than a second after
                    // the unready current batch was sent, is dropped as a repeat; incoming and
                    // missed calls are never dropped here.
                    Log.d(logTag, "break - same task");
                } else {

                    final boolean isScreen = DisplayUtils.isScreenOn(band.getContext());
                    final boolean isActiveScreen = DisplayUtils.isScreenOn(band.getContext());

                    // Reset here so a cancel raised while this batch waited in the queue, such as
                    // by a high-priority enqueue, does not stop it.
                    cancelled = false;

                    if(band.getGatt() != null && !band.isConnected()) {
                        band.getGatt().connect();
                    }

                    // Holds a DelayTask that the write loop will not sleep for, so a silent
                    // vibration is followed straight by its flash.
                    Task ignoreFirstDelayVibration = null;

                    // Preparation runs once per batch object; a resend of the same object goes
                    // straight to writing.
                    if(!runnerTask.isFinished()) {
                        if (!band.isInitialized()) {
                            band.initialize();
                        }

                            new DelayTask(200).perform();

                        runnerTask.setFinished(true);

                        // With battery saving, keep-alive is turned off and 4 seconds pass before
                        // writing; otherwise incoming calls get no task changes.
                        if(UserPreferences.getInstance().isSaveBattery()){
                            band.setKeepAlive(false);
                            new DelayTask(4000).perform();
                        } else if(!(runnerTask.getApplication() instanceof ApplicationCallIncoming)) {
                            if (UserPreferences.getInstance().isModeFirstNotificationTime()) {
                                applyFirmwareVersion(runnerTask);
                            } else {
                                band.setKeepAlive(true);
                                DisplayUtils.log("runnertask.getLastWriteTime() " + band.getLastWriteTime());
                                // Above 300 the branches below run; at or below it only the plain
                                // firmware swap is applied.
                                if (band.getLastWriteTime() > 300) {

                                    // Flash-first batches get the firmware swap inline; other
                                    // batches keep the silent vibration but skip the delay after
                                    // it.
                                    if (runnerTask.getApplication().isFlashFirst()) {
                                        if (runnerTask.getTasks().size() >= 6) {
                                            if (runnerTask.getTasks().get(2) instanceof SilentVibrateTask && runnerTask.getTasks().get(3) instanceof DelayTask && runnerTask.getTasks().get(4) instanceof FlashTask) {
                                                runnerTask.getTasks().set(2, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                                            } else if (runnerTask.getTasks().get(3) instanceof SilentVibrateTask && runnerTask.getTasks().get(4) instanceof DelayTask && runnerTask.getTasks().get(5) instanceof FlashTask) {
                                                runnerTask.getTasks().set(3, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                                            }
                                        }
                                    } else {
                                        if (runnerTask.getTasks().size() >= 4) {
                                            if (runnerTask.getTasks().get(0) instanceof SilentVibrateTask && runnerTask.getTasks().get(1) instanceof DelayTask && runnerTask.getTasks().get(2) instanceof FlashTask) {
                                                ignoreFirstDelayVibration = runnerTask.getTasks().get(1);
                                            } else if (runnerTask.getTasks().get(1) instanceof SilentVibrateTask && runnerTask.getTasks().get(2) instanceof DelayTask && runnerTask.getTasks().get(3) instanceof FlashTask) {
                                                ignoreFirstDelayVibration = runnerTask.getTasks().get(2);
                                            }
                                        }
                                    }
                                    DisplayUtils.log("ignoreFirstDelayVibration: " + ignoreFirstDelayVibration);

                                    // Above 1000 the batch starts with at least 4000 ms of delay.
                                    // An existing InitialDelayTask below 4000 is raised; otherwise
                                    // one is inserted at the front, which shifts every later index
                                    // by one.
                                    if (band.getLastWriteTime() > 1000) {
                                        if (runnerTask.getTasks().get(0) instanceof InitialDelayTask) {
                                            InitialDelayTask initialDelayTask = (InitialDelayTask) runnerTask.getTasks().get(0);
                                            if (initialDelayTask.getDelay() < 4000)
                                                initialDelayTask.setDelay(4000);
                                        } else {
                                            runnerTask.getTasks().add(0, new InitialDelayTask(4000));
                                        }
                                    }
                                } else {
                                    applyFirmwareVersion(runnerTask);
                                }
                            }
                        }
                    }

                    // The control-point characteristic is fetched once and reused for every
                    // control-point write and the final colour write; if it is missing, the band
                    // is initialized and the characteristic is fetched again after 300 ms.
                    BluetoothGattCharacteristic bandLED = band.getCharacteristic(BandUuids.CHAR_CONTROL_POINT);
                    if (bandLED == null) {
                        DisplayUtils.log("char_control_point NULL");
                        band.initialize();
                        Thread.sleep(300);
                        bandLED = band.getCharacteristic(BandUuids.CHAR_CONTROL_POINT);

                    }

                    // If it is still missing no task runs, yet the batch is still recorded as sent
                    // below unless cancelled.
                    if(bandLED != null) {

                        // With battery saving and progress status 1, keep-alive is turned back on
                        // and 4 seconds pass before the first write.
                        if (UserPreferences.getInstance().isSaveBattery() && band.getProgressStatus() == 1) {
                            band.setKeepAlive(true);
                            new DelayTask(4000).perform();
                        }

                        // Only the first DelayTask after a write sleeps, so [Vibrate, Delay,
                        // Delay, Flash] sleeps once. A delay skipped as ignoreFirstDelayVibration
                        // also sets the flag, so a further delay before the next write is skipped
                        // too.
                        boolean delayPerformed = false;
                        for (final Task task : runnerTask.getTasks()) {

                            DisplayUtils.log("RunnerTask: " + runnerTask.getPackageName() + " " + task.toString());

                            if (task instanceof DelayTask) {

                                if (!delayPerformed && task != ignoreFirstDelayVibration) task.perform();
                                delayPerformed = true;
                            } else if (task instanceof WriteTask) {
                                try {
                                    // Mode 1 drops vibrations, silent ones included, and mode 2
                                    // drops raw writes; skipped writes leave the delay flag as it
                                    // is.
                                    if (UserPreferences.getInstance().getMode() == 1 && task instanceof VibrateTask ||
                                            UserPreferences.getInstance().getMode() == 2 && task instanceof RawWriteTask) {
                                        // Skip writes that the current mode does not allow
                                    } else {
                                        // Control-point writes reuse the cached characteristic;
                                        // other UUIDs are looked up for each write.
                                        if (((WriteTask) task).getCharacteristic() == BandUuids.CHAR_CONTROL_POINT) {
                                            bandLED.setValue(((WriteTask) task).getValue());
                                            band.writeCharacteristic(bandLED);
                                        } else {
                                            final BluetoothGattCharacteristic characteristic = band.getCharacteristic(
                                                    ((WriteTask) task).getCharacteristic());
                                            characteristic.setValue(((WriteTask) task).getValue());
                                            band.writeCharacteristic(characteristic);
                                        }
                                        delayPerformed = false;
                                    }
                                } catch (Exception e) {
                                    // A failed write is logged and the loop goes on with the next
                                    // task.
                                    Log.i(logTag, "Write failed");
                                    DisplayUtils.log("RunnerTask: Write failed " + e.toString());
                                }

                            }
                            // Checked after every task, so a cancel lets at most the current step
                            // finish.
                            if (cancelled)
                                break;
                        }

                        // After the tasks, even when cancelled, waits the minimum delay and then
                        // writes a five-byte control-point command carrying the default band
                        // colour.
                        final byte[] bandColour = DisplayUtils.colourToBytes(UserPreferences.getInstance().getmBandColourDefault());

                        new DelayTask(UserPreferences.getInstance().getMinDelay()).perform();
                        try {
                            bandLED.setValue(new RawWriteTask(new byte[]{ // Color
                                    (byte) 0x0E,
                                    bandColour[0],
                                    bandColour[1],
                                    bandColour[2],
                                    (byte) 0x00,}).getValue());
                            band.writeCharacteristic(bandLED);
                        } catch (Exception e) {
                            Log.i(logTag, "Write failed");
                        }
                    }

                    // Only a batch that was not cancelled becomes currentBatch with a fresh sent
                    // date, which the repeat check and resendLastTask rely on.
                    if (!cancelled) {
                        currentBatch = runnerTask;
                        currentBatch.setSentDate(new Date());
                        if (UserPreferences.getInstance().isSaveBattery())
                            band.finishBatterySaving();

                        // New cancellable repeating alarm
                        if ((!UserPreferences.getInstance().isRemindScreenOn() && (isScreen || isActiveScreen)) || runnerTask.getApplication().getmRemindInterval() <= 0) {
                            // Reminders are skipped when the screen was on at the start of the
                            // batch and reminding with the screen on is off, or when the
                            // application's interval is zero or less.
                            DisplayUtils.log("setRecurringAlarm skipped " + runnerTask.getApplication().getmRemindInterval() + " isScreen " + ((isScreen || isActiveScreen) ? "true" : "false"));
                        } else {
                            scheduleAlarms(band.getContext(), runnerTask.getRemindInterval());
                        }
                    }

                }
            } catch (Exception e) {
                Log.w(logTag, e.toString());
            } finally { // Make sure we always release the wake lock and clear the running batch
                runningBatch = null;
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
            }
            // Cleared after each batch so a cancel aimed at it does not carry over to the next
            // one.
            cancelled = false;
        }
    }
}
