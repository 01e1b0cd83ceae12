/*
 * A write of an empty payload to the control-point characteristic.
 */
package com.mc.miband.task;

import com.mc.miband.BandUuids;

public class EmptyWriteTask extends WriteTask {

    public EmptyWriteTask() {
        super(BandUuids.CHAR_CONTROL_POINT, new byte[] {});
    }
}
