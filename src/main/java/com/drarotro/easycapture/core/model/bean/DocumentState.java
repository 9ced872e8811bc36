package com.drarotro.easycapture.core.model.bean;

/**
 * Document bean or rdocument state during the life of the document.
 */
public enum DocumentState {
    /**
     * Start bean and the rdocument is created.
     */
    TODO,
    /**
     * The hocr is imported and the labels are created.
     */
    HOCR_DONE,
    /**
     * Documents Type is assigned to rdocument.
     */
    DOCUMENT_TYPE_DONE,
    /**
     * the bean and the rdocument have a Corp.
     */
    CORP_DONE,
    /**
     * Workflow has started on the bean but it is not finish.
     */
    WORKFLOW_PROCESS,
    /**
     * Workflow is finished on the bean.
     */
    WORKFLOW_DONE,

    /**
     * Entry is done on the bean
     */
    ENTRY_DONE,
    /**
     * The bean and the rdocument is created in DB.
     */

    DOCUMENT_FINAL,
    /**
     * videocodage Done
     */
    VIDEOCODAGE_DONE,
    /**
     * Document locked after an error during send
     */
    REINTERPRETATION,
    /**
     * Document are sending
     */
    SEND_IN_PROGRESS
}
