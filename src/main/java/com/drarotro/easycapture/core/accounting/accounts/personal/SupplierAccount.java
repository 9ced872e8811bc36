/*
 * Supplier-side personal account that Jackson can rebuild from JSON. It takes the same properties
 * as ClientAccount but stamps the type string "SupplierAccount" on every instance.
 */
package com.drarotro.easycapture.core.accounting.accounts.personal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.Map;

/**
 * Supplier account class
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class SupplierAccount extends PersonalAccount {

    /**
     * Property names must match exactly, such as "Id", "isImported" and "personalAccountNumber".
     * There is no type parameter, because this class supplies its own.
     */
    public SupplierAccount(@JsonProperty("Id") String pID,
                           @JsonProperty("accountNumber") String pAccountNumber,
                           @JsonProperty("label") String pLabel,
                           @JsonProperty("buyerID") String pBuyerID,
                           @JsonProperty("status") Account.STATUS_ACCOUNT pStatus,
                           @JsonProperty("additionnalInfos") Map<String, String> pAdditionnalInfos,
                           @JsonProperty("isImported") boolean pIsImported,
                           @JsonProperty("personalAccountNumber") String pPersonalAccountNumber,
                           @JsonProperty("ventilateGrid") AVentilateGrid pVentilateGrid,
                           @JsonProperty("isVentilable") boolean isVentilable) {
        // The fixed literal is what sets this account apart from a ClientAccount built from
        // identical data.
        super(pID, pAccountNumber, pLabel, pBuyerID, pStatus, pAdditionnalInfos, pIsImported, pPersonalAccountNumber, pVentilateGrid, isVentilable,"SupplierAccount");
    }

}
