/*
 * Extends Account with a VAT rate. Jackson builds it through the annotated constructor, which
 * fixes the type to "VATAccount" and stores the rate after the base fields. A second constructor
 * copies an existing VAT account, giving the copy its own extra-info map and a grid obtained from
 * clone().
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.HashMap;
import java.util.Map;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type")
public class VATAccount extends Account {
    /**
     * Stored as a plain double; nothing here checks its range.
     */
    private double vatRate;

    @JsonCreator
    public VATAccount(
            @JsonProperty("Id") String id,
            @JsonProperty(value ="accountNumber") String accountNumber,
            @JsonProperty(value ="label") String label,
            @JsonProperty(value ="buyerID") String buyerID,
            @JsonProperty(value ="status") STATUS_ACCOUNT status,
            @JsonProperty("additionnalInfos") Map<String, String> additionnalInfos,
            @JsonProperty("isImported") boolean isImported,
            @JsonProperty("vatRate") double vatRate,
            @SuppressWarnings("deprecation")
            @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid,
            @JsonProperty("isVentilable") boolean isVentilable) {
        super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable, "VATAccount");
        this.vatRate = vatRate;
    }

    /**
     * Copies id, number, label, buyer id, status and rate as they are. A null map or grid stays
     * null in the copy instead of failing on the copy step. The map is rebuilt as a new HashMap,
     * so adding entries to one account's map does not touch the other's.
     */
    public VATAccount(VATAccount pVATAccount) {
        this(pVATAccount.getId(),
                pVATAccount.getAccountNumber(),
                pVATAccount.getLabel(),
                pVATAccount.getBuyerID(),
                pVATAccount.getStatus(),
                pVATAccount.getAdditionnalInfos() != null ? new HashMap<>(pVATAccount.getAdditionnalInfos()): null,
                pVATAccount.getIsImported(),
                pVATAccount.getVatRate(),
                pVATAccount.getVentilateGrid() != null ? pVATAccount.getVentilateGrid().clone(): null,
                pVATAccount.getIsVentilable());

    }

    public double getVatRate() {
        return vatRate;
    }
    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }
}
