/*
 * Holds accounting output settings that Jackson builds from JSON through the annotated
 * constructor: a label template per ledger type, a maximum label length, account number sizes, an
 * analytical breakdown validation, and flags for negative values and for merging entries on the
 * same account. Values are stored as given, and nothing here checks ranges or nulls.
 * GeneralAccountingConfiguration extends it, and its buyer comparison reads these getters.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;

import java.util.HashMap;

public class AccountingConfiguration {

    //general accountingEnvironment parameter
    private HashMap<LedgerType, LabelLine> formatLabelEntry;

    private int maxLabelEntryLenght;

    private int accountNumberSize;
    private boolean enableNegativeValue;

    private boolean mergeSameAccount; //merge the journal entries with the same account

    //For personnal account. Personal account are card of the buyer for external accounting

    private int personalAccountNumberSize =10;

    /**
     * The only constructor always overwrites this default and the 10 above. With Jackson's default
     * settings, a JSON document that lacks these properties yields null here and 0 for the
     * personal account size.
     */
    private AnalyticalBreakDownValidation analyticalBreakDownValidation = AnalyticalBreakDownValidation.getDefault();

    /**
     * Jackson matches each parameter by its property name, so argument order need not follow JSON
     * order; the primitive parameters can never receive null.
     */
    @JsonCreator
    public AccountingConfiguration(

             @JsonProperty("formatLabelEntry") HashMap<LedgerType, LabelLine> formatLabelEntry
            ,@JsonProperty("enableNegativeValue")boolean enableNegativeValue
            ,@JsonProperty("maxLabelEntryLenght") int maxLabelEntryLenght
            ,@JsonProperty("accountNumberSize") int accountNumberSize
            ,@JsonProperty("personalAccountNumberSize") int personalAccountNumberSize
            ,@JsonProperty("analyticalBreakDownValidation") AnalyticalBreakDownValidation pAnalyticalBreakDownValidation
            ,@JsonProperty("mergeSameAccount") boolean  mergeSameAccount
            ) {
        this.maxLabelEntryLenght = maxLabelEntryLenght;
        this.formatLabelEntry = formatLabelEntry;
        this.enableNegativeValue = enableNegativeValue;
        this.accountNumberSize = accountNumberSize;
        this.personalAccountNumberSize = personalAccountNumberSize;
        this.analyticalBreakDownValidation =pAnalyticalBreakDownValidation;
        this.mergeSameAccount = mergeSameAccount;
    }



    public AnalyticalBreakDownValidation getAnalyticalBreakDownValidation() {
        return analyticalBreakDownValidation;
    }

    public void setAnalyticalBreakDownValidation(AnalyticalBreakDownValidation analyticalBreakDownValidation) {
        this.analyticalBreakDownValidation = analyticalBreakDownValidation;
    }



    public int getAccountNumberSize() {
        return accountNumberSize;
    }

    public void setAccountNumberSize(int accountNumberSize) {
        this.accountNumberSize = accountNumberSize;
    }

    /**
     * Two getters return the same flag; the buyer comparison calls getEnableNegativeValue.
     */
    public boolean isEnableNegativeValue() {
        return enableNegativeValue;
    }

    public boolean getEnableNegativeValue() {
        return enableNegativeValue;
    }

    public void setEnableNegativeValue(boolean enableNegativeValue) {
        this.enableNegativeValue = enableNegativeValue;
    }

    public boolean getMergeSameAccount() {
        return mergeSameAccount;
    }

    public void setMergeSameAccount(boolean mergeSameAccount) {
        this.mergeSameAccount = mergeSameAccount;
    }

    public int getPersonalAccountNumberSize() {
        return personalAccountNumberSize;
    }

    public void setPersonalAccountNumberSize(int personalAccountNumberSize) {
        this.personalAccountNumberSize = personalAccountNumberSize;
    }

    public int getMaxLabelEntryLenght() {
        return maxLabelEntryLenght;
    }

    public void setMaxLabelEntryLenght(int maxLabelEntryLenght) {
        this.maxLabelEntryLenght = maxLabelEntryLenght;
    }

    /**
     * Returns the stored map itself, so a caller's changes alter this configuration and the result
     * of later comparisons.
     */
    public HashMap<LedgerType, LabelLine> getFormatLabelEntry() {
        return formatLabelEntry;
    }

    public void setFormatLabelEntry(HashMap<LedgerType, LabelLine> formatLabelEntry) {
        this.formatLabelEntry = formatLabelEntry;
    }


}
