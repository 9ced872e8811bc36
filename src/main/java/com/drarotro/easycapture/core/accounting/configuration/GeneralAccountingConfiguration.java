/*
 * Extends the base accounting settings with a Mongo document id, a financial-period binding, a
 * list of string pairs for switching entry lines and the column display settings. A Jackson
 * creator fills all of these and passes the shared properties up to the parent constructor.
 * equalsWithBuyerConfig decides whether a buyer's own AccountingConfiguration matches this one. It
 * first compares five scalar settings, then compares the per-ledger label templates through
 * compareFormatLabelEntry. The analytical breakdown validation, id, binding, switch pairs and
 * columns play no part in that check.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public  class GeneralAccountingConfiguration extends AccountingConfiguration{


    /**
     * Jongo maps this field to the Mongo _id and stores it as an ObjectId while it is held here as
     * a String.
     */
    @MongoObjectId
    @MongoId
    private String id;
    private String financialPeriodBinding;
    private List<OBPairValue<String, String>> switchEntryLine;
    private ColumnsToDisplay columnsToDisplay;



        /**
         * The JSON key "_id" feeds id. Inherited properties go through super, so the parent's
         * field defaults are replaced by whatever Jackson passes.
         */
        @JsonCreator
    public GeneralAccountingConfiguration(
            @JsonProperty("_id") String id
            , @JsonProperty("formatLabelEntry") HashMap<LedgerType, LabelLine> formatLabelEntry
            , @JsonProperty("enableNegativeValue") boolean enableNegativeValue
            , @JsonProperty("maxLabelEntryLenght") int maxLabelEntryLenght
            , @JsonProperty("accountNumberSize") int accountNumberSize
            , @JsonProperty("personalAccountNumberSize") int personalAccountNumberSize
            , @JsonProperty("analyticalBreakDownValidation") AnalyticalBreakDownValidation pAnalyticalBreakDownValidation
            , @JsonProperty("financialPeriodBinding") String financialPeriodBinding
            , @JsonProperty("switchEntryLine") List<OBPairValue<String, String>> switchEntryLine
            , @JsonProperty("columnsToDisplay") ColumnsToDisplay columnsToDisplay
            , @JsonProperty("mergeSameAccount") boolean mergeSameAccount
    ) {
        super(formatLabelEntry, enableNegativeValue, maxLabelEntryLenght, accountNumberSize, personalAccountNumberSize, pAnalyticalBreakDownValidation, mergeSameAccount);
        this.id = id;
        this.switchEntryLine = switchEntryLine;
        this.financialPeriodBinding = financialPeriodBinding;
        this.columnsToDisplay = columnsToDisplay;
    }


    public String getFinancialPeriodBinding() {
        return financialPeriodBinding;
    }

    public void setFinancialPeriodBinding(String financialPeriodBinding) {
        this.financialPeriodBinding = financialPeriodBinding;
    }

    public List<OBPairValue<String, String>> getSwitchEntryLine() {

        return switchEntryLine;
    }

    public void setSwitchEntryLine(List<OBPairValue<String, String>> switchEntryLine) {
        this.switchEntryLine = switchEntryLine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ColumnsToDisplay getColumnsToDisplay() {
        return columnsToDisplay;
    }


    /**
     * Returns false when the buyer or its configuration is null. For example, if both sides have
     * the same flags and sizes but the label for one ledger type differs, the scalar check passes
     * and compareFormatLabelEntry returns false.
     */
    public boolean equalsWithBuyerConfig(Buyer buyer) {
        if (buyer==null || buyer.getAccountingConfiguration()==null) return false;
        AccountingConfiguration buyerConf = buyer.getAccountingConfiguration();
        // All five are primitives compared with !=, so any single mismatch, such as account sizes
        // 8 and 10, ends the check at once.
        if (buyerConf.getEnableNegativeValue() != this.getEnableNegativeValue()
                || buyerConf.getMergeSameAccount() != this.getMergeSameAccount()
                || buyerConf.getAccountNumberSize() != this.getAccountNumberSize()
                || buyerConf.getMaxLabelEntryLenght() != this.getMaxLabelEntryLenght()
                ||buyerConf.getPersonalAccountNumberSize() != this.getPersonalAccountNumberSize()
                ) {
            return false;
        }
        else {
            return this.compareFormatLabelEntry(buyerConf);
        }


    }

    /**
     * Both maps null gives true, and exactly one null gives false. Otherwise the sizes must match
     * and each key of the other map must exist here with an equal label text; isScripted is
     * ignored. Example: this {A:"x"} against other {A:"x", B:"y"} fails on size, 1 against 2.
     */
    private boolean compareFormatLabelEntry(AccountingConfiguration pOtherLabels) {

        // Because && binds tighter than ||, this reads as exactly one of the two maps being null.
        if (pOtherLabels.getFormatLabelEntry()==null && this.getFormatLabelEntry()!=null || pOtherLabels.getFormatLabelEntry()!=null && this.getFormatLabelEntry()==null ) return false;
        // Having passed the line above, a null map on the other side means this map is null too.
        if ( pOtherLabels.getFormatLabelEntry() == null) {
            return true;
        }

        // Equal sizes together with the containment loop below prove that the two key sets are
        // identical.
        if (pOtherLabels.getFormatLabelEntry().size() != this.getFormatLabelEntry().size()) return false;
        for (Map.Entry<LedgerType, LabelLine> l : pOtherLabels.getFormatLabelEntry().entrySet()) {
            if (this.getFormatLabelEntry().containsKey(l.getKey())) {
                // Assumes that this map's values and their labels are non-null, since both are
                // dereferenced before equals is called.
                if (!this.getFormatLabelEntry().get(l.getKey()).getLabel().equals(l.getValue().getLabel())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void setColumnsToDisplay(ColumnsToDisplay columnsToDisplay) {
        this.columnsToDisplay = columnsToDisplay;
    }

}
