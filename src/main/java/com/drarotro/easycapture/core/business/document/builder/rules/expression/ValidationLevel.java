package com.drarotro.easycapture.core.business.document.builder.rules.expression;

/**
 * What a failing rule means: nothing, a warning, or an incomplete document (Mandatory).
 */
public enum ValidationLevel {
    None,
    Information,
    Mandatory
}
