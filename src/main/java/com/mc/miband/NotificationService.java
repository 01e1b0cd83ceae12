package com.mc.miband;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;

/**
 * Forwards notifications from configured apps to MiBandCommunicationService as "notifyBand" and
 * "cancelLastQueue" intents. These names must match the filters registered there.
 */
public class NotificationService extends NotificationListenerService {
	private String logTag = this.getClass().getSimpleName();

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {

		return super.bindService(service, conn, flags);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Preferences load once per process. If prefs.json does not exist yet, a default set is
		// written so later starts find a file.
		if (UserPreferences.getInstance() == null) {
			try {
				UserPreferences.loadPreferences(this,
						openFileInput("prefs.json"));
			} catch (FileNotFoundException e) {
				try {
					UserPreferences preferences = new UserPreferences(this);
					preferences.savePreferences(openFileOutput(
							"prefs.json",
							MODE_PRIVATE));
				} catch (FileNotFoundException ignored) {

				}

			}
		}

		// Starting an already-running service does not create a second instance, so this can run
		// on every create.
		Intent commService = new Intent(this, MiBandCommunicationService.class);
		startService(commService);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);

		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			return;
		}

		try {
            Application app = UserPreferences.getInstance().getApp(sbn.getPackageName());

            // Only configured, enabled apps inside their allowed time are forwarded. The
            // Application itself travels as the "app" extra.
            if (app != null && app.isAllowedNow() && !app.isDisabled()) {
                Log.d(logTag, "Processing notification.");
                Intent i = new Intent("notifyBand");
                i.putExtra("app", app);
                manager.sendBroadcastSync(i);
            }

		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }

        try {
            Application app = UserPreferences.getInstance().getApp(sbn.getPackageName());

            // Removal is not gated by isAllowedNow, so a queued task can be cancelled outside the
            // allowed period.
            if (app != null && !app.isDisabled()) {
                LocalBroadcastManager.getInstance(getApplicationContext()).
                        sendBroadcastSync(new Intent("cancelLastQueue"));
                Log.d(logTag, "onNotificationRemoved " + sbn.getPackageName());
            }

        } catch (Exception e) {

        }
	}
}
