/*
 * Builds vibration writes. fromFirmwareVersion picks the vibration characteristic with one fixed
 * byte when DisplayUtils.compareVersions ranks the version at or above its reference, and an empty
 * control-point write otherwise. The protected constructor lets subclasses choose both the target
 * and the payload.
 */
package com.mc.miband.task;

import com.mc.miband.BandUuids;
import com.mc.miband.DisplayUtils;

import java.util.UUID;

public class VibrateTask extends WriteTask {

    private VibrateTask() {
        super(BandUuids.CHAR_CONTROL_POINT, new byte[] {});
    }

    protected VibrateTask(final UUID uuid, final byte[] value) {
        super(uuid, value);
    }

    public static VibrateTask fromFirmwareVersion(String firmwareVersion) {
        if(DisplayUtils.compareVersions(firmwareVersion,"")>= 0 ) {
            return new VibrateTask(BandUuids.CHAR_VIBRATION, new byte[]{(byte) 0x04});
        } else {
            return new VibrateTask();
        }
    }
}
