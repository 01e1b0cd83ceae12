/*
 * Holds one notification's ordered task list with its application and the state TaskRunner uses to
 * send, suppress repeats of and resend it. Before a resend, adjustForSettings trims vibration and
 * flash units according to the application's modes and remaining counts, and marks the batch ready
 * when no fixed count applies. The list is held by reference and edited in place.
 */
package com.mc.miband.task;

import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskBatch {

    private Application application;
    private List<Task> tasks;

    private Date createdDate;
    private Date sentDate;
    /**
     * Set once repetition no longer depends on counts; TaskRunner skips its repeat check for ready
     * batches, and resendLastTask stops adjusting them.
     */
    private boolean ready=false;
    private Boolean pending = null;

    private int vibrateCount=0, flashCount=0;
    /**
     * Set by TaskRunner after the first preparation pass, so a resend of this object skips band
     * setup and timing changes.
     */
    private boolean finished;

    public TaskBatch(Application application, List<Task> tasks){
        this.application = application;
        this.tasks = tasks;
        createdDate = new Date();
        ready = false;
        pending = null;
        finished = false;
    }

    /**
     * Collects each RawWriteTask, a DelayTask directly after it and an EmptyWriteTask two places
     * after it, then removes them all after the loop so the list is not changed while iterating;
     * for example, [Raw, Delay, Empty, Vibrate] becomes [Vibrate].
     */
    private void removeRawWrites(){
        int i = 0;
        List<Task> removeTasks = new ArrayList<>();
        for(Task task : tasks){
            if(task instanceof RawWriteTask){
                removeTasks.add(task);
                if(tasks.size() > i + 1 && tasks.get(i+1) instanceof DelayTask) removeTasks.add(tasks.get(i+1));
                if(tasks.size() > i + 2 && tasks.get(i+2) instanceof EmptyWriteTask) removeTasks.add(tasks.get(i+2));
            }
            i++;
        }
        tasks.removeAll(removeTasks);
    }

    public List<Task> getTasks(){
        return tasks;
    }

    public void setVibrateCount(int vibrateCount) {
        this.vibrateCount = vibrateCount;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getPackageName(){
        return application.getmPackageName();
    }

    public void setFlashCount(int flashCount) {
        this.flashCount = flashCount;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public Date getCreatedDate(){
        return createdDate;
    }

    public Date getSentDate(){
        return sentDate;
    }

    public int getVibrateCount(){
        return vibrateCount;
    }

    public int getFlashCount(){
        return flashCount;
    }

    /**
     * Floors at zero, so calls made once the count is zero keep returning 0.
     */
    public int decrementVibrateCount(){
        vibrateCount--;
        if(vibrateCount<0) vibrateCount=0;
        return vibrateCount;
    }

    public int decrementFlashCount(){
        flashCount--;
        if(flashCount<0) flashCount=0;
        return flashCount;
    }

    public Application getApplication(){
        return application;
    }

    public boolean isReady(){
        return ready;
    }

    public int getRemindInterval(){
        return application.getmRemindInterval();
    }

    /**
     * Follows the same pattern for VibrateTask (SilentVibrateTask included), a following DelayTask
     * and a FlashTask two places later.
     */
    public void removeVibrateTasks(){
        int i = 0;
        List<Task> removeTasks = new ArrayList<>();
        for(Task task : tasks){
            if(task instanceof VibrateTask ){
                removeTasks.add(task);
                if(tasks.size() > i + 1 && tasks.get(i+1) instanceof DelayTask) removeTasks.add(tasks.get(i+1));
                if(tasks.size() > i + 2 && tasks.get(i+2) instanceof FlashTask) removeTasks.add(tasks.get(i+2));
            }
            i++;
        }
        tasks.removeAll(removeTasks);
    }

    /**
     * Needs a non-empty list, and at least three tasks when the first remaining task is a
     * SilentVibrateTask.
     */
    public void adjustForSettings(){

        if(tasks.get(0) instanceof InitialDelayTask){
            tasks.remove(0);
        }

        // Turn a leading silent vibration back into a regular one
        if(getTasks().get(0) instanceof SilentVibrateTask && getTasks().get(1) instanceof DelayTask && getTasks().get(2) instanceof FlashTask) {
            tasks.set(0, VibrateTask.fromFirmwareVersion(UserPreferences.getInstance().getFirmwareVersionFormatted()));
        }

        // Short-circuiting means the decrement only runs in MODE_FIXED. With a count of 2, the
        // first resend leaves 1 and keeps vibration, and the second reaches 0 and removes it.
        // NEVER and FIRST_ONLY always remove it.
        boolean removeVibrate = application.getVibrateMode() == Application.MODE_FIXED && decrementVibrateCount() == 0 ||
                application.getVibrateMode() == Application.MODE_NEVER ||
                application.getVibrateMode() == Application.MODE_FIRST_ONLY;

        if(removeVibrate){
            removeVibrateTasks();
        }

        boolean removeFlash = application.getFlashMode() == Application.MODE_FIXED && decrementFlashCount() == 0 ||
                application.getFlashMode() == Application.MODE_NEVER ||
                application.getFlashMode() == Application.MODE_FIRST_ONLY;

        // Flash removal strips RawWriteTask units; FlashTask entries leave together with vibration
        // units.
        if(removeFlash){
            removeRawWrites();
        }

        if(!(application.getVibrateMode() == Application.MODE_FIXED || application.getFlashMode() == Application.MODE_FIXED)){
            setReady(true);
        }
    }

    /**
     * True for an empty list or one with no VibrateTask and no RawWriteTask; a SilentVibrateTask
     * counts as a VibrateTask here.
     */
    public boolean isSilentOnly(){
        if(tasks.size()==0) return true;

        for(Task task : tasks){
            if(task instanceof VibrateTask) return false;
            if(task instanceof RawWriteTask) return false;

        }
        return true;
    }

    /**
     * Any WriteTask subclass counts, including ones with empty payloads.
     */
    public boolean hasNoWrites() { //Check if some writes are going to be posted
        for (Task task : tasks) {
            if (task instanceof WriteTask)
                return false;
        }
        return true;
    }

    public boolean isFinished(){
        return finished;
    }
}
