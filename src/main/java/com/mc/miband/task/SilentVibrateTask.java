/*
 * A VibrateTask with an empty control-point payload, which can be swapped for a real vibration.
 */
package com.mc.miband.task;

import com.mc.miband.BandUuids;

public class SilentVibrateTask extends VibrateTask {

    private SilentVibrateTask(){
        super(BandUuids.CHAR_CONTROL_POINT, new byte[] {});
    }
}
