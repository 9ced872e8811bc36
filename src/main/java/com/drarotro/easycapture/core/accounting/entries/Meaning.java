package com.drarotro.easycapture.core.accounting.entries;

/**
 * Side of an entry line: debit or credit. Stored by constant name.
 */
public enum Meaning {
    DEBIT,
    CREDIT;

    /**
     * DEBIT gives CREDIT and CREDIT gives DEBIT.
     */
    public Meaning getOpposite() {
        return this == DEBIT ? CREDIT : DEBIT;
    }
}
