package com.drarotro.easycapture.core.template;

/**
 * Where the customisations of a template (custom zones) are kept: in the buyer's template, shared
 * by all its third parties, or in a copy of its own for each third party.
 */
public enum CustomType {
    BUYER,
    THIRDPART
}
