/*
 * Blocks the calling thread for a stored number of milliseconds when performed, and is used
 * between band writes.
 */
package com.mc.miband.task;

public class DelayTask implements Task {

    private long delay;

    public DelayTask(final long delay) {
        this.delay = delay;
    }

    private void sleepFor(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // An interrupt restarts the whole sleep, so perform does not return early.
            sleepFor(milliseconds);
        }
    }

    @Override
    public void perform() {
        sleepFor(delay);
    }

    public void setDelay(long delay) {
        if(delay < 0) delay = 0;
        this.delay = delay;
    }

    public long getDelay(){
        return delay;
    }
}
