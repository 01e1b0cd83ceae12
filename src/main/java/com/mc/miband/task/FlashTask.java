/*
 * Builds flash writes whose target depends on firmware. When DisplayUtils.compareVersions ranks
 * the version at or above its reference, the write goes to the vibration characteristic with one
 * zero byte. Otherwise it goes to the control point with its one-byte command.
 */
package com.mc.miband.task;

import com.mc.miband.BandUuids;
import com.mc.miband.DisplayUtils;

import java.util.UUID;

public class FlashTask extends WriteTask {

    private FlashTask() {
        super(BandUuids.CHAR_CONTROL_POINT, new byte[] {0x13});
    }

    private FlashTask(final UUID uuid, final byte[] value) {
        super(uuid, value);
    }

    public static FlashTask fromFirmwareVersion(String fw) {
        if(DisplayUtils.compareVersions(fw,"")>= 0 ) {
            return new FlashTask(BandUuids.CHAR_VIBRATION, new byte[]{0x00});
        } else {
            return new FlashTask();
        }
    }
}
