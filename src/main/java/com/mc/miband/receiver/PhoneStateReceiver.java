/*
 * Converts telephony broadcasts into call lifecycle hooks. onReceive either stores the dialled
 * number from an outgoing-call broadcast, or maps the phone-state string to a CALL_STATE_* value
 * for handleState. handleState compares that value with the previous state and calls one of six
 * empty hooks that subclasses override. The call state lives in static fields, so it persists
 * across receiver instances and is shared by every subclass.
 */
package com.mc.miband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhoneStateReceiver extends BroadcastReceiver {

    protected Context context;
    /**
     * Starts at IDLE, so an initial IDLE broadcast is dropped as a repeat.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    /**
     * True only for calls that began by ringing; it decides whether an IDLE after OFFHOOK counts
     * as an ended incoming call or an ended outgoing call.
     */
    private static boolean inCall;
    private static String phoneNumber;

    public void handleState(Context context, int state, String number) {
        // Repeated broadcasts of one state are dropped; for example, two RINGING broadcasts in a
        // row fire onRingingStarted once.
        if (lastState == state) {
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                callStartTime = new Date();
                phoneNumber = number;

                onRingingStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK that does not directly follow RINGING is treated as an outgoing call,
                // using the number saved from the outgoing-call broadcast.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    inCall = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, callStartTime);
                } else {
                    onIncomingCallAnswered(context, phoneNumber, new Date());
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // RINGING then IDLE is a missed call; RINGING, OFFHOOK, IDLE ends an answered
                // call; IDLE, OFFHOOK, IDLE ends an outgoing call.
                if (lastState == TelephonyManager.CALL_STATE_RINGING)
                    onMissedCall(context, phoneNumber, callStartTime);
                else if (inCall)
                    onCallEnded(context, phoneNumber, callStartTime, new Date());
                else
                    onOutgoingCallEnded(context, phoneNumber, callStartTime, new Date());

                break;
        }

        lastState = state;
    }

    protected void onRingingStarted(Context ctx, String number, Date start) {
    }
    protected void onCallEnded(Context ctx, String number, Date start, Date end) {
    }
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }
    protected void onMissedCall(Context ctx, String number, Date start) {
    }
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // An unrecognised state string leaves the state at IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        String number = null;

        // Outgoing-call broadcasts only record the number; the state change arrives in a separate
        // phone-state broadcast.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
            phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
            handleState(context, state, number);
        }

    }
}
