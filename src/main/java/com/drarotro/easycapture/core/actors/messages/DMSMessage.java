/*
 * Carries a priority flag, false by default, that CapturePriorityMailBox reads to rank DMS
 * messages.
 */
package com.drarotro.easycapture.core.actors.messages;

public class DMSMessage {
    private boolean priorMessage = false;

    public boolean isPriorMessage() {
        return priorMessage;
    }

    public void setPriorMessage(boolean priorMessage) {
        this.priorMessage = priorMessage;
    }
}
