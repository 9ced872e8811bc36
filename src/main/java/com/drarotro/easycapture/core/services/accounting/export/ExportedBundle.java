/*
 * Pairs an exported account entry bundle with a flag telling whether its export was done; both can
 * be changed through setters, and ExportedBundleFile adds the written file.
 */
package com.drarotro.easycapture.core.services.accounting.export;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;

/**
 * The outcome of a bundle export: the bundle and whether the export was done.
 */
public class ExportedBundle {

    private AccountEntryBundle bundle;
    /**
     * False when the export of the bundle was not done.
     */
    private boolean result;

    public ExportedBundle(AccountEntryBundle pBundle, boolean pResult) {
        this.bundle = pBundle;
        this.result = pResult;
    }

    public AccountEntryBundle getBundle() {
        return bundle;
    }

    public void setBundle(AccountEntryBundle pBundle) {
        this.bundle = pBundle;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean pResult) {
        this.result = pResult;
    }
}
