/*
 * Runs as a started Android service, since onBind returns null, that holds one BandConnection and
 * turns requests arriving as broadcasts into work for the band. onCreate builds the connection and
 * registers the receivers, most on LocalBroadcastManager by action name and three on the context
 * for system-wide broadcasts. onDestroy unregisters the same set and then disconnects. Every
 * receiver is constructed with this service. setColor, vibrate and sendNotification each build a
 * list of Tasks, pair it with an Application in a TaskBatch and pass it to band.queueNotification,
 * while phoneLostTick, startWakeUp and phoneLostCancel set alarms on the band directly.
 */
package com.mc.miband;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.task.DelayTask;
import com.mc.miband.task.InitialDelayTask;
import com.mc.miband.task.RawWriteTask;
import com.mc.miband.task.Task;
import com.mc.miband.task.TaskBatch;
import com.mc.miband.task.VibrateTask;

import java.util.ArrayList;

public class MiBandCommunicationService extends Service {
	final String logTag = this.getClass().getSimpleName();

	/**
	 * Created in onCreate and left null when the constructor throws NullPointerException;
	 * onDestroy checks for null before disconnecting.
	 */
	BandConnection band;

    final ServiceReceiver receiver = new ServiceReceiver(this);

	private BroadcastReceiver readUidReceiver = new ReadUidReceiver(this);

    private BroadcastReceiver testReceiver = new TestReceiver(this);

    private BroadcastReceiver remindReceiver = new RemindReceiver(this);

    private BroadcastReceiver userPresentReceiver = new UserPresentReceiver(this);

    private BroadcastReceiver forceSetupReceiver = new ForceSetupReceiver(this);

    private BroadcastReceiver cancelLastQueueReceiver = new CancelLastQueueReceiver(this);

    private BroadcastReceiver batteryStatReceiver = new BatteryStatReceiver(this);

    private BroadcastReceiver vibrateReceiver = new VibrateReceiver(this);

    private BroadcastReceiver colourReceiver = new ColourReceiver(this);

    private BroadcastReceiver notifyBandReceiver = new NotifyBandReceiver(this);

    /**
     * Registered on the context, not LocalBroadcastManager, because
     * BluetoothAdapter.ACTION_STATE_CHANGED is sent by the system and never reaches the local
     * manager; the user-present receiver is registered the same way for the same reason.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

    private BroadcastReceiver remindLatencyReceiver = new RemindLatencyReceiver(this);

    private BroadcastReceiver timeSyncReceiver = new TimeSyncReceiver(this);

    private BroadcastReceiver firmwareRequestReceiver = new FirmwareRequestReceiver(this);

    private BroadcastReceiver stepsRequestReceiver = new StepsRequestReceiver(this);

    private BroadcastReceiver wakeUpReceiver = new WakeUpReceiver(this);

    private BroadcastReceiver initialStepsReceiver = new InitialStepsReceiver(this);

    private BroadcastReceiver startWakeUpReceiver = new StartWakeUpReceiver(this);

    private BroadcastReceiver phoneLostTickReceiver = new PhoneLostTickReceiver(this);

    private BroadcastReceiver phoneLostCancelReceiver = new PhoneLostCancelReceiver(this);

    private final BroadcastReceiver cancelWakeUpReceiver = new CancelWakeUpReceiver(this);

    /**
     * Package-visible, so other classes of this package can see it; startWakeUp raises it and
     * nothing in this class lowers it.
     */
    boolean wakeUpStepsPending = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// If construction throws, band stays null. Each later queueNotification call then catches
		// the NullPointerException rather than checking for null.
		try {
			band = new BandConnection(this);
		} catch (NullPointerException e) {
			Log.d(logTag, "No Bluetooth device available");
		}

