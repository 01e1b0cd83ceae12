/*
 * Carries a target characteristic UUID and the bytes to write. perform does nothing, because
 * TaskRunner reads both through the getters and writes them itself. The array is stored as given.
 */
package com.mc.miband.task;

import java.util.UUID;

public class WriteTask implements Task {

    protected final UUID characteristic;
    protected final byte[] value;

    public WriteTask(final UUID characteristic, final byte[] value) {
        this.characteristic = characteristic;
        this.value = value;
    }

    @Override
    public void perform() {

    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public byte[] getValue() {
        return value;
    }
}
