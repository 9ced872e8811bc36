/*
 * Contract for an output step applied to one document, returning a boolean; implementations may
 * block and can be interrupted or time out.
 */
package com.drarotro.easycapture.core.workflow.output;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface WorkflowOutput {

    /**
     * Apply on document
     * @param doc
     */
    boolean  apply(DocumentBean doc)  throws InterruptedException, ExecutionException, TimeoutException;
}
