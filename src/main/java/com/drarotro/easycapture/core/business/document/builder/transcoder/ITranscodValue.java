package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

/**
 * Read-only view of a transcoded value and of what it is linked to.
 */
public interface ITranscodValue {
    String getTranscodedValue();

    AVentilateGrid getGrid();

    TranscodAccountLink getTranscodAccount();
}
