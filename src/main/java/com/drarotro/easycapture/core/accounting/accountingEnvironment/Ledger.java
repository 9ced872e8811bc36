/*
 * Holds a ledger's name, code, type and default flag, and Jackson builds it through the annotated
 * constructor. The copy constructor and isEqualsValues work on all four fields.
 */
package com.drarotro.easycapture.core.accounting.accountingEnvironment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents ledger object which is a part of the Accounting Environment
 *
 */
public class Ledger {
    private String name;
    private String code;
    private LedgerType ledgerType;
    private boolean isDefault;


    @JsonCreator
    public Ledger(@JsonProperty("name") String name,
                  @JsonProperty("code") String code,
                  @JsonProperty("ledgerType") LedgerType ledgerType,
                  @JsonProperty("isDefault") boolean isDefault) {
        this.name = name;
        this.code = code;
        this.ledgerType = ledgerType;
        this.isDefault = isDefault;
    }

    /**
     * Passes the source's name, code and type references to the new object as they are, and copies
     * only the boolean flag by value.
     */
    public Ledger(Ledger pLedger){
        this(pLedger.getName(), pLedger.getCode(), pLedger.getLedgerType(), pLedger.getIsDefault());
    }

    /**
     * Check if the ledger values are the same as a new values
     *
     * @param obj
     * @return true if all values are equal, false otherwise.
     */
    public boolean isEqualsValues(Ledger obj) {
        // A null argument gives false. The receiving ledger's name, code and type must be
        // non-null, because equals is called on them. The argument's fields are only passed into
        // those equals calls. The default flag must also match, so two ledgers that differ only in
        // that flag are not equal.
        return ( obj != null && this.name.equals(obj.name)
                && this.code.equals(obj.code)
                && this.ledgerType.equals(obj.ledgerType)
                && this.isDefault == obj.isDefault);
    }

    public boolean getIsDefault(){
        return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LedgerType getLedgerType() {
        return ledgerType;
    }

    public void setLedgerType(LedgerType ledgerType) {
        this.ledgerType = ledgerType;
    }


}
