package com.drarotro.easycapture.core.business.document.builder.rules.expression;

/**
 * How a rule takes part in the search: None does not link the indexes it uses, DeductionEnable
 * also lets the rule deduce the value of its index.
 */
public enum SearchConstraint {
    None,
    DeductionDisable,
    DeductionEnable
}
