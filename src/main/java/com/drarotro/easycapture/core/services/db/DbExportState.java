package com.drarotro.easycapture.core.services.db;

/**
 * Steps of a database export, in the order DbExportResult lists them, and its two end states.
 */
public enum DbExportState {
    INIT,
    DUMP,
    ARCHIVE_LOGS,
    ARCHIVE_OLD_DOCUMENTS,
    ARCHIVE_OLD_BUNDLES,
    THIRDPART_INACTIVE,
    BUYER_INACTIVE,
    ACCOUNT_INACTIVE,
    DOCUMENT_WITHOUT_BUYER,
    THIRDPART_WITHOUT_BUYER,
    ACCOUNT_WITHOUT_BUYER,
    ACCOUNT_ENTRIES_WITHOUT_BUYER,
    ACCOUNT_BUNDLE_WITHOUT_BUYER,
    REPAIR_DB,
    DONE,
    DONE_WITH_ERROR
}
