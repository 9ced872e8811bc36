package com.drarotro.easycapture.core.services.db;

/**
 * Progress of one export step: whether it is done, and how many objects it removed.
 */
public class DbExportValue {
    private boolean done;
    private int removeObject;

    public DbExportValue() {
        this(false);
    }

    public DbExportValue(boolean pDone) {
        this.done = pDone;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean pDone) {
        this.done = pDone;
    }

    public int getRemoveObject() {
        return removeObject;
    }

    public void setRemoveObject(int pRemoveObject) {
        this.removeObject = pRemoveObject;
    }
}