        // These receivers hear only broadcasts sent through LocalBroadcastManager in this process,
        // so each action string must match its sender exactly; NotificationService, for example,
        // sends "notifyBand" and "cancelLastQueue" this way.
        LocalBroadcastManager.getInstance(this).registerReceiver(forceSetupReceiver,
                new IntentFilter("forceSetup"));
        LocalBroadcastManager.getInstance(this).registerReceiver(batteryStatReceiver,
				new IntentFilter("batteryStat"));
		LocalBroadcastManager.getInstance(this).registerReceiver(vibrateReceiver,
				new IntentFilter("vibrate"));
		LocalBroadcastManager.getInstance(this).registerReceiver(colourReceiver,
				new IntentFilter("colour"));
		LocalBroadcastManager.getInstance(this).registerReceiver(notifyBandReceiver,
				new IntentFilter("notifyBand"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelLastQueueReceiver,
                new IntentFilter("cancelLastQueue"));
        LocalBroadcastManager.getInstance(this).registerReceiver(remindReceiver,
                new IntentFilter("remind"));
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver,
                new IntentFilter("test"));
        LocalBroadcastManager.getInstance(this).registerReceiver(readUidReceiver,
				new IntentFilter("READ_XIAOMI_UID_REQUEST"));
        LocalBroadcastManager.getInstance(this).registerReceiver(remindLatencyReceiver,
                new IntentFilter("remindLatency"));
        LocalBroadcastManager.getInstance(this).registerReceiver(timeSyncReceiver,
                new IntentFilter("UPDATE_DATETIME_DO"));
        LocalBroadcastManager.getInstance(this).registerReceiver(firmwareRequestReceiver,
                new IntentFilter("com.mc.miband.firmwareVersionRequest"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stepsRequestReceiver,
                new IntentFilter("com.mc.miband.stepsRequest"));
        // The initial steps are taken before WakeUpReceiver compares the same reading with them.
        LocalBroadcastManager.getInstance(this).registerReceiver(initialStepsReceiver,
                new IntentFilter("com.mc.miband.stepsRead"));
        LocalBroadcastManager.getInstance(this).registerReceiver(wakeUpReceiver,
                new IntentFilter("com.mc.miband.stepsRead"));
        LocalBroadcastManager.getInstance(this).registerReceiver(startWakeUpReceiver,
                new IntentFilter("startWakeUp"));
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneLostTickReceiver,
                new IntentFilter("phoneLostTick"));
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneLostCancelReceiver,
                new IntentFilter("phoneLostCancel"));

		IntentFilter bluetoothStateFilter = new IntentFilter();
		bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// These receivers go through the context because their actions come from the system, so
		// they must also be unregistered with the context's unregisterReceiver and not with the
		// local manager.
		registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);

		IntentFilter userPresentFilter = new IntentFilter();
		userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(userPresentReceiver, userPresentFilter);

		// WakeUpSwitchListener sends "cancelWakeUp" with the context's sendBroadcast.
		registerReceiver(cancelWakeUpReceiver, new IntentFilter("cancelWakeUp"));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver must be unregistered on the same manager it was registered with;
		// unregistering a context receiver that was never registered there throws
		// IllegalArgumentException.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(forceSetupReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(batteryStatReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(vibrateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(colourReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyBandReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelLastQueueReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remindReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readUidReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remindLatencyReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeSyncReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(firmwareRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stepsRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wakeUpReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initialStepsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startWakeUpReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneLostTickReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneLostCancelReceiver);
        unregisterReceiver(bluetoothStateReceiver);
		unregisterReceiver(userPresentReceiver);
		unregisterReceiver(cancelWakeUpReceiver);
        if (band != null) {
            band.disconnect();
        }
	}

    /**
     * Writes one raw five-byte command to set the band's light: a leading byte 14, then red, green
     * and blue, then 1 for on or 0 for off. For example setColor((byte) 255, (byte) 0, (byte) 0,
     * true) queues {14, -1, 0, 0, 1}, since 255 as a byte is -1. sendNotification builds the same
     * layout with the last byte fixed at 1.
     */
    final void setColor(byte r, byte g, byte b, boolean isOn) {

        ArrayList<Task> serviceActions= new ArrayList<Task>();
        byte[] colour = {0, 0, 0};

        colour[0] = r;
        colour[1] = g;
        colour[2] = b;

        byte[] command = {0, 0, 0, 0, 0};

        command[0] = 14;
        command[1] = colour[0];
        command[2] = colour[1];
        command[3] = colour[2];
        command[4] = (byte) (isOn ? 1 : 0);

        serviceActions.add(new RawWriteTask(command));
        Application app = new Application();
        // The batch is labelled with a new Application named "color" whose vibrate mode is never,
        // and the action list holds no VibrateTask either.
        app.setmPackageName("color");
        app.setmAppName("Color");
        app.setVibrateMode(Application.MODE_NEVER);

        TaskBatch batch = new TaskBatch(app, serviceActions);

        // Without a connection the write is dropped and a short Toast says the band is not paired.
        try {
            band.queueNotification(batch);
        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), "SetColor: Xiaomi MiBand not paired", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Phone lost: ticks come every minute while it is enabled, and each one moves the band's
     * alarm to the configured minutes plus one ahead. While the phone is near, a tick always
     * comes before the alarm; once the link is gone the alarm is not moved and the band vibrates.
     */
    void phoneLostTick() {
        int minutes = UserPreferences.getInstance().getPhoneLostMinutes();
        // The 60000L literal makes the product a long, so large minute values cannot overflow int.
        // With 5 minutes set, the alarm lands 6 × 60000 = 360000 ms after now.
        band.setAlarm(System.currentTimeMillis() + (minutes + 1) * 60000L);
    }

    /**
     * Sets the band's alarm to the wake-up time and reads the steps that WakeUpReceiver compares
     * later readings with.
     */
    void startWakeUp() {
        // The flag is raised before the broadcast because LocalBroadcastManager.sendBroadcast
        // delivers later on the main thread, so whatever handles the step reading already sees it
        // set.
        wakeUpStepsPending = true;
        // The alarm takes the absolute millisecond value of the stored wake-up time, not an offset
        // from now.
        band.setAlarm(UserPreferences.getInstance().getWakeUpTime().getTimeInMillis());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mc.miband.stepsRequest"));
    }

    void phoneLostCancel() {
        band.scheduleAlarmInOneMinute();
    }

    /**
     * Queues one VibrateTask as its own task; the value argument does not reach the action.
     */
    void vibrate(long value) {

        ArrayList<Task> serviceActions= new ArrayList<Task>();

        // The VibrateTask variant is picked from the formatted firmware version read from
        // preferences at each call.
        serviceActions.add(VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
        Application app = new Application();
        app.setmPackageName("vibrate");
        app.setmAppName("Vibrate");
        app.setVibrateMode(Application.MODE_FIRST_ONLY);

        TaskBatch batch = new TaskBatch(app, serviceActions);

        try {
            band.queueNotification(batch);
        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), "Vibrate: Xiaomi MiBand not paired", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds and queues the batch for one forwarded notification. It is synchronized, so calls
     * from different threads build and queue their batches one at a time on this service's lock.
     */
    synchronized void sendNotification(Application app) {

		ArrayList<Task> serviceActions= new ArrayList<Task>();

		TaskBatch batch = new TaskBatch(app, serviceActions);
		// The batch's vibrate count comes from the app's vibrate repeat setting and its flash
		// count from its repeat setting.
		batch.setVibrateCount(app.getVibrateRepeat());
        batch.setFlashCount(app.getRepeat());

        // Only indexes 0 to 2 of the returned bytes are used, so colourToBytes must return at
        // least three.
        byte[] colour = DisplayUtils.colourToBytes(app.getmBandColour());

        // An incoming call gets 120 rounds of vibrate then flash. With vibration on, each round
        // adds 600 + 600 ms of delay, so the delays alone total 120 × 1200 = 144000 ms. With
        // MODE_NEVER only the flash and its 600 ms remain, 72000 ms in all.
        if (app.getmPackageName().equals(ApplicationCallIncoming.PACKAGE_NAME)) {

            for(int i = 0; i < 120; ++i) {

                if(app.getVibrateMode() != Application.MODE_NEVER) {
                    serviceActions.add(VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                    serviceActions.add(new DelayTask(600L));
                }

                serviceActions.add(new RawWriteTask(new byte[] {14, colour[0], colour[1], colour[2], 1}));
                serviceActions.add(new DelayTask(600L));
            }
        } else {
            if (app.getInitialDelay() > 0) {
                // The setting is in seconds, so a value of 5 becomes an InitialDelayTask of 5000
                // ms; zero or a negative value adds none.
                serviceActions.add(new InitialDelayTask(app.getInitialDelay() * 1000));
            }
            
            // Vibration is skipped for MODE_NEVER, and for MODE_FIXED when the batch's vibrate
            // count is 0. Otherwise vibrations are spaced 2000 ms apart with no gap after the
            // last, then 600 ms pass before the flash: a vibrate number of 3 gives vibrate, 2000,
            // vibrate, 2000, vibrate, 600. A vibrate number of 0 still adds the 600 ms delay.
            if (app.getVibrateMode() != Application.MODE_NEVER && !(app.getVibrateMode() == Application.MODE_FIXED && batch.getVibrateCount() == 0)) {
                for (int i = 0; i < app.getVibrateNumber(); ++i) {
                    serviceActions.add(VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
                    if (i < app.getVibrateNumber() - 1) {
                        serviceActions.add(new DelayTask(2000L));
                    }
                }
                serviceActions.add(new DelayTask(600L));
            }

            // Every other notification ends with a single light-on write followed by a 1000 ms
            // delay.
            serviceActions.add(new RawWriteTask(new byte[] {14, colour[0], colour[1], colour[2], 1}));
            serviceActions.add(new DelayTask(1000L));
        }

		try {
			band.queueNotification(batch);
		} catch (NullPointerException e) {
			// band not paired, notification is dropped
		}

	}



	
}
