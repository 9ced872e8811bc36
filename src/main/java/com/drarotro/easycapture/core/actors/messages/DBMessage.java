package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.services.db.DbExportResult;

/**
 * Message types handled by DBActor. The private constructor keeps this holder from being
 * instantiated.
 */
public class DBMessage {
    private DBMessage() {

    }

    /**
     * Asks DBActor to run the export described by the result, which also receives its progress.
     */
    public static class ExportDB {
        public final DbExportResult dbExportResult;

        public ExportDB(DbExportResult dbExportResult) {
            this.dbExportResult = dbExportResult;
        }
    }
}
