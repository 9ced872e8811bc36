package com.drarotro.common.utils;

/**
 * This class will be used to check the progression.
 */
public class ProgressionIndicator {

    private PROGRESSION_STATUS status;
    private long currentItem;
    private long maxItems;

    public ProgressionIndicator() {
        reset();
    }
    
    public PROGRESSION_STATUS getStatus() {
        return status;
    }

    public void setStatus(PROGRESSION_STATUS status) {
        this.status = status;
    }

    public long getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(long currentItem) {
        this.currentItem = currentItem;
    }

    public long getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(long maxItems) {
        this.maxItems = maxItems;
    }

    
    
    /**
     * reset values of the class
     */
    public void reset() {
        status = PROGRESSION_STATUS.NONE;
        currentItem = 0;
        maxItems = 0;
    }

    /**
     * Is the status NONE
     *
     * @return true if a progression can be started
     */
    public boolean canStart() {
        if( status != PROGRESSION_STATUS.NONE){
            return false;
        }
        
        return true;
    }

    /**
     * change the status to INIT
     */
    public synchronized boolean start(){
        // Synchronized so two threads cannot both move from NONE to INIT; the plain setters are
        // not synchronized.
        if (canStart()){
           status = PROGRESSION_STATUS.INIT;
           return true;
        } 

        return false;
    }
    
    /**
     * Increment the current
     */
    public void incrementCurrent(){
        // Clamped to maxItems: with a max of 3, a fourth increment stays at 3. With a max of 0 it
        // stays 0, so set the max first.
        currentItem++;
        if (currentItem > maxItems) {
            currentItem = maxItems;
        }
    }
    
    /**
     * reset all values
     */
    public void terminate(){
        // reset overwrites FINISH straight away, so after terminate the status is NONE and start
        // can succeed again.
        status = PROGRESSION_STATUS.FINISH;
        reset();
    }
    
}
