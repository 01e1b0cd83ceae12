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

import com.mc.miband.action.Action;
import com.mc.miband.action.DelayAction;
import com.mc.miband.action.InitialDelayAction;
import com.mc.miband.action.MiBandTask;
import com.mc.miband.action.SetColorAction;
import com.mc.miband.action.VibrateAction;
import com.mc.miband.model.Application;

import java.util.ArrayList;

/**
 * Background service that turns local broadcasts into queued band tasks. Every receiver registered
 * in onCreate must also be unregistered in onDestroy.
 */
public class MiBandCommunicationService extends Service {
	final String logTag = this.getClass().getSimpleName();

	MiBandConnection connection;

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

    private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// If construction throws, connection stays null. Each later queueTask call then catches
		// the NullPointerException rather than checking for null.
		try {
			connection = new MiBandConnection(this);
		} catch (NullPointerException e) {
			Log.d(logTag, "No Bluetooth device available");
		}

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

		// These are system broadcasts, so they go through the context's registerReceiver.
		// LocalBroadcastManager only delivers intents sent inside this process.
		IntentFilter btstateFilter = new IntentFilter();
		btstateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, btstateFilter);

		IntentFilter userPresentFilter = new IntentFilter();
		userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(userPresentReceiver, userPresentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(forceSetupReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(batteryStatReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(vibrateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(colourReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyBandReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelLastQueueReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remindReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readUidReceiver);
        unregisterReceiver(bluetoothStateReceiver);
		unregisterReceiver(userPresentReceiver);
        // Null when the constructor in onCreate threw.
        if (connection != null) {
            connection.disconnect();
        }
	}

    /**
     * Builds a five-byte command: 14, then r, g, b, then the on flag. For example, setColor(6, 0,
     * 0, true) sends {14, 6, 0, 0, 1}. The leading 14 matches the colour commands built in
     * sendNotification.
     */
    final void setColor(byte r, byte g, byte b, boolean isOn) {

        ArrayList<Action> serviceActions= new ArrayList<Action>();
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

        serviceActions.add(new SetColorAction(BandCharacteristics.CONTROL_POINT, command));
        // A throwaway Application with vibrate mode 0 wraps the single action, so it goes through
        // the same task queue as notifications.
        Application app = new Application();
        app.setmPackageName("color");
        app.setmAppName("Color");
        app.setVibrateMode(0);

        MiBandTask task = new MiBandTask(app, serviceActions);

        try {
            connection.queueTask(task);
        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), "SetColor: Xiaomi MiBand not paired", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Queues one VibrateAction as its own task; the value argument does not reach the action.
     */
    private void vibrate(long value) {

        ArrayList<Action> serviceActions= new ArrayList<Action>();

        serviceActions.add(new VibrateAction());
        Application app = new Application();
        app.setmPackageName("vibrate");
        app.setmAppName("Vibrate");
        app.setVibrateMode(1);

        MiBandTask task = new MiBandTask(app, serviceActions);

        try {
            connection.queueTask(task);
        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), "Vibrate: Xiaomi MiBand not paired", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private synchronized void sendNotification(Application app) {

		ArrayList<Action> serviceActions= new ArrayList<Action>();

		MiBandTask task = new MiBandTask(app, serviceActions);
		task.setVibrateRepeat(app.getVibrateRepeat());
        task.setRepeat(app.getRepeat());

        byte[] colour = DisplayUtils.colourToBytes(app.getmBandColour());

        // An incoming call gets 120 rounds. With vibration, each round has 1200 ms of delays,
        // about 144 s in total. With mode 0 it is 600 ms per round, about 72 s.
        if (app.getmPackageName().equals("com.mc.miband.incomingCall")) {

            for(int i = 0; i < 120; ++i) {

                if(app.getVibrateMode() != 0) {
                    serviceActions.add(new VibrateAction());
                    serviceActions.add(new DelayAction(600L));
                }

                serviceActions.add(new SetColorAction(BandCharacteristics.CONTROL_POINT, new byte[] {14, colour[0], colour[1], colour[2], 1}));
                serviceActions.add(new DelayAction(600L));
            }
        } else {
            if (app.getInitialDelay() > 0) {
                // The initial delay is stored in seconds and passed on in milliseconds, so 3
                // becomes 3000.
                serviceActions.add(new InitialDelayAction(app.getInitialDelay() * 1000));
            }
            
            // Mode 0 never vibrates. Mode 2 skips vibration while the task's current repeat is 0.
            if (app.getVibrateMode() != 0 && !(app.getVibrateMode() == 2 && task.getCurrentRepeat() == 0)) {
                // N vibrations are separated by 2000 ms gaps, with no gap after the last. For
                // example, 3 vibrations give 4000 ms of gaps, then 600 ms before the colour.
                for (int i = 0; i < app.getVibrateNumber(); ++i) {
                    serviceActions.add(new VibrateAction());
                    if (i < app.getVibrateNumber() - 1) {
                        serviceActions.add(new DelayAction(2000L));
                    }
                }
                serviceActions.add(new DelayAction(600L));
            }

            serviceActions.add(new SetColorAction(BandCharacteristics.CONTROL_POINT, new byte[] {14, colour[0], colour[1], colour[2], 1}));
            serviceActions.add(new DelayAction(1000L));
        }

		try {
			connection.queueTask(task);
		} catch (NullPointerException e) {
			// band not paired, notification is dropped
		}

	}



	
}
