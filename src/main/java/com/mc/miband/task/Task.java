/*
 * One step of a batch, run through perform or, for writes, by TaskRunner.
 */
package com.mc.miband.task;

public interface Task {
    public void perform();
}
