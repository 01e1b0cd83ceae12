/*
 * A DelayTask type that TaskBatch and TaskRunner look for at position zero.
 */
package com.mc.miband.task;

public class InitialDelayTask extends DelayTask {
    public InitialDelayTask(long delay) {
        super(delay);
    }
}
