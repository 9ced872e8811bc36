package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.logs.Log;

/**
 * Message types handled by LogActor. The private constructor keeps this holder from being
 * instantiated.
 */
public class LogMessage {
    private LogMessage() {

    }

    /**
     * Asks LogActor to add the log to the log tree.
     */
    public static class AddLog {
        public final Log log;

        public AddLog(Log log) {
            this.log = log;
        }
    }
}
