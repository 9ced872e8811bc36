/*
 * Implements an ordered account that records only which generated index it stands for. The
 * constructor passes the order number, the fixed type name "GeneratedAccount" and the per-period
 * division line up to OrderedAccount, and keeps indexGenerated as given without any check.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

/**
 * Jackson uses this name as the subtype id when the account is read or written polymorphically.
 */
@JsonTypeName("GeneratedAccount")
public class GeneratedAccount extends OrderedAccount {

    private String indexGenerated;

    @JsonCreator
    public GeneratedAccount(@JsonProperty(value = "ordre")int ordre,
                            @JsonProperty(value = "divisionLineByPeriod") DivisionLineByPeriod pDivisionLineByPeriod,
                            @JsonProperty(value = "indexGenerated")String indexGenerated){
        super(ordre, "GeneratedAccount", pDivisionLineByPeriod);
        this.indexGenerated = indexGenerated;
    }

    public String getIndexGenerated() {
        return indexGenerated;
    }

    public void setIndexGenerated(String indexGenerated) {
        this.indexGenerated = indexGenerated;
    }
}
