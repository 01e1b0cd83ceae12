/*
 * Writes caller-supplied bytes to the control point and is removed as a flash unit.
 */
package com.mc.miband.task;

import com.mc.miband.BandUuids;

public class RawWriteTask extends WriteTask {

    public RawWriteTask(final byte[] value) {
        super(BandUuids.CHAR_CONTROL_POINT, value);
    }
}
