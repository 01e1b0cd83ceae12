/*
 * Robolectric tests of the band service and its BandConnection. They cover which broadcasts the
 * service listens for and drops on destroy, and what boot starts and schedules. They check how
 * Bluetooth state and local commands reset the GATT connection or the notification queue, and how
 * characteristic writes wait on, succeed with or fail without a connected band. Private fields are
 * reached by reflection.
 */
package com.mc.miband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.miband.model.Application;
import com.mc.miband.model.ConnectionException;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.receiver.StartupReceiver;
import com.mc.miband.task.TaskBatch;
import com.mc.miband.task.TaskRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MiBandCommunicationServiceTest {

    /**
     * Band address stored before each test.
     */
    private static final String MAC = "88:0F:10:AA:BB:42";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pairedBandWithBluetoothOn() {
        // Drops local receivers left by earlier tests, so the registration checks below see only
        // this test's service.
        TestSupport.resetLocalBroadcasts();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new UserPreferences(context).setMiBandMAC(MAC);
    }

    /**
     * Reads a private field declared on the owner's runtime class itself; inherited fields are not
     * found and throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * LocalBroadcastManager delivers through the main looper, so idling it runs every receiver
     * before the caller asserts.
     */
    private void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registersEveryCommandAndUnregistersOnDestroy() throws Exception {
        ServiceController<MiBandCommunicationService> controller =
                Robolectric.buildService(MiBandCommunicationService.class).create();
        // mActions is LocalBroadcastManager's private map from each action to its receivers.
        Map<String, ?> actions = (Map<String, ?>) field(LocalBroadcastManager.getInstance(context), "mActions");

        // Each of the 17 command actions must have a receiver; the assertion message names a
        // missing one.
        for (String action : new String[] {"forceSetup", "batteryStat", "vibrate", "colour", "notifyBand",
                "cancelLastQueue", "remind", "test", "READ_XIAOMI_UID_REQUEST", "remindLatency",
                "UPDATE_DATETIME_DO", "com.mc.miband.firmwareVersionRequest", "com.mc.miband.stepsRequest",
                "com.mc.miband.stepsRead", "startWakeUp", "phoneLostTick", "phoneLostCancel"}) {
            assertTrue(action, actions.containsKey(action));
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(Intent.ACTION_USER_PRESENT)));
        // Besides the local commands, the service registers with the context for Bluetooth state,
        // user-present and "cancelWakeUp".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("cancelWakeUp")));

        controller.destroy();

        // Destroy must unregister all local receivers and leave the map empty; this holds only
        // because setup cleared the others.
        assertTrue(actions.isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
    }

    @Test
    public void bootStartsTheServiceAndSchedulesEveryWidgetRefresh() {
        new StartupReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(MiBandCommunicationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        List<String> refreshed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent target is read as a short class name, relative
            // to the app package.
            refreshed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        // containsAll lets other alarms exist, as long as all four widgets get one.
        assertTrue(refreshed.containsAll(Arrays.asList(".widget.SwitchModeWidget", ".widget.StepsWidget",
                ".widget.CompactWidget", ".widget.Compact1x1Widget")));
    }

    @Test
    public void bluetoothOffClearsTheConnectionAndOnConnectsAgain() {
        MiBandCommunicationService service = Robolectric.buildService(MiBandCommunicationService.class).create().get();
        BluetoothGatt first = service.band.gatt;
        assertNotNull(first);

        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        off.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // A global broadcast, delivered to context-registered receivers when the main looper
        // idles.
        context.sendBroadcast(off);
        ShadowLooper.idleMainLooper();

        assertFalse(service.band.isConnected());
        assertFalse(service.band.enabled);
        assertNull(service.band.gatt);
        // Bluetooth off must close the old GATT object, not just drop the reference.
        assertTrue(shadowOf(first).isClosed());

        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        on.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        context.sendBroadcast(on);
        ShadowLooper.idleMainLooper();

        assertTrue(service.band.enabled);
        assertNotNull(service.band.gatt);
        // Bluetooth coming back on opens a fresh GATT connection rather than reusing the closed
        // one.
        assertNotSame(first, service.band.gatt);
    }

    @Test
    public void forceSetupReconnectsTheBand() {
        MiBandCommunicationService service = Robolectric.buildService(MiBandCommunicationService.class).create().get();
        BluetoothGatt first = service.band.gatt;

        // forceSetup throws partway through, but the assertions below only need the reconnection
        // that happens before that point.
        try {
            sendLocal(new Intent("forceSetup"));
        } catch (Throwable stoppedAtBlankUuids) {
            // initialising the band reads BandUuids, which the first commit holds blank
        }

        assertTrue(shadowOf(first).isClosed());
        assertNotSame(first, service.band.gatt);
    }

    @Test
    public void cancelLastQueueClearsTheCurrentBatch() throws Exception {
        MiBandCommunicationService service = Robolectric.buildService(MiBandCommunicationService.class).create().get();
        // notificationQueue is private in BandConnection; currentBatch is set directly to a batch
        // for a chat app with an empty task list.
        TaskRunner runner = (TaskRunner) field(service.band, "notificationQueue");
        Field current = TaskRunner.class.getDeclaredField("currentBatch");
        current.setAccessible(true);
        current.set(runner, new TaskBatch(new Application("com.example.chat", "Chat"), new ArrayList<>()));

        Intent cancel = new Intent("cancelLastQueue");
        // With "force" set to true, the test expects the current batch to be dropped.
        cancel.putExtra("force", true);
        sendLocal(cancel);

        assertNull(runner.getCurrentBatch());
    }

    @Test
    public void connectionChangesSetAndClearTheConnectedFlag() {
        // A new BandConnection connects immediately, so gatt and its device exist without further
        // calls.
        BandConnection band = new BandConnection(context);

        shadowOf(band.gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(band.isConnected());

        // The status of the last connection change is kept and returned by getStatus.
        shadowOf(band.gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(band.isConnected());
        assertEquals(BluetoothGatt.GATT_FAILURE, band.getStatus());
    }

    @Test
    public void completedWriteReleasesTheWaitingWrite() throws Exception {
        final BandConnection band = new BandConnection(context);
        shadowOf(band.gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        final BluetoothGattCharacteristic characteristic = anyCharacteristic();
        // A one-element array lets the anonymous Runnable hand its result back, since captured
        // locals must be effectively final.
        final boolean[] written = new boolean[1];
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    written[0] = band.writeCharacteristic(characteristic);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        writer.start();
        // Waits until writeCharacteristic has created its latch and is blocked in a timed wait, so
        // the callback below cannot fire before the wait begins.
        while (band.writeLatch == null || writer.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        // Fires the GATT write callback by hand, as a band acknowledging the write would.
        shadowOf(band.gatt).getGattCallback().onCharacteristicWrite(band.gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        // 3000 bounds the join; a writer still alive afterwards fails the first assertion.
        writer.join(3000);

        assertFalse(writer.isAlive());
        assertTrue(written[0]);
        // The recorded last write time must be under the same 3000 bound.
        assertTrue(band.getLastWriteTime() < 3000);
    }

    private static BluetoothGattCharacteristic anyCharacteristic() {
        // A fresh characteristic with write property and permission, tied to no service.
        return new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** A band out of range: its new connections never call back. */
    static final class OutOfRange implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        @Override
        public void onNewGattConnection(BluetoothGatt gatt) {
            shadowOf(gatt).setGattCallback(null);
        }
    }

    @Test
    public void aWriteToABandThatStaysDisconnectedFails() throws Exception {
        BandConnection band = new BandConnection(context);
        ShadowBluetoothDevice device = shadowOf(band.gatt.getDevice());
        // Puts the band in a failed, disconnected state, then makes every new connection attempt
        // silent.
        device.simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        device.setGattConnectionInterceptor(new OutOfRange());

        // With no connection possible, the write returns false instead of throwing.
        assertFalse(band.writeCharacteristic(anyCharacteristic()));
        assertFalse(band.isConnected());
    }

    @Test(expected = ConnectionException.class)
    public void aWriteWithNoBandStoredFailsWithAConnectionError() throws Exception {
        // Clears the stored MAC on the shared instance before the connection is built; unlike the
        // out-of-range case, the write must then throw ConnectionException.
        UserPreferences.getInstance().setMiBandMAC("");
        BandConnection band = new BandConnection(context);
        band.enableAndConnect();

        band.writeCharacteristic(anyCharacteristic());
    }
}
