/*
 * Declares the property keys the application reads, as string constants on an interface that
 * extends Apache Commons Configuration, so the object ConfigurationFactory returns can be queried
 * with them directly. The factory merges tools.conf, OutputFolder.conf, environment variables and
 * system properties into one configuration, so any key here can also be set by an environment
 * variable or system property of exactly the same name.
 */
package com.drarotro.common.utils;

/**
 * Adds no methods; implementers only need to satisfy the Commons Configuration contract, and
 * callers pass these constants as keys to its getters.
 */
public interface Configuration extends org.apache.commons.configuration.Configuration {

    String KEY_OUTPUT = "tools.output";

    /**
     * Unlike the keys, this constant and VALUE_OUTPUT_FOLDER hold plain values with no dotted
     * path, as do the two VALUE_APPLICATION_MODE constants.
     */
    String VALUE_OUTPUT_DMS = "DMS";

    String VALUE_OUTPUT_FOLDER = "FOLDER";

    String KEY_APPLICATION_TEMPLATE_MATCHING_RATE = "app.template.matching.rate";

    String KEY_DMS_SENDDOCUMENT_TIMEOUT = "app.output.dms.sendDocument.timeout";

    String KEY_DMS_BULKOPERATIONS_MAXITEMS = "app.output.dms.bulkOperations.maxitems";

    String KEY_APPLICATION_BRANDING = "app.application.branding";

    String KEY_APPLICATION_MODE = "tools.application.mode";

    String KEY_APPLICATION_PRIOR_FILE_LIMITATION = "tools.application.priorFile.limitation";

    String VALUE_APPLICATION_MODE_VIDEOCODAGE = "VIDEOCODAGE";

    String VALUE_APPLICATION_MODE_ACCOUNTING = "ACCOUNTING";

    String KEY_DPI_PDFTOIMAGE = "tools.pdfToImage.tiffDpi";

    /**
     * A dotted key despite lacking the KEY_ prefix; the same holds for the WATCHER_ constants
     * below.
     */
    String NB_MAX_CHILDREN_NODE_TREE = "app.logger.tree.nbMaxChildren";

    String KEY_ACCEPTABLE_DURATION_TO_RETRY_DOCUMENTS = "app.actor.duration.acceptableTime.toRetry";

    String KEY_SPLITSIZETOGENERATEOCR = "app.engine.document.splitsizetogenerateocr";

    String KEY_MAXRDOCUMENTINCACHE = "app.engine.document.cache.maxredocument";

    String KEY_LIMIT_TO_REMOVE_DEDUCED = "app.engine.valueDeduced.limitToRemove";

    String KEY_LIMIT_TO_ADD_DEDUCED = "app.engine.valueDeduced.limitToAdd";

    String KEY_MAX_PAGES_TO_INTERPRET = "app.engine.indexFinder.maxPageNumberToInterpret";

    String KEY_MAX_ARTICLE_LINES_TO_FILTER = "app.engine.articleLinesFinder.maxLinesToFilter";

    String KEY_MAX_SIZE_CARTESIAN_WITHOUT_ALONE_INDEX_PRODUCT = "app.engine.cartesianProduct.withoutAloneIndex.maxSize";

    String KEY_MAX_SIZE_CARTESIAN_WITH_ALONE_INDEX_PRODUCT = "app.engine.cartesianProduct.withAloneIndex.maxSize";

    String KEY_RESULT_GROUP_SEARCH_LIMIT = "app.engine.resultGroups.searchLimit";

    String KEY_NUMBER_NB_DECIMAL = "app.number.nbDecimal";

    String KEY_MONGODB_BIN_ALTERNATIVE_PATH = "tools.data.mongodb.alternative.bin";

    String KEY_TESSERACT_DPI_TOIMAGEOCR = "tools.tesseract.dpi.toimageOCR";

    String KEY_DOCUMENT_EXTENSION = "tools.document.extensions";

    String KEY_MONGODB_REQUEST_TIMEOUT = "tools.data.mongodb.requesttimeout";

    String KEY_MONGODB_URL = "tools.data.mongodb.url";

    String KEY_MONGODB_PORT = "tools.data.mongodb.port";

    String KEY_MONGODB_PROTOCOL = "tools.data.mongodb.protocol";

    String KEY_DMS_CACHE_CONNECTION_STATUS = "tools.dms.cache.connection.status";

    String WATCHER_FOLDER_TIMEOUT = "app.watcher.timeout";

    String WATCHER_FOLDER_TIME_TO_RETRY_TO_MOVE_FILE = "app.watcher.moveFile.timeToRetry";

    String WATCHER_FOLDER_MAX_TRY_TO_MOVE_FILE = "app.watcher.moveFile.maxTry";

    String WATCHER_DMS_INTERVAL = "app.watcher.DMS.interval";

    String KEY_APPLICATION_VERSION = "app.version";
}
