/*
 * Turns phone-state callbacks from PhoneStateReceiver into band actions. When a call rings or is
 * missed, it takes the incoming or missed call entry from UserPreferences. If the caller's contact
 * ID is in the custom-call map, it swaps in that per-contact entry. It then hands the entry to
 * notifyCallToBand, which does nothing while Bluetooth is off and otherwise sends it synchronously
 * as a "notifyBand" local broadcast under a partial wake lock. Answering, ending or missing a call
 * sends a "cancelLastQueue" broadcast with force set, and outgoing calls produce nothing.
 */
package com.mc.miband.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.miband.model.ApplicationCall;
import com.mc.miband.model.ApplicationCallCustom;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.ApplicationCallMissed;
import com.mc.miband.model.UserPreferences;

import java.util.Date;

public class CallReceiver extends PhoneStateReceiver {

    /**
     * Shared by every notifyCallToBand run on this instance; it is created only when null and set
     * back to null after release, so each notification gets a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Uses the context field that PhoneStateReceiver.onReceive sets before dispatching, so it only
     * works from inside a state callback.
     */
    private void sendCancelLastQueue() {

        Intent intent = new Intent("cancelLastQueue");
        intent.putExtra("force", true);

        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

    }

    private void notifyCallToBand(ApplicationCall call, Context context) {


        if (call == null)
            return;

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!bluetoothAdapter.isEnabled())
            return;


        try {
            // If creating or acquiring the lock throws, the field is reset so the release step
            // below is skipped.
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CallReceiver");
                // The 6000 ms timeout frees the lock on its own if the explicit release never
                // runs.
                wakeLock.acquire(6000);
            }
        } catch (Exception e) {
            wakeLock = null;
        }

        try {

            if (call != null && call.isAppAllowed(context, null)) {
                Intent intent = new Intent("notifyBand");
                intent.putExtra("app", call);
                // sendBroadcastSync runs the matching receivers on this thread before returning,
                // so delivery happens while the lock is held.
                LocalBroadcastManager.getInstance(this.context.getApplicationContext()).sendBroadcastSync(intent);
            }

        } catch (Exception e) {
            Log.e("MiBandTAG", e.toString());
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                // The lock stays held for 3000 ms more after delivery returns, then is released
                // and cleared.
                Thread.sleep(3000);
                wakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onRingingStarted(Context context, String number, Date start) {
        String id = null;

        UserPreferences prefs = UserPreferences.getInstance();
        if (prefs != null && prefs.getAppCallIncoming() != null) {

            ApplicationCallIncoming app = prefs.getAppCallIncoming();

            // PhoneLookup matches the number against contacts, and the first row's _ID keys the
            // custom-call map. For example, a match with ID "42" that has an entry there replaces
            // the default entry with its custom variant.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                id = c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }

            if (id != null) {
                ApplicationCallCustom customCall = prefs.getmCallsToNotify().get(id);
                if (customCall != null) {
                    app = ApplicationCallIncoming.getCustomIncomingCall(context, customCall);
                }
            }

            // Closed after the ID is read, whether or not a row matched.
            if (c != null)
                c.close();

            notifyCallToBand(app, context);

        }
    }

    @Override
    protected void onCallEnded(Context context, String number, Date start, Date end) {

        sendCancelLastQueue();
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number,
                                       Date start, Date end) {
    }

    @Override
    protected void onMissedCall(Context context, String number, Date start) {
        String id = null;

        // The queue is cancelled first, and the 500 ms pause separates that asynchronous broadcast
        // from the missed-call notification sent below.
        sendCancelLastQueue();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        UserPreferences prefs = UserPreferences.getInstance();
        if (prefs != null) {

            // There is no null check here as on the ringing path; a null entry is dropped by
            // notifyCallToBand.
            ApplicationCallMissed app = prefs.getAppCallMissed();

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                id = c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }

            if (id != null) {
                ApplicationCallCustom customCall = prefs.getmCallsToNotify().get(id);
                if (customCall != null) {
                    app = ApplicationCallMissed.getCustomMissedCall(context, customCall);
                }
            }

            if (c != null)
                c.close();

            notifyCallToBand(app, context);

        }
    }

    @Override
    protected void onIncomingCallAnswered(Context context, String number, Date start) {

        sendCancelLastQueue();
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, Date start) {
    }
}
