package com.drarotro.easycapture.core.accounting.accountingEnvironment;

/**
 * Kind of ledger: purchases (supplier documents) or sales (client documents). Stored by constant
 * name, also as the key of the label formats.
 */
public enum LedgerType {
    PURCHASE,
    SALES
}
