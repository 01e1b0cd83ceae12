/*
 * Receives every posted and removed status-bar notification and, while Bluetooth is on, passes
 * matching ones to MiBandCommunicationService as local broadcasts: "notifyBand" carrying the
 * chosen Application, or "cancelLastQueue" on removal. onCreate first makes sure the shared
 * UserPreferences singleton exists, loading it from prefs.json or writing fresh defaults when the
 * file is missing. It then starts the communication service.
 */
package com.mc.miband;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;
import java.util.List;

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

		if (UserPreferences.getInstance() == null) {
			try {
				UserPreferences.loadPreferences(this,
						openFileInput("prefs.json"));
			} catch (FileNotFoundException e) {
				// When prefs.json is absent, a new UserPreferences is written to it; if even the
				// output cannot be opened, the error is ignored.
				try {
					UserPreferences preferences = new UserPreferences(this);
					preferences.savePreferences(openFileOutput(
							"prefs.json",
							MODE_PRIVATE));
				} catch (FileNotFoundException ignored) {

				}

			}
		}

		Intent commService = new Intent(this, MiBandCommunicationService.class);
		// Calling startService on a service that is already running creates no second instance; it
		// only delivers another start request.
		startService(commService);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The title and text of the notification, which the filters of an entry search.
	 */
	private static String notificationText(StatusBarNotification sbn) {
		Bundle extras = sbn.getNotification().extras;
		// The defaults keep a missing title or text as "" instead of the word null, so a title
		// "Alarm" with no text gives "Alarm ".
		return extras.getCharSequence(Notification.EXTRA_TITLE, "") + " " + extras.getCharSequence(Notification.EXTRA_TEXT, "");
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);

		// Nothing is forwarded while the Bluetooth adapter is off.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			return;
		}

		try {
            Application app = UserPreferences.getInstance().getApp(sbn.getPackageName());
            String text = notificationText(sbn);

            // The first custom entry of the package, in list order, that allows the notification's
            // text is forwarded; otherwise the app's own entry when it allows it (its time window,
            // disabled flag, contact and content filters, ringer and screen ignores). The chosen
            // Application travels as the "app" extra.
            Application forward = app != null && app.isAppAllowed(this, text) ? app : null;
            List<ApplicationCustom> customs = UserPreferences.getInstance().getmAppsCustomToNotify().get(sbn.getPackageName());
            if (customs != null) {
                for (ApplicationCustom custom : customs) {
                    if (custom.isAppAllowed(this, text)) {
                        forward = custom;
                        break;
                    }
                }
            }
            if (forward != null) {
                Log.d(logTag, "Processing notification.");
                Intent i = new Intent("notifyBand");
                i.putExtra("app", forward);
                // sendBroadcastSync runs the matching receivers on this thread before it returns.
                manager.sendBroadcastSync(i);
            }

		} catch (Exception ex) {
			// Any exception is logged and the notification is not forwarded.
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

            // Only the app's own entry is checked here, not custom entries, and only an enabled
            // entry cancels the last queued batch.
            if (app != null && !app.isDisabled()) {
                LocalBroadcastManager.getInstance(getApplicationContext()).
                        sendBroadcastSync(new Intent("cancelLastQueue"));
                Log.d(logTag, "onNotificationRemoved " + sbn.getPackageName());
            }

        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
	}
}
